/*
 * Robolectric tests for the video gallery in its three modes, chosen by the flag given to
 * GalaryVideoActivity.start: 0 browses, 1 picks up to a maximum for playback while recording, and
 * 2 requires exactly the maximum for a template. setUp fills a TestMediaStore with five video
 * rows, four of which have files, and records every "receive_video" and "receive_video_combine"
 * local broadcast. The helpers open, item, tap, badge and click drive the grid and buttons and
 * drain the main looper after each action, so the asserts see the settled UI. Finished selections
 * are checked through the broadcast list, which holds paths newest first.
 */
package com.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.TestMediaStore;
import com.service.VideoService;
import com.solritec.moviecombine.f.R;
import com.utils.SharedPreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalaryVideoActivityTest {
    Context ctx = RuntimeEnvironment.getApplication();
    List<String> paths = new ArrayList<>(); // newest first, as the grid shows them
    List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Loading on the IO scheduler would otherwise run on another thread; immediate runs it
        // inside the looper drain.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Every data source reports a 10000 ms duration, which is why idling 11 s later lets both
        // players finish.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        File dir = ctx.getExternalFilesDir(null);
        for (int i = 0; i < 5; i++) {
            File f = new File(dir, "take" + i + ".mp4");
            // The fifth row, take4, gets a MediaStore row but no file on disk.
            if (i < 4) {
                FileOutputStream out = new FileOutputStream(f);
                // Each file gets eight bytes, matching the SIZE column of 8 below.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
                out.close();
                // Inserting at index 0 reverses creation order, so paths.get(0) is take3.
                paths.add(0, f.getPath());
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.Video.Media.TITLE, "take" + i);
            v.putNull(MediaStore.Video.Media.ALBUM);
            v.putNull(MediaStore.Video.Media.ARTIST);
            v.put(MediaStore.Video.Media.DISPLAY_NAME, f.getName());
            v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            v.put(MediaStore.Video.Media.DATA, f.getPath());
            // Durations are (i + 1) * 61000 ms; take3 gets 244000 ms, which is 4 min 4 s and shows
            // as "04:04".
            v.put(MediaStore.Video.Media.DURATION, "" + (i + 1) * 61000);
            v.put(MediaStore.Video.Media.SIZE, 8);
            // DATE_ADDED grows with i, so newest-first ordering puts take3 at position 0.
            v.put(MediaStore.Video.Media.DATE_ADDED, 1000 + i);
            ctx.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), v);
        }
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i);
            }
        };
        IntentFilter filter = new IntentFilter("receive_video");
        filter.addAction("receive_video_combine");
        // LocalBroadcastManager receivers only see broadcasts sent through the same manager, which
        // is how the gallery's results are captured.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(r, filter);
    }

    @After
    public void tearDown() {
        // Resetting the hooks keeps the immediate IO scheduler from leaking into other tests.
        RxJavaHooks.reset();
    }

    /** Starts the gallery with the intent GalaryVideoActivity.start gives. */
    GalaryVideoActivity open(int flag, ArrayList<String> selected, int max) {
        Activity host = Robolectric.setupActivity(Activity.class);
        GalaryVideoActivity.start(host, flag, selected, max);
        // The gallery is built from the intent that start recorded on the host, so the test runs
        // through the same extras start writes.
        GalaryVideoActivity a = Robolectric.buildActivity(GalaryVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View item(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rv_selector_video);
        // View holders exist only after measure and layout; without these,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    void tap(Activity a, int... pos) {
        for (int p : pos) {
            item(a, p).performClick();
            idle();
        }
    }

    String badge(Activity a, int pos) {
        TextView t = item(a, pos).findViewById(R.id.tv_select);
        // A hidden badge reads as "", so an unselected item compares equal to an empty string.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void browseShowsVideosWithDurationAndOpensViewer() {
        // Flag 0 with max -1 is plain browsing, so no done button is shown.
        GalaryVideoActivity a = open(0, new ArrayList<String>(), -1);
        RecyclerView rv = a.findViewById(R.id.rv_selector_video);
        assertEquals(4, rv.getAdapter().getItemCount()); // the row without a file is dropped
        assertEquals("04:04", ((TextView) item(a, 0).findViewById(R.id.video_duration)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn_done).getVisibility());

        // In browse mode a tap opens the system viewer through a content URI with a read grant,
        // and it does not select the item.
        tap(a, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.solritec.moviecombine.f.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("take3.mp4"));
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("", badge(a, 0));
    }

    @Test
    public void pickUpToThreeToPlayWhileRecording() {
        SharedPreUtil.putBoolean("mark_galerry_screen", true); // as the main screen sets it
        GalaryVideoActivity a = open(1, new ArrayList<String>(), 3);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The three coach marks appear one after another, each as the top child of the decor view,
        // and an ACTION_UP touch dismisses each one.
        for (int mark : new int[]{R.string.COACH_MARK_SELECT_VIDEO, R.string.COACH_MARK_ADJUST_AUDIO, R.string.COACH_MARK_TIMING}) {
            View guide = decor.getChildAt(decor.getChildCount() - 1);
            assertEquals(a.getString(mark), ((TextView) ((ViewGroup) guide).getChildAt(0)).getText().toString());
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView);
        assertTrue(SharedPreUtil.getBoolean("seen_coach_mark_gallery"));
        // Max is 3, so the fourth tap is ignored; badges number the picks in tap order.
        tap(a, 0, 1, 2, 3);
        assertEquals(Arrays.asList("1", "2", "3", ""), Arrays.asList(badge(a, 0), badge(a, 1), badge(a, 2), badge(a, 3)));

        click(a, R.id.btn_done);
        assertEquals("receive_video", broadcasts.get(0).getAction());
        // The broadcast lists paths in badge order: take3, take2 and take1.
        assertEquals(paths.subList(0, 3), broadcasts.get(0).getStringArrayListExtra("video"));
        assertTrue(a.isFinishing());
        assertEquals(1, GalaryVideoActivity.m_finishType);
    }

    @Test
    public void unselectingRenumbersBadgesAndFreesASlot() {
        GalaryVideoActivity a = open(1, new ArrayList<>(paths), 3); // 4 preselected, the first 3 kept
        assertEquals(Arrays.asList("1", "2", "3", ""), Arrays.asList(badge(a, 0), badge(a, 1), badge(a, 2), badge(a, 3)));
        // Unselecting the first pick renumbers the rest down to 1 and 2.
        tap(a, 0);
        assertEquals(Arrays.asList("", "1", "2", ""), Arrays.asList(badge(a, 0), badge(a, 1), badge(a, 2), badge(a, 3)));
        // Tapping 3 fills the free third slot; tapping 0 then does nothing because all three slots
        // are taken again.
        tap(a, 3, 0);
        assertEquals(Arrays.asList("", "1", "2", "3"), Arrays.asList(badge(a, 0), badge(a, 1), badge(a, 2), badge(a, 3)));

        click(a, R.id.btn_done);
        // After the renumbering the badge order is positions 1, 2 and 3, and the broadcast follows
        // it.
        assertEquals(Arrays.asList(paths.get(1), paths.get(2), paths.get(3)), broadcasts.get(0).getStringArrayListExtra("video"));
    }

    @Test
    public void pickExactlyNForTemplate() {
        // Flag 2 with max 2 accepts done only when exactly two videos are picked.
        GalaryVideoActivity a = open(2, new ArrayList<String>(), 2);
        TextView done = a.findViewById(R.id.btn_done);
        // With zero picks and then one pick, done sends nothing and the screen stays open.
        click(a, R.id.btn_done);
        tap(a, 0);
        click(a, R.id.btn_done);
        assertTrue(broadcasts.isEmpty());
        assertFalse(a.isFinishing());
        assertEquals(ContextCompat.getColor(a, R.color.color_grey), done.getCurrentTextColor());

        // The done text turns blue at exactly two picks and back to grey when one is removed.
        tap(a, 1);
        assertEquals(ContextCompat.getColor(a, R.color.color_blue), done.getCurrentTextColor());
        tap(a, 1);
        assertEquals(ContextCompat.getColor(a, R.color.color_grey), done.getCurrentTextColor());
        // Positions 0 and 2 are now picked, so the template-mode action carries take3 and take1.
        tap(a, 2);
        click(a, R.id.btn_done);
        assertEquals("receive_video_combine", broadcasts.get(0).getAction());
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), broadcasts.get(0).getStringArrayListExtra("video"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void timingIsStoredAndSelectedVideosPlayFromIt() throws Exception {
        GalaryVideoActivity a = open(1, new ArrayList<>(paths.subList(0, 2)), 3);
        click(a, R.id.btn_timing);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup board = sheet.findViewById(R.id.board_timing);
        // The timing sheet has one row per preselected video.
        assertEquals(2, board.getChildCount());
        SeekBar seek = board.getChildAt(1).findViewById(R.id.seekBar);
        seek.setProgress(80);
        // The value is stored only when tracking stops, so the listener must be called directly
        // after setProgress.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(80, SharedPreUtil.getInt(paths.get(1), 0)); // where CombineActivity reads it

        final List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created from here on is collected so that the two playback players can
        // be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        click(a, R.id.content_btn_play);
        assertEquals(a.getString(R.string.STOP_PREVIEW_VIDEO), ((TextView) a.findViewById(R.id.btn_play)).getText().toString());
        Intent play = shadowOf(a).getNextStartedService();
        assertEquals(paths.subList(0, 2), play.getStringArrayListExtra("path"));
        // The service is created and started by hand with the intent the gallery produced.
        Robolectric.buildService(VideoService.class, play).create().startCommand(0, 1);
        idle();
        // The players start asynchronously, so this polls up to 50 × 20 ms = 1 s.
        for (int i = 0; i < 50 && !(players.get(0).isPlaying() && players.get(1).isPlaying()); i++) {
            Thread.sleep(20);
        }
        assertTrue(players.get(0).isPlaying() && players.get(1).isPlaying());
        assertEquals(0, players.get(0).getCurrentPosition());
        // Progress 80 starts the second video at 320 ms, or 4 ms per unit; the first video has no
        // stored timing and starts at 0.
        assertEquals(80 * 4, players.get(1).getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // both reach their end
        assertEquals(a.getString(R.string.PLAY_PREVIEW_VIDEO), ((TextView) a.findViewById(R.id.btn_play)).getText().toString());
    }
}
