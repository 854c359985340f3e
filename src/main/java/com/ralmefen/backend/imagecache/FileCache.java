/*
 * Picks one directory for cached image files and maps each url to a file in it. The directory is a
 * LazyList folder on mounted external storage, or else the app's private cache directory.
 */
package com.ralmefen.backend.imagecache;

import android.content.Context;

import java.io.File;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(
                    android.os.Environment.getExternalStorageDirectory(),
                    "LazyList");
        } else {
            cacheDir = context.getCacheDir();
        }

        if (cacheDir.exists() == false) {
            cacheDir.mkdirs();
        }

    }

    public File getFile(String url) {

        // Only the url's hash code names the file, so the returned path may not exist yet.
        String name = String.valueOf(url.hashCode());

        File f = new File(cacheDir, name);

        return f;

    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

}
