/*
 * Saves a CProxyListSerialize with Java serialization to one fixed file in the app's private files
 * directory and reads it back; each store replaces the whole file. Failures are only logged: store
 * reports nothing to its caller, and load returns null.
 */
package roland.co.multitrkvideoseq;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the list of rendered proxies in the app's files directory, serialized.
 */
class ProxyFileUtil {
    private static final String FILE_NAME = "proxy_list.ser";

    static void store(Context context, CProxyListSerialize list) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // FileOutputStream truncates any old file; try-with-resources closes both streams even
        // when writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(list);
        } catch (IOException e) {
            Log.d("pec", "ProxyFileUtil.store failed " + e);
        }
    }

    /**
     * Null when nothing was stored or the file cannot be read.
     */
    static Object load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns the object as read, without a cast, so the caller must check its type.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.d("pec", "ProxyFileUtil.load failed " + e);
            return null;
        }
    }
}
