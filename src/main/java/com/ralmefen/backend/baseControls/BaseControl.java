/*
 * Common base for device controls. It keeps the controlled devices in a list and in an id-indexed
 * SparseArray, receives device change batches and redraws only when one of its own ids changed.
 * Redraws go through update, which by default forwards to a BaseControlCallback and which
 * subclasses override. bindViews must run before any device update. It finds the overlay views
 * that updateDevice uses to cover the control when a device is invalid or dead; for a dead device
 * the overlay carries a tap-to-send image.
 */
package com.ralmefen.backend.baseControls;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.Device;

import java.util.ArrayList;
import java.util.List;

/*
 * Base class for all controls.
 */
public abstract class BaseControl extends LinearLayout implements DeviceUpdateListener {

    /**
     * Id of the device that last caused the overlay to be shown.
     */
    protected int lastDeviceId = 0;

    public void refresh() {
        callback.onRefresh();
    }

    public void onShown() {
    }

    /**
     * A control registered with the change notifier refreshes on each tick as when shown.
     */
    public void onTick() {
        onShown();
    }

    public enum Placement {
        TOP, WIDGET, ROOM, OTHER
    }

    protected ArrayList<Device> devices = new ArrayList<Device>();

    protected boolean updatesEnabled = true;
    /**
     * Starts as a no-op, so refresh and update can call it without a check.
     */
    protected BaseControlCallback callback = new EmptyBaseControlCallback();
    protected SparseArray<Device> devicesById;
    protected App2 activity;
    protected ViewGroup convertView;
    protected ViewGroup subControlContainer;
    protected LinearLayout deadOverlay;
    protected ImageView deadImage;
    protected LayoutInflater layoutInflater;

    /**
     * The activity must be an App2, or the cast throws ClassCastException.
     */
    public BaseControl(Activity activity) {
        super(activity);
        BaseApplication.ignoreNetLog("BaseControl");
        this.activity = (App2) activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onDevicesUpdated(List<Integer> devicesChangedIds) {
        // Nothing to match against when no devices are set yet or when disableUpdates has paused
        // updates.
        if (devicesById == null || !updatesEnabled) {
            return;
        }

        boolean shouldUpdate = false;
        // The loop stops at the first match, so update runs at most once per batch. With owned
        // ids {5, 7}, changed ids [3, 7] give one update and [3, 4] give none.
        for (Integer id : devicesChangedIds) {
            if (devicesById.get(id) != null) {
                shouldUpdate = true;
                break;
            }
        }

        if (shouldUpdate) {
            update();
        }
    }

    public void update() {
        callback.onUpdate();
    }

    public abstract int getItemId();

    public void refreshSpecialTypes() {
        // Only these four control types redraw here; the call does nothing for the others.
        if (this instanceof BlindControl || this instanceof LightControl || this instanceof AlarmSwitchControl || this instanceof BinarySwitchControl) {
            update();
        }
    }

    public void disableUpdates() {
        updatesEnabled = false;
    }

    public void enableUpdates() {
        updatesEnabled = true;
    }

    public void onHidden() {
    }

    protected void setDevice(Device device) {
        List<Device> deviceList = new ArrayList<>();
        deviceList.add(device);
        setDevices(deviceList);
    }

    protected void setDevices(List<Device> newDevices) {
        // The cast needs an ArrayList or it throws ClassCastException; setDevice always passes
        // one. The id index is rebuilt from scratch, so devices from an earlier call are no longer
        // matched.
        devices = (ArrayList<Device>) newDevices;
        devicesById = new SparseArray<>();
        for (Device device : newDevices) {
            devicesById.append(device.getId(), device);
        }
    }

    /**
     * Guards the dead-device image so a tap sends only one action until the overlay is hidden
     * again.
     */
    Boolean actionSent = false;

    public void updateDevice(final Device device) {
        // An invalid device gets the overlay without the retry image. For a valid device any
        // overlay is cleared first, which also resets actionSent. The dead overlay is then shown
        // again if needed, so its click handler is bound to the current device.
        if (device.isValid()) {
            resetOverlay();
            if (device.isDead()) {
                showDeadOverlay(device);
            } else {
                hideDeadOverlay();
            }
        } else {
            showOverlayWithoutImage(device.getId());
        }
    }

    protected void resetOverlay() {
        hideDeadOverlay();
    }

    protected void showDeadOverlay(final Device device) {
        lastDeviceId = device.getId();

        BaseApplication.ignoreHcLog("-----base control die");
        // Acts only when the overlay is hidden, so repeated updates of a device that is still dead
        // neither rebind the handler nor reset the image.
        if (deadOverlay.getVisibility() == View.GONE) {
            BaseApplication.ignoreHcLog("base control is gone");
            deadOverlay.setVisibility(View.VISIBLE);
            deadImage.setVisibility(View.VISIBLE);
            deadImage.setImageDrawable(getResources().getDrawable(AppResources.Drawables.trup0));
            deadImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!actionSent) {
                        BaseApplication.ignoreHcLog("sending action");
                        device.sendAction();
                        actionSent = true;
                        deadImage.setImageDrawable(getResources().getDrawable(AppResources.Drawables.trup1));
                    }

                }
            });

        }
    }


    protected void hideDeadOverlay() {
        // actionSent is cleared only when the overlay actually changes from visible to gone.
        if (deadOverlay.getVisibility() == View.VISIBLE) {
            deadOverlay.setVisibility(View.GONE);

            actionSent = false;
        }
    }

    protected void showOverlayWithoutImage(int deviceId) {
        lastDeviceId = deviceId;

        BaseApplication.ignoreHcLog("-----base control disable");
        // If the dead overlay is already visible, its image is left as it is.
        if (deadOverlay.getVisibility() == View.GONE) {
            BaseApplication.ignoreHcLog("base control is gone");
            deadOverlay.setVisibility(View.VISIBLE);
            deadImage.setVisibility(View.GONE);
        }
    }

    protected void bindViews(ViewGroup newConvertView) {
        convertView = newConvertView;
        // Defaults to the whole convert view; subclasses may narrow it with
        // setSubControlContainer.
        subControlContainer = newConvertView;
        deadOverlay = (LinearLayout) newConvertView.findViewById(AppResources.Ids.deadOverlay);
        deadImage = (ImageView) newConvertView.findViewById(AppResources.Ids.deadImageBeforeAction);
        // Every layout passed here must contain both overlay ids.
        if (deadOverlay == null || deadImage == null) {
            BaseApplication.ignoreHcLog("ERROR base control!!");
            throw new UnsupportedOperationException();
        }
    }

    public ViewGroup getConvertView() {
        return convertView;
    }

    public ViewGroup getSubControlContainer() {
        return subControlContainer;
    }

    public void setSubControlContainer(ViewGroup subControlContainer) {
        this.subControlContainer = subControlContainer;
    }

}
