package com.utils;

import android.content.Context;
import android.net.Uri;

import com.solritec.moviecombine.CombineActivity;

/**
 * File path helpers.
 */
public class FileUtils {

    /**
     * The file system path of a file or MediaStore uri (CombineActivity.getPathFromUri), or null
     * when there is no uri or the store has no path.
     */
    public static String getPath(Context context, Uri uri) {
        return uri == null ? null : CombineActivity.getPathFromUri(context, uri);
    }

    /**
     * The folder part of a path, without the trailing separator: "/a/b/c.mp4" gives "/a/b".
     */
    public static String getDirFromPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? "" : path.substring(0, index);
    }
}
