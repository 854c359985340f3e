/*
 * Decides whether expansion media is available, either as a bundled resource or as valid expansion
 * files. It also turns an HC system id plus an icon-size flag into a media URI through three
 * interchangeable providers: one reading the expansion zip, one pointing at app resources, and one
 * yielding null.
 */
package com.ralmefen.tablet.apkExpansion;

import android.content.Context;
import android.net.Uri;

import com.ralmefen.backend.helpers.StorageHelper;

public class ApkExpansionUtils {
	public static boolean hasExpansion(Context context) {
		return hasLoopSetting(context) || hasExpansionFiles(context);
	}

	public static boolean hasLoopSetting(Context context) {
		// A resource id of 0 means no resource of that name is bundled.
		return StorageHelper.getRawId(context, "termostat_01_loop") != 0;
	}

	public static boolean hasExpansionFiles(Context context) {
		return ExpansionFileChecker.areFilesValid(context);
	}

	public static class ZipUriProvider extends UriProvider {
		public ZipUriProvider(Context context) {
			super(context);
		}

		@Override
		public Uri getUri(int hcSystemId, boolean largeIcons) {
			return ZipFileContentProvider.buildUri(buildFileName(hcSystemId, largeIcons, true));
		}
	}

	public static class ResourceUriProvider extends UriProvider {

		public ResourceUriProvider(Context context) {
			super(context);
		}

		@Override
		public Uri getUri(int hcSystemId, boolean largeIcons) {
			int resourceId = StorageHelper.getRawId(context, buildFileName(hcSystemId, largeIcons, false));

			return Uri.parse("android.resource://" + "com.ralmefen.tablet" + "/" + resourceId);
		}
	}

	public static class NullUriProvider extends UriProvider{
		public NullUriProvider(Context context) {
			super(context);
		}

		@Override
		public Uri getUri(int hcSystemId, boolean largeIcons) {
			// Callers using this provider must cope with a null URI.
			return null;
		}
	}

	public static abstract class UriProvider {
		Context context;

		public UriProvider(Context context) {
			this.context = context;
		}

		/**
		 * Id 2 selects heating names and id 3 cooling names, with 10i for large icons and 7i
		 * otherwise; other ids fall back to comp. Zip lookups add an extension: id 2 with large
		 * icons gives heating10i_kolor2.3gp and id 5 gives comp.mp4, while the resource form for
		 * id 5 is plain comp.
		 */
		protected String buildFileName(int hcSystemId, boolean largeIcons, boolean isZip) {
			String fileName = null;

			if (hcSystemId == 2) {
				fileName = largeIcons ? "heating10i_kolor2" : "heating7i_kolor2";
			} else if (hcSystemId == 3) {
				fileName = largeIcons ? "cooling10i_kolor2" : "cooling7i_kolor2";
			}

			if (fileName != null & isZip) {
				fileName = fileName + ".3gp";
			}

			if (fileName == null) {
				fileName = isZip ? "comp.mp4" : "comp";
			}

			return fileName;
		}

		public abstract Uri getUri(int hcSystemId, boolean largeIcons);
	}
}
