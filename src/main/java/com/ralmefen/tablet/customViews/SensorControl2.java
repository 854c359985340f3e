/*
 * Tablet sensor control built on EventSensorControl that gets or inflates its view, caches its
 * subviews and shows the device name and formatted value. initView fixes the startup order: pick
 * the view, bind, set up the container for the placement, cache the subviews, then run setup and
 * the first update.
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
import com.ralmefen.backend.baseControls.EventSensorControl;
import com.ralmefen.backend.baseControls.BaseControlSensorWidget.SensorViewHolder;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.R;

public class SensorControl2 extends EventSensorControl {

    private TextView subSubtitleView;

    public SensorControl2(App2 app, View contentView, ViewGroup parent, Device device, Placement holder) {
        super(app, device);
        initView(contentView, parent, holder);
    }

    /**
     * A WIDGET always inflates a fresh widget_sensor layout and ignores contentView. Other
     * placements reuse contentView. With no contentView and no WIDGET it throws.
     */
    private void initView(View contentView, ViewGroup parent, Placement holder) {
        if (holder == Placement.WIDGET) {
            convertView = (ViewGroup) inflate(layoutInflater, parent);
        } else if (contentView != null) {
            convertView = (ViewGroup) contentView;
        } else {
            throw new RuntimeException("Not implemented");
        }

        this.holder = holder;

        // The order matters. The sub-control container is set up before refresh reads its tag, and
        // the views are cached before update writes to them.
        bindViews(convertView);
        setLayoutVisibility(holder);

        refresh();
        onSetup();
        update();
    }

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.widget_sensor, parent, false);
    }

    /**
     * ROOM registers eventSensorLayout as the sub-control container. WIDGET keeps the default. Any
     * other placement throws.
     */
    private void setLayoutVisibility(Placement placement) {
        switch (placement) {
            case WIDGET:
                break;
            case ROOM:
                ControlFactory2.setupSubControlContainer(this, R.id.eventSensorLayout);
                break;
            default:
                throw new RuntimeException("Not implemented!");
        }
    }

    @Override
    public void refresh() {
        // The container's tag caches the subviews. On reuse they are copied from the holder and
        // findViewById is skipped. The holder's timeText slot stores roomText, and valueText
        // stores subSubtitleView.
        Object holder = getSubControlContainer().getTag();
        if (holder != null && holder instanceof SensorViewHolder) {
            SensorViewHolder viewHolder = (SensorViewHolder) holder;

            this.icon = viewHolder.icon;
            this.nameText = viewHolder.nameText;
            this.roomText = viewHolder.timeText;
            this.subSubtitleView = viewHolder.valueText;
            return;
        }
        SensorViewHolder viewHolder = new SensorViewHolder();

        icon = (ImageView) convertView.findViewById(R.id.controlImage);
        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        roomText = (TextView) convertView.findViewById(R.id.controlSubtitle);
        subSubtitleView = (TextView) convertView.findViewById(R.id.controlSubSubtitle);

        viewHolder.icon = icon;
        viewHolder.nameText = nameText;
        viewHolder.timeText = roomText;
        viewHolder.valueText = subSubtitleView;

        getSubControlContainer().setTag(viewHolder);
    }

    @Override
    public void update() {
        super.update();
        BaseApplication.logCustom("event", "sensor: " + device.getIconName());
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    protected void updateDevice() {
        super.updateDevice();

        nameText.setText(device.getName());
        // super.updateDevice has written the room name; subSubtitleView is null when the layout
        // lacks that id, so it is guarded.
        if (subSubtitleView != null) {
            subSubtitleView.setText(device.getDisplayValue());
        }
    }

}
