package roland.co.multitrkvideoseq;

/**
 * Clockwise quarter turns in degrees.
 */
public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int rotation;

    Rotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Degrees are taken modulo 360, so 450 gives ROTATION_90 and -90 gives ROTATION_270. A value
     * that is no quarter turn gives NORMAL.
     */
    public static Rotation fromInt(int rotate) {
        int deg = ((rotate % 360) + 360) % 360;
        for (Rotation r : values()) {
            if (r.rotation == deg) {
                return r;
            }
        }
        return NORMAL;
    }
}
