/*
 * Shows one collage template as a pager page: it inflates the layout named after its template
 * number, puts a picture slot under every frame of the board, and fills or empties those slots on
 * request. Slots are numbered by the order of the board's FrameLayout children. movie_iv_list and
 * listFrame hold a slot's ImageView and its frame at the same index, and both are cleared and
 * refilled on each view creation. Thumbnails drawn with a saved matrix are re-scaled after every
 * layout of the board through one layout listener per slot. Tapping the board reports the template
 * number to the host activity, which must implement TemplateFragmentListener.
 */
package com.solritec.moviecombine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.App;
import com.app.BaseFragment;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;

import java.util.ArrayList;

public class TemplateFragment extends BaseFragment implements View.OnClickListener {

    private static final String TEMPLATE_NO = "template_no";
    private static final String BACKGROUND_COLOR = "background_color";

    private int template_no;

    private View fm_view;

    public ArrayList<ImageView> movie_iv_list = new ArrayList<>();
    /**
     * Number of slots found in the current view; onCreateView resets it and counts again.
     */
    public int tmpMovieNum;
    FixedAspectFrameLayout fixed_FL;
    private float wBoard;
    FrameLayout layout;
    private ArrayList<FrameLayout> listFrame = new ArrayList<>();
    /**
     * The paddings are read once per instance through the application context, so reading them
     * does not need the fragment to be attached.
     */
    int paddingTop = (int) App.getContext().getResources().getDimension(R.dimen.paddingTopContainer);
    int paddingLeft = (int) App.getContext().getResources().getDimension(R.dimen.paddingLeftContainer);

    /**
     * Ids of ImageViews that have received a thumbnail, each kept once.
     */
    ArrayList<Integer> idList = new ArrayList<>();
    RelativeLayout viewLock;
    ImageView logo;

    /**
     * callback settings
     **/
    public interface TemplateFragmentListener {
        void on_fixedFL(int template_no);
    }

