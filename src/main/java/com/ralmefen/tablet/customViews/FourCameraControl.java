/*
 * Shows up to four camera feeds in one widget. The constructor gathers Camera items and looks up
 * cameras for camera-source devices, initLayout binds the root, and refresh collects four image
 * views, four progress bars and four name views in slot order. Camera controllers are built lazily
 * on the first onResume, each pairing the camera at index i with the views at index i. Later
 * resumes and pauses start and stop their refresh tasks. Refresh must run before the first resume
 * so that the view lists are already filled.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.CameraSourceDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class FourCameraControl extends BaseControl implements App2.BackendLifecycle {

  List<ImageView> imageViews = new ArrayList<>();
  List<ProgressBar> progressBars = new ArrayList<>();
  /**
   * Camera instances from the items come first, followed by cameras found for camera-source
   * devices, so this order decides which slot each camera fills.
   */
  List<Camera> cameras = new ArrayList<>();
  List<TextView> nameViews = new ArrayList<>();
  /**
   * Filled only by createCameraWidgets, so onPause before the first resume iterates an empty list
   * and touches no camera.
   */
  List<CameraViewController> cameraWidgets = new ArrayList<>();

  // camera views are created on the first resume
  private boolean initialized = false;

  public static View inflateLayout(LayoutInflater inflater, ViewGroup root) {
    return inflater.inflate(R.layout.widget_camera_four_images, root, false);
  }

  public FourCameraControl(App2 app, View convertView, ViewGroup root, FourCameraArgs args) {
    super(app);
    this.cameras.addAll(UiUtils.filterByClass(args.items, Camera.class));
    // devices of this kind contribute the camera found by their id
    for (Device device : args.items) {
      if (device instanceof CameraSourceDevice) {
        cameras.add(CameraImages.findDevice(device.getId()));
      }
    }

    initLayout(convertView, root);
  }

  private void initLayout(View convertView, ViewGroup root) {
    if (convertView == null) {
      this.convertView = (ViewGroup) inflateLayout(layoutInflater, root);
    }
    else {
      this.convertView = (ViewGroup) convertView;
    }
    super.bindViews(this.convertView);
    refresh();
  }

  @Override
  public void refresh() {
    BaseApplication.ignoreHcLog("SET LAYOUT");
    // Each list is appended in slot order one to four, so index i in imageViews, progressBars and
    // nameViews always refers to the same tile.
    imageViews.add((ImageView) getSubControlContainer().findViewById(R.id.imgOne));
    imageViews.add((ImageView) getSubControlContainer().findViewById(R.id.imgTwo));
    imageViews.add((ImageView) getSubControlContainer().findViewById(R.id.imgThree));
    imageViews.add((ImageView) getSubControlContainer().findViewById(R.id.imgFour));
    progressBars.add((ProgressBar) getSubControlContainer().findViewById(R.id.prog1));
    progressBars.add((ProgressBar) getSubControlContainer().findViewById(R.id.prog2));
    progressBars.add((ProgressBar) getSubControlContainer().findViewById(R.id.prog3));
    progressBars.add((ProgressBar) getSubControlContainer().findViewById(R.id.prog4));
    nameViews.add((TextView) getSubControlContainer().findViewById(R.id.textCameraName1));
    nameViews.add((TextView) getSubControlContainer().findViewById(R.id.textCameraName2));
    nameViews.add((TextView) getSubControlContainer().findViewById(R.id.textCameraName3));
    nameViews.add((TextView) getSubControlContainer().findViewById(R.id.textCameraName4));
  }

  @Override
  public ViewGroup getConvertView() {
    return this.convertView;
  }

  @Override
  public void update() {

  }

  @Override
  public int getItemId() {
    return -1;
  }

  @Override
  public void onResume() {
    BaseApplication.ignoreNetLog("onResume()");
    // Widgets are created here, not in the constructor, so no refresh task starts before the first
    // resume.
    ensureInitialized();
    for (CameraViewController cameraWidget : cameraWidgets) {
      cameraWidget.startRefreshTask();
    }
  }

  private void ensureInitialized() {
    if (!initialized) {
      BaseApplication.ignoreNetLog("initViewsForTheFirstTime()");
      initialized = true;
      createCameraWidgets();
    }
  }

  private void createCameraWidgets() {
    BaseApplication.ignoreNetLog("createAndStart4MediumCameraView");
    // Exactly four slots are filled. cameras needs at least four entries and each view list needs
    // four, or get(i) throws IndexOutOfBoundsException. Cameras after the fourth are not shown.
    for (int i = 0; i < 4; i++) {
      this.nameViews.get(i).setText(this.cameras.get(i).getName());
      CameraViewController widget = new CameraViewController((MainActivity) activity,
          this.cameras.get(i),
          this.imageViews.get(i),
          this.progressBars.get(i));
      widget.setFullscreenMode();
      widget.startRefreshTask();
      this.cameraWidgets.add(widget);
    }
  }

  @Override
  public void onPause() {
    BaseApplication.ignoreNetLog("onPause()");
    for (CameraViewController cameraWidget : this.cameraWidgets) {
      cameraWidget.stopRefreshTask();
    }
  }

  public static class FourCameraArgs implements CallbackContracts.Marker {
    public List<Device> items;
  }
}
