/*
 * Control for a single Barrier with two buttons: the primary button opens it and the secondary
 * closes it. update is overridden to draw the overlay state, name, room name and barrier icon
 * directly instead of calling the callback, and refresh does nothing.
 */
package com.ralmefen.backend.baseControls;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Barrier;
import com.ralmefen.backend.model.Room;

public class DeviceButtonsControl extends BaseControl {


    protected Barrier device;
    protected ImageView icon;
    protected TextView roomText;
    protected TextView nameText;
    protected Button secondaryButton;
    protected Button primaryButton;
    protected Placement placement;
    protected ControlRange range;


    public DeviceButtonsControl(App2 activity, Barrier device) {
        super(activity);
        this.device = device;
        setDevice(this.device);
        this.range = ControlRange.DEVICE;
    }


    /**
     * The subclass must assign both buttons before calling this.
     */
    protected void bindButtons() {
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                device.open();
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                device.close();
            }
        });
    }

    @Override
    public void refresh() {

    }

    @Override
    public void update() {
        super.updateDevice(device);
        nameText.setText(device.getName());
        // The room name is written only when the layout provides a room text view; the room is
        // found in getGroupsById by the device's room id.
        if (roomText != null) {
            Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());// TODO refactor
            roomText.setText(room != null ? room.getName() : "");
        }

        IconDevice.setBarrierIcon(device, icon);

    }

    @Override
    public int getItemId() {
        return device.getId();
    }
}
