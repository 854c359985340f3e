/*
 * Builds the climate or sensor cell for a device, a room, a section or nothing, always from
 * cell_toplist_climate. setLayoutVisibility configures the cell per placement and range: room
 * cells get a sensor sub-container, and top-list cells get a thermostat area, hiding the room name
 * for home and section ranges. refresh caches the child views in a SensorViewHolder tag and, for a
 * device with a dialog, makes the root and icon open it. For top-list room or section ranges,
 * bindListeners then points the root click at the ToplistFragment's climate list. onAccelerometer
 * writes X, Y and Z acceleration into a bottom label.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.SensorBaseControl;
import com.ralmefen.backend.model.AccelerometerDevice;
import com.ralmefen.backend.model.CoDetectorDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.TopNavigationFragment;
import com.ralmefen.tablet.ToplistFragment;

public class ClimateCell extends SensorBaseControl {
    public ClimateCell(App2 app, View convertView, ViewGroup parent, Placement holder) {
        super(app);
        initView(convertView, parent, holder);
    }

    public ClimateCell(App2 app, View convertView, ViewGroup parent, Room room, Placement holder) {
        super(app, room);
        initView(convertView, parent, holder);
    }

    public ClimateCell(App2 app, View convertView, ViewGroup parent, Section section, Placement holder) {
        super(app, section);
        initView(convertView, parent, holder);
    }

    public ClimateCell(App2 app, View convertView, ViewGroup parent, Device device, Placement holder) {
        super(app, device);
        initView(convertView, parent, holder);
    }

    private void initView(View convertView, ViewGroup parent, Placement holder) {
        if (convertView == null) {
            this.convertView = (ViewGroup) inflateClimateCell(layoutInflater, parent, holder, range);
        } else {
            this.convertView = (ViewGroup) convertView;
        }

        this.holder = holder;
        bindViews(this.convertView);
        setLayoutVisibility(holder);
        refresh();
        bindListeners();
        update();
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    /**
     * Every placement, including the default, inflates the same layout, and range does not affect
     * the choice.
     */
    public static View inflateClimateCell(LayoutInflater inflater, ViewGroup parent, Placement holder, ControlRange range) {
        switch (holder) {
            case TOP:
            case ROOM:
            case WIDGET : return inflater.inflate(R.layout.cell_toplist_climate, parent, false);
            default: return inflater.inflate(R.layout.cell_toplist_climate, parent, false);
        }
    }

    private void setLayoutVisibility(Placement holder) {
        // Example: placement TOP with range HOME hides controlSubtitle, then binds the thermostat
        // container. Range ROOM keeps the subtitle and binds the same way. A WIDGET placement
        // matches no case, so nothing is changed.
        switch (holder) {
            case ROOM : ControlFactory2.setupSubControlContainer(this, R.id.sensorLayout); break;
            case TOP : {
                switch (range) {
                    case ROOM :
                        bindThermostatContainer();
                        break;
                    case HOME :
                        // Hide room name
                        convertView.findViewById(R.id.controlSubtitle).setVisibility(View.GONE);
                        bindThermostatContainer();
                        break;
                    case SECTION :
                        // Hide room name
                        convertView.findViewById(R.id.controlSubtitle).setVisibility(View.GONE);
                        bindThermostatContainer();
                        break;
                    default:
                        bindThermostatContainer();
                        break;
                }
                break;
            }
        }
    }

    @Override
    public void refresh() {
        BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");
        Object tag = getSubControlContainer().getTag();

        // Reuse the view holder kept in the container's tag, or create a new one.
        if (tag == null || !(tag instanceof SensorViewHolder)) {

            BaseApplication.ignoreHcLog("TAG NEW TAG");

            // If no view holder is present; create a new one and find its views.
            SensorViewHolder viewHolder = new SensorViewHolder();
            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            nameText = (TextView) convertView.findViewById(R.id.controlTitle);
            roomText = (TextView) convertView.findViewById(R.id.controlSubtitle);
            // Unlike the other three views, the value view is looked up inside the sub-control
            // container rather than the whole cell.
            valueText = (TextView) getSubControlContainer().findViewById(R.id.controlValue);
            viewHolder.icon = icon;
            viewHolder.nameText = nameText;
            viewHolder.roomText = roomText;
            viewHolder.valueText = valueText;

            // Set as tag of container view.
            getSubControlContainer().setTag(viewHolder);
        } else {
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            SensorViewHolder vh = (SensorViewHolder) tag;
            icon = vh.icon;
            nameText = vh.nameText;
            roomText = vh.roomText;
            valueText = vh.valueText;
        }
        // Dialog listeners are attached only when a device exists and reports hasDialog, so
        // room-only or section-only cells get none here. In top-list room or section cells inside
        // MainActivity, bindListeners runs afterwards and replaces the root listener with the
        // climate-list one. The icon listener is kept.
        if (device != null && device.hasDialog()) {
        	getConvertView().setOnClickListener((view) -> onRootClick(view));
        	icon.setOnClickListener((view) -> onIconClick(view));
        }
    }

	private void onRootClick(View view) {
        showDeviceDialog();

	}

	private void onIconClick(View view) {
        showDeviceDialog();
	}

	/**
	 * The devices with a dialog are CO detectors and smoke sensors, each with its own dialog.
	 */
	private void showDeviceDialog() {
		if (device instanceof CoDetectorDevice)
			((MainActivity) activity).dialogsManager.showCoDetector(device);
		else
			((MainActivity) activity).dialogsManager.showSmokeSensor(device);
	}

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Runs after refresh, so this listener is the one that stays on the root view. range is
        // read again at click time to choose between the room and the section.
        if (holder == Placement.TOP) {
            if (range == ControlRange.ROOM || range == ControlRange.SECTION) {
                if (activity instanceof MainActivity) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToplistFragment topFragment =
                                    TopNavigationFragment.getToplistFragment((MainActivity)activity);
                            if (range == ControlRange.ROOM) {
                                topFragment.showTemperatureDevice(room);
                            } else if (range == ControlRange.SECTION) {
                                topFragment.showTemperatureDevice(section);
                            }
                        }
                    });
                }
            }
        }
    }

    private void bindThermostatContainer() {
        ViewGroup ctr = (ViewGroup) convertView.findViewById(R.id.controlThermostatClimateContainer);
        View valueText = convertView.findViewById(R.id.controlValue);
        // Passes the thermostat container, the value view, the cell's device and a true flag to
        // ThermostatClimateControl, which decides their visibility.
        ThermostatClimateControl.updateThermostatVisibilityWithFlag(ctr, valueText, device, true);
    }

    @Override
    protected void onAccelerometer()
    {
		valueText.setText("");

		// The cell's device must be an AccelerometerDevice or the cast fails. The label's
		// ellipsizing is removed and its text size set to 11 scaled pixels so that all three axes
		// fit. Each axis is printed as its value followed by the ms2 string resource. There are
		// three spaces before Y and four before Z, for example "X: 1.0" + unit + "   Y: 0.0" +
		// unit + "    Z: 9.8" + unit.
		String unit = getResources().getString(R.string.ms2);
		AccelerometerDevice accelerometer = (AccelerometerDevice) device;

		TextView bottomLabel = (TextView)convertView.findViewById(R.id.controlBottomLabel);
		bottomLabel.setVisibility(View.VISIBLE);
		bottomLabel.setEllipsize(null);
		bottomLabel.setTextSize(11);
		bottomLabel.setText("X: " + accelerometer.getAcceleration().getX() + unit + "   Y: " + accelerometer.getAcceleration().getY() + unit + "    Z: " + accelerometer.getAcceleration().getZ() + unit );
    }
}
