package com.utils;

import android.hardware.Camera;
import android.util.Log;

/**
 * Camera helpers.
 */
public class CameraUtils {

    /**
     * Opens the first camera that faces the given way (Camera.CameraInfo.CAMERA_FACING_*). Null
     * when there is none or it cannot be opened, for example because it is in use.
     */
    public static Camera getCameraInstance(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e("CameraUtils", "open camera " + i + ": " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }
}
