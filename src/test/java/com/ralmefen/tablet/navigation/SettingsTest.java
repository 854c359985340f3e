/*
 * Robolectric tests of the settings dialog, opened from menu row 6, for the app PIN, screen, data
 * refresh and fingerprint settings. Each flow taps views found by shown, which waits for them to
 * be visible, and types PINs on AlarmPinDialog's keypad. It then checks both what the shared cache
 * or active HC stored and what the activity applied. refreshDataRestartsTheApp swaps in a
 * SecurityManager for one click, so the app's request to end the process is recorded instead of
 * ending the test JVM.
 */
package com.ralmefen.tablet.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.AlarmPinDialog;
import com.ralmefen.tablet.settings.SettingsDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Permission;

/** The settings dialog against the HC stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest {
    @Rule
    public final HomeStub home = new HomeStub();

    /**
     * This returns once home.dialog yields the SettingsDialog. The tests ignore the returned value
     * and find views through the activity.
     */
    private SettingsDialog settings() {
        NavStart.menuRow(home.activity, 6).performClick();
        return home.dialog(SettingsDialog.class);
    }

    /**
     * Polls up to 5000 ms for the view to be present and visible, then lets 300 ms more pass
     * before returning it.
     */
    private View shown(int id) {
        HomeStub.runUntil(() -> home.activity.findViewById(id) != null && home.activity.findViewById(id).isShown(), 5000);
        HomeStub.run(300);
        return home.activity.findViewById(id);
    }

    private void typePin(String pin) {
        typePin(home.dialog(AlarmPinDialog.class), pin);
    }

    private static void typePin(AlarmPinDialog dialog, String pin) {
        // keys[d] is the button for digit d, so c - '0' maps "2468" to num2, num4, num6 and num8.
        // A character outside 0 to 9 gives an index outside the array.
        int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
        for (char c : pin.toCharArray()) {
            dialog.findViewById(keys[c - '0']).performClick();
        }
        // Enter submits the digits, and the 300 ms run lets the dialog act before the next call
        // types again.
        dialog.findViewById(R.id.enter).performClick();
        HomeStub.run(300);
    }

    @Test
    public void appPinAndScreenSettingsAreSavedAndApplied() {
        settings();
        // the HC's version as the stand-in reports it
        String version = home.stub.home().update().get("currentVersion").getAsString();
        assertTrue(((TextView) shown(R.id.hcVersion)).getText().toString().contains(version));

        // app PIN: entered twice, then the tablet asks for it
        shown(R.id.settingsAppPinSlide).performClick();
        // The first entry sets the PIN and the second confirms it. Only then does the PIN dialog
        // leave the top and the cache report PIN protection.
        typePin("2468");
        typePin("2468");
        HomeStub.runUntil(() -> !(home.activity.dialogsManager.getTopDialog() instanceof AlarmPinDialog), 3000);
        assertTrue(ServiceLocator.getInstance().getSharedCache().isPinProtected());
        assertTrue(((CheckBox) shown(R.id.settingsAppPinSlide)).isChecked());
        // back in front, the app stays locked until its PIN is given
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming through Instrumentation must raise the lock on getPinDialogs, which
        // is a separate stack from dialogsManager.
        instrumentation.callActivityOnPause(home.activity);
        instrumentation.callActivityOnResume(home.activity);
        HomeStub.runUntil(() -> home.activity.getPinDialogs().getTopDialog() instanceof AlarmPinDialog, 3000);
        AlarmPinDialog lock = (AlarmPinDialog) home.activity.getPinDialogs().getTopDialog();
        // A wrong PIN must leave the lock shown, and the PIN set above, 2468, must clear it.
        typePin(lock, "1357");
        assertTrue(lock.isShown());
        typePin(lock, "2468");
        HomeStub.runUntil(() -> home.activity.getPinDialogs().getTopDialog() == null, 3000);

        // manage screen: keep the screen on
        shown(R.id.manageScreenButton).performClick();
        shown(R.id.settingsKeepScreenOn).performClick();
        assertTrue(ServiceLocator.getInstance().getSharedCache().getKeepScreenOn());
        // The setting must reach the window too, so FLAG_KEEP_SCREEN_ON is tested in the window's
        // attribute flags.
        assertTrue((home.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void refreshDataRestartsTheApp() {
        // refresh data marks the data to be loaded anew and has the app started again: the
        // process ends with status 2, which is caught here
        settings();
        View refresh = shown(R.id.refreshDataButton);
        SecurityManager before = System.getSecurityManager();
        // A one-element array lets the anonymous SecurityManager write the exit code. -1 means no
        // exit was seen.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission lets the other checks during the click pass, as well as
            // the restore in the finally block.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                // The code is recorded and a SecurityException is thrown, so System.exit returns
                // into the test instead of ending the JVM.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            refresh.performClick();
        } catch (SecurityException exit) {
            // the exit the app asked for
        } finally {
            // The former SecurityManager is put back even if the click fails in some other way.
            System.setSecurityManager(before);
        }
        assertEquals(2, status[0]);
        assertTrue(ServiceLocator.getInstance().getSharedCache().isRefreshDataMode());
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The restart is scheduled as an alarm, and its PendingIntent's saved intent must name
        // MainActivity.
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(MainActivity.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void fingerprintKeepsThePinTheHcAccepts() {
        // Robolectric's fingerprint shadow reports detected hardware and one enrolled fingerprint,
        // and the package manager reports the feature, so the settings offer fingerprint.
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        settings();
        shown(R.id.settingsFingerprint).performClick();
        // 9999 must leave the active HC with no PIN configured. The HC accepts 1234, and after it
        // the wait sees the PIN configured and the checkbox ticked.
        typePin("9999");
        assertFalse(HcSystemManager.getActiveHcSystem().isPinConfigured());
        typePin("1234");
        HomeStub.runUntil(() -> HcSystemManager.getActiveHcSystem().isPinConfigured(), 5000);
        assertTrue(((CheckBox) shown(R.id.settingsFingerprint)).isChecked());
    }
}
