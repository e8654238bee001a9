/*
 * Tests single engine pieces apart from the full sequencer: FillMode and Rotation arithmetic,
 * material time ranges and lookups, TrackProcMap frame scheduling, CMtAudioRdr mixing and
 * overflow, the MuxRender start order, proxy list storage, codec and audio track bookkeeping, and
 * release behavior. Private methods and fields are reached by reflection. Three shadow classes,
 * each installed per test with @Config, record what reaches MediaMuxer and MediaCodec or make
 * MediaExtractor report no samples left.
 */
package roland.co.multitrkvideoseq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The rules the sequencer engine rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SeqRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The duration registered with the retriever shadow bounds the material's range; beg_us places
     * it in the sequence.
     */
    private static CSeqSrcVideo clip(String path, long durationMs, long beg_us) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        CSeqSrcVideo v = new CSeqSrcVideo(path);
        v.m_begTime_us = beg_us;
        return v;
    }

    @Test
    public void fillModeScalesFitAndCropAndSwapOnQuarterTurn() {
        // Fitting into a 1000x1000 output keeps the width full, and the height share is 1080/1920
        // = 0.5625. Cropping keeps the height full and widens to 1920/1080 = 1.7778.
        assertArrayEquals(new float[]{1f, 0.5625f}, FillMode.getScaleAspectFit(0, 1920, 1080, 1000, 1000), 1e-4f);
        assertArrayEquals(new float[]{1.7778f, 1f}, FillMode.getScaleAspectCrop(0, 1920, 1080, 1000, 1000), 1e-4f);
        // into a portrait output the landscape clip is cut at its sides
        assertArrayEquals(new float[]{3.1605f, 1f}, FillMode.getScaleAspectCrop(0, 1920, 1080, 1080, 1920), 1e-4f);
        // turned by 90 the 1920x1080 clip is 1080x1920 and fills a 1080x1920 output exactly
        assertArrayEquals(new float[]{1f, 1f}, FillMode.getScaleAspectFit(90, 1920, 1080, 1080, 1920), 1e-4f);
        // 270 swaps width and height just as 90 does.
        assertArrayEquals(new float[]{1f, 1f}, FillMode.getScaleAspectCrop(270, 1920, 1080, 1080, 1920), 1e-4f);
    }

    @Test
    public void rotationFromIntWrapsDegrees() {
        // 450 wraps to 90 and -90 to 270, so degrees are brought into 0 to 359; 360 gives NORMAL,
        // and so does 45, which is not a quarter turn.
        assertSame(Rotation.ROTATION_90, Rotation.fromInt(270 + 180));
        assertSame(Rotation.ROTATION_270, Rotation.fromInt(-90));
        assertSame(Rotation.NORMAL, Rotation.fromInt(360));
        assertSame(Rotation.NORMAL, Rotation.fromInt(45));
        assertEquals(180, Rotation.ROTATION_180.getRotation());
    }

    @Test
    public void materialTimeRangesAndLookups() {
        // a has 3 s of material and begins at 0; b has 2 s and begins at 3 s.
        CSeqSrcVideo a = clip("/clips/a.mp4", 3000, 0);
        CSeqSrcVideo b = clip("/clips/b.mp4", 2000, 3_000_000);
        // a length shorter than the material bounds the range, a longer one does not
        a.m_timeLen_us = 2_500_000;
        // 2.5 s is below a's 3 s, so the set length holds.
        assertEquals(2_500_000, a.GetTimeRange_us().m_len);
        b.m_timeLen_us = 9_000_000;
        // 9 s exceeds b's 2 s, so the range is cut to 2 s.
        assertEquals(2_000_000, b.GetTimeRange_us().m_len);

        // half open: the end belongs to the next material
        assertTrue(a.IsInTime(0));
        // a covers [0, 2.5 s) and b covers [3 s, 5 s).
        assertFalse(a.IsInTime(2_500_000));
        assertTrue(b.IsInTime(3_000_000));
        assertFalse(b.IsInTime(5_000_000));
        // at 30 fps b holds frames 90..149
        assertTrue(b.IsInFrame(3_000_000, 30));
        // 2.99 s is frame 89.7, which does not count as frame 90, so a time between frames is not
        // rounded up into the material.
        assertFalse(b.IsInFrame(2_990_000, 30));
        // 5 s is frame 150, the first frame past b.
        assertFalse(b.IsInFrame(5_000_000, 30));

        CMtSeqData data = new CMtSeqData();
        // b is added before a; the lookups below still find each one by time.
        data.AddVideo(b, 1);
        data.AddVideo(a, 1);
        // Adding to track 1 alone gives two tracks, so the list grows to reach the index.
        assertEquals(2, data.Tracks().size());
        assertSame(a, data.SeekMtrlByTime_us(1, 1_000_000));
        assertSame(b, data.SeekMtrlByTime_us(1, 4_000_000));
        // 2.7 s falls in the gap between a's end at 2.5 s and b's start at 3 s.
        assertNull(data.SeekMtrlByTime_us(1, 2_700_000));
        // The length is the latest end, b's 5 s.
        assertEquals(5_000_000, data.GetTimeLength_us());

        LinkedList<SeqMtrlBase> list = data.Tracks().get(1).MtrlList();
        assertSame(b, CMtSeqEngine.SeekMtrl(list, 3_500_000));
        // 6 s is past every material in the track.
        assertNull(CMtSeqEngine.SeekMtrl(list, 6_000_000));
        // the extractor is seeked to the in-point plus the time since the material began
        b.m_inTime_us = 2_000_000;
        // The 2 s in-point plus 0.5 s since b began at 3 s gives 2.5 s.
        assertEquals(2_500_000, CMtSeqEngine.MtrlTime_us(b, 3_500_000));

        // a clone keeps the times but is its own object
        CSeqSrcVideo c = b.clone();
        c.m_begTime_us = 0;
        // Changing the clone's begin time leaves b at 3 s.
        assertEquals(3_000_000, b.m_begTime_us);
    }

    @Test
    public void trackProcMapTakesHighestFpsAndFallsBackWithoutAny() {
        CMtVideoTrk t1 = track(24, 2_000_000);
        CMtVideoTrk t2 = track(30, 1_000_000);
        TrackProcMap map = new TrackProcMap();
        ArrayList<CMtVideoTrk> tracks = new ArrayList<>();
        tracks.add(t1);
        tracks.add(t2);
        map.Create(tracks);
        // The standard fps is the highest, 30, not the 24 of the longer track.
        assertEquals(30, map.m_stdFps);
        // A frame length of 60 is the longer track's 2 s at 30 fps.
        assertEquals(60, map.m_frameLength);

        tracks.clear();
        tracks.add(track(-1, 1_000_000));
        map.Create(tracks);
        // With fps -1 as the only value, the standard fps falls back to 29.
        assertEquals(29, map.m_stdFps);
    }

    /**
     * Builds a renderer track with one material of len_us and a pipeline at fps, with no media
     * path.
     */
    private CMtVideoTrk track(int fps, long len_us) {
        CMtVideoTrk t = new CMtVideoTrk(SeqMode.ModeRenderer);
        t.m_pipeline = new CVInputPipeline(t.m_trackId, SeqMode.ModeRenderer);
        t.m_pipeline.m_fps = fps;
        SeqMtrlBase m = new SeqMtrlBase();
        m.m_timeLen_us = len_us;
        t.m_mtrlList = new LinkedList<>();
        t.m_mtrlList.add(m);
        return t;
    }

    /**
     * Builds a 44.1 kHz stereo input pipeline at volume vol whose decoded queue holds one buffer
     * of samples at pts, with decoder buffer index 0.
     */
    private static CAInputPipeline pcm(int trackId, double vol, long pts, short... samples) {
        CAInputPipeline p = new CAInputPipeline(trackId);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        p.m_audioBuf = new CAudioChBuf(format, SeqMode.ModeRenderer);
        p.m_maxCh = 2;
        p.m_chVolume = vol;
        CAudioBuffer buf = new CAudioBuffer();
        buf.bufferIndex = 0;
        buf.presentationTimeUs = pts;
        buf.data = ShortBuffer.wrap(samples);
        p.m_audioBuf.m_filledBuffers.add(buf);
        return p;
    }

    @Test
    public void audioMixSumsTracksByVolumeAndClampsTo16Bit() throws Exception {
        CMtAudioRdr rdr = new CMtAudioRdr(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2),
                null, SeqMode.ModeRenderer, null);
        // MixAudio is private, so it is called by reflection.
        Method mix = CMtAudioRdr.class.getDeclaredMethod("MixAudio", CAInputPipeline[].class);
        mix.setAccessible(true);
        CAInputPipeline a = pcm(1, 1.0, 0, (short) 100, (short) 30000, (short) -30000, (short) 7);
        CAInputPipeline b = pcm(2, 0.5, 0, (short) 200, (short) 10000, (short) -10000, (short) 8);
        mix.invoke(rdr, (Object) new CAInputPipeline[]{a, b});

        ShortBuffer out = rdr.m_filledBuffers.poll().data;
        out.flip();
        short[] got = new short[out.remaining()];
        out.get(got);
        // Each sample is a + 0.5 b: 100 + 100 = 200; 30000 + 5000 = 35000, clamped to 32767;
        // -35000, clamped to -32768; 7 + 4 = 11.
        assertArrayEquals(new short[]{200, 32767, -32768, 11}, got);

        // the rendered pts steps forward by the last step and never goes back
        mix.invoke(rdr, (Object) new CAInputPipeline[]{pcm(1, 1.0, 100_000, (short) 1)});
        // The mixes went from pts 0 to 100000, a step of 100000; 90000 lies behind, so this mix is
        // rendered at 100000 + 100000 = 200000.
        mix.invoke(rdr, (Object) new CAInputPipeline[]{pcm(1, 1.0, 90_000, (short) 1)});
        // Drops the 100000 buffer, so the next poll gets the third mix.
        rdr.m_filledBuffers.poll();
        assertEquals(200_000, rdr.m_filledBuffers.poll().presentationTimeUs);
    }

    /** Records what reaches the muxer. */
    @Implements(MediaMuxer.class)
    public static class RecordingMuxer {
        static final List<String> calls = new ArrayList<>();

        /**
         * The constructor does nothing, so no file is opened.
         */
        @Implementation
        protected void __constructor__(String path, int format) {
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            calls.add("add " + format.getString(MediaFormat.KEY_MIME));
            // The index is the list's size after the add, so on a fresh list video gets 1 and
            // audio 2, the numbers in the expected writes.
            return calls.size();
        }

        @Implementation
        protected void start() {
            calls.add("start");
        }

        @Implementation
        protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            // Copies size bytes starting at offset and records them as text together with the pts.
            byte[] b = new byte[bufferInfo.size];
            byteBuf.position(bufferInfo.offset);
            byteBuf.get(b);
            calls.add("write " + trackIndex + " " + new String(b) + " " + bufferInfo.presentationTimeUs);
        }
    }

    private static void write(MuxRender mux, SampleType type, String data, long pts) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0, size equal to the string's length, the given pts, and no flags.
        info.set(0, data.length(), pts, 0);
        mux.writeSampleData(type, ByteBuffer.wrap(data.getBytes()), info);
    }

    @Test
    @Config(shadows = RecordingMuxer.class)
    public void muxRenderWaitsForEveryTrackFormatThenWritesKeptSamplesInOrder() throws IOException {
        List<String> calls = RecordingMuxer.calls;
        MuxRender mux = new MuxRender(new MediaMuxer(tmp.newFile("out.mp4").getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4),
                SampleType.VIDEO, SampleType.AUDIO);

        mux.setOutputFormat(SampleType.VIDEO, MediaFormat.createVideoFormat("video/avc", 64, 64));
        // With the audio format still unknown, this does not start the muxer, and the two video
        // samples are held back rather than written.
        mux.onSetOutputFormat();
        write(mux, SampleType.VIDEO, "v0", 0);
        write(mux, SampleType.VIDEO, "v1", 33);
        assertFalse(calls.contains("start"));

        mux.setOutputFormat(SampleType.AUDIO, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2));
        // Once both formats are known, both tracks are added, the muxer starts, and the held video
        // samples go out in the order they came, before the audio one.
        write(mux, SampleType.AUDIO, "a0", 10);
        List<String> expected = new ArrayList<>();
        expected.add("add video/avc");
        expected.add("add audio/mp4a-latm");
        expected.add("start");
        expected.add("write 1 v0 0");
        expected.add("write 1 v1 33");
        expected.add("write 2 a0 10");
        assertEquals(expected, calls);
    }

    @Test
    public void proxyListStoreLoadRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing stored yet reads as null.
        assertNull(ProxyFileUtil.load(context));

        CProxyListSerialize list = new CProxyListSerialize();
        list.m_proxyList.add(new CProxySerialize("/org/a.mp4", "/cache/a.mp4"));
        list.m_proxyList.add(new CProxySerialize("/org/b.mp4", "/cache/Pxy1b.mp4"));
        ProxyFileUtil.store(context, list);

        // load returns an Object, cast back to the stored list type.
        CProxyListSerialize back = (CProxyListSerialize) ProxyFileUtil.load(context);
        assertEquals(2, back.m_proxyList.size());
        assertEquals("/org/b.mp4", back.m_proxyList.get(1).m_orgPath);
        assertEquals("/cache/Pxy1b.mp4", back.m_proxyList.get(1).m_proxyPath);

        // a damaged file reads as nothing stored
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(context.getFilesDir(), "proxy_list.ser"))) {
            // Three bytes that form no serialized object replace proxy_list.ser in the files
            // directory, the file that load reads.
            out.write(new byte[]{1, 2, 3});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertNull(ProxyFileUtil.load(context));
    }

    @Test
    public void anEndOfStreamFirstChunkIsQueued() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        CAudioChBuf buf = new CAudioChBuf(format, SeqMode.ModeRenderer);
        buf.SetActualDecodedFormat(format);
        // A first chunk that is only an end-of-stream marker, with no buffer and size 0, is still
        // queued with the end index.
        buf.DrainDecoderBufferAndQueue(CAudioChBuf.BUFFER_INDEX_END_OF_STREAM, null, 0);
        assertEquals(CAudioChBuf.BUFFER_INDEX_END_OF_STREAM, buf.m_filledBuffers.poll().bufferIndex);
    }

    private static CMtAudioRdr renderer() {
        return new CMtAudioRdr(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2),
                null, SeqMode.ModeRenderer, null);
    }

    private static void mix(CMtAudioRdr rdr, CAInputPipeline... in) throws Exception {
        Method mix = CMtAudioRdr.class.getDeclaredMethod("MixAudio", CAInputPipeline[].class);
        mix.setAccessible(true);
        mix.invoke(rdr, (Object) in);
    }

    @Test
    public void aLargerPooledMixBufferEndsAtTheMixedSamples() throws Exception {
        CMtAudioRdr rdr = renderer();
        CAudioBuffer pooled = new CAudioBuffer();
        pooled.data = ShortBuffer.allocate(8);
        // The pooled buffer holds 8 samples, and the mix reuses it for 2.
        rdr.m_emptyBuffers.add(pooled);
        mix(rdr, pcm(1, 1.0, 0, (short) 1, (short) 2));
        // The limit is 2, not 8, so readers see only the mixed samples.
        assertEquals(2, rdr.m_filledBuffers.poll().data.limit());
    }

    @Test
    public void overflowPastOneEncoderBufferIsKeptAndDrainedInTurn() throws Exception {
        CMtAudioRdr rdr = renderer();
        Method remix = CMtAudioRdr.class.getDeclaredMethod("remixAndMaybeFillOverflow", CAudioBuffer.class, ShortBuffer.class);
        Method drain = CMtAudioRdr.class.getDeclaredMethod("drainOverflow", ShortBuffer.class);
        remix.setAccessible(true);
        drain.setAccessible(true);
        CAudioBuffer in = new CAudioBuffer();
        in.data = ShortBuffer.allocate(12);
        // Ten samples; flip sets the limit to 10 within the 12 allocated.
        in.data.put(new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}).flip();
        ShortBuffer out = ShortBuffer.allocate(4);
        remix.invoke(rdr, in, out);
        drain.invoke(rdr, out);
        // The output holds four samples, so the ten go out as 4 + 4 + 2; after the second drain
        // the output holds only 9 and 10, so each drain refills it from its start.
        drain.invoke(rdr, out);
        out.flip();
        short[] got = new short[out.remaining()];
        out.get(got);
        assertArrayEquals(new short[]{9, 10}, got);
    }

    /** A decoder that gives empty output buffers on demand and records the buffers it hands out or gets back. */
    @Implements(MediaCodec.class)
    public static class RecordingCodec {
        static final List<String> calls = new ArrayList<>();
        static int emptyOutputs;

        @Implementation
        protected int dequeueInputBuffer(long timeoutUs) {
            calls.add("in");
            return 0;
        }

        @Implementation
        protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // With no empty outputs left, the codec reports try-again-later.
            if (emptyOutputs == 0) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            info.set(0, 0, 0, 0);
            // With emptyOutputs at 1 this returns 0 + 5 = 5 for a zero-size buffer, which is why
            // the expected list holds "release 5".
            return --emptyOutputs + 5;
        }

        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            calls.add("release " + index);
        }
    }

    /** An extractor at the end of its data. */
    @Implements(MediaExtractor.class)
    public static class EndedExtractor {
        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return -1;
        }
    }

    @Test
    @Config(shadows = {RecordingCodec.class, EndedExtractor.class})
    public void audioDecoderBuffersAreAllGivenBack() throws Exception {
        List<String> calls = RecordingCodec.calls;
        calls.clear();
        // a mixed buffer not queued yet gives its decoder buffer back when the next mix is made
        CAInputPipeline p = pcm(1, 1.0, 0, (short) 1);
        // The first queued buffer is marked as decoder buffer 3.
        p.m_audioBuf.m_filledBuffers.peek().bufferIndex = 3;
        // A second buffer, at pts 21000, joins the same queue as input for the next mix.
        p.m_audioBuf.m_filledBuffers.add(pcm(1, 1.0, 21_000, (short) 2).m_audioBuf.m_filledBuffers.poll());
        // Its calls go to RecordingCodec, which this test installs.
        p.m_decoder = MediaCodec.createByCodecName("dec");
        CMtAudioRdr rdr = renderer();
        mix(rdr, p);
        mix(rdr, p);
        // an empty output buffer goes straight back
        RecordingCodec.emptyOutputs = 1;
        p.StepPipeline(0, false);
        // at the end of the data no input buffer is taken
        p.m_extractor = new MediaExtractor();
        // EndedExtractor reports track index -1, so no sample is left.
        p.StepPipeline(0, true);
        List<String> expected = new ArrayList<>();
        expected.add("release 3");
        expected.add("release 5");
        // There are exactly two releases and no "in": buffer 3 once after the second mix, buffer 5
        // once, and neither step dequeued an input buffer.
        assertEquals(expected, calls);
    }

    @Test
    public void videoEncoderCountCountsAvcEncoders() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        for (boolean encoder : new boolean[]{true, true, false}) {
            // Two encoders and one decoder are registered, all AVC; the two encoders share the
            // name "avctrue".
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc" + encoder).setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(avc).setIsEncoder(encoder).setColorFormats(new int[0]).build()).build());
        }
        // Only encoders count, and the shared name does not merge them.
        assertEquals(2, PecGrafUtil.GetMaxCountVideoEncoder());
    }

    @Test
    public void clearingTheAudioTracksReleasesThem() throws Exception {
        CAudioTrackMgr mgr = new CAudioTrackMgr(RuntimeEnvironment.getApplication());
        mgr.AddAudioTrack_musicStream(44100, 2, AudioFormat.ENCODING_PCM_16BIT);
        Field list = CAudioTrackMgr.class.getDeclaredField("m_trackList");
        list.setAccessible(true);
        AudioTrack track = ((List<AudioTrack>) list.get(mgr)).get(0);
        mgr.ClearAllTrack();
        // After clearing, the track reports STATE_UNINITIALIZED, the state of a released
        // AudioTrack.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void releaseReturnsOnlyOnceThePlayerThreadHasEnded() {
        // The threads alive beforehand, so that those the player-mode pipeline starts can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        CMtAudioRdr rdr = new CMtAudioRdr(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2),
                null, SeqMode.ModePlyar, null);
        rdr.CreatePipeline(new CMtSeqData(), null);
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Player mode starts at least one thread.
        assertFalse(started.isEmpty());
        // Release returns only after each such thread has ended; the test does no join of its own.
        rdr.Release();
        for (Thread t : started) {
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void videoRdrStoresAFoundPtsUnderItsOwnFrame() {
        // Renderer mode with every collaborator null; only the frame map is used.
        CMtVideoRdr rdr = new CMtVideoRdr(SeqMode.ModeRenderer, null, null, null, null, null);
        CMtVideoTrk t = track(30, 1_000_000);
        ArrayList<CMtVideoTrk> tracks = new ArrayList<>();
        tracks.add(t);
        rdr.m_trackProcMap.Create(tracks);
        rdr.m_trackProcMap.AddNewTime(10, 30, tracks);
        // Frame 10 of the track at 30 fps is marked as extracted with pts 333333.
        rdr.m_trackProcMap.SetDoneExtractor(t.m_trackId, 10, true, 333_333);
        assertTrue(rdr.UpdateFramePts(10));
        // The pts comes back for frame 10 itself.
        assertEquals(333_333, rdr.GetPredictPts(10));
    }

    @Test
    public void videoRdrReleaseForgetsTheLastRunsEndOfStream() throws Exception {
        CMtVideoRdr rdr = new CMtVideoRdr(SeqMode.ModeRenderer, null, null, null, null, null);
        Field eos = CMtVideoRdr.class.getDeclaredField("m_isEncoderEOS");
        eos.setAccessible(true);
        // Marks the last run's encoder as having reached end of stream.
        eos.setBoolean(rdr, true);
        rdr.Release();
        // Release clears that flag, so the reader no longer reads as finished.
        assertFalse(rdr.IsFinished());
    }

    @Test
    public void stopWatchAddTimeMovesAheadWhileRunning() {
        CStopWatch w = new CStopWatch();
        w.Start();
        // Adding 5000 ms to a running watch gives at least 5000.
        assertTrue(w.AddTime_ms(5000) >= 5000);
    }

    @Test
    public void trackProcMapWithoutTracksGivesNoFrameAndReturns() throws Exception {
        TrackProcMap map = new TrackProcMap();
        map.Create(new ArrayList<CMtVideoTrk>());
        List<Long> got = new ArrayList<>();
        // The call runs on a daemon thread that is joined for 5 s, so a call that never returns
        // fails the size check instead of hanging the run.
        Thread t = new Thread(() -> got.add(map.UpdateDoneAndGetNextDecodeFrame(0)));
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertEquals(1, got.size());
        // With no tracks there is no next frame, so the result is null.
        assertNull(got.get(0));
    }

    @Test
    public void trackProcMapAddsATimeAfterOneQueueWasTrimmedEmpty() {
        CMtVideoTrk t1 = track(30, 1_000_000);
        CMtVideoTrk t2 = track(30, 1_000_000);
        ArrayList<CMtVideoTrk> tracks = new ArrayList<>();
        tracks.add(t1);
        tracks.add(t2);
        TrackProcMap map = new TrackProcMap();
        map.Create(tracks);
        // Frame 0 is queued for both tracks.
        map.AddNewTime(0, 30, tracks);
        // the second track's frame 0 is done and trimmed, the first one's is still to extract
        map.SetDoneExtractor(t2.m_trackId, 0, true, 0);
        map.SetDoneDecoder(t2.m_trackId, 0);
        // Trimming leaves the second track's queue empty, while the first track still holds frame
        // 0.
        map.UpdateDoneAndGetNextDecodeFrameForTrkSeek(t2.m_trackId);

        assertTrue(map.AddNewTime(1, 30, tracks));
        // Index 1 is t2, whose queue now starts at frame 1.
        assertEquals(1, map.m_tracks.get(1).GetTop().m_frame);
    }
}
