/*
 * Gives the tablet's answers to AlarmController: static lookups that turn a device status into
 * drawable ids, and overrides that open alarm, selection, fingerprint and PIN dialogs. Every
 * dialog call goes through the MainActivity singleton's dialogsManager, except the app-PIN check,
 * which uses its pin dialogs. The fingerprint helper in dialogs is passed to the
 * fingerprint-or-PIN dialogs. The injection in the constructor may fill it, and
 * AlarmHelperDialogs.setDialogs can also set it.
 */
package com.ralmefen.tablet.power;

import android.graphics.drawable.Drawable;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.combined.SelectionColumn;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.fingerprint.FingerprintHelper;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.FullscreenCameraDialog;
import com.ralmefen.tablet.home.AlarmFragment;

import java.util.ArrayList;
import java.util.List;

public class AlarmHelper extends AlarmController {

    private final int mode = 0;
    /**
     * Being protected lets AlarmHelperDialogs, in the same package, assign it. It is read only
     * when a fingerprint-or-PIN dialog opens, so it must be set before then.
     */
    protected FingerprintHelper dialogs;

    public AlarmHelper(App2 context) {
        super(context);
        // Runs after super(context), so the base constructor works on this object before any
        // injected fields are filled.
        App.getInstance().getAppComponent().inject(this);
    }


    /**
     * The icon lookups share one rule: flagged wins over level, ALL and SOME get their own
     * drawable, and every other level gets the disarmed one. For example, flagged with level ALL
     * still gives alarm_dot.
     */
    public static int getAlarmDotIcon(DeviceQuery.DeviceStatus status) {
        if (status.flagged) {
            return R.drawable.alarm_dot;
        }
        switch (status.level) {
            case ALL:
                return R.drawable.alarm_arm_dot;
            case SOME:
                return R.drawable.alarm_halfarm_dot;
            default:
                return R.drawable.alarm_disarm_dot;
        }
    }

    public static int getAlarmStatusIcon(DeviceQuery.DeviceStatus status) {
        if (status.flagged) {
            return R.drawable.alarm_red;
        }
        switch (status.level) {
            case ALL:
                return R.drawable.alarm_green;
            case SOME:
                return R.drawable.alarm_half;
            default:
                return R.drawable.alarm_grey;
        }
    }

    public static int getAlarmUnitIcon(DeviceQuery.DeviceStatus status) {
        if (status.flagged) {
            return R.drawable.alarm_unit_alarm;
        }
        switch (status.level) {
            case ALL:
                return R.drawable.alarm_unit_arm;
            case SOME:
                return R.drawable.alarm_unit_half;
            default:
                return R.drawable.alarm_unit_disarm;
        }
    }

    /**
     * The result depends on UiUtils.getCachedScreenSize() at the time of the call: BIG picks the
     * _10i drawable and any other size the _7i one. The flagged-then-level order matches the other
     * lookups.
     */
    public static int getAlarmIcon(DeviceQuery.DeviceStatus status, UiUtils.ScreenSize screenSize) {
        UiUtils.getCachedScreenSize();
        UiUtils.ScreenSize bigScreenSize = UiUtils.ScreenSize.BIG;
        if (status.flagged) {
            return UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG ? R.drawable.alarm_burglary_icon_10i : R.drawable.alarm_burglary_icon_7i;
        }
        switch (status.level) {
            case ALL:
                return UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG ? R.drawable.alarm_noalarm_arm_icon_10i : R.drawable.alarm_noalarm_arm_icon_7i;
            case SOME:
                return UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG ? R.drawable.alarm_noalarm_half_icon_10i : R.drawable.alarm_noalarm_half_icon_7i;
            default:
                return UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG ? R.drawable.alarm_noalarm_disarm_icon_10i : R.drawable.alarm_noalarm_disarm_icon_7i;
        }
    }

    @Override
    public void showAlarmDialog(AlarmDevice2 device) {
        BaseApplication.ignoreHcLog("DialogAlarmAlert");
        // Any open fullscreen camera dialog is dismissed even when the alarm dialog is then
        // skipped.
        FullscreenCameraDialog.dismissInstance();
        // No alarm dialog opens while the current fragment is an AlarmFragment, and instanceof
        // means its subclasses count too.
        if (!(MainActivity.getInstance().getCurrentFragment() instanceof AlarmFragment)) {
            MainActivity.getInstance().dialogsManager.showAlarmAlert(device);
        }
    }

    @Override
    public void showSceneDialog(Scene scene) {
        BaseApplication.ignoreHcTag("AlarmHelper showDialogFingerprintOrPin scene");
        // Passes the dialogs field and the scene to the scene overload of showFingerprintOrPin.
        MainActivity.getInstance().dialogsManager.showFingerprintOrPin(dialogs, scene);
    }

    @Override
    public void showSelection(String title, List<SelectionItem> list, int selectedIndex, SelectionListener listener) {
        BaseApplication.ignoreHcTag("AlarmHelper showDialogSelection");
        MainActivity.getInstance().dialogsManager.showSelection(title, listener, list, selectedIndex);
    }

    @Override
    public void showSelectionWithIcon(Drawable icon, String title, String subtitle, List<SelectionItem> items, List<Integer> selectedItems, MultiSelectionListener selectionCallback) {
        BaseApplication.ignoreHcTag("BASE AlarmHelper showDialogSelection");
        // The selected indexes are copied into a new ArrayList before being handed over, so the
        // dialog manager and the caller do not share that list.
        MainActivity.getInstance().dialogsManager.showMultiSelection(icon, title, selectionCallback, items, subtitle, new ArrayList<>(selectedItems));
    }

    @Override
    public void showDoubleSelection(String text, SelectionColumn optionOne, SelectionColumn optionTwo, SelectionListener listener) {
        BaseApplication.ignoreHcTag("BASE AlarmHelper showDialogDoubleSelection");
        MainActivity.getInstance().dialogsManager.showDoubleSelection(text, optionOne, optionTwo, listener);
    }

    @Override
    public void showFingerprintOrPin(List<Device> devices, List<Room> rooms, boolean isPinAllowed, ApiCallback<String, ApiError> listener) {
        BaseApplication.ignoreHcTag("AlarmHelper showDialogFingerprintOrPin");
        MainActivity.getInstance().dialogsManager.showFingerprintOrPin(dialogs, devices, rooms, isPinAllowed, listener);
    }

    @Override
    public void showFingerprintPin() {
        BaseApplication.ignoreHcTag("AlarmHelper showDialogFingerprintOrPin");
        MainActivity.getInstance().dialogsManager.showFingerprintScanner();
    }

    @Override
    public void showAlarmConditions(List<Device> devices, List<Room> rooms, String pin, String message, boolean isPinAllowed) {
        BaseApplication.ignoreHcTag("AlarmHelper showDialogAlarmConditions");
        MainActivity.getInstance().dialogsManager.showAlarmArm(devices, rooms, message, pin);
    }

    @Override
    public void showSetAppPin() {
        Logger.logInfo("AlarmHelper showDialogSetPinForApp()");
        MainActivity.getInstance().dialogsManager.showSetAppPin();
    }

    @Override
    public void showCheckAppPin() {
        Logger.logInfo("AlarmHelper showDialogSetPinForApp()");
        // Unlike the other methods, this one goes through MainActivity.getPinDialogs() rather than
        // dialogsManager.
        MainActivity.getInstance().getPinDialogs().showCheckAppPin();
    }
}
