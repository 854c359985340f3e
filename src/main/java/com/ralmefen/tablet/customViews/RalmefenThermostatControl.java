/*
 * Builds the list cell for a Ralmefen thermostat device. It binds the cell's header and sub-control
 * widgets, sizes them for room placement, and fills them from the device through the base class's
 * refresh steps. initLayout sets the call order: base view binding, room sub-container setup,
 * widget binding, name width, base initialisation, then refresh. Taps on the cell, icon, target
 * value or time all open the thermostat dialog.
 */
package com.ralmefen.tablet.customViews;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlRalmefenThermostat;
import com.ralmefen.backend.customViews.thermostat_status.RalmefenThermostatStatus;
import com.ralmefen.backend.customViews.thermostat_status.StatusSpans;
import com.ralmefen.backend.model.thermostat.RalmefenThermostatDevice;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class RalmefenThermostatControl extends BaseControlRalmefenThermostat {

    /**
     * Count passed to StatusSpans.applyIconSpan for the single placeholder character at the end of
     * the show-more text.
     */
    private static final int SHOW_MORE_COUNT = 1;

    public RalmefenThermostatControl(App2 backend, View convertView, ViewGroup parent, RalmefenThermostatDevice device,Placement placement) {
        super(backend, device);
        this.device = device;
        this.initLayout(convertView,parent,placement);
    }

    private void initLayout(View convertView,ViewGroup parent,Placement placement) {
        super.convertView = (ViewGroup) convertView;
        this.placement = placement;

        // applyRoomLayout runs before bindViews because bindViews finds the value, time, show-more
        // and status widgets through getSubControlContainer(). For ROOM placement that container
        // is set up from thermostatRalmefenLayout first.
        super.bindViews(this.convertView);
        applyRoomLayout(placement);
        bindViews();
        // Uses nameText, so it must follow bindViews.
        setLayoutVisibility(placement);
        super.initLayout();
        refresh();
    }

    private void applyRoomLayout(Placement placement) {
        if (placement == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.thermostatRalmefenLayout);
                DeviceListController.setDefaultHeight(convertView);
        }
    }

    @Override
    public void bindViews() {
        icon = (ImageView) convertView.findViewById(R.id.controlImage);
        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);

        targetText = (TextView) getSubControlContainer().findViewById(R.id.thermostatTempValue);
        timeText = (TextView) getSubControlContainer().findViewById(R.id.thermostatTime);
        spannedText = (TextView) getSubControlContainer().findViewById(R.id.showMore);
        // Called only after spannedText is assigned, since showSpannedText writes into it.
        showSpannedText();
        statusView = (RalmefenThermostatStatus) getSubControlContainer().findViewById(R.id.thermostatStatus);

        // Applied for every placement, unlike the name width, which is set only for ROOM.
        subtitleText.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.section_name_control_thermostat_ralmefen_rooms);

        View.OnClickListener onClickListener = viewClicked -> onControlClick(viewClicked);
        getConvertView().setOnClickListener(onClickListener);
        icon.setOnClickListener(onClickListener);
        targetText.setOnClickListener(onClickListener);
        timeText.setOnClickListener(onClickListener);
    }

    /**
     * Requires the hosting activity to be a MainActivity; with any other activity the cast throws
     * ClassCastException.
     */
    private void onControlClick(View viewClicked) {
        ((MainActivity) activity).dialogsManager.showThermostat(device);
    }

    private void setLayoutVisibility(Placement placement) {
        if (placement == Placement.ROOM) {
            nameText.getLayoutParams().width = DeviceListController.cellWidthSmall;
        }
    }

    @Override
    public void refresh() {
        updateRoomLabel();
        refreshView();
        updateStatus();
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    protected void showSpannedText() {
        // With a 9-character label the builder holds 11 characters, so the span starts at index 10
        // (the final "p") and covers SHOW_MORE_COUNT = 1 character.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.show_more) + " p");
        // replaces the trailing placeholder character with a span
        StatusSpans.applyIconSpan(ssb.length() - 1, SHOW_MORE_COUNT, ssb);
        spannedText.setText(ssb);
    }
}
