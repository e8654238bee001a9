package com.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.BaseFragment;
import com.solritec.moviecombine.Clips;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.VideoController;
import com.solritec.moviecombine.f.R;
import com.ui.activity.VideoRecordActivity;

import java.time.Duration;

import larpon.android.view.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditFragmentsTest {
    Context ctx;
    CombineActivity act;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Clips.initSdk(ctx);
        String a = Clips.make(ctx, "a.mp4", 10000, 1920, 1080, 48000);
        String b = Clips.make(ctx, "b.mp4", 6000, 1080, 1920, 48000);
        act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
    }

    private <T> T open(int menuId, Class<T> type) throws Exception {
        act.findViewById(menuId).performClick();
        Clips.settle();
        return type.cast(act.getSupportFragmentManager().findFragmentById(android.support.design.R.id.container));
    }

    private void done(BaseFragment fragment, int doneId) throws Exception {
        fragment.getView().findViewById(doneId).performClick();
        Clips.settle();
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static VideoController shared(int clip) {
        return VideoRecordActivity.listVideoController.get(clip);
    }

    @Test
    public void trimSetsCutsWithClampsAndBatchSwitches() throws Exception {
        TrimVideoFragment trim = open(R.id.tV_triming, TrimVideoFragment.class);
        assertEquals(2, trim.boardTrimVideo.getChildCount());
        RangeSeekBar bar0 = trim.rangeSeekBars.get(0);
        assertEquals(0f, bar0.getThumbValue(0), 0f);
        assertEquals(100f, bar0.getThumbValue(1), 0f);

        trim.seekBarListener.onSeek(bar0, 0, 30f);
        trim.seekBarListener.onSeekStop(bar0, 0, 30f);
        assertEquals("00:03:000", trim.timeStartS.get(0).getText().toString());
        // Dragged on past it, the end is held one second after the start: 4000 ms of 10 s is 40 %.
        trim.seekBarListener.onSeek(bar0, 1, 35f);
        trim.seekBarListener.onSeek(bar0, 1, 34f);
        trim.seekBarListener.onSeekStop(bar0, 1, 34f);
        assertEquals(40f, bar0.getThumbValue(1), 0.01f);

        trim.switchIn.setChecked(true);
        trim.switchLength.setChecked(true);
        trim.seekBarListener.onSeek(bar0, 0, 20f);
        trim.seekBarListener.onSeekStop(bar0, 0, 20f);
        // Same start (2000 ms) for every clip, and the 2 s cut length given to the 6 s clip too.
        assertEquals(2000, trim.listVideo.get(1).getCutStartMilliSec(0));
        assertEquals(4000, trim.listVideo.get(1).getCutEndMilliSec(0));

        done(trim, R.id.btn_done);
        assertEquals(2000, shared(0).getCutStartMilliSec(0));
        assertEquals(4000, shared(0).getCutEndMilliSec(0));
        assertEquals(0, shared(0).getCutStartMilliSec(1));
        // The template shows the frame at the new cut start (2 s) instead of the 1 s thumbnail.
        assertEquals(80, Color.red(shared(0).getThumbnail(0).getPixel(0, 0)));
    }

    @Test
    public void positionRotatesAndKeepsMatrixPerTemplate() throws Exception {
        EditPositionFragment position = open(R.id.tV_position, EditPositionFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewGroup slots = (ViewGroup) ((ViewGroup) position.getView().findViewById(R.id.fixed_FL)).getChildAt(0);
        ((ViewGroup) slots.getChildAt(0)).getChildAt(1).findViewById(R.id.rotate_right).performClick();
        ((ViewGroup) slots.getChildAt(1)).getChildAt(1).findViewById(R.id.rotate_left).performClick();
        assertEquals(90, position.listVideo.get(0).getAngle(0));
        assertEquals(270, position.listVideo.get(1).getAngle(0));

        done(position, R.id.done_edit);
        assertEquals(90, shared(0).getAngle(0));
        assertEquals(270, shared(1).getAngle(0));
        assertNotNull(shared(0).getMatrix(0));
        assertEquals(0, shared(0).getAngle(1));
        assertNull(shared(0).getMatrix(1));
    }

    @Test
    public void volumePerClipAndMaster() throws Exception {
        EditVolumeFragment volume = open(R.id.tV_volume, EditVolumeFragment.class);
        View row = volume.boardEditVolume.getChildAt(1);
        ((SeekBar) row.findViewById(R.id.seekBar)).setProgress(100);
        assertEquals("200%", ((TextView) row.findViewById(R.id.tV_percent)).getText().toString());

        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        volume.seekBarSound.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(3, volume.seekBarSound.getProgress());

        done(volume, R.id.btn_done);
        assertEquals(100, shared(1).getCurrentStateVolume(0));
        assertEquals(50, shared(0).getCurrentStateVolume(0));
    }

    @Test
    public void previewMutesOnePartAtMostAndZooms() throws Exception {
        PreviewFragment preview = open(R.id.menu_preview, PreviewFragment.class);
        assertNotNull(preview.m_mtPlayer);
        preview.plyVideoPart.performClick();
        Clips.settle();
        assertTrue(BasePreview.m_fMuteVideo);
        preview.plyAudioPart.performClick();
        Clips.settle();
        // Turning audio off as well brings the video back.
        assertFalse(BasePreview.m_fMuteVideo);
        assertTrue(BasePreview.m_fMuteAudio);
        assertTrue(preview.plyVideoPart.isChecked());
        preview.plyAudioPart.performClick();
        Clips.settle();

        View content = preview.zoomLayout.getChildAt(0);
        preview.getView().findViewById(R.id.content_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1.5f, content.getScaleX(), 0.01f);
        preview.zoom();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, content.getScaleX(), 0.01f);
        done(preview, R.id.btn_done);
    }
}
