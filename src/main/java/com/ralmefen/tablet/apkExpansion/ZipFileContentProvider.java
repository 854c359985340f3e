/*
 * Content provider over the APK expansion zip, exposing its files under one fixed authority.
 */
package com.ralmefen.tablet.apkExpansion;

import android.net.Uri;

import com.android.vending.expansion.zipfile.APEZProvider;
import com.ralmefen.backend.app.BaseApplication;

import java.io.File;

public class ZipFileContentProvider extends APEZProvider {
	public static Uri buildUri(String filePath) {
		Uri uri = Uri.parse(baseUri() + File.separator + filePath);

		BaseApplication.ignoreAlarmLog(uri.getPath());
		return uri;
	}

	public static Uri baseUri() {
		return Uri.parse("content://" + "com.ralmefen.tablet.apkExpansion.ZipFileContentProvider");
	}

	@Override
	public String getAuthority() {
		// Must stay equal to the authority used in baseUri, or built URIs would not reach this
		// provider.
		return "com.ralmefen.tablet.apkExpansion.ZipFileContentProvider";
	}
}
