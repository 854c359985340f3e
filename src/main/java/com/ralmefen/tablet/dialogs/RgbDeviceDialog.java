/*
 * Shows a colour-control dialog for an RGBW device. setup attaches a colour strip, a program list
 * and a colour view holder to the layout chosen in initViews. onDevicesUpdated forwards updated ids
 * to the program list and colour holder. Both are assigned only in setup, so updates must not
 * arrive before setup has run.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.controls.ColorRowStrip;
import com.ralmefen.backend.App2;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.rgb.RgbItemViewHolder;
import com.ralmefen.tablet.rgb.RgbProgramList;

import java.util.List;

public class RgbDeviceDialog extends DeviceDialogBase implements Contracts.ScreenController {
    RgbProgramList programsView;
    RgbItemViewHolder colorsView;

    public RgbDeviceDialog(App2 context, DialogController controller, RgbwDevice device) {
        super(context, controller, device);
    }

    @Override
    protected void initViews() {
        setLayout(R.layout.dialog_device_rgb);
    }

    @Override
    public void onDevicesUpdated(List<Integer> updatedDevices) {
        colorsView.onDevicesUpdated(updatedDevices);
        programsView.onDevicesUpdated(updatedDevices);
    }

    @Override
    protected void setup() {
        // The base setup runs first so container is ready for the lookups below.
        super.setup();
        HorizontalScrollView hsv = container.findViewById(R.id.horizontalColorsList);
        new ColorRowStrip(activity, hsv, (RgbwDevice) device);
        ListView programsList = container.findViewById(R.id.rgbProgramsList);
        RgbwDevice rgbDevice = (RgbwDevice) device;

        // The program list stays visible only for the type string "com.ralmefen.FGRGBW441M" and is
        // hidden for every other type. programsView is still built in both cases, so
        // onDevicesUpdated can update it without a null check.
        if (!device.getType().equals("com.ralmefen.FGRGBW441M")) {
            programsList.setVisibility(View.GONE);
        }

        programsView = new RgbProgramList(activity, programsList, rgbDevice);
        colorsView = new RgbItemViewHolder(rgbDevice, container);

        TextView title = container.findViewById(R.id.dialogTitle);

        // A layout without dialogTitle is tolerated; the device name is then simply not shown.
        if (title != null) {
            title.setText(device.getName());
        }
    }

    @Override
    protected String getReadableName() {
        return "RGB";
    }
}
