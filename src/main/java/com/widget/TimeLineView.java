/*
 * Shows a strip of video thumbnails, with a second row of close-up frames that can be shown or
 * hidden. init inflates the layout and gathers the ImageView children of two rows into parallel
 * lists, paired by index. setVideo keeps the URI and, through UiThreadExecutor, builds one Glide
 * request and loads Constant.NUMBER_THUMB evenly spaced frames into the first row. zoom reuses
 * that request to fill the highlight row, so setVideo's task must have run first or glide is still
 * null. hide only hides the highlight row.
 */
package com.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.solritec.moviecombine.f.R;
import com.ui.fragment.BasePreview;
import com.utils.UiThreadExecutor;

import java.util.ArrayList;

public class TimeLineView extends FrameLayout {

    private ArrayList<ImageView> frames, highlight;
    private int mHeightView;
    private Uri mVideoUri;
    private LinearLayout contentFrame, contentHighLight;
    private RequestBuilder<Drawable> glide;
    private Context mContext;

    public TimeLineView(Context context) {
        super(context);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        mContext = context;
        inflate(context, R.layout.time_line_view, this);
        contentFrame = findViewById(R.id.content_frame);
        contentHighLight = findViewById(R.id.content_highlight);
        frames = new ArrayList<>();
        highlight = new ArrayList<>();
        // Child i of each row is paired with child i of the other, so the highlight row needs at
        // least as many children as the frame row, and every child must be an ImageView or the
        // cast throws.
        for (int i = 0; i < contentFrame.getChildCount(); i++) {
            frames.add((ImageView) contentFrame.getChildAt(i));
            highlight.add((ImageView) contentHighLight.getChildAt(i));
        }
        mHeightView = (int) context.getResources().getDimension(R.dimen.frames_video_height);

    }

    public void setVideo(Uri videoUri, long time, BasePreview preview) {
        mVideoUri = videoUri;
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RequestOptions options;
                glide = Glide.with(mContext).load(TimeLineView.this.mVideoUri);
                // time is in milliseconds and integer division truncates: with time 10000 and ten
                // thumbnails, frames fall at 0, 1000, …, 9000 ms. The frame row needs at least
                // NUMBER_THUMB children or frames.get(i) throws.
                long timeSpace = time / Constant.NUMBER_THUMB;
                for (int i = 0; i < Constant.NUMBER_THUMB; i++) {
                    // Glide's frame option takes microseconds, hence the factor of 1000.
                    options = new RequestOptions().frame(i * timeSpace * 1000L);
                    glide.apply(options).into(frames.get(i));
                }
            }
        }, 0);
    }

    public void zoom(long time) {

        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                contentHighLight.setVisibility(VISIBLE);
                RequestOptions options;
                for (int i = 0; i < Constant.NUMBER_THUMB; i++) {
                    // Close-up frames are 125 ms apart from time onward: with time 2000 they fall
                    // at 2000, 2125, 2250 ms, and so on, converted to microseconds.
                    options = new RequestOptions().frame((time + 125 * i) * 1000L);
                    glide.apply(options).into(highlight.get(i));
                }
            }
        }, 0);
    }

    public void hide() {
        contentHighLight.setVisibility(GONE);
    }


}
