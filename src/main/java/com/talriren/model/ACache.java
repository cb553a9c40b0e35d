/*
 * Persists strings as UTF-8 files named by key inside an "ACache" folder in the app cache
 * directory. get builds a fresh instance each call, so instances share data only through those
 * files. put overwrites any earlier value; getAsString answers null for a missing key and for a
 * failed read alike.
 */
package com.talriren.model;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A string cache in the app's cache folder, one file per key.
 */
public class ACache {
    private File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder on each get; the result is ignored, so an existing folder is fine.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        try {
            // Opening the file truncates it, so a shorter new value leaves no tail of the old one.
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File f = new File(dir, key);
        if (!f.exists())
            return null;
        try {
            // The buffer is sized to the file's current length, and readFully fills exactly that
            // many bytes.
            byte[] b = new byte[(int) f.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            in.readFully(b);
            in.close();
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
