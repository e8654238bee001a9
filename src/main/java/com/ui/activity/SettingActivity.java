/*
 * Settings screen. Its views are injected by SettingActivity_ViewBinding, whose click listeners
 * call the onClick methods here. initView sets the static texts and visibility. onResume refreshes
 * the membership rows from the upgrade state and the login state. A switch controls whether coach
 * marks and hint messages appear again. initEvent copies eight stored flags into static fields,
 * and checkSeenCoachMark either clears all eight or restores the ones that were true in that copy.
 * Results from the tutorial, purchase and login screens come back through onActivityResult.
 */
package com.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.BaseActivity;
import com.rc.RCManager;
import com.rc.controllers.activity.RCActivity;
import com.rc.controllers.fragment.RCLoginFragment;
import com.solritec.moviecombine.f.R;
import com.ui.fragment.CopyrightFragment;
import com.ui.fragment.CustomMessageEvent;
import com.utils.CommonUtils;
import com.utils.SharedPreUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

    /**
     * Set by SettingActivity_ViewBinding and set back to null by its unbind, so they are only
     * usable between those two calls.
     */
    RelativeLayout layoutStartUpgrade;
    RelativeLayout layoutTutorial;
    RelativeLayout layoutProductInformation;
    RelativeLayout layoutCopyright;
    Switch switchButton;
    TextView tvSettingUpgrade;
    TextView tvAppNameContent;

    LinearLayout layoutSettingRc;
    RelativeLayout layoutRcUpgrade;
    RelativeLayout layoutRcLogin;
    RelativeLayout layoutRcMembership;

   /**
    * Copies of the stored coach-mark and hide-message flags taken in initEvent; they are static,
    * so every instance shares and overwrites them.
    */
   public static boolean checkCombine, checkGallery, checkTrim, checkPreviewPage, hideMsgMusicGMP, hideMsgVideoGMP, hideMsgVideoGm, hideMsgHowtoTiming;
    /**
     * Also used as the request code when opening the tutorial, so the tutorial's result codes come
     * back through the same branch.
     */
    private final int REQUEST_CODE_PURCHASE = 1000;
    private final int REQUEST_CODE_LOGIN = 1100;
    private TextView mVersionText;

    @Override
    protected int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        setUpToolbar(R.string.COMMON_DIALOG_SETTINGS);
        //Display upgrade texts and upgrade start if not upgraded

        if(!CommonUtils.isUpgraded()) {
            displayUpgradeView(View.VISIBLE);
        }else{
            displayUpgradeView(View.GONE); // Hide the upgrade button if upgraded
        }


        tvSettingUpgrade.setText(R.string.SETTING_PURCHASE_TITLE_LITE);
        tvAppNameContent.setText(R.string.SETTING_APPNAME_FOR_LITE);
        displayUpgradeView(View.GONE);

        // RC Vision Cloud Integration
        layoutSettingRc.setVisibility(View.VISIBLE);

        // The switch starts off if any of the four hide-message flags is set and on only when none
        // is; the four coach-mark flags are not consulted here.
        if (SharedPreUtil.getBoolean("hide_msg_insert_sound_from_music_gmp") || SharedPreUtil.getBoolean("hide_msg_insert_sound_from_video_gmp") || SharedPreUtil.getBoolean("hide_msg_insert_sound_from_video_gm") || SharedPreUtil.getBoolean("hide_msg_howto_adjust_time")) {
            switchButton.setChecked(false);
        } else {
            switchButton.setChecked(true);
        }

        View contentRootView = getWindow().getDecorView();
        String version = getVersionName(this);

        // The suffix goes after the build number, so "1.2 (34)" is shown as "1.2 (34)f".
        version = version + "f";

        // The version label is looked up directly from the decor view, not through the binding
        // class.
        mVersionText = (TextView) contentRootView.findViewById(R.id.tv_version_number);
        mVersionText.setText(version);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rows disabled by the click handlers are enabled again here, once the screen they opened
        // has returned.
        layoutRcUpgrade.setEnabled(true);
        layoutRcLogin.setEnabled(true);
        layoutRcMembership.setEnabled(true);

        // RC Vision Cloud Integration
        if (CommonUtils.isUpgradedWithGMP())
            layoutRcUpgrade.setVisibility(View.GONE);
        else
            layoutRcUpgrade.setVisibility(View.VISIBLE);

        // Exactly one of the login row and the membership row is visible, depending on whether the
        // RC session is authenticated.
        if (RCManager.INSTANCE.isAuthenticated())
        {
            layoutRcLogin.setVisibility(View.GONE);
            layoutRcMembership.setVisibility(View.VISIBLE);

        }
        else
        {
            layoutRcLogin.setVisibility(View.VISIBLE);
            layoutRcMembership.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Snapshot of the stored flags as they were when the screen opened; the switch-off branch
        // restores from these values.
        checkCombine = SharedPreUtil.getBoolean("seen_coach_mark_combine");
        checkGallery = SharedPreUtil.getBoolean("seen_coach_mark_gallery");
        checkTrim = SharedPreUtil.getBoolean("seen_coach_mark_trim");
        checkPreviewPage = SharedPreUtil.getBoolean("seen_coach_mark_prevpage");
        hideMsgMusicGMP = SharedPreUtil.getBoolean("hide_msg_insert_sound_from_music_gmp");
        hideMsgVideoGMP = SharedPreUtil.getBoolean("hide_msg_insert_sound_from_video_gmp");
        hideMsgVideoGm = SharedPreUtil.getBoolean("hide_msg_insert_sound_from_video_gm");
        hideMsgHowtoTiming = SharedPreUtil.getBoolean("hide_msg_howto_adjust_time");

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkSeenCoachMark(isChecked);
            }
        });

    }

    /**
     * Checked writes false to all eight keys, so every coach mark and message is shown again.
     * Unchecked writes true only for keys whose snapshot was true. For example, if only checkTrim
     * was true, turning the switch on and then off leaves seen_coach_mark_trim true and the other
     * seven false.
     */
    public void checkSeenCoachMark(boolean check){
        if(check) {
            SharedPreUtil.putBoolean("seen_coach_mark_combine", !check);
            SharedPreUtil.putBoolean("seen_coach_mark_gallery" , !check);
            SharedPreUtil.putBoolean("seen_coach_mark_trim", !check);
            SharedPreUtil.putBoolean("seen_coach_mark_prevpage", !check);
            SharedPreUtil.putBoolean("hide_msg_insert_sound_from_music_gmp", !check);
            SharedPreUtil.putBoolean("hide_msg_insert_sound_from_video_gmp", !check);
            SharedPreUtil.putBoolean("hide_msg_insert_sound_from_video_gm", !check);
            SharedPreUtil.putBoolean("hide_msg_howto_adjust_time", !check);
        } else {
            if (checkCombine) {
                SharedPreUtil.putBoolean("seen_coach_mark_combine", checkCombine);
            }
            if (checkGallery) {
                SharedPreUtil.putBoolean("seen_coach_mark_gallery", checkGallery);
            }
            if (checkTrim) {
                SharedPreUtil.putBoolean("seen_coach_mark_trim", checkTrim);
            }
            if (checkPreviewPage) {
                SharedPreUtil.putBoolean("seen_coach_mark_prevpage", checkPreviewPage);
            }
            if (hideMsgMusicGMP) {
                SharedPreUtil.putBoolean("hide_msg_insert_sound_from_music_gmp", hideMsgMusicGMP);
            }
            if (hideMsgVideoGMP) {
                SharedPreUtil.putBoolean("hide_msg_insert_sound_from_video_gmp", hideMsgVideoGMP);
            }
            if (hideMsgVideoGm) {
                SharedPreUtil.putBoolean("hide_msg_insert_sound_from_video_gm", hideMsgVideoGm);
            }
            if (hideMsgHowtoTiming) {
                SharedPreUtil.putBoolean("hide_msg_howto_adjust_time", hideMsgHowtoTiming);
            }
        }
    }

    /**
     * Started for result with REQUEST_CODE_PURCHASE, so when the tutorial returns result code 10
     * or 20, this screen closes too.
     */
    void onClickShowTutorial() {
        Intent intent = new Intent(SettingActivity.this, TutorialActivity.class);
        startActivityForResult(intent,REQUEST_CODE_PURCHASE);
    }

    void onClickCopyright() {
        replaceFragmentScreen(new CopyrightFragment());
    }

    void onClickProductInformation() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.SETTING_PRODUCT_INFO_URL)));
        startActivity(intent);
    }

    void onClickStartUpgrade() {
        // The intent is pinned to the Play Store app package; if no activity in that package
        // handles it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solritec.moviecombine.c"));
        intent.setPackage("com.android.vending");
        startActivity(intent);

    }

    //RC Vision Cloud Integration
    void onClickRcUpgrade() {
        // Disabled until onResume so a second tap cannot start the purchase flow twice.
        layoutRcUpgrade.setEnabled(false);
        RCActivity.Helper.INSTANCE.startPurchase(this, REQUEST_CODE_PURCHASE, false);
    }

    void onClickRcLogin() {
        layoutRcLogin.setEnabled(false);
        RCActivity.Helper.INSTANCE.startLogin(this, REQUEST_CODE_LOGIN);
    }

    void onClickRcMembership() {
        layoutRcMembership.setEnabled(false);
        // Request code 0 is not handled in onActivityResult, so the membership screen's result is
        // ignored.
        RCActivity.Helper.INSTANCE.startMembership(this, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 with RESULT_OK carries a View visibility constant under
        // "update_view_setting"; if the extra is missing, the row is made VISIBLE.
        if(requestCode==123 && resultCode==RESULT_OK && data!=null){
            // apply the upgrade view visibility passed back in the result
            displayUpgradeView(data.getIntExtra("update_view_setting",View.VISIBLE));
        }else if (requestCode == REQUEST_CODE_PURCHASE) {
            // Result 10 just closes this screen; result 20 closes it and passes 20 on to the
            // screen that opened it.
            if (resultCode == 10) {
                finish();
            }
            if (resultCode == 20) {
                setResult(20);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // A successful login goes straight on to the membership screen.
            if (resultCode == RCLoginFragment.RESULT_CODE_LOGGED_IN) {
                RCActivity.Helper.INSTANCE.startMembership(this, 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * As a sticky subscriber this also receives the last CustomMessageEvent posted before
     * registration, and any such event hides the upgrade row.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CustomMessageEvent messageEvent) {
        displayUpgradeView(View.GONE);
    }

    public void displayUpgradeView(int visibility){
        layoutStartUpgrade.setVisibility(visibility);
    }

    /**
     * Builds "versionName (versionCode)", using the long version code on Android P and later. If
     * the package lookup throws, the stack trace is printed and the initial empty string is
     * returned.
     */
    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version =  packageInfo.versionName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                version += (" (" + packageInfo.getLongVersionCode() + ")");
            else
                version += (" (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return version;
    }
}
