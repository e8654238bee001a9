/*
 * Robolectric tests for the combine editor's trim, position, volume and preview fragments. Setup
 * makes a 10 s landscape clip and a 6 s portrait clip with Clips and opens CombineActivity with
 * both. Each test opens a fragment from the menu, edits through its listeners, views or touches,
 * and after done checks the static VideoRecordActivity.listVideoController that the fragments
 * write back to. The last test adds two shadows: PhoneSurfaceView gives a real Surface, and
 * PhoneExtractor lets two readers share one extractor. Codecs that copy input to output let the
 * player really run.
 */
package com.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.Phone;
import com.app.BaseFragment;
import com.solritec.moviecombine.Clips;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.VideoController;
import com.solritec.moviecombine.f.R;
import com.ui.activity.VideoRecordActivity;

import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import larpon.android.view.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import roland.co.multitrkvideoseq.PlayerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditFragmentsTest {
    Context ctx;
    CombineActivity act;

    @After
    public void tearDown() {
        // Clears the file-descriptor transform and other data-source state, so one test's setup
        // cannot reach the next.
        DataSource.reset();
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Phone.installProviders();
        String a = Clips.make(ctx, "a.mp4", 10000, 1920, 1080, 48000);
        String b = Clips.make(ctx, "b.mp4", 6000, 1080, 1920, 48000);
        act = Clips.open(ctx, 0, 0, a, b).get();
        Clips.settle();
    }

    private <T> T open(int menuId, Class<T> type) throws Exception {
        act.findViewById(menuId).performClick();
        Clips.settle();
        // The fragment that the menu click put in the container.
        return type.cast(act.getSupportFragmentManager().findFragmentById(android.support.design.R.id.container));
    }

    private void done(BaseFragment fragment, int doneId) throws Exception {
        fragment.getView().findViewById(doneId).performClick();
        Clips.settle();
        // Done must pop the fragment, leaving an empty back stack.
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static VideoController shared(int clip) {
        // A static list shared with the editor, one controller per clip, in the order the clips
        // were opened.
        return VideoRecordActivity.listVideoController.get(clip);
    }

    @Test
    public void trimSetsCutsWithClampsAndBatchSwitches() throws Exception {
        TrimVideoFragment trim = open(R.id.tV_triming, TrimVideoFragment.class);
        // One trim row per clip.
        assertEquals(2, trim.boardTrimVideo.getChildCount());
        RangeSeekBar bar0 = trim.rangeSeekBars.get(0);
        assertEquals(0f, bar0.getThumbValue(0), 0f);
        assertEquals(100f, bar0.getThumbValue(1), 0f);

        // onSeek then onSeekStop is what a drag delivers; 30 % of 10 s is 3000 ms, shown as
        // 00:03:000.
        trim.seekBarListener.onSeek(bar0, 0, 30f);
        trim.seekBarListener.onSeekStop(bar0, 0, 30f);
        assertEquals("00:03:000", trim.timeStartS.get(0).getText().toString());
        // Dragged on past it, the end is held one second after the start: 4000 ms of 10 s is 40 %.
        trim.seekBarListener.onSeek(bar0, 1, 35f);
        trim.seekBarListener.onSeek(bar0, 1, 34f);
        trim.seekBarListener.onSeekStop(bar0, 1, 34f);
        assertEquals(40f, bar0.getThumbValue(1), 0.01f);

        // Both switches make a change on one clip apply to every clip: the in point and the cut
        // length.
        trim.switchIn.setChecked(true);
        trim.switchLength.setChecked(true);
        // 20 % of 10 s gives a start of 2000 ms, and the 2 s length carries over.
        trim.seekBarListener.onSeek(bar0, 0, 20f);
        trim.seekBarListener.onSeekStop(bar0, 0, 20f);
        // Same start (2000 ms) for every clip, and the 2 s cut length given to the 6 s clip too.
        assertEquals(2000, trim.listVideo.get(1).getCutStartMilliSec(0));
        assertEquals(4000, trim.listVideo.get(1).getCutEndMilliSec(0));

        done(trim, R.id.btn_done);
        // The argument picks an entry kept per template; only entry 0 changed, so entry 1 still
        // starts at 0.
        assertEquals(2000, shared(0).getCutStartMilliSec(0));
        assertEquals(4000, shared(0).getCutEndMilliSec(0));
        assertEquals(0, shared(0).getCutStartMilliSec(1));
        // The template shows the frame at the new cut start (2 s) instead of the 1 s thumbnail.
        assertEquals(80, Color.red(shared(0).getThumbnail(0).getPixel(0, 0)));
    }

    @Test
    public void positionRotatesAndKeepsMatrixPerTemplate() throws Exception {
        EditPositionFragment position = open(R.id.tV_position, EditPositionFragment.class);
        // 400 ms lets the fragment lay out and show its coach marks before any touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewGroup slots = (ViewGroup) ((ViewGroup) position.getView().findViewById(R.id.fixed_FL)).getChildAt(0);
        // The editor's two coach marks, shown on the first visit, are tapped away first.
        touch(0, 0);
        touch(0, 0);
        // Rotate right on the first slot gives 90; rotate left on the second gives 270, that is
        // −90 taken mod 360.
        tap(((ViewGroup) slots.getChildAt(0)).getChildAt(1).findViewById(R.id.rotate_right));
        tap(((ViewGroup) slots.getChildAt(1)).getChildAt(1).findViewById(R.id.rotate_left));
        assertEquals(90, position.listVideo.get(0).getAngle(0));
        assertEquals(270, position.listVideo.get(1).getAngle(0));

        done(position, R.id.done_edit);
        assertEquals(90, shared(0).getAngle(0));
        assertEquals(270, shared(1).getAngle(0));
        // Only the edited template gets a matrix; template 1 keeps angle 0 and no matrix.
        assertNotNull(shared(0).getMatrix(0));
        assertEquals(0, shared(0).getAngle(1));
        assertNull(shared(0).getMatrix(1));
    }

    /** A finger on the button's place on screen, through the window as a user's touch goes. */
    private void tap(View button) {
        // The button must be shown and laid out, or its centre would not be a real place on
        // screen.
        assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The centre of the button in window coordinates.
        touch(at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
    }

    private void touch(float x, float y) {
        Phone.touch(act, x, y);
        // Idles so the touch handlers run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void volumePerClipAndMaster() throws Exception {
        EditVolumeFragment volume = open(R.id.tV_volume, EditVolumeFragment.class);
        View row = volume.boardEditVolume.getChildAt(1);
        ((SeekBar) row.findViewById(R.id.seekBar)).setProgress(100);
        TextView percent = (TextView) row.findViewById(R.id.tV_percent);
        assertEquals("200%", percent.getText().toString());
        // Readable on the fragment's black: a light label.
        int color = percent.getCurrentTextColor();
        // The sum of the channels must be above 480, an average above 160, which makes the label
        // light.
        assertTrue(Color.red(color) + Color.green(color) + Color.blue(color) > 3 * 160);

        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // The master bar sets STREAM_MUSIC directly; the volume-up key then moves the bar up one
        // step, to 3.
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
        // Muting the video part first; the next click shows that at most one part can be muted at
        // a time.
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
        // One tap zooms the content to 1.5×, and zoom() brings it back to 1×; each animation gets
        // 400 ms.
        preview.getView().findViewById(R.id.content_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1.5f, content.getScaleX(), 0.01f);
        preview.zoom();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, content.getScaleX(), 0.01f);
        done(preview, R.id.btn_done);
    }

    /** What a phone's SurfaceView gives once laid out: a surface and its frame. */
    @Implements(SurfaceView.class)
    public static class PhoneSurfaceView extends ShadowSurfaceView {
        /**
         * A real Surface from a SurfaceTexture, created once per shadow; the frame follows the
         * view's current size.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(1));
            @Override public Surface getSurface() { return surface; }
            @Override public Rect getSurfaceFrame() { return new Rect(0, 0, realView.getWidth(), realView.getHeight()); }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * A phone's extractor, as far as the shadow's per-track data goes: the video and audio readers
     * share it, selecting their track before each read, and a used-up track reads as index -1.
     */
    @Implements(MediaExtractor.class)
    public static class PhoneExtractor extends ShadowMediaExtractor {
        private int selected = -1;

        @Implementation
        @Override
        protected void selectTrack(int index) {
            // The previous track is unselected first, so only one track is selected at a time, as
            // the shared readers need.
            if (selected != -1) super.unselectTrack(selected);
            super.selectTrack(selected = index);
        }

        @Implementation
        @Override
        protected int getSampleTrackIndex() {
            // The selected track's read position is checked against its sample bytes: past the end
            // the track is used up and reads as -1.
            int pos = ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[selected];
            Object track = ((List<?>) ReflectionHelpers.getField(this, "tracks")).get(selected);
            return pos < ((byte[]) ReflectionHelpers.getField(track, "sampleData")).length ? selected : -1;
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // A 10 s deadline; each round idles the main looper and sleeps 10 ms, since the player's
        // threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    @Config(shadows = {PhoneSurfaceView.class, PhoneExtractor.class})
    public void previewPlaysPausesSeeksAndSkips() throws Exception {
        // One config for every codec: 4096-byte buffers, with each input copied to the output
        // unchanged.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        // the sequencer opens each clip by descriptor: it reads as the file's path (Linux /proc)
        DataSource.setFileDescriptorTransform((FileDescriptor fd, long offset) -> {
            try {
                // The descriptor's private int field, whose /proc link names the opened file; any
                // failure is rethrown unchecked and fails the test.
                int n = ReflectionHelpers.getField(fd, "fd");
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n)).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        final PreviewFragment preview = open(R.id.menu_preview, PreviewFragment.class);
        // After loading, the player settles in Pause.
        await(() -> preview.m_mtPlayer.GetPlayerState() == PlayerState.Pause);

        preview.icon_play.performClick();
        // The button's background switches to the pause icon while playing, and back to play on
        // the next click.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(preview.icon_play.getBackground()).getCreatedFromResId());
        await(() -> preview.m_mtPlayer.GetPlayerState() == PlayerState.Playing && preview.seekBar.getProgress() > 0);
        preview.icon_play.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(preview.icon_play.getBackground()).getCreatedFromResId());
        await(() -> preview.m_mtPlayer.GetPlayerState() == PlayerState.Pause);

        // Dragging the bar to a quarter seeks to 2.5 s of the longest (10 s) clip; FF and REW skip 5 s
        // (the bar shows the frame times, 748 or so for 7.5 s).
        SeekBar.OnSeekBarChangeListener drag = shadowOf(preview.seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(preview.seekBar);
        preview.seekBar.setProgress(250);
        drag.onStopTrackingTouch(preview.seekBar);
        // Integer division by 10 accepts any progress from 240 to 249, since the bar lands on a
        // frame time just before 2.5 s.
        await(() -> preview.seekBar.getProgress() / 10 == 24); // the player has moved there
        preview.getView().findViewById(R.id.cp_player_ff).performClick();
        // FF adds 5 s, so 740 to 749; REW takes the bar back to 240 to 249.
        await(() -> preview.seekBar.getProgress() / 10 == 74);
        preview.getView().findViewById(R.id.cp_player_rew).performClick();
        await(() -> preview.seekBar.getProgress() / 10 == 24);
        // Seeking and skipping leave the player paused.
        assertEquals(PlayerState.Pause, preview.m_mtPlayer.GetPlayerState());
    }
}
