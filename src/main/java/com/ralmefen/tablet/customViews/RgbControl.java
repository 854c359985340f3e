/*
 * Shows an RGBW device as a control built on RgbwBaseControl. The constructor binds the given view
 * and, for the ROOM placement, sets up the sub-control container and creates a callback. refresh
 * then finds the labels, power switch and hue seekbar and builds a colour circle from the device's
 * colour. bindListeners runs after refresh, once those fields are assigned, and update comes
 * last.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.RgbwBaseControl;
import com.ralmefen.backend.customViews.ColorCircleLayout;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.DeviceListController.ControlKind;

public class RgbControl extends RgbwBaseControl {

    /**
     * setupRoomLayout precedes refresh, so refresh's lookups through getSubControlContainer() see
     * the ROOM container.
     */
    public RgbControl(App2 app, View convertView, ViewGroup anim, RgbwDevice device,
            Placement adapters) {
        super(app, device);

        bindViews((ViewGroup) convertView);
        setupRoomLayout(adapters);
        refresh();
        bindListeners();
        update();
    }

    private void setupRoomLayout(Placement adapters) {
        if (adapters == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.rgbLayout);
            // RGB devices in a room use ControlKind.HIGH for their callback.
            callback = ControlFactory.create(convertView, device, ControlKind.HIGH);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        nameLabel = (TextView) convertView.findViewById(R.id.controlTitle);
        roomLabel = (TextView) convertView.findViewById(R.id.controlSubtitle);
        icon = (ImageView) convertView.findViewById(R.id.controlImage);
        // INVISIBLE hides the icon but keeps its layout space, unlike GONE.
        icon.setVisibility(View.INVISIBLE);
        ImageView img = (ImageView) getSubControlContainer().findViewById(R.id.img);
        ImageView imgColor = (ImageView) getSubControlContainer().findViewById(R.id.imgColor);
        ImageView imgAddWhite = (ImageView) getSubControlContainer().findViewById(R.id.imgAddWhite);
        // A new ColorCircleLayout is built on every refresh; the add-white image shows only for an
        // RGBW device.
        colorPicker = new ColorCircleLayout(activity, img, imgColor, imgAddWhite,
                device.isRgbw());
        statusIcon = (ImageView) getSubControlContainer().findViewById(R.id.seekImage);
        hueSeekBar = (SeekBar) getSubControlContainer().findViewById(R.id.controlRgbSeekbar);
        // The whole sub-control container serves as the touch area.
        touchArea = getSubControlContainer();
        powerSwitch = (ControlBinarySlide) getSubControlContainer().findViewById(R.id.onOffSlide);
    }

    /**
     * activity must be a MainActivity for the RGB dialog cast.
     */
    @Override
    protected void onAreaClicked(View v) {
        ((MainActivity) activity).dialogsManager.showRgbDevice(device);
    }

}
