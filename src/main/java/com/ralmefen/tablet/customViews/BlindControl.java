/*
 * Shows a roller shutter (Value2Device) on top of RollerShutterBaseControl, reusing the given
 * view. initView stores the view and placement, binds, sets up the ROOM sub-control container and
 * callback, and runs refresh. It then forces the second roller-shutter layout visible, runs
 * initListeners and calls update. refresh caches child views in a RollerShutterViewHolder on the
 * sub-control container's tag. loadIcons supplies the three lamella state drawables.
 */
package com.ralmefen.tablet.customViews;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.RollerShutterBaseControl;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract.SeekBarView;
import com.ralmefen.backend.model.Value2Device;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.DeviceListController.ControlKind;

public class BlindControl extends RollerShutterBaseControl {

    public BlindControl(App2 app, View convertView, ViewGroup anim, Value2Device device,
            Placement adapters) {

        super(app, device);
        initView(convertView, anim, adapters);
    }

    /**
     * The order matters. convertView and source must be set before bindViews and refresh, and
     * setupRoomLayout must run before refresh so the ROOM container is the one searched.
     * setLayoutVisibility comes after refresh because it uses container and title.
     */
    private void initView(View convertView, ViewGroup anim, Placement adapters) {

        this.convertView = (ViewGroup) convertView;
        this.source = adapters;
        bindViews(this.convertView);
        setupRoomLayout(adapters);
        refresh();
        setLayoutVisibility(adapters);
        initListeners();
        update();
    }

    private void setupRoomLayout(Placement adapters) {
        if (adapters == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.blindLayout);
            // The callback is built from shutterDevice with ControlKind.ROLLER_SHUTTER_2.
            callback = ControlFactory.create(convertView, shutterDevice,
                    ControlKind.ROLLER_SHUTTER_2);
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // A RollerShutterViewHolder already on the tag means this container was bound before, so
        // its references are reused and no lookup runs. Any other tag is replaced by a new holder.
        Object v = getSubControlContainer().getTag();
        if (v != null && v instanceof RollerShutterViewHolder) {
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            RollerShutterViewHolder vh = (RollerShutterViewHolder) v;
            icon = vh.icon;
            title = vh.title;
            roomLabel = vh.roomLabel;
            seekBar = vh.seekBar;
            openButton = vh.openButton;
            closeButton = vh.closeButton;
            secondaryButton = vh.secondaryButton;
            stopButton = vh.stopButton;
            // Each holder field pairs with the control field of the same name; both branches must keep
            // this pairing, or a reused holder would give a field a different view.
            stateIcon = vh.stateIcon;
            positionSeekBar = vh.positionSeekBar;
            upButton = vh.upButton;
            shutterCloseButton = vh.shutterCloseButton;
            shutterStopButton = vh.shutterStopButton;
            container = vh.container;

        } else {
            BaseApplication.ignoreHcLog("TAG NEW TAG");
            RollerShutterViewHolder vh = new RollerShutterViewHolder();
            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            title = (TextView) convertView.findViewById(R.id.controlTitle);
            roomLabel = (TextView) convertView.findViewById(R.id.controlSubtitle);
            seekBar = (SeekBarView) getSubControlContainer().findViewById(
                    R.id.controlSeekbarBlind);
            openButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonOn);
            closeButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonOff);
            secondaryButton = (Button) getSubControlContainer()
                    .findViewById(R.id.controlButtonLamels);
            stopButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonStop);
            // stateIcon is looked up in the whole convertView, while the other controls are looked
            // up in the sub-control container.
            stateIcon = (ImageView) convertView.findViewById(R.id.controlImageLamels);
            positionSeekBar = (SeekBar) getSubControlContainer().findViewById(
                    R.id.controlSeekbarLamels);
            // The ids are wired as they stand: upButton comes from controlLamelsRightButton,
            // shutterCloseButton from controlLamelsLeftButton and shutterStopButton from
            // controlLamelsPauseButton.
            upButton = (Button) getSubControlContainer()
                    .findViewById(R.id.controlLamelsRightButton);
            shutterCloseButton = (Button) getSubControlContainer().findViewById(
                    R.id.controlLamelsLeftButton);
            shutterStopButton = (Button) getSubControlContainer().findViewById(
                    R.id.controlLamelsPauseButton);
            container = (ViewGroup) getSubControlContainer().findViewById(
                    R.id.controlRollerShutter2Layout);

            vh.icon = icon;
            vh.title = title;
            vh.roomLabel = roomLabel;
            vh.seekBar = seekBar;
            vh.openButton = openButton;
            vh.closeButton = closeButton;
            vh.secondaryButton = secondaryButton;
            vh.stopButton = stopButton;
            vh.stateIcon = stateIcon;
            vh.positionSeekBar = positionSeekBar;
            vh.upButton = upButton;
            vh.shutterCloseButton = shutterCloseButton;
            vh.shutterStopButton = shutterStopButton;
            vh.container = container;

            getSubControlContainer().setTag(vh);
        }
    }

    private void setLayoutVisibility(Placement adapters) {
        // The second layout is shown in every placement, so every layout used must contain
        // controlRollerShutter2Layout.
        container.setVisibility(View.VISIBLE);
        if (adapters == Placement.ROOM) {
            // In a room list the title is narrowed to cellWidthSmall.
            title.getLayoutParams().width = DeviceListController.cellWidthSmall;
        }
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    protected void loadIcons(Resources resources) {
        // The three states map to lamelka0 for open, lamelka50 for partial and lamelka100 for
        // closed.
        openIcon = resources.getDrawable(R.drawable.lamelka0);
        partialIcon = resources.getDrawable(R.drawable.lamelka50);
        closedIcon = resources.getDrawable(R.drawable.lamelka100);
    }

}
