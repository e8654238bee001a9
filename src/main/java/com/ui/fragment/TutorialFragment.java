/*
 * Shows one page of a multi-page tutorial, picking title, description, images and visible sections
 * from the page index passed at creation. The companion view binding fills the view fields and
 * routes clicks to onClickStart and onClickStartUpgrade. The fragment registers on the default
 * EventBus between onStart and onStop and re-checks the purchase state whenever a
 * CustomMessageEvent arrives. The upgrade controls are made clickable only while
 * CommonUtils.isUpgradedWithGMP() is false, and a click on them disables them until the next
 * onResume.
 */
package com.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.BaseFragment;
import com.solritec.moviecombine.f.R;
import com.ui.activity.TutorialActivity;
import com.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TutorialFragment extends BaseFragment {
    TextView tvTutorialPageTitle;
    TextView tvTutorialPageDescription;
    RelativeLayout layoutTopImage;
    RelativeLayout layoutUnderTopImage;
    RelativeLayout layoutAboveMiddleImage;
    ImageView imgTutorialMiddleImage;
    RelativeLayout layoutBottomImage;
    Button btnStart;
    TextView tvStartUpgrade;
    ImageView imgStartUpgrade;
    ImageView imgTopImage;
    TextView tvTopImage;
    ImageView imgUnderTopImage;
    TextView tvUnderTopImage;
    ImageView imgAboveMiddleImage;
    TextView tvAboveMiddleImage;
    /**
     * Read from the arguments in initView; stays -1 when no "view_pager" argument was set.
     */
    int pageIndex;

    /**
     * Casts mContext without a check, so it relies on the fragment being hosted by a
     * TutorialActivity.
     */
    void onClickStart() {
        ((TutorialActivity) mContext).finishTutorial();
    }

    /**
     * Does nothing once the app is already upgraded or the host is not a TutorialActivity. Both
     * upgrade views are disabled before the purchase screen opens, so a second tap has no effect
     * until onResume enables them again.
     */
    void onClickStartUpgrade() {
        if (!CommonUtils.isUpgradedWithGMP()) {
            if (getActivity() instanceof TutorialActivity) {
                tvStartUpgrade.setEnabled(false);
                imgStartUpgrade.setEnabled(false);
                ((TutorialActivity) getActivity()).startPurchaseActivity();
            }
        }
    }

    /**
     * The index goes into the arguments Bundle under "view_pager", the key initView reads back.
     */
    public static TutorialFragment onCreateInstanceFragment(int index) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("view_pager", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tutorial;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop; as onEvent is sticky, the most recent
        // posted event is delivered right after this call.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the upgrade views that onClickStartUpgrade disabled, for example after coming
        // back from the purchase screen.
        tvStartUpgrade.setEnabled(true);
        imgStartUpgrade.setEnabled(true);
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        super.initView(inflater);
        // Runs before the page content is set and needs the view fields to be bound already, or
        // the setClickable calls would hit null.
        checkPurchaseApp();
        // Any index outside 0 to 5, including the -1 default, matches no case and leaves the
        // layout as inflated.
        pageIndex = this.getArguments().getInt("view_pager", -1);
        switch (pageIndex) {
            case 0:
                tvTutorialPageTitle.setText(R.string.TUTORIAL_PAGE1_TITLE);
                tvTutorialPageDescription.setText(R.string.TUTORIAL_PAGE1_DESCRIPTION);
                imgTutorialMiddleImage.setImageResource(R.drawable.tutor_record);
                break;
            case 1:
                tvTutorialPageTitle.setText(R.string.TUTORIAL_PAGE2_TITLE);
                tvTutorialPageDescription.setText(R.string.TUTORIAL_PAGE2_DESCRIPTION);
                imgTutorialMiddleImage.setImageResource(R.drawable.tutor_media);
                break;
            case 2:
                tvTutorialPageTitle.setText(R.string.TUTORIAL_PAGE3_TITLE);
                tvTutorialPageDescription.setText(R.string.TUTORIAL_PAGE3_DESCRIPTION);
                imgTutorialMiddleImage.setImageResource(R.drawable.tutor_composition);
                break;
            case 3:
                tvTutorialPageTitle.setText(R.string.TUTORIAL_PAGE4_TITLE);
                tvTutorialPageDescription.setText(R.string.TUTORIAL_PAGE4_DESCRIPTION);
                imgTutorialMiddleImage.setImageResource(R.drawable.tutor_download);
                break;
            // This page uses the PAGE6 strings and shows the top, under-top and above-middle
            // sections, each text centred.
            case 4:
                layoutTopImage.setVisibility(View.VISIBLE);
                layoutUnderTopImage.setVisibility(View.VISIBLE);
                tvTutorialPageTitle.setText(R.string.TUTORIAL_PAGE6_TITLE);
                tvTutorialPageTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                imgTopImage.setImageResource(R.drawable.micro);
                tvTopImage.setText(R.string.TUTORIAL_PAGE6_MICRO_DESCRIPTION);
                tvTopImage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                imgUnderTopImage.setImageResource(R.drawable.music);
                tvUnderTopImage.setText(R.string.TUTORIAL_PAGE6_MUSIC_DESCRIPTION);
                tvUnderTopImage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                layoutAboveMiddleImage.setVisibility(View.VISIBLE);
                tvAboveMiddleImage.setText(R.string.TUTORIAL_PAGE4_COMPOSITION);
                tvAboveMiddleImage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                imgTutorialMiddleImage.setImageResource(R.drawable.go_mixer_pro_x);
                break;
            // Final page: shows the start button and the bottom upgrade section, with the LITE
            // description.
            case 5:
                btnStart.setVisibility(View.VISIBLE);
                imgTutorialMiddleImage.setImageResource(R.drawable.tutor_kakin);
                tvTutorialPageTitle.setText(R.string.TUTORIAL_PAGE5_TITLE);
                tvTutorialPageDescription.setText(R.string.TUTORIAL_PAGE5_DESCRIPTION_LITE);
                layoutBottomImage.setVisibility(View.VISIBLE);
                tvStartUpgrade.setText(R.string.SETTING_PURCHASE_TITLE);
                break;
        }
    }

    /**
     * Sets the clickable flag on both upgrade views from the current upgrade state: not clickable
     * once upgraded, clickable otherwise.
     */
    public void checkPurchaseApp() {
        if (CommonUtils.isUpgradedWithGMP()) {
            tvStartUpgrade.setClickable(false);
            imgStartUpgrade.setClickable(false);
        } else {
            tvStartUpgrade.setClickable(true);
            imgStartUpgrade.setClickable(true);
        }
    }

    /**
     * Delivered on the main thread, so checkPurchaseApp can change views directly; the event's
     * contents are not read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CustomMessageEvent event) {
        checkPurchaseApp();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters in the stop step that matches registration in onStart, so the pair runs once
        // per visible period.
        EventBus.getDefault().unregister(this);
    }
}
