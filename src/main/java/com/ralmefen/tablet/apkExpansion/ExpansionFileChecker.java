/*
 * Decides whether every expected APK expansion file is present on the device with its expected
 * size.
 */
package com.ralmefen.tablet.apkExpansion;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

public class ExpansionFileChecker {
	/**
	 * Each entry gives main-or-patch, version and byte size. Here that is a single main file,
	 * version 18, of 28226510 bytes.
	 */
	public static final GaleryExpansionFile[] EXPANSION_FILES = {
			new GaleryExpansionFile(true, 18, 28226510L)
	};

	/**
	 * Stops at the first file that is not present with its recorded size and returns false; an
	 * empty list returns true.
	 */
	public static boolean areFilesValid(Context context) {
		for (GaleryExpansionFile expansionFile : EXPANSION_FILES) {
			String fileName = Helpers.getExpansionAPKFileName(context, expansionFile.isMain, expansionFile.fileVersion);
			if (!Helpers.doesFileExist(context, fileName, expansionFile.fileSize, false)) {
				return false;
			}
		}
		return true;
	}

	public static class GaleryExpansionFile {
		public final boolean isMain;
		public final int fileVersion;
		public final long fileSize;

		GaleryExpansionFile(boolean isMain, int fileVersion, long fileSize) {
			this.isMain = isMain;
			this.fileVersion = fileVersion;
			this.fileSize = fileSize;
		}
	}
}
