/*
 * Shows the alarm arming conditions popup. The ArmDialog base supplies the arming logic, and this
 * subclass supplies the layout, toggles the extender view as conditions change, and hands every
 * Contracts.ScreenController call to a private ArmController presenter. Closing goes through the
 * presenter's close, which first schedules a refresh. Force-arming closes the popup the same way.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.ArmDialog;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmArmDialog extends ArmDialog implements Contracts.ScreenController {
    /**
     * Set in createController right after the base constructor returns. Every ScreenController
     * method below dereferences it, so none of them may run before then.
     */
    ArmController controller;

    public AlarmArmDialog(App2 activity, DialogController dialogController, List<Device> unsafeDevices, List<Room> unsafeRooms, String singleDeviceMode,
                          String openOrSecured) {
        super(activity, unsafeDevices, unsafeRooms, singleDeviceMode, openOrSecured);
        createController(dialogController);
    }

    /**
     * These settings make the popup cancelable, without an icon and of type ARM_DISARM. The
     * presenter keeps them, and getSettings returns them through it.
     */
    protected void createController(DialogController dialogController) {
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder()
                .setCancelable(true)
                .setShowIcon(false)
                .setType(PopupSettings.PopupType.ARM_DISARM)
                .build();
        controller = new ArmController(this, dialogController, settings);
    }

    @Override
    public void onAllConditionsMet() {
        super.onAllConditionsMet();
        // Hides the extender block once nothing blocks arming. onConditionsNotMet makes it visible
        // again.
        container.findViewById(R.id.extender).setVisibility(View.GONE);
    }

    @Override
    public void onConditionsNotMet() {
        super.onConditionsNotMet();
        container.findViewById(R.id.extender).setVisibility(View.VISIBLE);
    }

    @Override
    protected void forceArm() {
        super.forceArm();
        // After the base force-arm step, the popup closes through close, so the presenter does
        // the closing and the dialog does not dismiss itself directly.
        close();
    }

    @Override
    public void close() {
        controller.close();
    }

    //__________________________
    // Layout
    //_ _ _ _ _ _ _ _ _ _ _ _ _

    @Override
    protected void initViews() {
        // Inflates the arm-conditions layout into container, then fills the base class's view
        // fields from it. Each id must exist in that layout, or its field stays null.
        DialogInflater.inflateLayout(this, R.layout.dialog_alarm_alert_arm_conditions);
        titleText = (TextView) container.findViewById(R.id.dialogAlarmName);
        descriptionText = (TextView) container.findViewById(R.id.dialogAlarmDeviceType);
        extraText = (TextView) container.findViewById(R.id.dialogAlarmInfo);
        icon = (ImageView) container.findViewById(R.id.dialogAlarmIcon);
        armButton = (Button) container.findViewById(R.id.dialogAlarmTryAgainButton);
        forceArmButton = (Button) container.findViewById(R.id.dialogAlarmSkipAndArmButton);
        listView = (ListView) container.findViewById(R.id.dialogAlarmList);
        progressLayout = (LinearLayout) container.findViewById(R.id.dialogAlarmProgressBar);
        // Starts with an empty list bound to a fresh ArmConditionAdapter, so the list shows no
        // rows until conditions are added.
        conditionList = new ArrayList<>();
        adapter = new ArmConditionAdapter(activity, conditionList);
        listView.setAdapter(adapter);
    }

    @Override
    public void hide() {
        controller.hide();
    }

    @Override
    public boolean isBeingClosed() {
        return controller.isBeingClosed();
    }

    @Override
    public void setIsBeingClosed(boolean isBeingClosed) {
        controller.setIsBeingClosed(isBeingClosed);
    }

    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

    @Override
    public void onShown() {
        controller.onShown();
    }

    @Override
    public PopupSettings getSettings() {
        return controller.getSettings();
    }

    @Override
    protected String getReadableName() {
        return "Alarm Conditions";
    }

    private class ArmController extends BaseDialogPresenter {
        public ArmController(Contracts.ScreenController screenController, DialogController dialogController, PopupSettings settings) {
            super(screenController, dialogController, settings);
        }

        @Override
        public void close() {
            // refreshAfterDelay is queued before the base close runs, so every close through
            // close also schedules a refresh.
            refreshAfterDelay();
            super.close();
        }
    }
}
