package com.solritec.moviecombine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.rc.controllers.activity.RCActivity;
import com.solritec.moviecombine.f.R;
import com.ui.activity.GalaryVideoActivity;
import com.ui.activity.VideoRecordActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CombineActivityTest {
    Context ctx;
    String a, b;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Clips.initSdk(ctx);
        a = Clips.make(ctx, "a.mp4", 10000, 1920, 1080, 48000);
        b = Clips.make(ctx, "b.mp4", 6000, 1080, 1920, 48000);
    }

    @Test
    public void opensWithClipsSwipesAndSwitchesAspect() throws Exception {
        CombineActivity act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
        TemplateFragment page = act.getCurrentFragment();
        assertEquals(1, page.getTempNo());
        assertEquals(2, page.getMovieNum());
        assertNotNull(page.getImageView(0).getDrawable());
        assertNotNull(page.getImageView(1).getDrawable());
        assertTrue(act.menuStart.isEnabled());
        assertEquals(View.GONE, page.viewLock.getVisibility());

        act.viewPager.setCurrentItem(3);
        Clips.settle();
        assertEquals(3, act.template_index);
        TemplateFragment locked = act.getCurrentFragment();
        assertEquals(8, locked.getTempNo());
        assertEquals(View.VISIBLE, locked.viewLock.getVisibility());
        assertFalse(act.menuStart.isEnabled());

        act.portrait.performClick();
        assertEquals(2, act.aspect);
        assertEquals(15, ((TemplateFragment) act.adapter.getItem(7)).getTempNo());
        act.square.performClick();
        assertEquals(0, act.aspect);
        assertEquals(12, ((TemplateFragment) act.adapter.getItem(7)).getTempNo());
    }

    @Test
    public void boardOpensGalleryOrPlansAndBroadcastRebuildsClips() throws Exception {
        CombineActivity act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
        act.getCurrentFragment().getView().findViewById(R.id.fixed_FL).performClick();
        Intent gallery = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(GalaryVideoActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("flag", 0));
        assertEquals(2, gallery.getIntExtra("max_select", 0));

        String c = Clips.make(ctx, "c.mp4", 8000, 1280, 720, 44100);
        Intent picked = new Intent("receive_video_combine");
        picked.putStringArrayListExtra("video", new ArrayList<>(Arrays.asList(b, c)));
        LocalBroadcastManager.getInstance(act).sendBroadcast(picked);
        Clips.settle();
        assertEquals(2, VideoRecordActivity.listVideoController.size());
        assertEquals(2, act.getCurrentFragment().getMovieNum());
        String warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(warning.contains("48000 Hz") && warning.contains("44100 Hz"));

        act.viewPager.setCurrentItem(4);
        Clips.settle();
        act.getCurrentFragment().getView().findViewById(R.id.fixed_FL).performClick();
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Clips.settle();
        ShadowActivity.IntentForResult plans = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(RCActivity.class.getName(), plans.intent.getComponent().getClassName());
        assertEquals(CombineActivity.REQUEST_CODE_PURCHASE, plans.requestCode);
    }

    @Test
    public void backReturnsTemplateAndAspectOnceClipsArePicked() throws Exception {
        CombineActivity act = Clips.open(ctx, 1, 1, a, b).get();
        Clips.settle();
        assertTrue(act.ratio.isChecked());
        act.viewPager.setCurrentItem(2);
        act.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("template", -1));
        assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("aspect", -1));
        assertTrue(act.isFinishing());
    }

    @Test
    public void exportShowsProgressThenResult() throws Exception {
        CombineActivity act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
        act.menuStart.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        for (int i = 0; i < 100 && act.m_mtRender != null; i++) {
            Clips.settle();
        }
        Clips.settle();
        System.out.println("DBG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
