/*
 * Stand-in for com.android.vending.expansion.zipfile.APEZProvider (the Play APK expansion zip
 * library, not served here): a read-only content provider whose URI paths name entries of the
 * app's expansion zips (the .obb files in its obb folder, main before patch). A file is opened as
 * a pipe fed from the zip entry; there is no table to query.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A read-only provider that serves a zip entry by its URI path from the .obb files in the
 * expansion folder, tried in sorted name order, where the first file holding that path wins.
 */
public abstract class APEZProvider extends ContentProvider {

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        final InputStream in = openEntry(path);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            // A new thread copies each opened entry through a pipe, so the caller gets a stream it
            // cannot seek, unlike the library, which hands out a descriptor on the zip file
            // itself.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            final OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[64 * 1024];
                    try {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException ignored) {
                        // the reader closed its end
                    } finally {
                        try {
                            in.close();
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }).start();
            return pipe[0];
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private InputStream openEntry(String path) {
        File[] files = new File(Helpers.getSaveFilePath(getContext())).listFiles();
        if (files == null || path == null) {
            return null;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".obb")) {
                continue;
            }
            try {
                InputStream in = new ZipResourceFile(file.getPath()).getInputStream(path);
                if (in != null) {
                    return in;
                }
            } catch (IOException ignored) {
                // not a zip: try the next file
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This gives no cursor, unlike the library, whose query lists the zip's entries.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
