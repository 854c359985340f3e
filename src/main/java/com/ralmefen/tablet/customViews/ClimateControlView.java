/*
 * Shows a room's climate readings in a widget cell, on top of the inherited ClimateWidgetControl.
 * setupView inflates or reuses the cell and binds the name plus the temperature, ventilation and
 * humidity labels. It then runs updateColors and the superclass update. The labels are cached in
 * a ClimateViewHolder kept as the tag of the sub-control container, so a recycled cell is rebound
 * without findViewById lookups.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.ClimateWidgetControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.R;

public class ClimateControlView extends ClimateWidgetControl {

    public ClimateControlView(App2 backend, View view, ViewGroup parent, Placement kind) {
        super(backend);
        setupView(view, parent, kind);
    }

    public ClimateControlView(App2 backend, View view, ViewGroup parent, Room device, Placement kind) {
        super(backend, device);
        setupView(view, parent, kind);
    }

    private void setupView(View view, ViewGroup parent, Placement kind) {
        if (view == null) {
            // range is the inherited field, but inflateView ignores it along with the placement.
            convertView = (ViewGroup) inflateView(layoutInflater, parent, kind, range);
        } else {
            convertView = (ViewGroup) view;
        }
        // The placement is stored in the inherited field named holder before any binding happens.
        holder = kind;

        super.bindViews(convertView);
        // Currently a no-op for every placement.
        setLayoutVisibility(kind);
        // refresh binds the label fields before updateColors and update run.
        refresh();
        updateColors();
        super.update();
    }

    private void setLayoutVisibility(Placement kind) {
    }

    /**
     * kind and range are accepted so the signature matches the other controls, but they are never
     * read; every climate cell uses widget_climate.
     */
    public static View inflateView(LayoutInflater inflater, ViewGroup parent, Placement kind,
                                   ControlRange range) {
        View view = inflater.inflate(R.layout.widget_climate, parent, false);

        return view;
    }

    @Override
    public void refresh() {
        BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");
        // Reuse the view references cached in the container's tag when the view is recycled
        Object viewContainer = getSubControlContainer().getTag();
        if (viewContainer != null && viewContainer instanceof ClimateViewHolder) {
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            // This local holder hides the inherited holder field inside the block.
            ClimateViewHolder holder = (ClimateViewHolder) viewContainer;
            nameLabel = holder.roomName;
            firstDeviceLabel = holder.firstDeviceName;
            firstDeviceStateLabel = holder.firstDeviceState;
            firstUnitLabel = holder.firstDeviceValue;
            secondUnitLabel = holder.secondDeviceValue;
            secondDeviceLabel = holder.secondDeviceName;
            secondDeviceStateLabel = holder.secondDeviceState;
        } else {
            BaseApplication.ignoreHcLog("TAG NEW TAG");
            // On first use, all seven labels are looked up in the whole cell and saved in a new
            // holder. Setting it as the tag replaces anything else stored on the sub-control
            // container.
            ClimateViewHolder holder = new ClimateViewHolder();

            nameLabel = (TextView) convertView.findViewById(R.id.controlTitle);
            firstDeviceLabel = (TextView) convertView.findViewById(R.id.controlTemperatureValue);
            firstDeviceStateLabel = (TextView) convertView.findViewById(R.id.controlTemperatureText);
            // The two unit label fields are bound to the ventilation value and ventilation text
            // views.
            firstUnitLabel = (TextView) convertView.findViewById(R.id.controlVentialationValue);
            secondUnitLabel = (TextView) convertView.findViewById(R.id.controlVentialationText);
            secondDeviceLabel = (TextView) convertView.findViewById(R.id.controlHumidityValue);
            secondDeviceStateLabel = (TextView) convertView.findViewById(R.id.controlHumidityText);

            holder.roomName = nameLabel;
            holder.firstDeviceName = firstDeviceLabel;
            holder.firstDeviceState = firstDeviceStateLabel;
            holder.firstDeviceValue = firstUnitLabel;
            holder.secondDeviceValue = secondUnitLabel;
            holder.secondDeviceName = secondDeviceLabel;
            holder.secondDeviceState = secondDeviceStateLabel;
            // Once the tag is set, the next refresh on this container takes the cached branch.
            getSubControlContainer().setTag(holder);
        }
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }
}
