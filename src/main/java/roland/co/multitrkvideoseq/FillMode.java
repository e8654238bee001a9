package roland.co.multitrkvideoseq;

/**
 * How a clip fills its rectangle: whole clip inside (FIT), rectangle covered (CROP), or placed by a
 * FillModeCustomItem (CUSTOM).
 */
public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM;

    /**
     * x and y scales for a clip of widthIn x heightIn turned by angle degrees, so that all of it
     * shows inside widthOut x heightOut. One of the two is 1, the other shrinks. E.g. 1920x1080 into
     * 1000x1000 gives {1, 0.5625}.
     */
    public static float[] getScaleAspectFit(int angle, int widthIn, int heightIn, int widthOut, int heightOut) {
        float[] scale = {1f, 1f};
        float aspectIn = aspectTurned(angle, widthIn, heightIn);
        float aspectOut = (float) widthOut / heightOut;
        if (aspectIn > aspectOut) {
            scale[1] = aspectOut / aspectIn;
        } else {
            scale[0] = aspectIn / aspectOut;
        }
        return scale;
    }

    /**
     * Like getScaleAspectFit, but the clip covers the whole output and the rest is cut off: one
     * scale is 1, the other grows. E.g. 1920x1080 into 1000x1000 gives {1.7778, 1}.
     */
    public static float[] getScaleAspectCrop(int angle, int widthIn, int heightIn, int widthOut, int heightOut) {
        float[] scale = {1f, 1f};
        float aspectIn = aspectTurned(angle, widthIn, heightIn);
        float aspectOut = (float) widthOut / heightOut;
        if (aspectIn > aspectOut) {
            scale[0] = aspectIn / aspectOut;
        } else {
            scale[1] = aspectOut / aspectIn;
        }
        return scale;
    }

    // a quarter turn swaps the clip's width and height
    private static float aspectTurned(int angle, int width, int height) {
        return (angle % 180 == 0) ? (float) width / height : (float) height / width;
    }
}
