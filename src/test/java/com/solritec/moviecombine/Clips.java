/*
 * Builds test clips as empty cache files and registers, with Robolectric's media shadows, the
 * metadata, frames, player duration and tracks those files should report. It also opens
 * CombineActivity the way the camera screen does, with a context that delays off-main-thread work
 * until setup is done. settle pumps the main looper so that work's results get applied.
 */
package com.solritec.moviecombine;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.ui.activity.VideoRecordActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** Test media: clip files whose metadata, frames and tracks the media shadows answer for. */
public class Clips {
    /**
     * Returns the path of the new file; the width, height and sample rate given here are what the
     * shadows report for it.
     */
    public static String make(Context context, String name, long durationMs, int width, int height, int sampleRate) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // The file stays empty: every answer about it comes from the shadows registered below,
        // keyed by its Uri or path.
        file.createNewFile();
        Uri uri = Uri.fromFile(file);
        DataSource ds = DataSource.toDataSource(context, uri);
        // Metadata is registered under both the Uri-based and the path-based data source, since
        // code may open the clip either way.
        for (DataSource each : new DataSource[]{ds, DataSource.toDataSource(file.getPath())}) {
            ShadowMediaMetadataRetriever.addMetadata(each, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addMetadata(each, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addMetadata(each, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(each, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        }
        // One frame for each whole second from 0 up to the duration: 10000 ms gives 11 frames at 0
        // to 10 s, and 10500 ms also gives 11, the last at 10 s.
        for (long s = 0; s * 1000 <= durationMs; s++) {
            // Frames are a tenth of the clip size per side, e.g. 192x108 for 1920x1080.
            Bitmap frame = Bitmap.createBitmap(width / 10, height / 10, Bitmap.Config.ARGB_8888);
            // Red steps by 40 per second modulo 256 and blue comes from the sample rate, so frames
            // of different seconds and clips differ; second 7 gives red 280 % 256 = 24.
            frame.eraseColor(Color.rgb((int) (s * 40 % 256), 100, sampleRate % 256));
            ShadowMediaMetadataRetriever.addFrame(ds, s * 1000000, frame);
        }
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        DataSource path = DataSource.toDataSource(file.getPath());
        // Tracks are registered only under the path source: a video track at the clip size and a
        // stereo AAC audio track at the sample rate, both with empty sample data.
        ShadowMediaExtractor.addTrack(path, MediaFormat.createVideoFormat("video/avc", width, height), new byte[0]);
        ShadowMediaExtractor.addTrack(path, MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 2), new byte[0]);
        return file.getPath();
    }

    /**
     * The editor as the main camera screen opens it: shared controllers plus the path, template and
     * aspect extras. Frame extraction off the main thread waits until the screen is laid out, as
     * decoding a real video takes longer than the first layout pass.
     */
    public static ActivityController<CombineActivity> open(final Context context, int template, int aspect, String... paths) {
        // Counted down once setup has finished; until then the wrapper's getResources holds back
        // other threads.
        final CountDownLatch laidOut = new CountDownLatch(1);
        Context slowDecoder = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                // Only calls off the main thread wait, for at most 5 s, so the main thread's own
                // layout is never blocked.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    try {
                        laidOut.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return super.getResources();
            }
        };
        ArrayList<String> list = new ArrayList<>();
        // Replaces the static shared list, so controllers left by an earlier test are not seen.
        VideoRecordActivity.listVideoController = new ArrayList<>();
        for (String p : paths) {
            list.add(p);
            VideoController vc = new VideoController(slowDecoder, p);
            // The controller is built on slowDecoder, so work it does off the main thread through
            // that context waits for the latch.
            vc.getInitThumbnail();
            VideoRecordActivity.listVideoController.add(vc);
        }
        Intent intent = new Intent(context, CombineActivity.class);
        intent.putExtra("list_video_combine", list);
        intent.putExtra("template", template);
        intent.putExtra("aspect", aspect);
        ActivityController<CombineActivity> controller = Robolectric.buildActivity(CombineActivity.class, intent).setup();
        // Releases the waiting threads only after setup has taken the activity through create,
        // start, resume and visible.
        laidOut.countDown();
        return controller;
    }

    /** Runs the main looper until the editor's worker threads have posted their results. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of idling and 20 ms sleeps give worker threads about 400 ms; the final
        // idle applies results posted during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
