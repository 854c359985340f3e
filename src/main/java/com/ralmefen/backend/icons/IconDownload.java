/*
 * One icon file still to fetch from the Home Center: the source URL and the folder and file name
 * it is saved under.
 */
package com.ralmefen.backend.icons;

import java.io.File;

public class IconDownload {

    public final File folder;
    public final String fileName;
    public final String url;

    public IconDownload(File folder, String fileName, String url) {
        this.folder = folder;
        this.fileName = fileName;
        this.url = url;
    }
}
