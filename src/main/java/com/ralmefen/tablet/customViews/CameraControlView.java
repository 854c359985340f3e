/*
 * Shows one camera's image in a widget cell, titled with the camera name. The cell view is built
 * or reused in the constructor, but the camera image controller is only created on the first
 * onResume. Its refresh task is started on resume and stopped on pause.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class CameraControlView extends BaseControl implements App2.BackendLifecycle {
    private CameraViewController cameraView;
    protected Camera device;
    protected TextView titleView;
    private boolean cameraCreated = false;

    public CameraControlView(App2 backend, View view, ViewGroup parent, Camera cam) {
        super(backend);
        // device must be set before setupView, because refresh reads its name for the title.
        this.device = cam;
        setDevice(device);
        setupView(view, parent);
    }

    private void setupView(View view, ViewGroup parent) {
        if (view == null) {
            convertView = (ViewGroup) inflateView(layoutInflater, parent);
        } else {
            convertView = (ViewGroup) view;
        }

        super.bindViews(convertView);
        refresh();
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.widget_camera_one_image, parent, false);
        return view;
    }

    /**
     * Left empty: nothing in this cell is pushed on update, and the image is driven by the refresh
     * task instead.
     */
    @Override
    public void update() {

    }

    @Override
    public void refresh() {
        BaseApplication.ignoreHcLog("SET LAYOUT");


        // The title view is looked up again on every refresh rather than cached in a holder.
        titleView = (TextView) getSubControlContainer().findViewById(R.id.controlTitle);
        titleView.setText(device.getName());
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    public int getItemId() {
        return device.getId();
    }

    @Override
    public void onResume() {
        BaseApplication.ignoreNetLog("onResume()");
        createCameraView();
        if (cameraView != null)
            cameraView.startRefreshTask();
    }

    // Creates the camera view only once, on the first resume
    private void createCameraView() {
        if (cameraCreated)
            return;
        BaseApplication.ignoreNetLog("createAndStart1CameraView");

        cameraCreated = true;
        // The activity must be a MainActivity, or the cast throws; the controller draws into the
        // sub-control container in fullscreen mode.
        cameraView = new CameraViewController((MainActivity) activity, getSubControlContainer(), device);
        cameraView.setFullscreenMode();
        cameraView.startRefreshTask();
    }

    @Override
    public void onPause() {
        BaseApplication.ignoreNetLog("onPause()");
        // Before the first resume cameraView is still null, so pause does nothing.
        if (cameraView != null)
            cameraView.stopRefreshTask();
    }
}
