/*
 * Shows a live camera preview, sets preview and picture sizes, handles tap-to-focus and records
 * video to a file that it then adds to the media store. The constructor fixes the display
 * orientation and reads the supported preview sizes. onMeasure then picks previewSize from those
 * sizes, and surfaceChanged calls startPreviewCamera, which applies that size plus a matching
 * picture size kept in m_cameraPicSize. prepareVideoRecorder reuses m_cameraPicSize as the video
 * size, so the recording resolution follows the last preview start. setOuputVideoFile must be
 * called before recordVideo, because both preparing and stopping read that file.
 */
package com.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import roland.co.multitrkvideoseq.PecGenUtil;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Arrives already opened; releaseCamera sets it to null, after which startPreviewCamera
     * returns early and the surface callbacks skip it.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Non-null only between prepareVideoRecorder and releaseMediaRecorder, which is also the span
     * during which the camera is unlocked.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Chosen in onMeasure and read by startPreviewCamera, so the preview size follows the view's
     * last measured size.
     */
    private Camera.Size previewSize;
    private List<Camera.Size> supportedPreviewSizes;
    private File ouputVideoFile;
    /**
     * Wall-clock milliseconds; stopRecordVideo stores their difference as the video duration.
     */
    long timeStartRecord, timeStopRecord;
    private Context context;
    private DrawingView drawingView;
    private boolean drawingViewSet = false;
    /**
     * Degrees in the 0..359 range, as computed once by getCameraDisplayOrientation.
     */
    private int cameraOrientation;
    private int cameraId;

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public void setOuputVideoFile(File ouputVideoFile) {
        this.ouputVideoFile = ouputVideoFile;
    }


    public CameraPreview(Context context, Camera camera, int cameraId) {
        super(context);
        this.context = context;
        this.camera = camera;
        this.cameraId = cameraId;

        // The orientation is computed once here; a later device rotation does not change it.
        cameraOrientation = getCameraDisplayOrientation(cameraId, camera);
        camera.setDisplayOrientation(cameraOrientation);

        // Read once, then reused on every layout pass by onMeasure.
        supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        this.holder = getHolder();
        this.holder.addCallback(this);
        // Older Android versions need this type for a camera preview surface; newer versions set
        // it themselves.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("pec", "----------surfaceCreated");
        // Kept so that startPreviewCamera can attach the preview to the current surface again.
        this.holder = holder;
        try {
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d("pec", "ERROR in camera setPreviewDisplay");
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("pec", "----------surfaceChanged " + width + "x" + height);
        // Without a surface there is nothing to show the preview on, so the restart is skipped.
        if (holder.getSurface() == null) {
            return;
        }
        this.holder = holder;
        // Runs on every size or format change; startPreviewCamera stops any running preview first,
        // so repeated calls restart it.
        startPreviewCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("pec", "----------surfaceDestroyed");
        // The preview display is detached only once; a second call while holder is already null
        // does nothing.
        if (this.holder != null) {
            this.holder = null;
            try {
                if (camera != null)
                    camera.setPreviewDisplay(null);
            } catch (IOException e) {
                Log.d("pec", "Error Camera  setPreviewDisplay(NULL) ");
            }
        }
    }

    /**
     * Stops the preview and frees the camera, ignoring any exception; afterwards camera may be
     * null, and startPreviewCamera becomes a no-op.
     */
    public void stopPreviewCamera() {
        try {
            camera.stopPreview();
            releaseCamera();
        } catch (Exception e) {

        }

    }

    /**
     * Stops the preview, applies previewSize and a picture size chosen by the same rules as the
     * preview size, attaches the holder and starts again. Any exception is only logged, so the
     * preview may stay stopped.
     */
    public void startPreviewCamera() {
        if (camera == null)
            return;
        Camera.Size previewSize = this.previewSize;
        try {
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            Log.d("pec", "-- startPreviewCamera previewSize " + previewSize.width + "x" + previewSize.height);

            List<Camera.Size> supportPicSize = parameters.getSupportedPictureSizes();
            Camera.Size pictureMatchSize = null;
            // With no supported picture sizes, m_cameraPicSize keeps its earlier value.
            if (supportPicSize.size() > 0) {
                pictureMatchSize = getOptimalPreviewSize(supportPicSize, previewSize.width, previewSize.height);
                if (pictureMatchSize != null) {
                    parameters.setPictureSize(pictureMatchSize.width, pictureMatchSize.height);
                    // This size later becomes the recorder's video size in prepareVideoRecorder.
                    m_cameraPicSize = pictureMatchSize;
                }
            } else {
                Log.d("pec", "ERROR: setPictureSize ");
                PecGenUtil.ASSERT(false);
            }
            if (pictureMatchSize != null)
                Log.d("pec", "CAMERA SIZE prev (" + previewSize.width + ", " + previewSize.height + ") pict (" + pictureMatchSize.width + ", " + pictureMatchSize.height);

            // Parameters are applied before the display is attached and the preview starts, so the
            // preview opens at the new size.
            camera.setParameters(parameters);
            // start preview with new settings
            camera.setPreviewDisplay(holder);
            // Reads back the values the driver accepted, which may differ from those requested.
            Camera.Parameters p = camera.getParameters();
            Camera.Size prev = p.getPreviewSize();
            Camera.Size pict = p.getPictureSize();
            Log.d("pec", "CAMERA SIZE RET prev (" + prev.width + ", " + prev.height + ") pict (" + pict.width + ", " + pict.height);
            camera.startPreview();

        } catch (Exception e) {
            Log.d("pec", "ERROR in camera " + e.getMessage());
        }
        Camera.Parameters p = camera.getParameters();
        Camera.Size pixes = p.getPictureSize();
    }

    /**
     * Picks previewSize for the size offered, then sets the measured width so that width to height
     * matches the preview's long-to-short ratio, with the long side vertical. Example: a 1280x1024
     * preview gives ratio 1.25, so a view 1000 px high measures 800 px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We purposely disregard child measurements because act as a
        // wrapper to a SurfaceView that centers the camera preview instead of
        // stretching it.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (supportedPreviewSizes != null) {
            previewSize = getOptimalPreviewSize(supportedPreviewSizes, width, height);
            if (previewSize != null)
                Log.d("pec", "---onMeasure " + width + "x" + height + " :previewSize " + previewSize.width + "x" + previewSize.height);
        }
        Camera.Size previewSize = this.previewSize;
        if (previewSize != null) {
            float previewRatio;
            // Dividing the long side by the short side keeps the ratio at or above 1, whether the
            // size is portrait or landscape.
            if (previewSize.height >= previewSize.width) {
                previewRatio = previewSize.height;
                previewRatio /= previewSize.width;
            } else {
                previewRatio = previewSize.width;
                previewRatio /= previewSize.height;
            }

            // let the frame will be resized to show camera ratio
            setMeasuredDimension((int) (height / previewRatio), height);
        } else {
            // No size in range: the view takes the size it was given.
            setMeasuredDimension(width, height);
        }
    }

    /**
     * On ACTION_DOWN, builds a 200x200 px square centred on the touch, sends it to doTouchFocus in
     * camera coordinates and shows it on the DrawingView. Returning false means the rest of the
     * gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            float touchMajor = 200;
            float touchMinor = 200;

            // On a 1080 px wide view, x = 540 maps left 440 to 440*2000/1080 - 1000 = -186 and
            // right 640 to 185. A touch within 100 px of an edge gives values beyond ±1000, which
            // doTouchFocus clips.
            Rect touchRect = new Rect(
                    (int) (x - touchMajor / 2),
                    (int) (y - touchMinor / 2),
                    (int) (x + touchMajor / 2),
                    (int) (y + touchMinor / 2));

            // Map the touch area to the camera's -1000..1000 coordinate system
            doTouchFocus(new Rect(
                    touchRect.left * 2000 / this.getWidth() - 1000,
                    touchRect.top * 2000 / this.getHeight() - 1000,
                    touchRect.right * 2000 / this.getWidth() - 1000,
                    touchRect.bottom * 2000 / this.getHeight() - 1000));

            // The drawn square uses view pixels, not the mapped camera coordinates.
            if (drawingViewSet) {
                drawingView.setHaveTouch(true, touchRect);
                drawingView.invalidate();

                // Remove the square after some time
                Handler handler = new Handler();

                // Each tap posts its own 1000 ms runnable, so a runnable from an earlier tap also
                // clears the square of a later tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                        drawingView.invalidate();
                    }
                }, 1000);

            }
        }
        return false;
    }

    /**
     * Clips the given rectangle in place, uses it as the only focus and metering area, applies it
     * and starts autofocus. Any exception, such as one from a camera without focus-area support,
     * is printed and skipped.
     */
    public void doTouchFocus(final Rect tfocusRect) {
        try {
            // The camera accepts only -1000..1000.
            tfocusRect.intersect(-1000, -1000, 1000, 1000);
            List<Camera.Area> list = new ArrayList<Camera.Area>();
            // 1000 is the highest weight the camera API accepts; with a single area, the weight
            // has no other area to compete with.
            Camera.Area focusArea = new Camera.Area(tfocusRect, 1000);
            list.add(focusArea);

            Camera.Parameters param = camera.getParameters();
            param.setFocusAreas(list);
            param.setMeteringAreas(list);
            camera.setParameters(param);
            camera.autoFocus(myAutoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels autofocus only after a successful focus; on failure the state is left as autoFocus
     * left it.
     */
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            if (focused) {
                CameraPreview.this.camera.cancelAutoFocus();
            }
        }
    };

    public void rePreview() {
    }

    /**
     * Set by startPreviewCamera. While it is null, prepareVideoRecorder keeps the profile's own
     * video size.
     */
    Camera.Size m_cameraPicSize = null;


    /**
     * Long side divided by short side, so 1920x1080 and 1080x1920 both give about 1.778.
     */
    private double CalcAsptVal(int width, int height) {
        int w = Math.max(width, height);
        int h = Math.min(width, height);
        return (double) w / (double) h;
    }

    /**
     * Keeps only sizes from 960*540 to 1920*1080 pixels, inclusive. It returns the largest size
     * whose ratio matches w:h exactly in either orientation; otherwise it returns the size with
     * the nearest ratio, with ties going to the larger size. It returns null when no size
     * qualifies.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = CalcAsptVal(w, h);

        Camera.Size optimalSize = null;
        // Holds the ratio of the best size so far, not a difference; the test below subtracts
        // targetRatio from it, and its start value 0 gives a first bar equal to targetRatio.
        double minDiffaspect = 0;
        Camera.Size matchingSize = null;
        int matchingPixels = 0;

        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            // The pixel bounds drop sizes above full HD and below 960x540 from both the ratio
            // match and the exact match.
            if (pixels > 1920 * 1080) {
                continue;
            }
            if (pixels < 960 * 540) {
                continue;
            }

            double ratio = CalcAsptVal(size.width, size.height);
            double diff = ratio - targetRatio;

            if (Math.abs(diff) < Math.abs(minDiffaspect - targetRatio)
                    || (Math.abs(diff) == Math.abs(minDiffaspect - targetRatio))
                    && (optimalSize == null || (optimalSize.width * optimalSize.height) < (size.width * size.height))) {

                minDiffaspect = CalcAsptVal(size.width, size.height);
                optimalSize = size;
            }

            boolean match = false;
            // Cross-multiplication avoids floating point. A 1080x1920 view and a 1920x1080 size
            // fail the first test but pass the second, since 1920*1080 equals 1080*1920.
            if (size.height * w == size.width * h) {
                // match w : h
                match = true;
            } else if (size.width * w == size.height * h) {
                // match h : w
                match = true;
            }
            // keep the largest size with the exact aspect ratio
            if (match) {
                if (matchingPixels < pixels) {
                    matchingSize = size;
                    matchingPixels = pixels;
                }
            }
        }

        // An exact ratio match wins over a merely close ratio.
        optimalSize = matchingSize != null ? matchingSize : optimalSize;

        return optimalSize;
    }

    /**
     * prepareVideoRecorder unlocks the camera so the recorder can use it. timeStartRecord is taken
     * just before start and later gives the stored duration. On failure the recorder was already
     * released, so the second release does nothing.
     */
    public void recordVideo(int rotaFront, int rotaBack, boolean isMic) {

        if (prepareVideoRecorder(rotaFront, rotaBack, isMic)) {
            // mediaRecorder.start runs on a new single-thread executor with zero delay, and the
            // executor shuts down after this one task.
            final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
            exec.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        timeStartRecord = System.currentTimeMillis();
                        mediaRecorder.start();
                        Log.e("timing : ", "timing start r");
                    } finally {
                        exec.shutdown();
                    }
                }
            }, 0, TimeUnit.MICROSECONDS);
        } else {
            releaseMediaRecorder();
        }

    }

    /**
     * Stops the recorder, inserts a media store row describing the file, releases the recorder and
     * relocks the camera. If stop throws, no row is added.
     */
    public void stopRecordVideo() {
        //timing
        timeStopRecord = System.currentTimeMillis();

        // stop recording and release camera
        try {
            mediaRecorder.stop();  // stop the recording
        } catch (RuntimeException e) {
            // No frame was recorded, so the file holds no video and is not stored.
            releaseMediaRecorder();
            return;
        }

        // One timestamp serves as the taken, added and modified dates.
        Date now = new Date();
        //save to media store
        ContentValues values = new ContentValues(10);
        values.put(MediaStore.MediaColumns.TITLE, ouputVideoFile.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, ouputVideoFile.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now.getTime());
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now.getTime());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now.getTime());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");

        // Example: a start at 10000 ms and a stop at 25500 ms store a duration of 15500 ms.
        values.put(MediaStore.Video.VideoColumns.DURATION, timeStopRecord - timeStartRecord);

        // The bucket values are the parent directory's full path and its name, both lowercased.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, ouputVideoFile.getParentFile().toString().toLowerCase());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, ouputVideoFile.getParentFile().getName().toLowerCase());
        // The size and path columns are given by their raw names; the file length is read after
        // stop, so it is final.
        values.put("_size", ouputVideoFile.length());
        values.put("_data", ouputVideoFile.getAbsolutePath());

        context.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        releaseMediaRecorder();

        camera.lock();
    }

    /**
     * Creates the recorder and unlocks the camera for it, then sets the sources, the output file,
     * the high-quality profile, the preview surface, the rotation hint and the optional video
     * size, and calls prepare. It returns false, with the recorder already released, if prepare
     * throws IOException.
     */
    private boolean prepareVideoRecorder(int rotaFront, int rotaBack, boolean isMic) {

        mediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        mediaRecorder.setCamera(camera);

        // Step 2: Set sources

        if (isMic) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        else mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

        // Video comes from the camera handed over by setCamera, which needs the camera unlocked
        // first.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 4: Set output file
        mediaRecorder.setOutputFile(ouputVideoFile.toString());

        // Step 3: Set a CamcorderProfile
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        mediaRecorder.setProfile(profile);

        // Step 5: Set the preview output
        mediaRecorder.setPreviewDisplay(getHolder().getSurface());

        int orientationVideo = 0;

        // The id is compared with the front-facing constant, so only an id equal to that constant
        // takes rotaFront.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientationVideo = rotaFront;
        } else {
            orientationVideo = rotaBack;
        }
        // The hint is saved in the file's metadata, and players rotate by that many degrees.
        mediaRecorder.setOrientationHint(orientationVideo);

        // Requests two audio channels, overriding the profile's channel count.
        mediaRecorder.setAudioChannels(2);
        Camera.Size size = m_cameraPicSize;
        if (size != null) {
            mediaRecorder.setVideoSize(size.width, size.height);
        }

        // Step 6: Prepare configured MediaRecorder
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no recorder exists, so repeated calls are harmless. Otherwise it frees the
     * recorder and locks the camera again so this process can use it.
     */
    public void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // clear recorder configuration
            mediaRecorder.reset();
            // release the recorder object
            mediaRecorder.release();
            mediaRecorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder
            camera.lock();
        }
    }

    /**
     * Only after this call does onTouchEvent draw the focus square.
     */
    public void setDrawingView(DrawingView dv) {
        this.drawingView = dv;
        drawingViewSet = true;
    }

    /**
     * Afterwards camera is null, so startPreviewCamera and the surface callbacks skip it.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * upOrientation is fixed at 0, so only the sensor's mounting angle counts. A front camera at
     * 270 gives (360 - 270) % 360 = 90, which undoes the mirror; a back camera at 90 gives 90.
     */
    private int getCameraDisplayOrientation(int cameraId,
                                            Camera camera) {
        int upOrientation = 0;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + upOrientation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
            return result;
        } else {  // back-facing
            return (info.orientation - upOrientation + 360) % 360;
        }
    }
}
