/*
 * Lets the user position and rotate each clip inside the slots of a chosen template before saving.
 * The setters run first: setListVideo copies the clips, while setTemplate_no, setTemplate_index
 * and setAspect choose the layout, the per-template slot and the orientation. initView inflates
 * the template into container and gives each FrameLayout slot, in order, a pinch-and-drag
 * ImageView showing the clip's thumbnail plus a rotate bar. This keeps the nth slot, the nth
 * listVideo entry and the nth position_iv_list entry aligned. Rotating replaces the clip's bitmap
 * and resets its slot; doneEdit reads each slot's image matrix back into the copies, hands them to
 * CombineActivity and pops the fragment.
 */
package com.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.BaseFragment;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.VideoController;
import com.solritec.moviecombine.f.R;

import java.util.ArrayList;

public class EditPositionFragment extends BaseFragment {

    /**
     * template_no selects the layout resource; template_index selects which matrix, angle,
     * thumbnail and width each VideoController reads and writes.
     */
    int template_no, template_index;
    /**
     * Working copies made by setListVideo, indexed by slot order.
     */
    ArrayList<VideoController> listVideo;
    FrameLayout container;
    /**
     * Base of the 300 ms delay (200 + 100) before the synthetic touch in initView.
     */
    int anim_duration = 200;
    int aspect;
    boolean isPortrait;
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted runnables run on
     * that thread.
     */
    Handler handler = new Handler();
    /**
     * One ImageView per slot, in slot order; rotate finds a view here by the slot number stored on
     * its rotate bar.
     */
    ArrayList<ImageView> position_iv_list = new ArrayList<ImageView>();

    /**
     * Relies on initView having put each slot's ImageView at index 0. count advances only on
     * FrameLayout children, so it stays aligned with listVideo; more slots than clips would throw
     * from listVideo.get.
     */
    void doneEdit() {
        ConstraintLayout constraintLayout = (ConstraintLayout) fixed_FL.getChildAt(0);
        int count = 0;
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View v = constraintLayout.getChildAt(i);
            if ((v instanceof FrameLayout)) {
                ImageView iv = (ImageView) ((FrameLayout) v).getChildAt(0);
                VideoController prjData = listVideo.get(count);
                prjData.setMatrix(iv.getImageMatrix(), template_index);
                Log.d("pec", "debugMtrx = " + iv.getImageMatrix() + "getMeasuredWidth = " + String.valueOf(fixed_FL.getMeasuredWidth()));
                Log.d("pec", "scale = " + prjData.GetScale(template_index) + " trans = " + prjData.getDeltaTransRate(template_index));
                prjData.setWidthTemplate(fixed_FL.getMeasuredWidth(), template_index);
                ((CombineActivity) mContext).getCurrentFragment().updateMatrix(count, iv.getImageMatrix(),
                        fixed_FL.getWidth(), prjData.getThumbnail(template_index));
                count++;
            }
        }
        ((CombineActivity) mContext).refreshData(listVideo);
        // Returns to the previous screen after the activity has received the updated list.
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        super.initView(inflater);

        // For example, template_no 7 gives template_007; an unknown name makes getIdentifier
        // return 0, and the inflate call below then fails.
        String resName = "template_" + String.format("%03d", template_no);

        int resId = getResources().getIdentifier(resName, "layout", mContext.getPackageName());
        View v = getLayoutInflater().inflate(resId, null);

        viewLock = v.findViewById(R.id.view_lock);
        viewLock.setVisibility(View.GONE);
        logo = v.findViewById(R.id.logo_app);
        fixed_FL = v.findViewById(R.id.fixed_FL);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fixed_FL.getLayoutParams();
        if (aspect == getResources().getInteger(R.integer.ASPECT_16_9)) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        fixed_FL.setAspect(aspect);
        updateSize(isPortrait);
        fixed_FL.setLayoutParams(layoutParams);
        fixed_FL.invalidate();
        container.addView(v);

