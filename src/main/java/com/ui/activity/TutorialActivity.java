/*
 * Shows the tutorial pages in a ViewPager with a page indicator and logs app events when the last
 * page is viewed and when the tutorial is completed. finishTutorial also sets the stored
 * "launch_app" flag, and back is ignored until that flag is true, so a first run can only be left
 * through finishTutorial. Result codes 10 and 20 from the purchase flow end the tutorial; 20 is
 * also handed on to the screen that opened it.
 */
package com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.adapter.ViewPagerAdapter;
import com.app.BaseActivity;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.rc.controllers.activity.RCActivity;
import com.solritec.moviecombine.f.R;
import com.utils.SharedPreUtil;

public class TutorialActivity extends BaseActivity {
    ViewPager viewPager;
    ViewPagerIndicator viewPagerIndicator;
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Created when the field is initialised and reused for every page-view event.
     */
    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
    private final int REQUEST_CODE_PURCHASE = 300;

    @Override
    protected int getLayout() {
        return R.layout.activity_tutorial;
    }

    @Override
    protected void initView() {
        super.initView();
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selecting the last page (index 5 of six) logs the view event.
                if (position == 5) {
                    logger.logEvent("fb_mobile_content_view");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPagerIndicator.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            // pass the upgrade view visibility from the result on to the setting screen
            ((SettingActivity) mContext).displayUpgradeView(data.getIntExtra("update_view_setting", View.VISIBLE));
        } else if (requestCode == REQUEST_CODE_PURCHASE) {
            // Result 10 ends the tutorial. For result 20, setting the result first lets
            // SettingActivity, which opened this screen, see 20 and close as well.
            if (resultCode == 10) {
                finishTutorial();
            }
            if (resultCode == 20) {
                setResult(20);
                finishTutorial();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The purchase result comes back to onActivityResult under REQUEST_CODE_PURCHASE.
     */
    public void startPurchaseActivity() {
        RCActivity.Helper.INSTANCE.startPurchase(this, REQUEST_CODE_PURCHASE, false);
    }

    public void finishTutorial() {
        // The completion event is logged on every call, while the "launch_app" flag below is
        // written only the first time.
        logCompleteTutorialEvent("4xcamera android", "0", true);
        if (!SharedPreUtil.getBoolean("launch_app")) {
            SharedPreUtil.putBoolean("launch_app", true);
        }

        finish();
    }

    /**
     * Sends the tutorial-completion event with content, content id and a success value of 1 or 0,
     * using a newly created logger.
     */
    public void logCompleteTutorialEvent(String origin, String tutorialId, boolean success) {
        Bundle parameters = new Bundle();
        AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(mContext);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, origin);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, tutorialId);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        appEventsLogger.logEvent("fb_mobile_tutorial_completion", parameters);

    }

    @Override
    public void onBackPressed() {
        // Back works only after "launch_app" has been stored as true; before that the press is
        // ignored.
        if (SharedPreUtil.getBoolean("launch_app")) {
            super.onBackPressed();
        }
    }
}
