/*
 * Climate cell for a room or a Danfoss thermostat device, built on BaseControlDanfossThermostat.
 * bindView reuses or inflates the cell_toplist_climate layout, hides parts of it based on
 * placement and range, and resolves the child views through refresh, caching them in a
 * ThermostatViewHolder tag. It then runs initLayout and update. In the top list at room range
 * inside MainActivity, a tap on the whole cell opens the room's temperature devices in the
 * ToplistFragment. inflateThermostatView is also used by ThermostatStatusControl.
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
import com.ralmefen.backend.baseControls.BaseControlDanfossThermostat;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.customViews.ThermostatTemperature;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.thermostat.DanfossThermostatDevice;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.ToplistFragment;
import com.ralmefen.tablet.TopNavigationFragment;

public class ThermostatControl extends BaseControlDanfossThermostat {

    public ThermostatControl(App2 callback, View convertView, ViewGroup parent, Room room, Placement placement) {
        super(callback, room);
        bindView(convertView, parent, placement);
    }

    /**
     * Placement is stored before setLayoutVisibility and initLayout run, because initLayout reads
     * it to decide whether to add the cell click.
     */
    private void bindView(View convertView, ViewGroup parent, Placement placement) {

        if (convertView == null) {
            this.convertView = (ViewGroup) inflateThermostatView(this.layoutInflater, parent, placement, this.range);
        } else
            this.convertView = (ViewGroup) convertView;

        this.placement = placement;
        bindViews(this.convertView);
        setLayoutVisibility(placement);
        refresh();
        initLayout();
        update();
    }

    /**
     * 	Inflates the thermostat cell layout.
     */
    public static View inflateThermostatView(LayoutInflater inflater, ViewGroup parent, Placement placement, ControlRange range) {
        View view;
        // All three branches inflate cell_toplist_climate, so placement does not change the layout
        // here.
        switch (placement) {
            case ROOM:
                view = inflater.inflate(R.layout.cell_toplist_climate, parent, false);
                break;
            case WIDGET:
                view = inflater.inflate(R.layout.cell_toplist_climate, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.cell_toplist_climate, parent, false);
                break;
        }

        return view;
    }

    private void setLayoutVisibility(Placement placement) {
        // Only the TOP placement changes anything. Within it, ROOM range leaves the layout as it
        // is, SECTION and HOME hide the subtitle, and any other range hands the climate container
        // and value view to ThermostatClimateControl with this control's device.
        switch (placement) {
            case TOP:
                switch (this.range) {
                    case ROOM:
                        return;
                    case SECTION:
                        convertView.findViewById(R.id.controlSubtitle).setVisibility(View.GONE);
                        break;
                    case HOME:
                        convertView.findViewById(R.id.controlSubtitle).setVisibility(View.GONE);
                        break;
                    default:
                        ThermostatClimateControl.updateThermostatVisibility(
                                (ViewGroup) convertView.findViewById(R.id.controlThermostatClimateContainer),
                                convertView.findViewById(R.id.controlValue),
                                this.device);
                        break;
                }
                break;
        }
    }

    public ThermostatControl(App2 callback, View convertView, ViewGroup parent,
                             DanfossThermostatDevice device, Placement placement) {
        super(callback, device);
        bindView(convertView, parent, placement);
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    public void refresh() {

        BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");
        Object o = getSubControlContainer().getTag();

        // A ThermostatViewHolder tag means the views were already looked up for this container, so
        // they are taken from the holder.
        if (o != null && o instanceof ThermostatViewHolder) {
            ThermostatViewHolder holder;
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            holder = (ThermostatViewHolder) o;

            this.icon = holder.icon;
            this.nameText = holder.nameText;
            this.subtitleText = holder.roomText;
            this.temperatureView = holder.temperatureView;
            // The time-related holder fields are crossed, but they mirror the else branch, so each
            // control field gets back the view it held when the holder was made.
            this.timeButton = holder.modeButton;
            this.statusText = holder.modeText;
            this.manualTimeText = holder.timeText;
            this.timeText = holder.temperatureText;
            this.container = holder.container;

        } else {
            BaseApplication.ignoreHcLog("TAG NEW TAG");
            ThermostatViewHolder holder = new ThermostatViewHolder();

            this.icon = (ImageView) convertView.findViewById(R.id.controlImage);
            this.nameText = (TextView) convertView.findViewById(R.id.controlTitle);
            this.subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);

            this.container = (ViewGroup) convertView.findViewById(R.id.controlThermostatClimateContainer);
            this.temperatureView = (ThermostatTemperature)convertView.findViewById(R.id.thermostatTempValue);
            // Turns off ellipsizing on the temperature view once, when the view is first looked
            // up. A recycled holder keeps that setting.
            this.temperatureView.removeEllipsize();
            this.statusText = (TextView)convertView.findViewById(R.id.controlTargetLevel);
            this.manualTimeText = (TextView)convertView.findViewById(R.id.controlValue2);

            this.timeButton = (ButtonSelection)convertView.findViewById(R.id.thermostatTime);

            holder.icon = this.icon;
            holder.nameText = this.nameText;
            holder.roomText = this.subtitleText;
            holder.temperatureView = this.temperatureView;
            holder.modeButton = this.timeButton;
            holder.modeText = this.statusText;
            holder.timeText = this.manualTimeText;
            holder.temperatureText = this.timeText;
            holder.container = this.container;

            getSubControlContainer().setTag(holder);
        }

        // Set on both paths, so a recycled view's temperature view and time button send clicks to
        // this control's combinedClick, not to an earlier one's.
        this.temperatureView.setOnClickListener(combinedClick);
        this.timeButton.setOnClickListener(combinedClick);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The whole-cell click is added only for the TOP placement at ROOM range when the activity
        // is a MainActivity. That check is what makes the cast in showModeDialog valid.
        if (this.placement == Placement.TOP && this.range == ControlRange.ROOM && this.activity instanceof MainActivity) {
            convertView.setOnClickListener(
                    v -> {
                        showModeDialog(v);
                    }
            );
        }
    }

    private void showModeDialog(View v) {

        // If no ToplistFragment is found or the range is not ROOM, the tap does nothing.
        ToplistFragment fragment = TopNavigationFragment.getToplistFragment((MainActivity) this.activity);
        if (this.range == ControlRange.ROOM && fragment != null)
            fragment.showTemperatureDevice(this.room);
    }
}
