/*
 * Keeps the show-once state of an informational popup in AppPrefs and builds that popup with two
 * buttons. SHOW_RODO_POPUP says whether the popup is still due, and RODO_POPUP_IN_HISTORY says
 * whether it belongs in the history list. Clicking either button clears the first flag and sets
 * the second. Every createPopup call reads the popup's created time from SHOW_RODO_POPUP_TIMESTAMP
 * and then writes that same time back to that key.
 */
package com.ralmefen.backend.homeNotifications;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import com.ralmefen.backend.R;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.time.ChangeNotifier;

import java.util.ArrayList;

public class RodoPopupHelper {

    private AppPrefs settings;

    public RodoPopupHelper(AppPrefs settings) {
        this.settings = settings;
    }

    public boolean shouldShowPopup() {
        // Defaults to true, so the popup stays due until one of its buttons has been clicked.
        return settings.getBooleanPref("SHOW_RODO_POPUP", true);
    }

    public boolean isPopupInHistory() {
       return settings.getBooleanPref("RODO_POPUP_IN_HISTORY", false);
    }

    public Popup createPopup() {
        Popup popup = new Popup();
        popup.title = BaseApplication.getInstance().getString(R.string.rodo_popup_title);
        popup.subtitle = BaseApplication.getInstance().getString(R.string.rodo_popup_subtitle);
        popup.id = 2147483646;
        popup.type = "Info";
        popup.contentTitle = "";
        popup.contentBody = BaseApplication.getInstance().getString(R.string.rodo_popup_content_body);
        popup.img = "";
        popup.gravity = 3;
        popup.customPopupType = 3;
        // On the first call no timestamp is stored yet, so the current time is used. The store
        // below then saves that time, so each later call reports the time of the first call.
        popup.created = settings.getLong("SHOW_RODO_POPUP_TIMESTAMP", ChangeNotifier.now());
        popup.historyEntry = settings.getBooleanPref("RODO_POPUP_IN_HISTORY", false);
        PopupButton openSettingButton = new PopupButton(BaseApplication.getInstance().getString(R.string.rodo_popup_open_settings),
                "CUSTOM_CLICK_LISTENER", -1);
        // Keeps the dialog open on this click; only the prefs are updated before the password
        // screen starts.
        openSettingButton.setShouldRemoveDialog (false);
        openSettingButton.setOnPopupButtonClick(() -> openPasswordSettings());
        PopupButton closeButton = new PopupButton(BaseApplication.getInstance().getString(R.string.ok), "CUSTOM_CLICK_LISTENER", -1);
        closeButton.setOnPopupButtonClick(() -> dismissPopup());
        popup.buttons = new ArrayList<>();
        popup.buttons.add(openSettingButton);
        popup.buttons.add(closeButton);
        settings.setLong("SHOW_RODO_POPUP_TIMESTAMP", popup.created);
        return popup;
    }

    private void openPasswordSettings() {
        dismissPopup();
        Intent newIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        // Needed because the activity is started from the application's context rather than from
        // an Activity.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getInstance().getBaseContext().startActivity (newIntent);
    }

    private void dismissPopup() {
        settings.setBoolean("RODO_POPUP_IN_HISTORY", true);
        settings.setBoolean("SHOW_RODO_POPUP", false);
    }

    public void clearHistoryEntry() {
        settings.setBoolean("RODO_POPUP_IN_HISTORY", false);
    }
}
