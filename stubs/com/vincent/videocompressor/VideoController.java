package com.vincent.videocompressor;

/**
 * Stand-in for the video compressor library's VideoController (not served by any registry): only
 * the process-wide cancel flag that the app sets.
 */
public class VideoController {
    private static volatile VideoController sInstance;
    private volatile boolean mCancel;

    public static VideoController getInstance() {
        VideoController instance = sInstance;
        if (instance == null) {
            synchronized (VideoController.class) {
                if (sInstance == null) {
                    sInstance = new VideoController();
                }
                instance = sInstance;
            }
        }
        return instance;
    }

    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }
}
