/*
 * Builds the home dashboard: a room and device summary, a power consumption box and a power chart
 * in a web view, plus, on big screens, a camera list with a live preview. onCreateView picks the
 * layout by screen size, and bigLayout then gates every camera step in initViews, onResume and
 * onPause. Rooms are bound lazily in the first onResume after animationEnded. After that, device
 * updates and timer ticks are forwarded to HomeDashboardView. Swipes on the container, the chart
 * or the preview all end in onSwipeLeft or onSwipeRight, and a right swipe goes back.
 */
package com.ralmefen.tablet.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.CameraListView;
import com.ralmefen.backend.customViews.LinearLayoutSwipe;
import com.ralmefen.backend.customViews.SwipeTouchListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.CameraViewController;
import com.ralmefen.tablet.customViews.ChartWebView;
import com.ralmefen.tablet.customViews.CustomLayoutListView;
import com.ralmefen.tablet.customViews.FullscreenCameraDialog;
import com.ralmefen.tablet.customViews.HomeDashboardView;
import com.ralmefen.tablet.customViews.PowerConsumptionView;
import com.ralmefen.tablet.power.SwipeListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeInfoFragment extends BaseFragment implements DeviceUpdateListener, LinearLayoutSwipe.SwipeListener, CameraListView.OnCameraClickListener,
        ChangeNotifier.ChangeListener, Contracts.ResumeListener {

    protected CameraViewController cameraPreview;
    protected ViewGroup camerasContainer;
    protected CustomLayoutListView cameraList;
    protected ExecutorService threadPool;

    private PowerConsumptionView powerInfoView;
    private HomeDashboardView roomsDevicesView;
    private List<Room> devices;

    private RelativeLayout roomsDevicesLayout;
    private HomeDashboardView.ColumnState roomsDevicesMode;
    private ChartWebView powerChart;
    private ViewGroup powerChartContainer;

    /**
     * Created with the fragment and shared by the container and the chart. It forwards both swipe
     * directions to the fragment's own handlers.
     */
    SwipeTouchListener swipeListener = new SwipeTouchListener(MainActivity.getInstance()) {
        @Override
        public void onSwipeLeft() {
            HomeInfoFragment.this.onSwipeLeft();
        }

        @Override
        public void onSwipeRight() {
            HomeInfoFragment.this.onSwipeRight();
        }
    };

    /**
     * Ensures bindRooms and loadData run only on the first resume after the entry animation has
     * ended.
     */
    private boolean initialized = false;
    /**
     * Divisor in loadChart's scale calculation.
     */
    private int referenceWidth = 216;
    /**
     * Zero until the chart's first layout pass reports its measured width.
     */
    private float chartMeasuredWidth = 0;
    /**
     * Set once in onCreateView; it decides both the layout file and whether any camera code runs.
     */
    private boolean bigLayout = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the inflated tree, so initViews and its listeners are set up only once per
        // instance.
        if (this.container != null) {
            return this.container;
        }

        if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG) {
            bigLayout = true;
        }

        if(bigLayout){
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_home_info_big, container, false);
        } else{
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_home_info, container, false);
        }

        initViews();

        return this.container;
    }

    void initViews() {
        devices = UiUtils.toList(HomeCenterState.getInstance().getGroupsById());

        roomsDevicesLayout = (RelativeLayout) container.findViewById(R.id.roomsDevicesInfo);
        roomsDevicesMode = HomeDashboardView.ColumnState.STATIC;
        // The dashboard view works inside the existing roomsDevicesInfo layout in STATIC column
        // mode.
        roomsDevicesView = new HomeDashboardView(roomsDevicesLayout, roomsDevicesMode);

        powerInfoView = new PowerConsumptionView(getMainActivity(), (ViewGroup) container.findViewById(R.id.powerInfo));

        container.setOnTouchListener(swipeListener);

        powerChartContainer = (ViewGroup) container.findViewById(R.id.chartPowerMeterContainer);
        powerChart = (ChartWebView) container.findViewById(R.id.chartPowerMeter);
        // The measured width is known only after layout. The listener removes itself, so the chart
        // loads exactly once with a non-zero width.
        powerChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                powerChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                chartMeasuredWidth = powerChart.getMeasuredWidth();
                loadChart();
            }
        });
        // The chart gets the swipe listener too, otherwise a gesture that starts on the web view
        // would not reach it.
        powerChart.setOnTouchListener(swipeListener);

        if (bigLayout) {
            initCameras();
        }
    }

    /**
     * Scales the page to the view width as a percentage. For example, 432 px gives 432 / 216 × 100
     * = 200, while 300 px gives 138.88…, which the int cast truncates to 138.
     */
    protected void loadChart() {
        int initialScale = (int) (chartMeasuredWidth / referenceWidth * 100f);
        powerChart.setInitialScale(initialScale);
        powerChart.loadChart("/ipad/energy/home.html",
                "?id=" + ChartWebView.joinIds(HomeCenterState.getInstance().getGroupsById()) + "&platform=android");
    }

    /**
     * Exits early with the no-cameras layout when getScenes is empty. cameraList and cameraPreview
     * then stay null, which is why onResume and onPause check them.
     */
    private void initCameras() {
        if (HomeCenterState.getInstance().getScenes().size() == 0) {
            showNoCameras();
            return;
        }

        // A pool of four threads is handed to the camera list.
        threadPool = Executors.newFixedThreadPool(4);
        camerasContainer = (ViewGroup) findViewInContainer(R.id.camerasListContainer);
        cameraList = new CustomLayoutListView(getMainActivity(), this, null, threadPool);
        cameraList.setCustomLayout(R.layout.camera_home_info_list_item);
        cameraList.adapterHelper.setHighlightSelection(false);

        camerasContainer.addView(cameraList);

        ViewGroup previewContainer = (ViewGroup) container.findViewById(R.id.mediumCameraImageContainer);
        // The preview starts on the first entry of getScenes, cast to Camera.
        cameraPreview = new CameraViewController(getMainActivity(), previewContainer, firstCamera());
        cameraPreview.setMinInterval(640);

        // Swipes on the preview go to the fragment. A click, reached through playClickSound, opens
        // the current preview device in a fullscreen dialog.
        previewContainer.setOnTouchListener(new HomeSwipeHandler(getMainActivity(), false) {
            @Override
            public void playClickSound() {
                super.playClickSound();
                FullscreenCameraDialog.show(getMainActivity(), cameraPreview.getDevice());
            }
        });
    }

    private void showNoCameras() {
        ViewGroup noCamerasLayout = (ViewGroup) findViewInContainer(R.id.noCamerasLayout);
        noCamerasLayout.setVisibility(View.VISIBLE);
    }

    private Camera firstCamera() {
        return HomeCenterState.getInstance().getScenes().get(0);
    }

    /**
     * Listeners are registered on every resume. Room data is bound only once, after
     * animationEnded, and the camera refreshes restart only in the big layout and only for parts
     * that exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().getApiManager().addListener(this);
        getMainActivity().changeNotifier.addListener(this);

        if (animationEnded) {
            if (!initialized) {
                bindRooms();
                roomsDevicesView.loadData();
                initialized = true;
            }

            if(bigLayout){
                if (cameraList != null) {
                    cameraList.onResume();
                }

                if (cameraPreview != null) {
                    cameraPreview.startRefreshTask();
                }
            }
        }

        powerInfoView.onResume();
    }

    void bindRooms() {
        roomsDevicesView.setRooms(devices);
    }

    /**
     * Mirrors onResume: removes the listeners and stops the camera refresh work before the
     * superclass pause.
     */
    @Override
    public void onPause() {
        getMainActivity().getApiManager().removeListener(this);
        getMainActivity().changeNotifier.removeListener(this);

        if(bigLayout){
            if (cameraList != null) {
                cameraList.onPause();
            }

            if (cameraPreview != null) {
                cameraPreview.stopRefreshTask();
            }
        }

        powerInfoView.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (threadPool != null) {
            threadPool.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDevicesUpdated(List<Integer> updatedDevices) {
        roomsDevicesView.onDevicesUpdated(updatedDevices);
    }

    /**
     * roomsDevicesView is null until initViews has run, so early ticks are ignored.
     */
    @Override
    public void onTick() {
        if (roomsDevicesView != null) {
            roomsDevicesView.onTick();
        }
    }

    @Override
    public void onSwipeLeft() {
        BaseApplication.ignoreNetLog("GESTURE left");
    }

    /**
     * Navigates back through the activity, then records the gesture for analytics.
     */
    @Override
    public void onSwipeRight() {
        BaseApplication.ignoreNetLog("GESTURE right");
        getMainActivity().onBackPressedInternal();
        Analytics.getInstance()
                .logEvent(AnalyticsCategory.GESTURE, AnalyticsAction.HOMEINFO_BACK_TO_MAIN, "");
    }

    @Override
    protected int getTitleText() {
        return R.string.home_lower_case;
    }

    /**
     * Switches the preview to the tapped camera and logs the selection with HOME_INFO as the
     * source.
     */
    @Override
    public void onCameraSelected(Camera camera) {
        BaseApplication.logDebug("Click: " + camera.getName());

        cameraPreview.setDevice(camera);

        Analytics.getInstance().logEvent(AnalyticsCategory.CAMERA, AnalyticsAction.DETAILS, Analytics.AnalyticsSource.HOME_INFO.name());
    }

    @Override
    protected String getAnalyticsName() {
        return "Home statistics";
    }

    /**
     * SwipeListener subclass whose swipe callbacks go to the fragment, so the camera preview
     * navigates like the rest of the screen.
     */
    protected class HomeSwipeHandler extends SwipeListener {

        public HomeSwipeHandler(Context context, boolean click) {
            super(context, click);
        }

        @Override
        public void onSwipeRight() {
            HomeInfoFragment.this.onSwipeRight();
        }

        @Override
        public void onSwipeLeft() {
            HomeInfoFragment.this.onSwipeLeft();
        }

    }
}
