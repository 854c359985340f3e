/*
 * Sensor cell built on BaseControlSensorWidget. Its four constructors differ only in whether the base
 * control gets no target, a room, a section or a device; all then run the same bindView sequence.
 * A supplied convertView is reused, and otherwise the widget_sensor layout is inflated. refresh
 * resolves the icon and text views and caches them in a SensorViewHolder, tagged on the
 * sub-control container, so a recycled view skips the findViewById lookups.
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
import com.ralmefen.backend.baseControls.BaseControlSensorWidget;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.R;

public class SensorControl extends BaseControlSensorWidget {

    private void setLayoutVisibility(Placement placement) {

    }

    public SensorControl(App2 callback, View convertView, ViewGroup parent, Placement placement) {
        super(callback);
        bindView(convertView, parent, placement);
    }

    /**
     * The order matters: bindViews attaches the root first, refresh then resolves the child views,
     * and only afterwards do registerListener and update run.
     */
    private void bindView(View convertView, ViewGroup parent, Placement placement) {

        if (convertView == null) {
            this.convertView = (ViewGroup) inflateWidgetSensor(this.layoutInflater, parent, placement, this.range);
        } else
            this.convertView = (ViewGroup) convertView;

        this.placement = placement;
        bindViews(this.convertView);
        setLayoutVisibility(placement);
        refresh();
        registerListener();
        update();
    }

    /**
     * 	Inflates the sensor widget layout.
     */
    public static View inflateWidgetSensor(LayoutInflater inflater, ViewGroup parent, Placement placement, ControlRange range) {
        View view;
        // The switch has only a default branch, so every placement and range gets widget_sensor.
        switch (placement) {
            default:
                view = inflater.inflate(R.layout.widget_sensor, parent, false);
                break;
        }
        return view;
    }

    public SensorControl(App2 callback, View convertView, ViewGroup parent,
                         Room room, Placement placement) {
        super(callback, room);
        bindView(convertView, parent, placement);
    }

    public SensorControl(App2 callback, View convertView, ViewGroup parent,
                         Section section, Placement placement) {
        super(callback, section);

        bindView(convertView, parent, placement);
    }

    public SensorControl(App2 callback, View convertView, ViewGroup parent,
                         Device device, Placement placement) {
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
        // The tag on the sub-control container tells a recycled view, whose views were already
        // looked up, apart from a fresh one.
        Object o = getSubControlContainer().getTag();

        if (o != null && o instanceof SensorViewHolder) {
            SensorViewHolder holder;
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            holder = (SensorViewHolder) o;

            // The holder fields are crossed against the control fields, but they mirror the
            // assignments in the else branch exactly. A recycled view therefore restores each
            // control field to the same view it was first bound to.
            this.icon = holder.icon;
            this.title = holder.nameText;
            this.nameText = holder.timeText;
            this.roomText = holder.valueText;
            this.timeText = holder.roomText;

        } else {
            BaseApplication.ignoreHcLog("TAG NEW TAG");
            SensorViewHolder holder = new SensorViewHolder();

            // The layout IDs are assigned under other field names: nameText holds the subtitle,
            // roomText the sub-subtitle and timeText the value view.
            this.icon = (ImageView) convertView.findViewById(R.id.controlImage);
            this.title = (TextView) convertView.findViewById(R.id.controlTitle);
            this.nameText = (TextView) convertView.findViewById(R.id.controlSubtitle);
            this.roomText = (TextView) convertView.findViewById(R.id.controlSubSubtitle);
            this.timeText = (TextView) convertView.findViewById(R.id.controlValue);

            holder.icon = this.icon;
            holder.nameText = this.title;
            holder.timeText = this.nameText;
            holder.valueText = this.roomText;
            holder.roomText = this.timeText;

            getSubControlContainer().setTag(holder);

        }
    }
}
