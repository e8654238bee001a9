/*
 * Builds ffmpeg argument arrays and runs them through the native run method on a new thread each
 * time. combineAudio trims each input's audio to the template's cut range, scales its volume and
 * mixes all inputs into one file. combineVideoAudio muxes a video stream with a separate audio
 * file. Both return R_SUCCESS at once, before the work is done, and report through the listener on
 * the worker thread with the shared static status.
 */
package org.wi.androidffmpeg;

import android.util.Log;

import com.solritec.moviecombine.VideoController;
import com.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.Locale;

public class FFmpegCmd {
    public static final String TAG = "FFmpegUtils";
    public static boolean mEnableDebug = true;
    private static final String STR_DEBUG_PARAM = "-d";
    public static final int R_SUCCESS = 0;
    public static final int R_FAILED = -1;
    private static int status;

    static {
        // Both libraries load once, when the class is first initialized; if either is missing, an
        // UnsatisfiedLinkError is thrown there, before run can be called.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_cmd");
    }

    public interface OnCompletionListener {
        void onCompletion(int status);
    }

    /**
     * Takes an argv-style array whose first element is the program name "ffmpeg".
     */
    public static native int run(String[] commands);

    public int combineAudio(final int currentTemplate, final ArrayList<VideoController> video_list, final String[] inputFilePaths, final String outputFilePath, final OnCompletionListener onCompletionListener) {
        status = FFmpegCmd.R_SUCCESS;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> commands = new ArrayList<String>();
                commands.add("ffmpeg");
                // Input order fixes ffmpeg's input indices, so "[k:a]" in the filter refers to
                // inputFilePaths[k].
                for (String inputFilePath : inputFilePaths) {
                    commands.add("-i");
                    commands.add(inputFilePath);
                }
                commands.add("-b:a");
                commands.add("256k");
                commands.add("-filter_complex");

                // count comes from inputFilePaths.length, and video_list.get(k) is read for each
                // k, so video_list must hold at least that many entries.
                commands.add(getAudioFilterComplex(currentTemplate, inputFilePaths.length, video_list));

                commands.add(outputFilePath);
                if (mEnableDebug)
                    commands.add(STR_DEBUG_PARAM);
                FFmpegCmd.run(commands.toArray(new String[commands.size()]));
                if (onCompletionListener != null)
                    onCompletionListener.onCompletion(status);
            }
        }).start();
        // This value only means the thread was started, not that mixing succeeded.
        return R_SUCCESS;
    }

    /**
     * For two inputs the result reads
     * "[0:a]atrim=1.500:4.000,asetpts=PTS-STARTPTS,volume=1.0[at0];[1:a]…[at1];[at0][at1]amix=inputs=2:dropout_transition=30".
     * With zero inputs only the amix part is produced.
     */
    private String getAudioFilterComplex(int currentTemplate, int count, ArrayList<VideoController> video_list) {

        String filter = "";
        for (int k = 0; k < count; k++) {
            VideoController vc = video_list.get(k);
            // Locale.US keeps '.' as decimal separator; a ',' would split the ffmpeg filter chain
            String startTime = String.format(Locale.US, "%.3f", vc.getCutStartMilliSec(currentTemplate) / 1000f);
            // Cut points in milliseconds become seconds with three decimals: 1500 ms gives
            // "1.500".
            String endTime = String.format(Locale.US, "%.3f", vc.getCutEndMilliSec(currentTemplate) / 1000f);
            Log.e("volume combine ", "" + vc.getVolume() / 50.0f * count);
            // asetpts resets each trimmed stream to start at zero so the parts line up in the mix.
            // amix divides each input by the number of inputs, so the volume is multiplied by
            // count: a state volume of 50 with two inputs gives 0.5 × 2 = 1.0.
            filter += "[" + k + ":a]atrim=" + startTime + ":" + endTime + ""
                    + ",asetpts=PTS-STARTPTS,volume=" + String.format(Locale.US, "%.1f", vc.getCurrentStateVolume(currentTemplate) / 100.0f * count) + "[at" + k + "];";

        }

        for (int k = 0; k < count; k++) {
            filter += "[at" + k + "]";
        }
        // dropout_transition is the time, in seconds, over which amix readjusts volume when an
        // input ends.
        filter += "amix=inputs=" + count + ":dropout_transition=30";

        return filter;
    }

    public int combineVideoAudio(final String audioFilePath, final String videoFilePath, final String outputFilePath, final OnCompletionListener onCompletionListener) {
        status = FFmpegCmd.R_SUCCESS;
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<String> commands = new ArrayList<String>();

                Log.e("path video in ", videoFilePath);
                Log.e("path video out ", outputFilePath);
                String logoPath = SharedPreUtil.getString("path_logo", "");
                Log.e("path logo ", logoPath);
                commands.add("ffmpeg");
                commands.add("-i");
                commands.add(videoFilePath);

                commands.add("-i");
                commands.add(audioFilePath);

                // The video comes from the first input and the sound from the second only, even
                // when the video file has its own audio track.
                commands.add("-map");
                commands.add("0:v");
                commands.add("-map");
                commands.add("1:a");

                // "-strict -2" lets ffmpeg use encoders marked experimental.
                commands.add("-strict");
                commands.add("-2");

                // global_header puts codec headers in the container header, which formats such as
                // MP4 expect.
                commands.add("-flags");
                commands.add("+loop+global_header");
                // The video stream is copied without re-encoding, so only the audio is encoded, to
                // AAC at 128 kbit/s.
                commands.add("-vcodec");
                commands.add("copy");

                commands.add("-c:a");
                commands.add("aac");
                commands.add("-b:a");
                commands.add("128k");

                commands.add(outputFilePath);
                if (mEnableDebug)
                    commands.add(STR_DEBUG_PARAM);
                FFmpegCmd.run(commands.toArray(new String[commands.size()]));
                if (onCompletionListener != null)
                    onCompletionListener.onCompletion(status);
            }
        }).start();
        return R_SUCCESS;
    }
}
