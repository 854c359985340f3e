/*
 * Shows a sensor as a detector cell built on the inherited CoDetectorControl. setupView inflates
 * the widget_sensor layout or reuses a recycled view, and adds the room overlay for ROOM
 * placement. It then binds the views and calls onSetup and update. View references are cached in
 * a CoDetectorViewHolder on the sub-control container's tag, and tapping the cell opens the device
 * dialog on MainActivity.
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
import com.ralmefen.backend.baseControls.CoDetectorControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.model.Sensor;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.DeviceListController.ControlKind;

public class SensorControlView extends CoDetectorControl {

    public SensorControlView(App2 backend, View view, ViewGroup parent, Sensor device, Placement kind) {
        super(backend, device);
        setupView(view, parent, kind);
    }

    private void setupView(View view, ViewGroup parent, Placement kind) {
        if (view == null) {
            convertView = (ViewGroup) inflateView(layoutInflater, parent, kind, range);
        } else {
            convertView = (ViewGroup) view;
        }
        // The placement is kept in the inherited kind field before binding.
        this.kind = kind;

        bindViews(convertView);
        // Runs before refresh so that, for ROOM placement, the status and time views are looked up
        // in the coDetectorLayout container.
        setupRoomOverlay(kind);
        refresh();
        // onSetup and update follow refresh, so the view fields are bound when they run.
        onSetup();
        update();
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, Placement kind,
                                   ControlRange range) {
        // Placement and range do not affect the layout.
        View view = inflater.inflate(R.layout.widget_sensor, parent, false);

        return view;
    }

    private void setupRoomOverlay(Placement kind) {
        if (kind == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.coDetectorLayout);
            // Unlike the blinds cell, the room overlay here uses the NORMAL control kind.
            callback = ControlFactory.create(convertView, device, ControlKind.NORMAL);
        }
    }

    @Override
    public void refresh() {
        BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");
        // Reuse the view references cached in the container's tag when the view is recycled
        Object viewContainer = getSubControlContainer().getTag();
        if (viewContainer != null && viewContainer instanceof CoDetectorViewHolder) {
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            CoDetectorViewHolder holder = (CoDetectorViewHolder) viewContainer;
            icon = holder.icon;
            nameText = holder.nameText;
            roomText = holder.roomText;
            statusText = holder.statusText;
            alarmIcon = holder.alarmIcon;
            timeText = holder.timeText;
        } else {
            BaseApplication.ignoreHcLog("TAG NEW TAG");
            CoDetectorViewHolder holder = new CoDetectorViewHolder();

            // The icon, name, room text and alarm icon are found in the whole cell, while the
            // status and time views come from the sub-control container.
            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            nameText = (TextView) convertView.findViewById(R.id.controlTitle);
            roomText = (TextView) convertView.findViewById(R.id.controlSubtitle);
            statusText = (TextView) getSubControlContainer().findViewById(R.id.controlValue);
            timeText = (TextView) getSubControlContainer().findViewById(R.id.stateTime);
            alarmIcon = (ImageView) convertView.findViewById(R.id.stateImage);

            holder.icon = icon;
            holder.nameText = nameText;
            holder.roomText = roomText;
            holder.statusText = statusText;
            holder.timeText = timeText;
            holder.alarmIcon = alarmIcon;
            getSubControlContainer().setTag(holder);
        }

        // Runs on every refresh, cached or not. A View keeps a single click listener, so each call
        // replaces the previous one. The cast requires the activity to be a MainActivity.
        getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).dialogsManager.showCoDetector(device);
            }
        });
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

}
