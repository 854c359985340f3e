/*
 * Turns a control-panel device into a list cell: the constructor passes the device to ControlBase,
 * then setup adopts the recycled cell view, adds a sub-control container for ROOM placement, looks
 * up child views, wires listeners, resizes the cell and renders through update. Tapping the cell,
 * or any click routed to onIconClick, opens the device details dialog. The steps in setup depend on
 * each other, since bindViews searches getSubControlContainer() for the button and slider.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.ControlBase;
import com.ralmefen.backend.model.ControlPanelDevice;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class ControlView extends ControlBase {

    public ControlView(com.ralmefen.backend.App2 context, View convertView, ViewGroup parent,
                       ControlPanelDevice device, Placement placement) {
        super(context, device);
        setup(convertView, parent, placement);
    }

    /**
     * rootView and placement are assigned first because initRootView, bindViews and
     * setLayoutVisibility all read them; update runs last so it draws into fully bound views.
     */
    private void setup(View convertView, ViewGroup parent, Placement placement) {
        rootView = (ViewGroup) convertView;
        this.placement = placement;
        initRootView(rootView);
        applyRoomLayout(placement);
        bindViews();
        initListeners();
        setLayoutVisibility(placement);
        update();
    }

    private void applyRoomLayout(Placement placement) {
        // Only ROOM placement gets the virtualLayout sub-container; every other placement skips
        // this call.
        if (placement == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.virtualLayout);
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();
        icon = (ImageView) rootView.findViewById(R.id.controlImage);
        titleText = (TextView) rootView.findViewById(R.id.controlTitle);
        subtitleText = (TextView) rootView.findViewById(R.id.controlSubtitle);
        bottomLabel = (TextView) rootView.findViewById(R.id.controlBottomLabel);
        virtualButton = (Button) getSubControlContainer().findViewById(R.id.controlVirtualButton);
        seekBar = (SeekBar) getSubControlContainer().findViewById(R.id.controlSeekbar);
        seekBarContainer = (ViewGroup) getSubControlContainer().findViewById(R.id.controlSeekbarContainer);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails();
            }
        });
    }

    // Devices with both a main button and a slider need a taller cell
    private void setLayoutVisibility(Placement placement) {
        ControlPanelDevice device = this.device;
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) rootView.getLayoutParams();
        // The height is only raised here, never reset, so whatever height the layout params
        // already hold, such as the 90 dp set by DeviceListAdapter.resetCell, stays unless both a
        // main button and a slider exist.
        if (device.mainEmptyButton != null && device.mainButton != null)
            lp.height = com.ralmefen.backend.helpers.UiUtils.dpToPx(context, 120);
    }

    /**
     * The cast requires the context to be a MainActivity; any other App2 context fails here with a
     * ClassCastException.
     */
    public void openDetails() {
        ((MainActivity) context).dialogsManager.showVirtualDevice(device);
    }

    @Override
    protected void onIconClick(View view) {
        openDetails();
    }

}