        // The template's slots are the FrameLayout children of the frame's first child; other
        // children are skipped and do not advance count.
        ConstraintLayout constraintLayout = (ConstraintLayout) fixed_FL.getChildAt(0);
        int count = 0;
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View child = constraintLayout.getChildAt(i);
            if ((child instanceof FrameLayout)) {
                VideoController prjData = listVideo.get(count);
                Bitmap thumb = prjData.getThumbnail(template_index);

                ImageView iv = new ImageView(mContext);

                iv.setBackgroundColor(getResources().getColor(R.color.gray));
                // A saved matrix restores the earlier position exactly; otherwise the thumbnail
                // starts center-cropped.
                if (prjData.getMatrix(template_index) != null) {
                    iv.setScaleType(ImageView.ScaleType.MATRIX);
                    iv.setImageMatrix(prjData.getMatrix(template_index));
                } else {
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Always consume the touch so the pinch/drag gesture keeps receiving events
                ImageMatrixTouchHandler touchHandler = new ImageMatrixTouchHandler(mContext) {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        super.onTouch(v, event);
                        return true;
                    }
                };
                iv.setOnTouchListener(touchHandler);

                iv.setImageBitmap(thumb);
                if (iv.getParent() != null) {
                    ((ViewGroup) iv.getParent()).removeView(iv);
                }

                final View rotateView = getLayoutInflater().inflate(R.layout.component_rotate, null);

                rotateView.findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rotateLeft(v);
                    }
                });

                rotateView.findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rotateRight(v);
                    }
                });

                // The slot number is carried in the content description; rotate parses it back
                // from the clicked button's parent.
                rotateView.setContentDescription(String.valueOf(count));

                FrameLayout.LayoutParams rotateParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rotateParams.gravity = Gravity.TOP;
                ((FrameLayout) child).addView(iv, 0);
                ((FrameLayout) child).addView(rotateView, 1, rotateParams);
                position_iv_list.add(iv);

                // Feed a synthetic touch once laid out so the handler settles the initial matrix
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MotionEvent motionEvent = MotionEvent.obtain(

                                SystemClock.uptimeMillis(),

                                SystemClock.uptimeMillis() + 100,

                                MotionEvent.ACTION_UP,

                                iv.getX() + 100,

                                iv.getY() + 100,

                                0
                        );

                        iv.dispatchTouchEvent(motionEvent);

                        // Copied so that later gestures on the view do not change the stored
                        // matrix.
                        Matrix mm = new Matrix(iv.getImageMatrix());
                        prjData.setMatrix(mm, template_index);

                    }
                }, anim_duration + 100);
                templateNumInvisible(((FrameLayout) child));
                count++;
            }
        }

        checkLogo();
    }

    /**
     * Hides the template's placeholder children in a slot. TextViews, including subclasses such as
     * Button, become INVISIBLE and keep their space; LinearLayouts become GONE. Only direct
     * children are checked.
     */
    private void templateNumInvisible(FrameLayout frameLayout) {
        for (int j = 0; j < frameLayout.getChildCount(); j++) {
            View v = frameLayout.getChildAt(j);

            if (v instanceof TextView) {
                v.setVisibility(View.INVISIBLE);
            } else if (v instanceof LinearLayout) {
                v.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The step sizes for both directions come from integer resources.
     */
    public void rotateLeft(View v) {
        int angle = getResources().getInteger(R.integer.ROTATE_LEFT);
        rotate(v, angle);
    }

    public void rotateRight(View v) {
        int angle = getResources().getInteger(R.integer.ROTATE_RIGHT);
        rotate(v, angle);
    }

    /**
     * Requires the clicked view's direct parent to be the rotate bar root that carries the slot
     * number.
     */
    private void rotate(View view, int angle) {
        int layoutIndex = Integer.parseInt(((View) view.getParent()).getContentDescription().toString());
        VideoController prjData = listVideo.get(layoutIndex);

        Bitmap source = prjData.getThumbnail(template_index);
        int degreeValue = prjData.getAngle(template_index);
        // Adding 360 before the modulo keeps the result in 0..359 for steps down to -360; for
        // example, a stored 270 with a step of 180 gives (270+180+360)%360 = 90.
        degreeValue = (degreeValue + angle + 360) % 360;
        prjData.setAngle(degreeValue, template_index);

        Matrix matrix = new Matrix();
        // Rotates about the thumbnail's center by this step only, producing a new filtered bitmap;
        // width and height swap on quarter turns.
        matrix.setRotate(angle, source.getWidth() / 2, source.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        prjData.setBitmap(bitmap, template_index);
        // The position is reset and the view is switched to CENTER_CROP, so the stored matrix
        // becomes the one the view holds for the new bitmap.
        prjData.resetPosition(template_index);
        ImageView iv = position_iv_list.get(layoutIndex);

        iv.setImageDrawable(null);

        iv.destroyDrawingCache();

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(bitmap);
        iv.invalidate();

        prjData.setMatrix(iv.getImageMatrix(), template_index);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_edit_position;
    }

    public void setTemplate_no(int template_no) {
        this.template_no = template_no;
    }

    public void setTemplate_index(int template_index) {
        this.template_index = template_index;
    }

    /**
     * Clones each entry into a new list, so edits stay on these copies until doneEdit passes them
     * to refreshData; the caller's list is not modified. Must run before initView, which reads
     * listVideo.
     */
    public void setListVideo(ArrayList<VideoController> listVideo) throws CloneNotSupportedException {
        this.listVideo = new ArrayList<VideoController>();
        for (int i = 0; i < listVideo.size(); i++) {
            VideoController prj = (VideoController)listVideo.get(i).clone();
            this.listVideo.add(prj);
        }
    }

    /**
     * Stores values that initView reads, so call it before the fragment's view is built.
     */
    public void setAspect(int aspect, boolean isPortrait) {
        this.aspect = aspect;
        this.isPortrait = isPortrait;
    }

    /**
     * Resizes immediately but does not store isPortrait, so a later initView still uses the value
     * from the two-argument form.
     */
    public void setAspect(boolean isPortrait) {
        updateSize(isPortrait);
    }

    /**
     * Portrait fills the width and wraps the height; landscape does the reverse. Before initView
     * assigns fixed_FL, the lookup throws and the catch only prints the stack trace.
     */
    private void updateSize(boolean isPortrait) {
        try {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fixed_FL.getLayoutParams();
            if (isPortrait) {
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            fixed_FL.setLayoutParams(layoutParams);
            fixed_FL.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
