/*
 * Runs FFmpegCmd's combineAudio and combineVideoAudio on small media that the ffmpeg command line
 * makes in a temporary folder, then reads the output's streams back with ffprobe. Each call
 * reports one result code to a listener that feeds a one-slot queue, and each test waits up to 60
 * seconds for that code. controller registers a file's metadata and an audio track with the
 * retriever and extractor shadows before VideoController opens the file.
 */
package org.wi.androidffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.solritec.moviecombine.VideoController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * FFmpegCmd through the JNI stand-in (stubs/native, on java.library.path) and Debian's ffmpeg, on
 * media made by ffmpeg for the test. FFmpegCmd is left uninstrumented so its native library loads.
 */
@RunWith(FFmpegCmdTest.NativeRunner.class)
public class FFmpegCmdTest {
    public static class NativeRunner extends RobolectricTestRunner {
        public NativeRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Starts from the default configuration for the method and excludes the whole
            // org.wi.androidffmpeg package, not FFmpegCmd alone, from instrumentation.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentPackage("org.wi.androidffmpeg").build();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds one result: a second report in the same test would fail, because add throws
     * IllegalStateException on a full ArrayBlockingQueue.
     */
    private final BlockingQueue<Integer> done = new ArrayBlockingQueue<>(1);

    private static String run(String... args) throws Exception {
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // -nostdin keeps ffmpeg from reading the test's input, -y overwrites an existing output,
        // and only errors are logged.
        cmd.add("-nostdin");
        cmd.add("-y");
        cmd.add("-loglevel");
        cmd.add("error");
        for (String a : args) {
            cmd.add(a);
        }
        // inheritIO sends ffmpeg's output to the test's console, and a nonzero exit fails the test
        // before the output path is used.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
        // Every call here ends with the output path, so run("-f", "lavfi", "-i", "sine=...", dir +
        // "/a.wav") returns dir + "/a.wav".
        return args[args.length - 1];
    }

    private static String streams(String path) throws IOException, InterruptedException {
        return probe(path, "stream=codec_type");
    }

    private static String probe(String path, String entries) throws IOException, InterruptedException {
        // csv=p=0 prints bare values, one line per stream; stderr is merged in, so any ffprobe
        // error text ends up in the result.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", path).redirectErrorStream(true).start();
        // The \A delimiter makes the whole output a single token; no output gives an empty string,
        // and line breaks become commas, as in "video,audio".
        Scanner s = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String out = s.hasNext() ? s.next().trim().replace("\n", ",") : "";
        // The output is read before waiting, so ffprobe never blocks on a full pipe.
        p.waitFor();
        return out;
    }

    /** A clip the VideoController can read: its metadata goes to the retriever shadow. */
    private static VideoController controller(String path, long durationMs, int volume) {
        Context context = RuntimeEnvironment.getApplication();
        String uri = "file://" + path;
        // The metadata is registered under the file's URI, while the extractor track below is
        // registered under the plain path.
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(context, android.net.Uri.parse(uri)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
            ShadowMediaMetadataRetriever.addMetadata(
                    DataSource.toDataSource(context, android.net.Uri.parse(uri)), key, "0");
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 44100, 1), new byte[0]);
        VideoController vc = new VideoController(context, path);
        vc.setCurrentStateVolume(0, volume);
        return vc;
    }

    @Test
    public void combineAudioMixesTheTrimmedInputsIntoOneAudioFile() throws Exception {
        // Two 2-second sine tones, at 440 Hz and 660 Hz, written as WAV files.
        String a = run("-f", "lavfi", "-i", "sine=frequency=440:duration=2", tmp.getRoot() + "/a.wav");
        String b = run("-f", "lavfi", "-i", "sine=frequency=660:duration=2", tmp.getRoot() + "/b.wav");
        ArrayList<VideoController> list = new ArrayList<>();
        list.add(controller(a, 2000, 80));
        list.add(controller(b, 2000, 50));
        list.get(1).setCutStartMilliSec(500, 0);
        String out = tmp.getRoot() + "/mix.m4a";

        new FFmpegCmd().combineAudio(0, list, new String[]{a, b}, out, done::add);

        // poll gives null if no result arrives within 60 seconds, and the null fails the
        // comparison.
        assertEquals(Integer.valueOf(FFmpegCmd.R_SUCCESS), done.poll(60, TimeUnit.SECONDS));
        assertEquals("audio", streams(out));
    }

    @Test
    public void combineVideoAudioPutsTheVideoAndTheNewSoundTogether() throws Exception {
        // One second of a 64x64 test picture at 10 frames per second, encoded as MPEG-4, with no
        // sound.
        String video = run("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=1",
                "-c:v", "mpeg4", tmp.getRoot() + "/v.mp4");
        String audio = run("-f", "lavfi", "-i", "sine=duration=1", tmp.getRoot() + "/s.wav");
        String out = tmp.getRoot() + "/out.mp4";

        new FFmpegCmd().combineVideoAudio(audio, video, out, done::add);

        assertEquals(Integer.valueOf(FFmpegCmd.R_SUCCESS), done.poll(60, TimeUnit.SECONDS));
        assertEquals("video,audio", streams(out));
    }

    @Test
    public void combineVideoAudioTakesTheNewSoundOverTheVideosOwn() throws Exception {
        // This video already carries its own stereo sound at 22050 Hz.
        String video = run("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=1", "-f", "lavfi",
                "-i", "sine=duration=1:sample_rate=22050", "-ac", "2", "-c:v", "mpeg4", tmp.getRoot() + "/va.mp4");
        String audio = run("-f", "lavfi", "-i", "sine=duration=1", "-ac", "2", tmp.getRoot() + "/s.wav");
        String out = tmp.getRoot() + "/out.mp4";

        new FFmpegCmd().combineVideoAudio(audio, video, out, done::add);

        assertEquals(Integer.valueOf(FFmpegCmd.R_SUCCESS), done.poll(60, TimeUnit.SECONDS));
        assertEquals("video,audio", streams(out));
        // There is still one audio stream, at 44100 Hz, the default rate of the sine source rather
        // than the video's 22050, so the new sound replaced the old one instead of being added.
        assertEquals("44100", probe(out, "stream=sample_rate"));
    }

    @Test
    public void aFailingCommandReachesTheListenerAsFailed() throws Exception {
        String out = tmp.getRoot() + "/none.mp4";
        new FFmpegCmd().combineVideoAudio(tmp.getRoot() + "/no.wav", tmp.getRoot() + "/no.mp4", out, done::add);

        assertEquals(Integer.valueOf(FFmpegCmd.R_FAILED), done.poll(60, TimeUnit.SECONDS));
        // A failed run leaves no output file behind.
        assertTrue(!new File(out).exists());
    }
}
