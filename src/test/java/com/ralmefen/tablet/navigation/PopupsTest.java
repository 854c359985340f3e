/*
 * Robolectric tests of HC popups: one posted to home.stub while the app runs and shown as a
 * DialogPopup, and one already on the HC, opened from the notifications page at menu row 5. Each
 * answer is checked on the HC's side by polling home.stub's popup and property records. Each test
 * then switches the page to its history list. title and row read the text views of a DialogPopup
 * and of a notification row.
 */
package com.ralmefen.tablet.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.DialogPopup;
import com.ralmefen.tablet.home.HcNotificationsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Popups of the HC stand-in and the notifications page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class PopupsTest {
    @Rule
    public final HomeStub home = new HomeStub();

    /**
     * The loop below uses this title to tell the posted popup apart from the app's own popups.
     */
    private static String title(DialogPopup popup) {
        return ((TextView) popup.findViewById(R.id.dialogTitle)).getText().toString();
    }

    /**
     * Only rows the ListView has laid out are scanned, and contentEquals compares against any
     * CharSequence. It returns null when no title matches, which callers poll on.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.homeNotificationRowTitle)).getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void popupOpensAsDialogAndItsButtonActs() {
        // postPopup returns the popup's id on the HC, which is used below to read back its state.
        int id = home.stub.home().postPopup("Warning", "Garage", "The garage door is open");
        DialogPopup popup = home.dialog(DialogPopup.class);
        // popups of the app itself that come first (data consent, account reminder) are put off
        // with their last button, as a user would
        for (int i = 0; i < 3 && !"Garage".equals(title(popup)); i++) {
            // Trying buttons 3, 2, 1 in that order clicks the last shown button. At most three
            // popups are put off before the title must read Garage.
            for (int button : new int[]{R.id.dialogButton3, R.id.dialogButton2, R.id.dialogButton1}) {
                if (popup.findViewById(button).isShown()) {
                    popup.findViewById(button).performClick();
                    break;
                }
            }
            // The dialog is looked up again after each click because the popup in front can
            // change.
            HomeStub.run(500);
            popup = home.dialog(DialogPopup.class);
        }
        assertEquals("Garage", title(popup));
        Button ok = popup.findViewById(R.id.dialogButton1);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // OK must make the HC mark the popup as a history entry with the answer ARCHIVE, polled
        // for up to 5000 ms.
        HomeStub.runUntil(() -> home.stub.home().popup(id).get("historyEntry").getAsBoolean(), 5000);
        assertEquals("ARCHIVE", home.stub.home().popup(id).get("answer").getAsString());

        // the notifications page: the answered popup is in the history, which the user clears
        NavStart.menuRow(home.activity, 5).performClick();
        HomeStub.runUntil(() -> home.activity.getCurrentFragment() instanceof HcNotificationsFragment
                && home.activity.findViewById(R.id.historyPopups) != null, 5000);
        HomeStub.run(500);
        home.activity.findViewById(R.id.historyPopups).performClick();
        HomeStub.run(500);
        home.activity.findViewById(R.id.clearHistory).performClick();
        // The clear-history confirmation is an AlertDialog, reached through Robolectric's
        // ShadowAlertDialog as the latest one shown.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends only when home.stub reports no popups for popups(true). Only then is the
        // empty-list view checked.
        HomeStub.runUntil(() -> home.stub.home().popups(true).size() == 0, 5000);
        assertTrue(home.activity.findViewById(R.id.noNotifications).isShown());
    }

    @Test
    public void notificationsPageShowsATappedPopupWhoseButtonActs() {
        NavStart.menuRow(home.activity, 5).performClick();
        HomeStub.runUntil(() -> home.activity.getCurrentFragment() instanceof HcNotificationsFragment
                && home.activity.findViewById(R.id.notificationsList) != null, 5000);
        ListView list = home.activity.findViewById(R.id.notificationsList);
        // The list is polled until a laid-out row has this title, since row returns null until
        // then.
        HomeStub.runUntil(() -> row(list, "Kitchen light left on") != null, 5000);
        row(list, "Kitchen light left on").findViewById(R.id.homeNotificationRowBackground).performClick();
        // A tapped notification shows its DialogPopup inline, as the first child of
        // popupContainer, rather than through home.dialog.
        DialogPopup panel = (DialogPopup) ((ViewGroup) home.activity.findViewById(R.id.popupContainer)).getChildAt(0);
        assertEquals("Kitchen light left on", title(panel));
        Button turnOff = panel.findViewById(R.id.dialogButton1);
        assertTrue(turnOff.isShown());
        assertEquals("Turn off", turnOff.getText().toString());
        turnOff.performClick();
        // Turn off must reach the HC: the wait ends once property(25, "value") on home.stub reads
        // "false".
        HomeStub.runUntil(() -> "false".equals(home.stub.home().property(25, "value")), 5000);

        // the answered popup is in the history
        home.activity.findViewById(R.id.historyPopups).performClick();
        HomeStub.runUntil(() -> home.activity.findViewById(R.id.clearHistory).isShown(), 3000);
        // The history is shown in the same ListView, whose adapter must then hold two entries.
        assertEquals(2, list.getAdapter().getCount());
    }
}
