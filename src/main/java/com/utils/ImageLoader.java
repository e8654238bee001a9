package com.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Loads thumbnails of local files (a video's first frame, or an image) into views with Glide.
 */
public class ImageLoader {

    public static void loadImgLocal(String path, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(Uri.fromFile(new File(path)))
                .apply(new RequestOptions().centerCrop())
                .into(imageView);
    }
}
