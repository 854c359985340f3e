/*
 * Supplies the app's own Ralmefen ID popups to PopupManager, besides those the controller sends:
 * the reminder to sign in with a Ralmefen ID (custom type 2) and the note that the sign-in worked
 * (custom type 1). Their state lives in the shared AppPrefs under the keys PopupManager also
 * writes: the reminder is due while nobody is signed in and the postponed time has passed, and it
 * sits in the history once postponed; the success note is shown or kept in the history by its
 * status string. Signing in from the reminder opens the wizard through the base's showWizard.
 */
package com.ralmefen.backend.services;

import com.ralmefen.backend.R;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupButton;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.service.RalmefenIdServiceState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PopupServiceState extends RalmefenIdServiceState {

    private static final String SUCCESS_INFO_KEY = "FID_SUCCESS_INFO_KEY";
    private static final String SUCCESS_INFO_SHOW = "FID_SUCCESS_INFO_STATUS_SHOW";
    private static final String SUCCESS_INFO_IN_HISTORY = "FID_SUCCESS_INFO_STATUS_IN_HISTORY";
    private static final String REMINDER_TS_KEY = "FID_REMINDER_TS_AFTER_WHICH_SHOW_REMINDER_KEY";
    private static final String REMINDER_IN_HISTORY_KEY = "FID_REMINDER_IS_IN_HISTORY";
    private static final long REMINDER_PAUSE_MS = 1000L * 60L * 60L * 24L * 7L;

    private static final int SUCCESS_INFO_ID = 2147483644;
    private static final int REMINDER_ID = 2147483645;

    public PopupServiceState(AppPrefs appPrefs, RalmefenIdClient ralmefenIdClient, HcWizardService hcWizardService) {
        super(appPrefs, ralmefenIdClient, hcWizardService);
    }

    public boolean hasCurrentUpdates() {
        return SUCCESS_INFO_SHOW.equals(appPrefs.getStringPref(SUCCESS_INFO_KEY, null));
    }

    public boolean hasHistoryUpdates() {
        return SUCCESS_INFO_IN_HISTORY.equals(appPrefs.getStringPref(SUCCESS_INFO_KEY, null));
    }

    public List<Popup> getUpdates() {
        Popup popup = createPopup(SUCCESS_INFO_ID, 1, "Success", R.string.fid_success_popup_title,
                R.string.fid_success_popup_subtitle, R.string.fid_success_popup_content_body);
        popup.historyEntry = hasHistoryUpdates();
        PopupButton okButton = new PopupButton(BaseApplication.getInstance().getString(R.string.ok), "CUSTOM_CLICK_LISTENER", -1);
        okButton.setOnPopupButtonClick(() -> appPrefs.setStringPref(SUCCESS_INFO_KEY, SUCCESS_INFO_IN_HISTORY));
        popup.buttons.add(okButton);
        return Collections.singletonList(popup);
    }

    public boolean hasCurrentFallback() {
        String login = ralmefenIdClient.getLogin();
        boolean signedIn = login != null && !login.isEmpty();
        return !signedIn && System.currentTimeMillis() >= appPrefs.getLong(REMINDER_TS_KEY, 0L);
    }

    public boolean hasHistoryFallback() {
        return appPrefs.getBooleanPref(REMINDER_IN_HISTORY_KEY, false);
    }

    public Popup getFallbackPopup() {
        Popup popup = createPopup(REMINDER_ID, 2, "Info", R.string.fid_reminder_popup_title,
                R.string.fid_reminder_popup_subtitle, R.string.fid_reminder_popup_content_body);
        popup.historyEntry = hasHistoryFallback();
        PopupButton signInButton = new PopupButton(BaseApplication.getInstance().getString(R.string.fid_reminder_popup_sign_in), "CUSTOM_CLICK_LISTENER", -1);
        signInButton.setOnPopupButtonClick(() -> showWizard());
        PopupButton laterButton = new PopupButton(BaseApplication.getInstance().getString(R.string.fid_reminder_popup_later), "CUSTOM_CLICK_LISTENER", -1);
        laterButton.setOnPopupButtonClick(() -> postponeReminder());
        popup.buttons.add(signInButton);
        popup.buttons.add(laterButton);
        return popup;
    }

    private void postponeReminder() {
        appPrefs.setLong(REMINDER_TS_KEY, System.currentTimeMillis() + REMINDER_PAUSE_MS);
        appPrefs.setBoolean(REMINDER_IN_HISTORY_KEY, true);
    }

    private static Popup createPopup(int id, int customType, String type, int title, int subtitle, int body) {
        Popup popup = new Popup();
        popup.id = id;
        popup.customPopupType = customType;
        popup.type = type;
        popup.title = BaseApplication.getInstance().getString(title);
        popup.subtitle = BaseApplication.getInstance().getString(subtitle);
        popup.contentTitle = "";
        popup.contentBody = BaseApplication.getInstance().getString(body);
        popup.img = "";
        popup.created = ChangeNotifier.now();
        popup.buttons = new ArrayList<>();
        return popup;
    }
}
