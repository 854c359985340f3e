/*
 * Builds file locations inside the app's private files directory and resolves drawable and raw
 * resources by name. A Home Center serial is hashed and shortened to name that controller's file,
 * with a fixed fallback name when hashing fails. The remaining methods list or log directory
 * contents and load drawables with a fallback icon, logging each step.
 */
package com.ralmefen.backend.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.commons.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StorageHelper {

    public static File getHcFile(Context context, String serial) {
        BaseApplication.logIconsConversion("getHCFile: ]" + serial + "[");
        // The file name is the shortened serial hash rather than the serial itself.
        return new File(StorageHelper.getFilesDirectory(context) + "/" + StorageHelper.hashHcSerial(serial));
    }

    public static File getFilesDirectory(Context context) {
        return new File(context.getFilesDir().toString());
    }

    /**
     * Keeps the first 10 characters of HashUtils.hash. Any exception, including a hash shorter
     * than 10 characters, is logged and the fixed "HC2-HASH" is returned, so every failing serial
     * shares one name.
     */
    public static String hashHcSerial(String hcSerial) {
        BaseApplication.logIconsConversion("hcSerial: " + hcSerial);
        try {
            String hashedSerial = HashUtils.hash(hcSerial).substring(0, 10);
            BaseApplication.logIconsConversion("getHashedHcSerial: \n]" + hcSerial + "[ hash: \n]" + hashedSerial + "[");
            return hashedSerial;
        } catch (Exception e) {
            BaseApplication.logException(e);
        }
        return "HC2-HASH";
    }

    public static String getPluginIconPath(String pluginType) {
        // Relative path built from the plugin type; it always points at the xhdpi icon.
        return "plugins/" + pluginType + "/img/xhdpi/icon.png";
    }

    public static String getHcIconsDir(Context context) {
        return StorageHelper.getFilesDirectory(context) + "/icons/hc/";
    }

    public static String getHcUserIconsDir(Context context) {
        return StorageHelper.getFilesDirectory(context) + "/icons/hc_user/";
    }

    /**
     * Returns the names, not the paths, of the direct children only. listFiles returns null when
     * the path is not a readable directory, which yields an empty list.
     */
    public static ArrayList<String> listFileNames(File directoryName) {

        BaseApplication.logIcons("List files in DIR: " + directoryName.getPath());
        ArrayList<String> fileNames = new ArrayList<String>();
        File[] files = directoryName.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                BaseApplication.logIcons(files[i].getName() + "   " + files[i].getPath());
                fileNames.add(files[i].getName());
            }
        }
        return fileNames;
    }

    public static void logAllFiles(File d) {
        BaseApplication.logIcons("-----------ALL FILES--------------- : " + d.getAbsolutePath());
        logDirectory(d);
        BaseApplication.logIcons("--------------------------");
    }

    /**
     * Recurses into subdirectories, logging a header line for each directory and one line for each
     * plain file.
     */
    public static void logDirectory(File directoryName) {
        BaseApplication.logIcons("______DIR____: " + directoryName.getPath());
        File[] files = directoryName.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    logDirectory(files[i]);
                } else {
                    BaseApplication.logIcons(files[i].getName() + "   " + files[i].getPath() + " " + files[i].getTotalSpace());
                }
            }
        }
    }

    public static int getDrawableId(Context context, String entityIcon) {
        BaseApplication.logIcons("get drawable: ]" + entityIcon + "[");
        // Lower-cases the name using the root locale before the lookup. getIdentifier returns 0
        // when no drawable has that name.
        return context.getResources().getIdentifier(entityIcon.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        BaseApplication.logIcons("get raw: " + name);
        // -1 marks a missing context, while 0 comes back from getIdentifier when the name is not
        // found.
        int resId = -1;
        if (context != null) {
            resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        } else {
            BaseApplication.logException(new Exception("Context is null: StorageHelper.getRawIdentifier("));
        }
        return resId;
    }

    public static Drawable loadDrawable(Resources res, int drawableId, String iconPath) {
        BaseApplication.logIcons("get drawable: " + drawableId);
        Drawable icon = null;
        int nieznane = R.drawable.nieznane;

        // An unknown id makes getDrawable throw, and R.drawable.nieznane is loaded instead.
        // iconPath is used only in the log line.
        try {
            icon = res.getDrawable(drawableId);
        } catch (Exception e) {
            BaseApplication.logIcons("ERROR !!!: ---[" + iconPath + "]--- NOT FOUND");
            icon = res.getDrawable(nieznane);
        }
        return icon;
    }

    public static String getHashedSerial() {
        // HomeCenterState's settings must already hold the serial number.
        return StorageHelper.hashHcSerial(HomeCenterState.getInstance().getSettings().getSerialNumber());
    }
}
