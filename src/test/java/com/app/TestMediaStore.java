/*
 * One in-memory SQLite table holds every row; the second path segment of a Uri selects the kind of
 * row, and a Uri with more than three segments selects one row by its trailing id. Inserts add a
 * column for each unknown key, fill _data with a file path under external storage when none is
 * given, and stamp date_added in seconds. openFile looks up _data and opens that file in the
 * requested mode, creating its folders first.
 */
package com.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's MediaStore for a run ("media" authority): video and audio rows in SQLite, each row's
 * file under the run's external storage, opened through openFile as a phone's media provider does.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so rows last only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, is_pending INTEGER DEFAULT 0, date_added INTEGER)");
        return true;
    }

    private static String kind(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "files";
    }

    private static String where(Uri uri, String selection) {
        String w = "kind = '" + kind(uri) + "'";
        // An appended id, as in .../video/media/7, makes a fourth segment, and parseId takes the
        // last one.
        if (uri.getPathSegments().size() > 3) w += " AND _id = " + ContentUris.parseId(uri);
        // The caller's selection is wrapped in parentheses so that an OR in it can't get round the
        // kind and id filter.
        return selection == null ? w : w + " AND (" + selection + ")";
    }

    private void addColumns(ContentValues values) {
        for (String key : values.keySet()) {
            try {
                // SQLite has no ADD COLUMN IF NOT EXISTS, so the add is tried for each key and the
                // error for an existing column is ignored; new columns have no declared type.
                db.execSQL("ALTER TABLE files ADD COLUMN " + key);
            } catch (RuntimeException alreadyThere) {
                // the column exists
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy, so the puts below don't change the caller's values.
        values = new ContentValues(values);
        addColumns(values);
        values.put("kind", kind(uri));
        if (!values.containsKey("_data")) {
            String name = values.getAsString("_display_name");
            String relative = values.getAsString("relative_path");
            File dir = relative != null ? new File(Environment.getExternalStorageDirectory(), relative)
                    : Environment.getExternalStoragePublicDirectory(
                    "audio".equals(kind(uri)) ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES);
            // relative_path is taken under external storage; without it, audio goes to the public
            // Music folder and any other kind to the public Movies folder, and without a display
            // name the file is named media plus the nanosecond clock.
            values.put("_data", new File(dir, name == null ? "media" + System.nanoTime() : name).getAbsolutePath());
        }
        // Seconds since the epoch.
        if (!values.containsKey("date_added")) values.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert("files", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        addColumns(values);
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Only the kind is looked at: audio rows are audio/mpeg and all others video/mp4.
        return "audio".equals(kind(uri)) ? "audio/mpeg" : "video/mp4";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Queries with the same Uri, so an id in it picks the row; the first match is used.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            // The folders are created because inserted paths can point to files that don't exist
            // yet.
            file.getParentFile().mkdirs();
            // parseMode turns a mode such as "r" or "rw" into ParcelFileDescriptor flags; a mode
            // that writes also creates the file if it is missing.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
