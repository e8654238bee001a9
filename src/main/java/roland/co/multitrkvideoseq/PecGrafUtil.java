/*
 * Fits a source aspect ratio, centered, inside a box and builds Rect and Size values. Reads the
 * rotation, duration and resolution of a video through MediaMetadataRetriever and its audio sample
 * rate through MediaExtractor. Also counts AVC encoders on the device and converts between frame
 * numbers and microseconds. Each method that opens a retriever or extractor releases it before
 * returning, including when an exception is thrown. The media readers report trouble in different
 * ways: some return null or 0, others let exceptions through.
 */
package roland.co.multitrkvideoseq;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.util.Size;

import java.io.IOException;

public class PecGrafUtil {
    /* box 領域に src を内接させるような長方形を返す */
    public static Rect CalcInsideRect(Size src, Rect box) {
        return CalcInsideRect(new AspectRatio(src), box);
    }

    public static Rect CalcInsideRect(int srcWidth, int srcHeight, Rect box) {
        return CalcInsideRect(new AspectRatio(srcWidth, srcHeight), box);
    }

    public static Rect CalcInsideRect(AspectRatio src, Rect box) {
        int x, y, w, h;
        final AspectRatio boxAsp = new AspectRatio(box.width(), box.height());
        // When the box is relatively wider than the source, the height is kept and the width
        // derived; otherwise, equal aspects included, the width is kept. E.g. box (0,0,1920,1080)
        // with CalcWidth(1080) = 1440 gives x = (1920 - 1440) / 2 = 240 and Rect(240,0,1680,1080).
        if(boxAsp.GetAspect() > src.GetAspect()) {  // 上下が box に接する
            h = box.height(); w = src.CalcWidth(h);
            // Integer division puts any odd leftover pixel after the image: a gap of 481 gives 240
            // before and 241 after.
            x = box.left + (box.width() - w) / 2;
            y = box.top;
        } else {                                    // 左右が box に接する
            w = box.width(); h = src.CalcHeight(w);
            x = box.left;
            y = box.top + (box.height() - h) / 2;
        }
        return PecGrafUtil.MakeRect(x, y, w, h);
    }

    /**
     * Turns origin plus size into Rect's edge form: (10, 20, 100, 50) gives Rect(10, 20, 110, 70).
     */
    public static Rect MakeRect(int x, int y, int width, int height) {
        int right = x + width;
        int bottom = y + height;
        return new Rect(x, y, right, bottom);
    }

    public static Rect MakeRect(Point pos, Size size) {
        return MakeRect(pos.x, pos.y, size.getWidth(), size.getHeight());
    }

    public static Size MakeSize(Rect r) {
        return new Size(r.width(), r.height());
    }

    // returns null if the rotation is not found, 0 on error.
    static public Integer GetVideoRotation(String path) {
        // Starts as null, so a file without a rotation key returns null. Any exception becomes 0,
        // including a non-numeric value, which Integer.valueOf rejects with NumberFormatException.
        Integer ret = null;
        android.media.MediaMetadataRetriever retriever = null;
        try {
            retriever = new android.media.MediaMetadataRetriever();
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if(rotation != null) {
                ret = Integer.valueOf(rotation);
            }
        }catch(IllegalArgumentException e) {
            Log.d("MediaMetadataRetriever", "getVideoRotation IllegalArgumentException", e);
            ret = 0;             // fallback to regular displayer.
        }catch(RuntimeException e) {
            Log.d("MediaMetadataRetriever", "getVideoRotation RuntimeException", e);
            ret = 0;             // fallback to regular displayer.
        }catch(Exception e) {
            Log.d("MediaMetadataRetriever", "getVideoRotation Exception", e);
            ret = 0;             // fallback to regular displayer.
        }finally {
            // Release failures are only logged, so they never replace the result.
            try {
                if(retriever != null)
                    retriever.release();
            }catch(Exception e) {
                Log.d("pec", "Failed to release mediaMetadataRetriever.", e);
            }
        }
        return ret;
    }

    static public long GetVideoDulation_msec(String path) {
        return GetVideoDulation_msec(path, null, null);
    }