    private TemplateFragmentListener listener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TemplateFragmentListener.
        listener = (TemplateFragmentListener) context;
    }

    public static TemplateFragment newInstance(int templateNo) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle args = new Bundle();

        // The background is stored as a color resource id and applied with setBackgroundResource
        // in onCreateView.
        args.putInt(BACKGROUND_COLOR, R.color.black);
        args.putInt(TEMPLATE_NO, templateNo);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Drops the image of every slot but leaves the number overlays as they are; clearCache also
     * shows those again.
     */
    public void clear() {
        for (int i = 0; i < movie_iv_list.size(); i++) {
            if (movie_iv_list.get(i) != null) {
                movie_iv_list.get(i).setImageDrawable(null);
                movie_iv_list.get(i).destroyDrawingCache();
            }
        }
    }

    /**
     * position is 1-based: slots from index position-1 to the last are emptied and their number
     * overlays shown again. For example, with 4 slots, position 3 resets indices 2 and 3. Position
     * 0 makes the first index -1, which the check below skips, so every slot is reset.
     */
    public void clearCache(int position) {
        for (int i = position - 1; i < listFrame.size(); i++) {
            if (i >= 0) {
                templateNumDisplay(listFrame.get(i), 1);
                if (movie_iv_list.get(i) != null) {
                    movie_iv_list.get(i).setImageDrawable(null);
                    movie_iv_list.get(i).destroyDrawingCache();
                }
            }
        }
    }

    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        template_no = getArguments().getInt(TEMPLATE_NO);
        // The three-digit padding builds names such as template_007 for template 7. The same name
        // is looked up both as a view id and as a layout, and a lookup that finds nothing yields
        // 0.
        String templateName = "template_" + String.format("%03d", template_no);
        int id = getResources().getIdentifier(templateName, "id", this.getContext().getPackageName());

        int resId = getResources().getIdentifier(templateName, "layout", this.getContext().getPackageName());
        fm_view = inflater.inflate(resId, null);

        layout = fm_view.findViewById(id);

        viewLock = fm_view.findViewById(R.id.view_lock);
        logo = fm_view.findViewById(R.id.logo_app);

        layout.setBackgroundResource(getArguments().getInt(BACKGROUND_COLOR));
        layout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        tmpMovieNum = 0;
        // A pager re-creates a destroyed page's view on the same instance: the slots start anew.
        movie_iv_list.clear();
        listFrame.clear();
        fixed_FL = fm_view.findViewById(R.id.fixed_FL);
        // The board must hold a ConstraintLayout as its first child; any other view there throws
        // ClassCastException.
        ConstraintLayout constraintLayout = (ConstraintLayout) fixed_FL.getChildAt(0);

        // Only FrameLayout children become slots, so slot numbers follow their order among the
        // ConstraintLayout's children and skip other views.
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View v = constraintLayout.getChildAt(i);
            if (v instanceof FrameLayout) {
                ImageView iv = new ImageView(getContext());
                iv.setBackgroundColor(getResources().getColor(R.color.white));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int margin = CombineActivity.convertDp2Px(1, getContext());
                params.setMargins(margin, margin, margin, margin);
                iv.setLayoutParams(params);
                ((FrameLayout) v).addView(iv, 0);

                movie_iv_list.add(iv);
                listFrame.add((FrameLayout) v);

                tmpMovieNum++;
            }
        }

        fm_view.findViewById(R.id.fixed_FL).setOnClickListener(this);

        // Each new view starts at aspect 0 until setAspect is called again.
        setAspect(0, true);

        // Shows or hides the lock overlay for the current upgrade state.
        checkUpgrade();

        return fm_view;
    }

    /**
     * Only the 16:9 aspect applied during view creation fills the width and wraps the height. Any
     * other case, including 16:9 applied later, wraps the width and fills the height.
     */
    public void setAspect(int aspect, boolean isOnCreateview) {
        try {
            fixed_FL.setAspect(aspect);

            FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) fixed_FL.getLayoutParams();
            if (isOnCreateview && aspect == getResources().getInteger(R.integer.ASPECT_16_9)) {
                frameParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                frameParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                frameParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                frameParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            fixed_FL.setLayoutParams(frameParam);
            fixed_FL.invalidate();
            fixed_FL.requestLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a slot's layout listener on the board in place of its earlier one, which is kept
     * in the slot's ImageView tag, so each slot has one listener.
     */
    private void setSlotLayoutListener(ImageView iv, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = fixed_FL.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) iv.getTag());
        iv.setTag(listener);
        observer.addOnGlobalLayoutListener(listener);
    }

    /**
     * pos is the 1-based slot number. index is the fragment's position in the adapter's list and
     * keys the controller's matrix, template width and thumbnail. A pos beyond the slot count is
     * ignored.
     */
    public void setBitmap(int pos, Bitmap thumbNail, final int index, final VideoController videoController) {
        if (movie_iv_list.size() < pos) {
            return;
        }
        final ImageView iv = movie_iv_list.get(pos - 1);
        if (videoController.getMatrix(index) != null) {
            iv.setScaleType(ImageView.ScaleType.MATRIX);
            // The matrix depends on the board's measured width, so it is applied after layout. The
            // listener stays registered and recomputes on each later layout pass; it replaces the
            // slot's earlier one.
            setSlotLayoutListener(iv, new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    wBoard = fixed_FL.getMeasuredWidth();
                    Log.e("w", wBoard + "");
                    Matrix savedMatrix = videoController.getMatrix(index);

                    // processMatrix receives the board width measured on this pass, the template
                    // width stored for this index and the saved matrix.
                    Matrix mm = CommonUtils.processMatrix(wBoard, videoController.getWidthTemplate(index), savedMatrix);
                    iv.setImageMatrix(mm);
                }
            });

            // With a saved matrix, the controller's thumbnail replaces the one passed in.
            thumbNail = videoController.getThumbnail(index);
        } else {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        iv.setImageBitmap(thumbNail);
        thumbnailAddFlg(iv.getId());
        // Hides the slot's number overlays once the slot shows a picture.
        templateNumDisplay(listFrame.get(pos - 1), 0);
    }

    /**
     * Any isVisible other than 0 shows the overlays. TextViews turn INVISIBLE and keep their
     * space, while LinearLayouts turn GONE; other children are left untouched.
     */
    private void templateNumDisplay(FrameLayout layout, int isVisible) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof TextView) {
                if (isVisible == 0)
                    v.setVisibility(View.INVISIBLE);
                else {
                    v.setVisibility(View.VISIBLE);
                }
            } else if (v instanceof LinearLayout) {
                if (isVisible == 0)
                    v.setVisibility(View.GONE);
                else {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The ImageViews made in onCreateView are given no id, so getId returns View.NO_ID (-1) for
     * them, and idList then holds -1 once.
     */
    public void thumbnailAddFlg(int id) {
        if (id < 0) {
            Log.d("pec", "???");
        } else {
            Log.d("pec", "OKOK" + id);
        }
        if (!idList.contains(id)) {
            idList.add(id);
        }
    }

    public int getMovieNum() {
        return tmpMovieNum;
    }


    /**
     * Returns 0 until the board has been laid out.
     */
    public int getTemplateWidth() {
        return fm_view.findViewById(R.id.fixed_FL).getWidth();
    }

    public int getTemplateHeight() {
        return fm_view.findViewById(R.id.fixed_FL).getHeight();
    }

    public int getTempNo() {
        return template_no;
    }

    /**
     * index is 0-based, unlike the pos taken by setBitmap.
     */
    public ImageView getImageView(int index) {
        return movie_iv_list.get(index);
    }

    /**
     * index is the 0-based slot number. The slot is found by counting FrameLayout children in the
     * same order onCreateView used, and an index past the last slot changes nothing.
     */
    public void updateMatrix(int index, final Matrix matrix, final int width, Bitmap bitmap) {
        int idx = 0;
        ConstraintLayout constraintLayout = (ConstraintLayout) fixed_FL.getChildAt(0);

        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View v = constraintLayout.getChildAt(i);
            if (v instanceof FrameLayout) {
                if (idx == index) {
                    final ImageView iv = movie_iv_list.get(idx);

                    if (matrix != null) {
                        iv.setImageBitmap(bitmap);
                        iv.setScaleType(ImageView.ScaleType.MATRIX);
                        setSlotLayoutListener(iv, new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                wBoard = fixed_FL.getMeasuredWidth();

                                // On every layout pass, the matrix made for the given width is
                                // scaled to the board's current width.
                                Matrix mm = CommonUtils.processMatrix(fixed_FL.getWidth(), width, matrix);
                                iv.setImageMatrix(mm);
                            }
                        });
                    } else {
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setImageBitmap(bitmap);
                    }
                    return;
                }
                idx++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.fixed_FL) {
                listener.on_fixedFL(template_no);
            }
        }
    }

    public void checkLock() {
        // The lock overlay covers templates numbered 3 and above unless the upgrade check passes.
        if (!CommonUtils.isUpgradedWithGMP() && template_no >= 3) {
            viewLock.setVisibility(View.VISIBLE);
        } else {
            viewLock.setVisibility(View.GONE);
        }
    }

    public void checkLogo() {
    }

    public void checkUpgrade() {
        checkLock();
        checkLogo();
    }
}
