/*
 * Hosts a WebView on a download page and turns each download the page starts into a copy made on a
 * background thread. From API 30 the copy goes into a media-store row through the content
 * resolver; below that it goes into a file in the 4XCAMERA folder of external storage. On success
 * VideoRecordActivity is reopened with the result and this activity finishes. On failure any row
 * that was made is deleted and a toast is shown.
 */
package com.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.app.BaseActivity;
import com.app.Constant;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;
import com.utils.FileUtils;
import com.utils.SharedPreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the download page (Constant.DOWNLOAD_WEB, or the address stored under "download_web").
 * A video the user downloads from it is saved into the device's videos, and VideoRecordActivity
 * is brought back with it: "is_back_from_download", "uri_video_save" (API 30 and up: the
 * MediaStore row, still pending) and "path_video_save".
 */
public class DownloadActivity extends BaseActivity {
    public static final String KEY_DOWNLOAD_WEB = "download_web";

    WebView webView;

    @Override
    protected int getLayout() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView() {
        super.initView();
        webView = findViewById(R.id.webDownload);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView downloads nothing itself; the file name is derived from the URL, the
                // Content-Disposition header and the MIME type.
                download(url, URLUtil.guessFileName(url, contentDisposition, mimetype));
            }
        });
        // A stored address overrides the built-in one.
        webView.loadUrl(SharedPreUtil.getString(KEY_DOWNLOAD_WEB, Constant.DOWNLOAD_WEB));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and only closes the activity from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void download(final String url, final String name) {
        // Network and file work run off the main thread, and every UI step is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null below API 30; the failure path then has no row to delete, and the
                // result carries a null uri.
                Uri uri = null;
                String path;
                try {
                    OutputStream out;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ContentResolver resolver = getApplicationContext().getContentResolver();
                        uri = CommonUtils.insertVideoGetUri(resolver, "video/mp4", name, 1);
                        out = resolver.openOutputStream(uri);
                        // The file path is looked up too, so the result carries both the uri and
                        // the path.
                        path = FileUtils.getPath(DownloadActivity.this, uri);
                    } else {
                        File dir = new File(Environment.getExternalStorageDirectory(), "4XCAMERA");
                        // The mkdirs result is ignored; if the folder can't be made,
                        // FileOutputStream throws and the failure path runs.
                        dir.mkdirs();
                        path = new File(dir, name).getAbsolutePath();
                        out = new FileOutputStream(path);
                    }
                    // The output is opened before connecting, so on API 30 an unreachable URL
                    // still leaves a row, which the catch deletes.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        // read returns -1 at the end of the stream, which ends the loop; each pass
                        // writes just the n bytes that were read.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // Closes the output and the connection whether the copy ends normally or
                        // throws.
                        out.close();
                        connection.disconnect();
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e("pec", "download failed " + url, e);
                    if (uri != null) {
                        // Removes the partly written row so no broken video stays among the
                        // device's videos.
                        getContentResolver().delete(uri, null, null);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DownloadActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                    // Returns before the intent is built, so a failed download leaves this page
                    // open.
                    return;
                }
                final Intent intent = new Intent(DownloadActivity.this, VideoRecordActivity.class);
                // CLEAR_TOP with SINGLE_TOP removes this page from the stack and hands the intent
                // to a VideoRecordActivity already in the task, instead of starting a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("is_back_from_download", true);
                intent.putExtra("uri_video_save", uri == null ? null : uri.toString());
                intent.putExtra("path_video_save", path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }).start();
    }
}
