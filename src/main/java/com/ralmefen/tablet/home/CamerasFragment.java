/*
 * Shows the home center's cameras as a grid and switches to a details view for one selected
 * camera, with controls that depend on the device type. Picking a camera from either list calls
 * onCameraSelected, which sets selectedDevice, shows the matching controls, switches to Details
 * mode through setMode and loads the image. While the fragment is resumed, a RefreshTask runs on
 * the shared executor and reloads the selected camera's bitmap about every 300 ms, then redraws it
 * on the UI thread. setMode and updateLayout keep the two lists and the big item in step: entering
 * Details pauses the grid, resumes the rooms list and slides the panels in, and Main reverses
 * this.
 */
package com.ralmefen.tablet.home;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.CameraListView;
import com.ralmefen.backend.customViews.JoystickView;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.DeviceLookup;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.imagecache.ImageLoader;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.IpCameraDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.intercom.IntercomController;
import com.ralmefen.backend.model.intercom.IntercomDevice;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.CameraListController;
import com.ralmefen.tablet.customViews.CellListView;
import com.ralmefen.tablet.customViews.FullscreenCameraDialog;
import com.ralmefen.tablet.power.ViewUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CamerasFragment extends BaseFragment implements DeviceUpdateListener, CameraListView.OnCameraClickListener, Contracts.ResumeListener {
    public enum ViewMode {
        Main,
        Details
    }
    JoystickView joystick;
    Camera selectedDevice = null;
    private ViewGroup bigItemContainer;
    private CellListView tripleList;
    private CellListView roomsList;
    private ViewGroup mainContainer;
    private ViewGroup detailsContainer;
    private ImageView cameraImage;
    private TextView cameraTitle;
    private TextView roomName;
    private ProgressBar progressBar;
    private ImageView makeScreenButton;
    private ViewGroup detailsListContainer;
    private ViewGroup bigItem;
    private ViewGroup bigItemSubContainer;
    private View videogateOpenView;

    ViewMode mode = ViewMode.Main;
    private ExecutorService executor;

    private ViewGroup intercomButtonsContainer;
    private ToggleButton nestToggle;

    /**
     * At most one live task is kept; startRefresh creates one and onPause stops it and sets this
     * to null, so the next onResume starts a fresh task.
     */
    RefreshTask refreshTask = null;
    /**
     * Passed with every image-loader lookup and load, so the cache checks in
     * loadImageOrPlaceholder and the loads in RefreshTask both use the same 2000 ms value.
     */
    int refreshIntervalMs = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree is built only once per fragment instance; later calls return the same
        // container, so every view field keeps pointing at the views found on the first call.
        if (this.container != null) {
            return this.container;
        }

        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_cameras, container, false);

        // The pool size is the scene count plus two, capped at 8: for example, 3 scenes gives 5
        // threads and 6 or more gives 8. Both lists and the RefreshTask share this pool, and the
        // refresh task keeps one thread busy for as long as it runs.
        if (HomeCenterState.getInstance().getScenes().size() >= 6) {
            executor = Executors.newFixedThreadPool(8);
        } else {
            executor = Executors.newFixedThreadPool(HomeCenterState.getInstance().getScenes().size() + 2);
        }

        mainContainer = (ViewGroup) findViewInContainer(R.id.camerasMainListContainer);
        detailsContainer = (ViewGroup) findViewInContainer(R.id.camerasDetailsContainer);
        detailsListContainer = (ViewGroup) findViewInContainer(R.id.camerasDetailsListContainer);
        bigItemContainer = (ViewGroup) findViewInContainer(R.id.camerasDetailsBigItemContainer);
        bigItemSubContainer = (ViewGroup) findViewInContainer(R.id.camerasDetailsBigItemSubContainer);

        bigItem = (ViewGroup) findViewInContainer(R.id.cameraBigItem);

        intercomButtonsContainer = (ViewGroup) findViewInContainer(R.id.intercomButtonsContainer);

        int padding;
        if (UiUtils.isLargeScreen()) {
            padding = UiUtils.dpToPx(getMainActivity(),10);
        } else {
            padding = UiUtils.dpToPx(getMainActivity(),22);
        }
        mainContainer.setPadding(0,padding,0,padding);
        tripleList = new CellListView(getMainActivity(), this, null, CameraListController.ViewMode.TRIPLE, executor);
        mainContainer.addView(tripleList);

        roomsList = new CellListView(getMainActivity(), this, null, CameraListController.ViewMode.ROOMS, executor);
        roomsList.controller.setShowRoomHeaders(false);
        detailsListContainer.addView(roomsList);

        // The rooms list starts 500 dp to the right, off screen, and updateLayout slides it to x 0
        // when Details mode opens.
        roomsList.setX(UiUtils.dpToPx(getMainActivity(), 500));

        // The width is known only after layout, so the big-item panel is moved left by its
        // container's full width once the first layout pass runs. The listener removes itself so
        // this start position is set only once and never overrides a later animation.
        bigItemContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bigItemContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bigItemSubContainer.setX(bigItemContainer.getWidth() * -1);
            }
        });

        cameraImage = (ImageView) bigItem.findViewById(R.id.cameraImage);
        cameraTitle = (TextView) bigItem.findViewById(R.id.cameraTitle);
        roomName = (TextView) bigItem.findViewById(R.id.cameraRoomName);
        progressBar = (ProgressBar) bigItem.findViewById(R.id.dialogApkProgressBar);
        makeScreenButton = (ImageView) bigItem.findViewById(R.id.makeScreenButton);

        videogateOpenView = bigItem.findViewById(R.id.videogateOpen);

        joystick = (JoystickView) findViewInContainer(R.id.cameraJoystick);
        // On the first creation no camera is selected yet, so the joystick starts with null until
        // onCameraSelected sets it.
        joystick.setDeviceIpCamera(selectedDevice);

        nestToggle = (ToggleButton)bigItem.findViewById(R.id.nestButton);

        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().getApiManager().addListener(this);
        // The grid resumes only in Main mode and once animationEnded is set; in Details mode only
        // the rooms list resumes. The refresh task starts in both cases.
        if (mode == ViewMode.Main && animationEnded) {
            // occupy the pool briefly so all of its threads get started
            for (int i=0;i<8;i++) {
                executor.execute(() -> sleepBriefly());
            }
            tripleList.onResume();
        }
        if (mode == ViewMode.Details) {
            roomsList.onResume();
        }
        startRefresh();
    }

    private static void sleepBriefly() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            BaseApplication.logException(e);
        }
    }

    public void startRefresh() {
        // A new task starts only when none exists or the last one has stopped. This keeps repeated
        // onResume calls from running two refresh loops at the same time.
        if (refreshTask == null || refreshTask.stopped) {
            refreshTask = new RefreshTask();
            executor.execute(refreshTask);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().getApiManager().removeListener(this);
        if (tripleList != null) {
            tripleList.onPause();
        }
        if (roomsList != null) {
            roomsList.onPause();
        }
        if (refreshTask != null) {
            refreshTask.stop();
            refreshTask = null;
        }
        // This runs after the refresh task has been told to stop, so both image reloads and the
        // loader's timers stop while the fragment is paused.
        getMainActivity().imageLoader.cancelAllTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onCameraSelected(Camera device) {
        BaseApplication.logDebug("onItemClick: " + device.toString());
        selectedDevice = device;

        if (selectedDevice instanceof IpCameraDevice)
            showCameraControls();
        else if (selectedDevice instanceof IntercomDevice)
            showIntercomControls();
        else
            showJoystickControls();

        // The joystick always receives the selected device, even when it is hidden for IP cameras
        // and intercoms.
        joystick.setDeviceIpCamera(selectedDevice);

        setMode(ViewMode.Details);

        // loadImage must run after selectedDevice is set, because loadImageOrPlaceholder reads its
        // name, room and image through that field.
        loadImage();

        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CAMERA, Analytics.AnalyticsAction.DETAILS, Analytics.AnalyticsLabel.CAMERAS.name());
        Analytics.getInstance().trackScreen("Camera");
    }

    private void showCameraControls() {
        nestToggle.setVisibility(View.VISIBLE);
        joystick.setVisibility(View.GONE);
        makeScreenButton.setVisibility(View.GONE);
        intercomButtonsContainer.setVisibility(View.GONE);
        // syncNestState casts to IpCameraDevice, so it may only run after the instanceof check in
        // onCameraSelected. The click listener is set again on every selection and always acts on
        // the current selectedDevice.
        syncNestState();
        nestToggle.setOnClickListener((x) -> onNestToggled(x));
    }

    /**
     * Reads isChecked after the click, so the device receives the toggle's new state.
     */
    private void onNestToggled(View x) {
        ((IpCameraDevice) selectedDevice).setNestEnabled(nestToggle.isChecked());
    }

    private void showIntercomControls() {
        joystick.setVisibility(View.GONE);
        nestToggle.setVisibility(View.GONE);
        makeScreenButton.setVisibility(View.GONE);
        videogateOpenView.setVisibility(View.GONE);
        intercomButtonsContainer.setVisibility(View.VISIBLE);
        bigItem.findViewById(R.id.intercomMakeScreenButton).setOnClickListener( (x) -> onIntercomScreenshot(x));

        // A new IntercomController is built on every selection and bound to the open-gate and
        // open-door buttons. When no gate is found for the camera, the buttons are not bound here.
        GateDevice gate = DeviceLookup.findGateForCamera(selectedDevice);
        if (gate != null) {
            IntercomController controller = new IntercomController(gate);
            controller.bindOpenGateButton(findViewInContainer(R.id.intercomOpenGateButton));
            controller.bindOpenDoorButton(findViewInContainer(R.id.intercomOpenDoorButton));
        }
    }

    private void onIntercomScreenshot(View x) {
        makeScreenshot(selectedDevice);
    }

    private void showJoystickControls() {
        joystick.setVisibility(View.VISIBLE);
        makeScreenButton.setVisibility(View.VISIBLE);
        nestToggle.setVisibility(View.GONE);
        intercomButtonsContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it refreshes and resumes the list being
     * shown, pauses the other one, and makes the big item open full screen only in Details mode.
     * It ends with the slide and fade animations.
     */
    public void setMode(ViewMode mode) {
        if (this.mode == mode)
            return;

        this.mode = mode;

        if (mode == ViewMode.Details) {
            ((CameraListController.CameraListAdapter)roomsList.getAdapter()).notifyDataSetChanged();
            roomsList.onResume();
            tripleList.onPause();
            bigItem.setClickable(true);
            bigItem.setOnClickListener( (x) -> onFullScreen(x));
        }
        else {
            roomsList.onPause();
            ((CameraListController.CameraListAdapter)tripleList.getAdapter()).notifyDataSetChanged();
            tripleList.onResume();
            bigItem.setOnClickListener(null);
            bigItem.setClickable(false);
        }

        updateLayout();
    }

    private void onFullScreen(View x) {
        if (selectedDevice != null) {
            FullscreenCameraDialog.show(getMainActivity(), selectedDevice);
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CAMERA, Analytics.AnalyticsAction.FULL_SCREEN, selectedDevice.getId().toString());
        }
    }

    /**
     * Any exception from the load is printed and swallowed, so the posts from RefreshTask to the
     * UI thread never throw.
     */
    public void loadImage() {
        try {
            loadImageOrPlaceholder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncNestState() {
        nestToggle.setChecked(((IpCameraDevice)selectedDevice).isNestEnabled());
    }

    /**
     * Static so that both the joystick screenshot button and the intercom screenshot button share
     * one path: it asks the device for a screenshot, shows a toast and records an analytics event.
     */
    public static void makeScreenshot(Camera selectedDevice) {
        selectedDevice.requestScreenshot();
        BaseApplication.getInstance().showToast(R.string.camera_image_sent).show();
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CAMERA, Analytics.AnalyticsAction.MAKE_SCREEN, selectedDevice.getId().toString());
    }

    /**
     * All animations run for 400 ms. In Details mode the grid shrinks to 75 % and fades to fully
     * transparent while the rooms list and the big item slide to x 0. In Main mode the grid
     * returns to full size and opacity, the rooms list slides right by its own width and the big
     * item slides left by its container's width, which matches the start positions set in
     * onCreateView.
     */
    public void updateLayout() {
        if (mode == ViewMode.Details) {
            mainContainer.setVisibility(View.VISIBLE);
            ViewUtils.setEmptyAnimationListener(mainContainer);
            mainContainer.animate().scaleX(0.75f).scaleY(0.75f).alpha(0.0f).setDuration(400).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    mainContainer.setVisibility(View.VISIBLE);
                }
            });

            roomsList.setVisibility(View.VISIBLE);
            ViewUtils.setEmptyAnimationListener(roomsList);
            roomsList.animate().x(0).setDuration(400).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    roomsList.setVisibility(View.VISIBLE);
                }
            });

            bigItemSubContainer.setVisibility(View.VISIBLE);
            ViewUtils.setEmptyAnimationListener(bigItemSubContainer);
            bigItemSubContainer.animate().x(0).setDuration(400).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    bigItemSubContainer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            mainContainer.setVisibility(View.VISIBLE);
            ViewUtils.setEmptyAnimationListener(mainContainer);
            mainContainer.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(400).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    mainContainer.setVisibility(View.VISIBLE);
                }
            });

            ViewUtils.setEmptyAnimationListener(roomsList);
            roomsList.animate().x(roomsList.getWidth()).setDuration(400).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    roomsList.setVisibility(View.VISIBLE);
                }
            });

            ViewUtils.setEmptyAnimationListener(bigItemSubContainer);
            bigItemSubContainer.animate().x(bigItemContainer.getWidth() * -1).setDuration(400).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    bigItemSubContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void loadImageOrPlaceholder() {
        // Returns without changing anything until the activity exists and its image loader is
        // ready, so the first RefreshTask passes may draw nothing.
        if (getMainActivity() == null || !getMainActivity().imageLoaderReady)
            return;

        ImageLoader imageLoader = getMainActivity().imageLoader;

        // If nothing is cached for this device, the old image is cleared and a spinner is shown.
        // If the cache holds an entry whose bitmap is null, the no-video placeholder is shown
        // instead, and the spinner is hidden.
        if (!imageLoader.isCached(selectedDevice, refreshIntervalMs)) {
            cameraImage.setImageBitmap(null);
            cameraImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            Bitmap bitmap = imageLoader.getCachedBitmap(selectedDevice, refreshIntervalMs);
            BaseApplication.logCustom("timer get from cache" , selectedDevice.getImageUrl(refreshIntervalMs));
            if (bitmap == null)
                showNoVideoPlaceholder();
            else
                cameraImage.setImageBitmap(bitmap);

            cameraImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        cameraTitle.setText(selectedDevice.getName());
        // The room is looked up by the camera's room id, and the code expects that room to exist;
        // if it does not, the exception is swallowed by loadImage.
        Room room = HomeCenterState.getInstance().getGroupsById().get(selectedDevice.getRoomId());
        roomName.setText(room.getName());

        makeScreenButton.setOnClickListener((x) -> onMakeScreenClick(x));

        // The video-gate control is bound only for cameras that are not intercoms and have a gate
        // device, because intercoms hide this view and use their own buttons.
        if(videogateOpenView != null && !(selectedDevice instanceof IntercomDevice)) {
            GateDevice gate = DeviceLookup.findGateForCamera(selectedDevice);
            if (gate != null) {
                videogateOpenView.setVisibility(View.VISIBLE);
                gate.bindTouch(videogateOpenView);
            }
        }
    }

    private void onMakeScreenClick(View x) {
        makeScreenshot(selectedDevice);
    }

    private void showNoVideoPlaceholder() {
        if (UiUtils.isLargeScreen())
            cameraImage.setImageResource(R.drawable.no_video_7_big);
        else
            cameraImage.setImageResource(R.drawable.no_video_10_big);
    }

    @Override
    public boolean onBackPressed() {
        if (mode == ViewMode.Details) {
            setMode(ViewMode.Main);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDevicesUpdated(List<Integer> devices) {
        // Only a change to the selected IP camera matters here: the nest toggle is re-read so it
        // matches the device after updates from elsewhere.
        if (selectedDevice != null && devices.contains(selectedDevice.getId())) {
            if (selectedDevice instanceof IpCameraDevice) {
                syncNestState();
            }
        }
    }

    public class RefreshTask implements Runnable {

        /**
         * Volatile so that stop, called on the UI thread in onPause, is seen by the loop running
         * on the executor thread.
         */
        private volatile boolean stopped = false;

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            // Each pass waits for the blocking load and then sleeps 300 ms, so the time between
            // refreshes is the load time plus 300 ms. The bitmap is loaded off the UI thread and
            // only the redraw is posted to it. An interrupt is logged and the loop keeps going;
            // only the stopped flag ends it.
            while (!stopped) {
                if (mode == ViewMode.Details && selectedDevice != null) {
                    try {
                        getMainActivity().imageLoader.loadAndCacheBitmap(selectedDevice, refreshIntervalMs);
                        getMainActivity().runOnUiThread(() -> refreshImage());
                    } catch (Exception e) {
                        BaseApplication.logException(e);
                    }
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    BaseApplication.logException(e);
                }
            }
        }

        private void refreshImage() {
            loadImage();
        }
    }

    @Override
    protected String getAnalyticsName() {
        return "Cameras";
    }
    @Override
    protected int getTitleText() {
        return R.string.cameras;
    }
}
