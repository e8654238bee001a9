/*
 * Robolectric tests that open the tutorial the way a screen does on first run, through
 * startActivityForResult from a plain host activity, and then work the controls on its last page.
 * open() builds the tutorial from the intent the host recorded, checks that the pager holds six
 * pages, and jumps to the sixth. lastPage() finds that page's fragment by the tag that
 * FragmentPagerAdapter gives each page, so ids are looked up inside that page only. Each test
 * begins with open().
 */
package com.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.Phone;
import com.rc.controllers.activity.RCActivity;
import com.solritec.moviecombine.f.R;
import com.utils.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    /** Opens the tutorial as the main screen does on first run and shows its last page. */
    TutorialActivity open() {
        // the system starts the manifest's providers with the process; Robolectric does so only on request
        Phone.installProviders();
        Activity host = Robolectric.setupActivity(Activity.class);
        host.startActivityForResult(new Intent(host, TutorialActivity.class), 2);
        // The activity is built from the exact intent the host started, so the tutorial gets
        // whatever that intent carries.
        TutorialActivity a = Robolectric.buildActivity(TutorialActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(6, pager.getAdapter().getCount());
        // Index 5 is the last of six pages, and false skips the scroll animation, so one looper
        // idle is enough to show the page.
        pager.setCurrentItem(5, false);
        idle();
        return a;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle(); // also lets ButterKnife take the next click
    }

    View lastPage(TutorialActivity a, int id) {
        Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":5");
        return page.getView().findViewById(id);
    }

    @Test
    public void startOnLastPageSetsLaunchAppAndFinishes() {
        TutorialActivity a = open();
        // Back on the last page must leave the tutorial open; only the start button closes it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        View start = lastPage(a, R.id.button_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        idle();
        assertTrue(SharedPreUtil.getBoolean("launch_app"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void upgradeRowOpensPlansAndPassesResult20On() {
        TutorialActivity a = open();
        lastPage(a, R.id.tv_start_upgrade).performClick();
        idle();
        ShadowActivity.IntentForResult plans = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RCActivity.class.getName(), plans.intent.getComponent().getClassName());
        assertEquals("PURCHASE", plans.intent.getExtras().get("KIND").toString());
        // Result code 20 from the plans screen becomes the tutorial's own result, and the tutorial
        // then finishes.
        shadowOf(a).receiveResult(plans.intent, 20, null);
        assertEquals(20, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
