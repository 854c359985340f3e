/*
 * Shows a CoDetectorDevice as a list control. The constructor binds the one device and sets the
 * range to DEVICE. update then dispatches on that range to fill in the name, the status, the
 * last-alarm time and the icons. Subclasses must assign the view fields, for example from
 * CoDetectorViewHolder, before update or onShown runs, because only roomText is null-checked.
 * getFormattedTime and isNeverDetected both read the device's last alarm time, so the time text
 * and the alarm icon always agree on whether an alarm ever happened.
 */
package com.ralmefen.backend.baseControls;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.CoDetectorDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

public abstract class CoDetectorControl extends BaseControl implements ChangeNotifier.ChangeListener {
    protected Placement kind;

    /**
     * Picks which update method update runs. The constructor sets it to DEVICE, and any value
     * other than ROOM, SECTION or HOME falls through to updateDevice.
     */
    protected ControlRange range;

    protected CoDetectorDevice device;
    protected Room room;
    protected Section section;

    protected TextView nameText;
    protected TextView roomText;
    protected TextView statusText;
    protected TextView timeText;
    protected ImageView icon;
    protected ImageView alarmIcon;

    public CoDetectorControl(App2 app, CoDetectorDevice device) {
        super(app);
        this.device = device;
        // Registers the device with BaseControl as well as keeping it in the local field that
        // updateDevice passes to super.updateDevice.
        setDevice(device);
        range = ControlRange.DEVICE;
    }

    @Override
    public void update() {
        switch (range) {
            case ROOM:
                updateRoom();
                break;
            case SECTION:
                updateSection();
                break;
            case HOME:
                updateHome();
                break;
            default:
                updateDevice();
        }
    }

    protected void onSetup() {

    }

    protected void updateRoom() {
        // room must be set before range becomes ROOM, otherwise getName throws a
        // NullPointerException.
        nameText.setText(room.getName());
        statusText.setText("");
    }

    protected void updateSection() {
        nameText.setText(section.getName());
        statusText.setText("");
    }

    protected void updateHome() {
        nameText.setText(AppResources.StringRes.home_lower_case);
        statusText.setText("");
    }

    protected void updateDevice() {
        super.updateDevice(device);
        nameText.setText(device.getName());

        if (roomText != null) {
            // Looks up the room name by the device's room id in the shared groups map. A missing
            // room is sent to the error reporter, and roomText keeps its previous text instead of
            // failing the update.
            SparseArray<Room> rooms = HomeCenterState.getInstance().getGroupsById();
            Room room = rooms.get(device.getRoomId());
            if (room == null) {
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlCoDetector updateDevice room == null, rooms size: " + rooms.size()));
            } else {
                roomText.setText(room.getName());
            }
        }

        statusText.setTextColor(device.getStatus().getColor());
        statusText.setText(device.getStatus().getTextRes());

        timeText.setText(getFormattedTime());

        // A last-alarm time of zero means no alarm was recorded, so the last-alarm icon is hidden.
        // Any other value shows it.
        if (isNeverDetected()) {
            alarmIcon.setVisibility(View.GONE);
        } else {
            alarmIcon.setVisibility(View.VISIBLE);
            alarmIcon.setImageResource(AppResources.Drawables.co_detector_last_alarm);
        }

        // The cast requires the device icon to be a CustomIcon; any other icon type throws
        // ClassCastException here.
        icon.setImageDrawable(device.getIcon().getDrawable());
    }

    private String getFormattedTime() {
        // The stored time is multiplied by 1000L before formatting, so the product is computed as
        // a long. A formatted date gets a leading space; the never-detected string does not.
        return isNeverDetected() ? getResources().getString(AppResources.StringRes.alarm_never_detected) : " " + ChangeNotifier.formatDate(device.getLastAlarmTime() * 1000L);
    }

    private boolean isNeverDetected() {
        return device.getLastAlarmTime() == 0L;
    }

    @Override
    public void onShown() {
        super.onShown();

        // Rebuilds the time text from the current device value each time the control is shown,
        // without waiting for update.
        final String formattedTime = getFormattedTime();
        this.timeText.setText(formattedTime);
    }

    @Override
    public int getItemId() {
        return device.getId();
    }

    /**
     * Plain holder for the view references that a subclass can cache and copy into the protected
     * view fields.
     */
    public static class CoDetectorViewHolder{
        public TextView nameText;
        public TextView roomText;
        public TextView statusText;
        public TextView timeText;
        public ImageView icon;
        public ImageView alarmIcon;
    }
}
