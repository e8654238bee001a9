/*
 * Plays a video from a uri onto this view's surface texture and reshapes the frame with the view's
 * transform matrix. setDataSource creates or resets the single MediaPlayer and prepares it
 * asynchronously. The surface is attached in setDataSource if the texture already exists, or else
 * later in onSurfaceTextureAvailable. Every change of video size, view size, surface or angle
 * recomputes the matrix in updateTransform. Seeks are clamped to the range from seekRange. When
 * the surface is destroyed the player is released, so playing again needs a new setDataSource.
 */
package com.dd.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays one video through its own MediaPlayer. The frame is scaled by
 * mScalableType about mPivotPoint and turned by the angle, and playback can be held inside a range.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }

    private MediaPlayer mMediaPlayer;
    private MediaPlayerListener mListener;
    private ScalableType mScalableType = ScalableType.CENTER_CROP;
    private PivotPoint mPivotPoint = PivotPoint.CENTER;
    private int mAngle;
    private int mRangeStart = 0;
    /**
     * Integer.MAX_VALUE means that, before seekRange is called, a seek is only held from below, at
     * zero.
     */
    private int mRangeEnd = Integer.MAX_VALUE;
    /**
     * Kept as floats so the scale ratios divide without integer truncation; zero until the player
     * reports a size, which keeps the crop scaling off.
     */
    private float mVideoWidth;
    private float mVideoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * A new source replaces the old one; the listener hears onVideoPrepared once it can seek.
     */
    public void setDataSource(Context context, Uri uri) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mListener != null) {
                        mListener.onVideoPrepared();
                    }
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    updateTransform();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mListener != null) {
                        mListener.onVideoEnd();
                    }
                }
            });
        } else {
            // Returns the existing player to its idle state, so it accepts the new source.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setDataSource(context, uri);
            if (isAvailable()) {
                mMediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
            // Prepares without blocking the caller; onPrepared then reaches the listener. A
            // failure anywhere in this block is only logged, which leaves the player unprepared.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("TextureVideoView", "setDataSource " + uri, e);
        }
    }

    /**
     * Holds seeks inside start..end (ms).
     */
    public void seekRange(int start, int end) {
        mRangeStart = start;
        mRangeEnd = end;
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            // Clamps into mRangeStart..mRangeEnd. With a range of 1000..5000, seekTo(7000) seeks
            // to 5000 and seekTo(200) seeks to 1000; if start exceeds end, start wins.
            mMediaPlayer.seekTo(Math.max(mRangeStart, Math.min(mRangeEnd, msec)));
        }
    }

    public void setAngle(int angle) {
        mAngle = angle;
        updateTransform();
    }

    private void updateTransform() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        Matrix matrix = new Matrix();
        // Any pivot other than CENTER uses the top-left corner for both the scale and the
        // rotation.
        float px = mPivotPoint == PivotPoint.CENTER ? viewWidth / 2 : 0;
        float py = mPivotPoint == PivotPoint.CENTER ? viewHeight / 2 : 0;
        if (mScalableType == ScalableType.CENTER_CROP && mVideoWidth > 0 && mVideoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // The view stretches the frame to its size; undo that and fill it keeping the aspect.
            float sx = viewWidth / mVideoWidth;
            // Example: a 1920x1080 video in a 1080x1080 view gives sx 0.5625, sy 1 and s 1, so x
            // is scaled by about 1.78 and y by 1, which crops the sides equally about a centre
            // pivot.
            float sy = viewHeight / mVideoHeight;
            float s = Math.max(sx, sy);
            matrix.setScale(s / sx, s / sy, px, py);
        }
        // Rotation comes after the scale, about the same pivot, and it still applies when the crop
        // was skipped because a size was zero.
        matrix.postRotate(mAngle, px, py);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer != null) {
            // Covers the case where setDataSource ran before the texture existed.
            mMediaPlayer.setSurface(new Surface(surface));
        }
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Returning true lets the TextureView release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
