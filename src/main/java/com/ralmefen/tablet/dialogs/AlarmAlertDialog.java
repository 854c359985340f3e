/*
 * Shows a popup for a breached alarm on top of BreachedAlarmDialog: the primary action opens the
 * lights page, the secondary one stops the alarm through AlarmController, and both then call
 * close. Screen lifecycle calls are forwarded to an inner BaseDialogPresenter built with
 * cancelable, icon-less ALARM settings. bindViews inflates the alarm layout and binds the
 * inherited view fields.
 */
package com.ralmefen.tablet.dialogs;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.BreachedAlarmDialog;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class AlarmAlertDialog extends BreachedAlarmDialog implements Contracts.ScreenController
{

    AlarmAlertController controller;

    public AlarmAlertDialog(App2 context, DialogController controller, AlarmDevice2 alarm)
    {
        super(context, alarm);
        // The controller is assigned only after the base constructor returns; createController is
        // protected, so a subclass can supply other settings or another presenter.
        this.createController(controller);
    }

    protected void createController(DialogController controller)
    {
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder()
                .setCancelable(true)
                .setShowIcon(false)
                .setType(PopupSettings.PopupType.ALARM)
                .build();
        this.controller = new AlarmAlertController(this, controller, settings);
    }

    @Override
    protected void onPrimaryAction()
    {
        MainActivity.getInstance().showLightsPage();
        close();
    }

    @Override
    public void close()
    {
        controller.close();
    }

    @Override
    protected void onSecondaryAction()
    {
        // Stops the breached alarm through AlarmController, using the activity and alarm kept by
        // the base class, before calling close.
        AlarmController.stopAlarm(activity, alarm, null);
        close();
    }

    @Override
    public void hide()
    {
        controller.hide();
    }

    @Override
    public boolean isBeingClosed()
    {
        return controller.isBeingClosed();
    }

    @Override
    public void setIsBeingClosed(boolean value)
    {
        this.controller.setIsBeingClosed(value);
    }

    @Override
    public void onBackPressed()
    {
        controller.onBackPressed();
    }

    @Override
    public PopupSettings getSettings()
    {
        return controller.getSettings();
    }

    @Override
    protected void bindViews()
    {
        DialogInflater.inflateLayout(this, R.layout.dialog_alarm_alert);
        this.nameText = (TextView)this.container.findViewById(R.id.dialogAlarmName);
        this.roomText = (TextView)this.container.findViewById(R.id.dialogAlarmRoomName);
        this.timeText = (TextView)this.container.findViewById(R.id.dialogAlarmCounter);
        this.breachText = (TextView)this.container.findViewById(R.id.dialogAlarmInfo);
        this.icon = (ImageView)this.container.findViewById(R.id.dialogAlarmIcon);
        this.secondaryButton = (Button)this.container.findViewById(R.id.alarmStopButton);
        this.primaryButton = (Button)this.container.findViewById(R.id.dialogAlarmButtonDisarmAlarm);
    }



    @Override
    public void onShown()
    {
        controller.onShown();
    }

    /**
     * Adds nothing to BaseDialogPresenter, so onBackPressed, hide, close and onShown keep the base
     * behaviour.
     */
    private class AlarmAlertController extends BaseDialogPresenter
    {
        public AlarmAlertController(Contracts.ScreenController screen, DialogController controller, PopupSettings settings)
        {
            super(screen, controller, settings);
        }

    }

    @Override
    protected String getReadableName()
    {
        return "Alarm Alert";
    }
}
