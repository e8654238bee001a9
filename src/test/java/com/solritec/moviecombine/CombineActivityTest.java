/*
 * Robolectric tests of the CombineActivity editor on a fixed 411x731 dp xxhdpi screen. Each test
 * starts with two clips: a 10 s 1920x1080 one and a 6 s 1080x1920 one, both at 48000 Hz. The tests
 * open the editor through Clips.open, feed picks through the same local broadcast the gallery
 * sends, and settle the looper after each step. They check template pages and locks, aspect
 * switching, gallery and plans launches, trimming, clone independence, the back result and export
 * failure.
 */
package com.solritec.moviecombine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.Phone;
import com.rc.controllers.activity.RCActivity;
import com.solritec.moviecombine.f.R;
import com.ui.activity.GalaryVideoActivity;
import com.ui.activity.VideoRecordActivity;
import com.utils.SharedPreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed screen size makes the board's measured size and position the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class CombineActivityTest {
    Context ctx;
    String a, b;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Phone.installProviders();
        a = Clips.make(ctx, "a.mp4", 10000, 1920, 1080, 48000);
        b = Clips.make(ctx, "b.mp4", 6000, 1080, 1920, 48000);
    }

    @Test
    public void opensWithClipsSwipesAndSwitchesAspect() throws Exception {
        CombineActivity act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
        TemplateFragment page = act.getCurrentFragment();
        // The first page shows template number 1, which holds two clips, and it is not locked, so
        // export is enabled.
        assertEquals(1, page.getTempNo());
        assertEquals(2, page.getMovieNum());
        assertBoardOnScreen(act, 1f);
        assertNotNull(page.getImageView(0).getDrawable());
        assertNotNull(page.getImageView(1).getDrawable());
        assertTrue(act.menuStart.isEnabled());
        assertEquals(View.GONE, page.viewLock.getVisibility());

        // Page 3 shows template 8, which is locked: the lock view shows and export is disabled.
        act.viewPager.setCurrentItem(3, false);
        Clips.settle();
        assertEquals(3, act.template_index);
        TemplateFragment locked = act.getCurrentFragment();
        assertEquals(8, locked.getTempNo());
        assertEquals(View.VISIBLE, locked.viewLock.getVisibility());
        assertFalse(act.menuStart.isEnabled());

        // ratio gives a 16:9 board (1.778), portrait 9:16 (0.5625) with aspect 2, and square 1:1
        // with aspect 0.
        act.ratio.performClick();
        Clips.settle();
        assertBoardOnScreen(act, 1.778f);
        act.portrait.performClick();
        Clips.settle();
        assertBoardOnScreen(act, 0.5625f);
        assertEquals(2, act.aspect);
        // The template number on a page depends on the aspect: page 7 shows template 15 in
        // portrait and 12 in square.
        assertEquals(15, ((TemplateFragment) act.adapter.getItem(7)).getTempNo());
        act.square.performClick();
        Clips.settle();
        assertBoardOnScreen(act, 1f);
        assertEquals(0, act.aspect);
        assertEquals(12, ((TemplateFragment) act.adapter.getItem(7)).getTempNo());
    }

    /** The current page's board keeps its aspect and lies wholly within the screen. */
    private static void assertBoardOnScreen(CombineActivity act, float aspect) {
        View board = act.getCurrentFragment().getView().findViewById(R.id.fixed_FL);
        View screen = act.getWindow().getDecorView();
        int[] at = new int[2];
        board.getLocationOnScreen(at);
        // The board's width over height must match the aspect to within 0.01, and the next two
        // checks keep it inside the decor view.
        assertEquals(aspect, board.getWidth() / (float) board.getHeight(), 0.01f);
        assertTrue(at[0] >= 0 && at[0] + board.getWidth() <= screen.getWidth());
        assertTrue(at[1] >= 0 && at[1] + board.getHeight() <= screen.getHeight());
    }

    @Test
    public void boardOpensGalleryOrPlansAndBroadcastRebuildsClips() throws Exception {
        ActivityController<CombineActivity> editor = Clips.open(ctx, 0, 0, a, b);
        CombineActivity act = editor.get();
        Clips.settle();
        // On an unlocked page, tapping the board opens the gallery for a result; max_select is 2,
        // the page's clip count.
        act.getCurrentFragment().getView().findViewById(R.id.fixed_FL).performClick();
        Intent gallery = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(GalaryVideoActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("flag", 0));
        assertEquals(2, gallery.getIntExtra("max_select", 0));

        String c = Clips.make(ctx, "c.mp4", 8000, 1280, 720, 44100);
        // Picking b and c replaces both clips, and because c is 44100 Hz while b is 48000 Hz, a
        // warning names both rates.
        pick(act, b, c);
        assertEquals(2, VideoRecordActivity.listVideoController.size());
        assertEquals(2, act.getCurrentFragment().getMovieNum());
        String warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(warning.contains("48000 Hz") && warning.contains("44100 Hz"));
        // Back from a one-by-one pick, the timing hint shows until "don't show again" is kept.
        GalaryVideoActivity.m_finishType = 1;
        // With m_finishType set to 1, pausing and resuming shows the timing hint; confirming it
        // with the box checked saves the preference and resets m_finishType to 0.
        editor.pause().resume();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.COACH_HOW_TO_ADJUST_TIMING), ((TextView) hint.findViewById(R.id.tv_title_dialog)).getText().toString());
        ((CheckBox) hint.findViewById(R.id.checkbox)).setChecked(true);
        hint.findViewById(R.id.btn_ok).performClick();
        assertTrue(SharedPreUtil.getBoolean("hide_msg_howto_adjust_time"));
        assertEquals(0, GalaryVideoActivity.m_finishType);

        act.viewPager.setCurrentItem(4);
        Clips.settle();
        act.getCurrentFragment().getView().findViewById(R.id.fixed_FL).performClick();
        // Page 4 is locked: tapping its board starts no gallery and shows an alert instead, whose
        // OK opens RCActivity with the purchase request code.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Clips.settle();
        ShadowActivity.IntentForResult plans = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(RCActivity.class.getName(), plans.intent.getComponent().getClassName());
        assertEquals(CombineActivity.REQUEST_CODE_PURCHASE, plans.requestCode);
    }

    /**
     * Sends the gallery's "receive_video_combine" broadcast with the paths under "video", then
     * settles so the editor applies them.
     */
    private static void pick(Context context, String... paths) throws Exception {
        Intent picked = new Intent("receive_video_combine");
        picked.putStringArrayListExtra("video", new ArrayList<>(Arrays.asList(paths)));
        LocalBroadcastManager.getInstance(context).sendBroadcast(picked);
        Clips.settle();
    }

    @Test
    public void pageMadeAnewByThePagerShowsPickedClips() throws Exception {
        CombineActivity act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
        TemplateFragment page = act.getCurrentFragment();
        // Kept one page aside, the pager drops the first page's view on the way to the last and
        // makes it anew on the way back.
        act.viewPager.setOffscreenPageLimit(1);
        act.viewPager.setCurrentItem(9, false);
        Clips.settle();
        act.viewPager.setCurrentItem(0, false);
        Clips.settle();
        // The pager hands back the same fragment instance with a new view, and the pick must reach
        // that new view's image.
        assertSame(page, act.getCurrentFragment());
        pick(act, b, a);
        assertTrue(page.getImageView(0).isShown());
        assertNotNull(page.getImageView(0).getDrawable());
    }

    @Test
    public void opensWithoutSharedClipsThenTakesPickedOnes() throws Exception {
        // Without a shared list the editor opens with no clips and export disabled; a pick enables
        // it, and trimming then done rebuilds the shared list with two controllers.
        VideoRecordActivity.listVideoController = null;
        CombineActivity act = Robolectric.buildActivity(CombineActivity.class, new Intent(ctx, CombineActivity.class)).setup().get();
        Clips.settle();
        assertFalse(act.menuStart.isEnabled());
        pick(act, a, b);
        assertTrue(act.menuStart.isEnabled());
        act.tvTrimming.performClick();
        Clips.settle();
        act.findViewById(R.id.btn_done).performClick();
        Clips.settle();
        assertEquals(2, VideoRecordActivity.listVideoController.size());
    }

    @Test
    public void trimStripHasNoFrameAtTheClipsEnd() throws Exception {
        // 10.5 s in 8 steps: the last one seeks to 10.496 s, past the last frame.
        VideoController vc = new VideoController(ctx, Clips.make(ctx, "c.mp4", 10500, 640, 480, 48000));
        // Clips.make registers frames only at whole seconds, 0 to 10 s for this clip, so step 8
        // finds none and gives null.
        assertNull(vc.getThumbnailForTrim(8));
    }

    @Test
    public void clonesEditedLeaveTheOriginalsScaleAlone() throws Exception {
        VideoController vc = new VideoController(ctx, a);
        Matrix m = new Matrix();
        m.setScale(0.5f, 0.5f);
        vc.setMatrix(m, 0);
        m.setScale(0.75f, 0.75f);
        vc.setMatrix(m, 0);
        // After the clone gets a new angle, init scale and matrix, the original still reports
        // scale 1.5 and init scale 0.5, so the clone's edits do not reach the original's state.
        VideoController copy = (VideoController) vc.clone();
        copy.setAngle(90, 0);
        copy.setInitScale(2f, 0);
        m.setScale(2f, 2f);
        copy.setMatrix(m, 0);
        assertEquals(1.5f, vc.GetScale(0), 0.001f);
        assertEquals(0.5f, vc.getInitScale(0), 0f);
    }

    @Test
    public void backReturnsTemplateAndAspectOnceClipsArePicked() throws Exception {
        CombineActivity act = Clips.open(ctx, 1, 1, a, b).get();
        Clips.settle();
        // Aspect 1 opens with the 16:9 button checked.
        assertTrue(act.ratio.isChecked());
        act.viewPager.setCurrentItem(2);
        // Back, with clips loaded, returns RESULT_OK carrying the current page index (2) as the
        // template and the opening aspect (1), then finishes.
        act.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("template", -1));
        assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("aspect", -1));
        assertTrue(act.isFinishing());
    }

    @Test
    public void exportShowsProgressThenFailureForUnreadableSource() throws Exception {
        // On a device MediaStore makes the Movies/4XCAMERA folder of the new entry.
        new File(Environment.getExternalStorageDirectory(), "Movies/4XCAMERA").mkdirs();
        CombineActivity act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
        // Export shows a progress dialog and inserts a MediaStore video entry named with the
        // "4XCAMERA_" prefix before rendering runs.
        act.menuStart.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        Cursor entry = ctx.getContentResolver().query(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        assertTrue(entry.moveToFirst());
        assertTrue(entry.getString(0).startsWith("4XCAMERA_"));
        entry.close();
        // Waits up to 50 settles, about 20 s, for the render thread to clear m_mtRender; the empty
        // source files make the render fail, which dismisses the progress dialog and shows the
        // failure alert.
        for (int i = 0; i < 50 && act.m_mtRender != null; i++) {
            Clips.settle();
        }
        Clips.settle();
        assertNull(act.m_mtRender);
        assertFalse(progress.isShowing());
        assertEquals(act.getString(R.string.COMPOSITION_DIALOG_MESSAGE_FAILURE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
