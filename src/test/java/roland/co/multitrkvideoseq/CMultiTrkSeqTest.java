/*
 * Drives the export and the preview player of CMultiTrkSeq, and the proxies of CProxyVideoMgr,
 * under Robolectric. Before each test a copying codec is registered for AVC encoding and decoding
 * and for AAC encoding, and any opened file descriptor reads as the data source "clip". clip()
 * then registers metadata under the real path and the video track under "clip". The listener turns
 * each callback into a string in events; results arrive later, so tests poll with await and
 * sometimes sleep a little longer to catch extra reports. After each test the descriptor mapping
 * is cleared.
 */
package roland.co.multitrkvideoseq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/**
 * The export and the preview player through CMultiTrkSeq, as far as Robolectric's codec, GL and
 * EGL shadows go.
 */
@RunWith(RobolectricTestRunner.class)
public class CMultiTrkSeqTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Listener calls may come from the sequencer's threads while the test reads the list, hence a
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CMultiTrkSeq.Listener listener = new CMultiTrkSeq.Listener() {
        @Override
        public void onProgress(int userId, double progress) {
            // The double uses its usual string form, so a seek to half reads as "progress 0.5".
            events.add("progress " + progress);
        }

        @Override
        public void onCompleted(int userId) {
            events.add("completed");
        }

        @Override
        public void onCanceled() {
            events.add("canceled");
        }

        @Override
        public void onFailed(int userId, Exception exception) {
            // The exception's toString begins with its class name, which is the prefix the first
            // test matches.
            events.add("failed " + exception);
        }
    };

    @Before
    public void codecs() {
        // Input and output buffers hold 4096 bytes, and each output is a plain copy of its input.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        // the input files are opened by descriptor: each one reads as the clip's path
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
    }

    @After
    public void reset() {
        // Clears the descriptor mapping so that it does not reach other tests.
        DataSource.reset();
    }

    /** A 640x360 clip of durationMs known to the metadata shadow and, as "clip", to the extractor. */
    private String clip(String name, long durationMs, boolean onDisk) throws Exception {
        // With onDisk false only a path is formed and no file exists, so opening the source fails.
        File f = onDisk ? tmp.newFile(name) : new File(tmp.getRoot(), name);
        String path = f.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Every clip adds its track to the one data source "clip", with a 4096-byte sample buffer.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("clip"), format, new byte[4096]);
        return path;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and fails with "timed out" once 20 seconds pass without the condition
        // holding.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void exportReportsOneFailureForASourceThatCannotBeRead() throws Exception {
        CMultiTrkSeq seq = export(clip("missing.mp4", 2000, false));

        seq.start();
        await(() -> !events.isEmpty());
        // The extra 300 ms gives a second report time to arrive, so the count checks that the
        // failure is reported once.
        Thread.sleep(300);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failed java.lang.IllegalArgumentException"));
    }

    @Test
    public void exportRunsTheRealPipelineUpToTheEncoderInputSurface() throws Exception {
        String path = clip("a.mp4", 2000, true);
        // Unlike export(), this run asks for the crop fill mode and uses a clip that exists on
        // disk.
        CMultiTrkSeq seq = new CMultiTrkSeq().RenderOutPath(tmp.getRoot() + "/out.mp4")
                .fillMode(FillMode.PRESERVE_ASPECT_CROP).size(640, 360).listener(listener);
        seq.SeqData().AddVideo(new CSeqSrcVideo(path), 0);

        seq.start();
        await(() -> !events.isEmpty());
        Thread.sleep(300);
        // the muxer's file is open and the readers are built; the shadow encoder gives no input
        // surface, so the run ends there, with one report
        assertTrue(new File(tmp.getRoot(), "out.mp4").exists());
        assertEquals(events.toString(), 1, events.size());
    }

    @Test
    public void playerReadiesThePlayerItCreatedAndFollowsStartPauseSeekExit() throws Exception {
        String path = clip("b.mp4", 2000, true);
        CMultiTrkSeq seq = new CMultiTrkSeq().size(640, 360);
        // The player is created with the audio track manager and the Holder display before the
        // listener is set.
        seq.CreatePlayer(new CAudioTrackMgr(RuntimeEnvironment.getApplication()), new Holder());
        seq.listener(listener);
        CMtSeqData data = new CMtSeqData();
        CSeqSrcVideo v = new CSeqSrcVideo(path);
        // the clip starts at 10 s, so the first frames hold no picture to wait for
        v.m_begTime_us = 10_000_000;
        data.AddVideo(v, 0);
        // The sequence data is swapped while holding the lock the sequencer hands out.
        synchronized (seq.LockSeqData()) {
            seq.SetSeqData(data);
        }
        // Getting ready ends in Pause, not in Playing.
        seq.ReadyToPlay();
        await(() -> seq.GetPlayerState() == PlayerState.Pause);

        seq.StartPlayer();
        await(() -> seq.GetPlayerState() == PlayerState.Playing);
        seq.PausePlayer();
        await(() -> seq.GetPlayerState() == PlayerState.Pause);

        // Events from playback are dropped, so only the seek's progress can satisfy the wait.
        events.clear();
        seq.SeekByRate(0.5);
        await(() -> events.contains("progress 0.5"));

        seq.ExitPlayer();
        // ExitPlayer sets ExitSeq before returning, while the completion report comes later.
        assertEquals(PlayerState.ExitSeq, seq.GetPlayerState());
        await(() -> events.contains("completed"));
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("failed")));
    }

    /** A display of 640x360. */
    private static class Holder implements SurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(1));

        /**
         * Callbacks are dropped, so the sequencer is never told that the surface was created or
         * destroyed.
         */
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * The frame matches the 640x360 size given to the sequencer.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 640, 360); }
        @Override public Surface getSurface() { return surface; }
    }

    private CMultiTrkSeq export(String path) {
        // Uses the default fill mode and writes to out.mp4 in the temporary folder.
        CMultiTrkSeq seq = new CMultiTrkSeq().RenderOutPath(tmp.getRoot() + "/out.mp4").size(640, 360).listener(listener);
        seq.SeqData().AddVideo(new CSeqSrcVideo(path), 0);
        return seq;
    }

    @Test
    public void exportStartsAgainAfterARunHasEnded() throws Exception {
        // The clip has no file, so each run ends quickly with one failure report.
        CMultiTrkSeq seq = export(clip("again.mp4", 2000, false));
        seq.start();
        await(() -> events.size() == 1);
        Thread.sleep(300);
        // The same object is started a second time and must report again.
        seq.start();
        await(() -> events.size() == 2);
    }

    @Test
    public void exportReportsASourceTheRetrieverCannotOpen() throws Exception {
        String path = clip("unreadable.mp4", 2000, true);
        // The retriever shadow throws for this path's data source, even though the file and its
        // metadata exist.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));
        export(path).start();
        await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("failed"));
    }

    private static CProxyVideoMgr.Listener proxyDone(List<String> done) {
        return new CProxyVideoMgr.Listener() {
            @Override public void onBeginRenderProxyVideo(CProxyVideoMgr.PxyVideo proxy) { }
            @Override public void onProgRenderProxyVideo(CProxyVideoMgr.PxyVideo proxy, float progress) { }
            // Records the path that the proxy reports when it is done.
            @Override public void onDoneRenderProxyVideo(CProxyVideoMgr.PxyVideo proxy) { done.add(proxy.m_proxyPath); }
        };
    }

    @Test
    public void proxyWhoseRenderFailsEndsWithTheOriginal() throws Exception {
        // one encoder slot for proxies
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360))
                        .setColorFormats(new int[]{0x7F000789}).build()).build());
        // No file exists, so rendering the proxy fails.
        String org = clip("noproxy.mp4", 2000, false);
        List<String> done = new CopyOnWriteArrayList<>();
        CProxyVideoMgr.PxyVideo pxy = CProxyVideoMgr.GetInstance().GetProxyVideoLock(RuntimeEnvironment.getApplication(), org, proxyDone(done));
        await(() -> !done.isEmpty());
        // The finished proxy's path is the original's, so the original is used in place of a
        // proxy.
        assertEquals(org, done.get(0));
        // Progress still ends at 1.0.
        assertEquals(1.0, pxy.GetProgress(), 0);
    }

    @Test
    public void proxiesOfTwoClipsWithOneNameGetTwoFiles() throws Exception {
        CProxyVideoMgr mgr = CProxyVideoMgr.GetInstance();
        // Two clips share the file name twin.mp4 in different folders; a null listener is
        // accepted.
        String a = mgr.GetProxyVideoLock(RuntimeEnvironment.getApplication(), clip("a/twin.mp4", 2000, false), null).m_proxyPath;
        String b = mgr.GetProxyVideoLock(RuntimeEnvironment.getApplication(), clip("b/twin.mp4", 2000, false), null).m_proxyPath;
        // The proxy path therefore depends on more than the file name.
        assertNotEquals(a, b);
    }
}