    static public long GetVideoDulation_msec(String path, Context context, Uri uri) {
        // Stays 0 if setDataSource rejects the source with IllegalArgumentException; other runtime
        // exceptions reach the caller.
        long ret = 0;   // default to NOT ready
        android.media.MediaMetadataRetriever retriever = null;
        try {
            retriever = new android.media.MediaMetadataRetriever();

            // A non-null uri takes precedence and is opened with context; path is used only when
            // uri is null.
            if(uri != null)
                retriever.setDataSource(context, uri);
            else
                retriever.setDataSource(path);
            try {
                // A missing duration key gives null, which parseLong rejects with
                // NumberFormatException. The result is then -1, the same as for a non-numeric
                // value.
                ret = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }catch (NumberFormatException e) {
                ret = -1;
                PecGenUtil.ASSERT(false);
            }
        }catch(IllegalArgumentException e) {
            Log.d("MediaMetadataRetriever", "getVideoRotation IllegalArgumentException", e);
        }finally {
            try {
                if(retriever != null)
                    retriever.release();
            }catch(java.io.IOException e) {
            }
        }
        return ret;
    }

    static public Size GetVideoResolution(String path) {
        MediaMetadataRetriever metadataRetriever = null;
        // Nothing is caught here. setDataSource errors and NumberFormatException from a
        // non-numeric dimension reach the caller after finally releases the retriever. A missing
        // width or height key returns null.
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(path);
            String w = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if(w != null && h != null) {
                int srcW = Integer.valueOf(w);
                int srcH = Integer.valueOf(h);
                return new Size(srcW, srcH);
            }
            return null;
        }finally {
            try {
                if(metadataRetriever != null)
                    metadataRetriever.release();
            }catch(Exception e) {
                Log.d("pec", "Failed to release mediaMetadataRetriever.", e);
            }
        }
    }

    /**
     * Counts codecs whose isEncoder() is true and that list video/avc. The break counts each
     * codec once. Every codec is logged.
     */
    static public int GetMaxCountVideoEncoder() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        int encoderCount = 0;
        for (int i = 0; i < codecInfos.length; i++) {
            if(codecInfos[i].isEncoder()) {
                String[] types = codecInfos[i].getSupportedTypes();
                for(int j=0; j<types.length; j++) {
                    if(types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        encoderCount++;
                        break;
                    }
                }
            }
            Log.d("pec", "MediaCodecInfo = " + codecInfos[i]);
        }
        return encoderCount;
    }

    /**
     * Returns 0 when the file cannot be opened or has no track at the chosen index.
     */
    static public int GetAudioSampleRate(String path) {
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            extractor.release();
            return 0;
        }

        try {
            final MediaFormat format0 = extractor.getTrackFormat(0);

            // the audio track follows the video track, if any
            int audioTrack = 0;
            // E.g. tracks [video/avc, audio/mp4a-latm] read track 1, and an audio-only file reads
            // track 0. A video-only file has one track, so 1 is not below getTrackCount and 0 is
            // returned.
            if(format0.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                audioTrack = 1;
            }

            if(audioTrack < extractor.getTrackCount()) {
                MediaFormat mediaFormat = extractor.getTrackFormat(audioTrack);
                // Throws if the chosen track has no sample-rate key; the extractor is released
                // all the same.
                return mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
            return 0;
        } finally {
            extractor.release();
        }
    }

    /**
     * Truncates toward zero: frame 30 at 29.97 fps gives 30,000,000 / 29.97 = 1,001,001.001,
     * stored as 1,001,001 microseconds.
     */
    static public long CalcFrame_to_timeUs(long frame, double frameRate) {
        return (long)((frame * 1000000.0) / frameRate);
    }


    /**
     * This also truncates, so a round trip can lose a frame: 1,001,001 microseconds at 29.97 fps
     * is 29.99999997 frames, returned as 29.
     */
    static public long CalcTimeUs_to_frame(long timeUs, double frameRate) {
        return (long)(timeUs / 1000000.0 * frameRate);
    }



}
