package roland.co.multitrkvideoseq;

import android.content.Context;
import android.net.Uri;

import com.solritec.moviecombine.CombineActivity;

/**
 * File helpers of the sequencer; the work is done where the app already does it.
 */
public class PecFileUtil {

    public static String GetPathFromUri(Context context, Uri uri) {
        return CombineActivity.getPathFromUri(context, uri);
    }

    public static boolean IsFileExists(String path) {
        return CProxyVideoMgr.IsFileExists(path);
    }
}
