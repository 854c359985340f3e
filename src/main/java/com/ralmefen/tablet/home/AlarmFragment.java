/*
 * Runs the alarm screen. It shows an arm-status panel with cross-fading icon and background, a
 * scene and device list, alarm history, a widget pager, and an optional camera view that replaces
 * the panel. The view tree is inflated once and returned again on later onCreateView calls.
 * onResume registers this fragment with the host's hub notifier, change notifier and alarm model,
 * and onPause removes it again. Alarm changes update the state after a delay and refresh the
 * history. The cameraVisible flag is shared: while it is true, panel visibility updates are
 * skipped, and the back key or a history tap hides the camera again.
 */
package com.ralmefen.tablet.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.BlockableViewPager;
import com.ralmefen.backend.customViews.ReversibleTransitionDrawable;
import com.ralmefen.backend.fragments.FragmentVisibility;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.AlarmEvent;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.AlarmHistoryAdapter;
import com.ralmefen.tablet.customViews.CameraViewController;
import com.ralmefen.tablet.customViews.DeviceListController;
import com.ralmefen.tablet.power.AlarmHelper;
import com.ralmefen.tablet.widgets.WidgetBoardListener;
import com.ralmefen.tablet.widgets.WidgetPager;

import java.util.ArrayList;
import java.util.List;

public class AlarmFragment extends BaseFragment implements DeviceUpdateListener, FragmentVisibility,
        ChangeNotifier.ChangeListener, AlarmController.AlarmListener, Contracts.StateQuery, Contracts.ResumeListener, Contracts.ModelCallback {
    /**
     * Bound to the looper of the thread that constructs the fragment. All the delayed UI updates
     * below are posted here.
     */
    Handler handler = new Handler();
    private ViewGroup noScenesContainer;
    private DeviceListController scenesAdapter;
    private ListView scenesList;
    private AlarmHistoryAdapter historyAdapter;

    private ImageView alarmImage;
    private ImageView backgroundView;
    private ViewGroup noAlarmPanel;
    private TextView statusText;
    private ViewGroup alarmPanel;
    private TextView counterText;
    private TextView roomsText;
    private TextView typeText;
    private Button actionButton;
    private ListView historyList;
    private ViewGroup historyContainer;
    private ProgressBar historyProgress;
    private ViewGroup cameraContainer;
    private boolean cameraVisible;
    private CameraViewController cameraView;
    private DeviceQuery.AlarmState alarmDataSource;
    private DeviceQuery.DeviceStatus alarmStatus;

    protected BlockableViewPager widgetPager;
    public WidgetBoardListener widgetController;

    /**
     * PREINIT jumps to the new state without animating, NORMAL animates and delays the panel swap
     * by 300 ms, and HIDE_CAMERA animates but swaps panels at once.
     */
    public enum Phase {
        PREINIT, HIDE_CAMERA, NORMAL
    }

    /**
     * The icon shown before any state is loaded; the first cross-fade starts from it.
     */
    int alarmIconRes = R.drawable.alarm_noalarm_disarm_icon_7i;
    private boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the cached tree, so initViews and its listeners are set up only once.
        if (this.container != null) {
            return this.container;
        }

        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_alarm, container, false);

        initViews();

        return this.container;
    }

    void initViews() {
        scenesList = (ListView) container.findViewById(R.id.alarmScenesDevicesList);
        scenesAdapter = new DeviceListController(MainActivity.getInstance(), scenesList);
        noScenesContainer = (ViewGroup) container.findViewById(R.id.noAlarmScenesAndDevicesContainer);
        backgroundView = (ImageView) container.findViewById(R.id.alarmFragmentBackground);

        ViewGroup panelContainer = (ViewGroup) container.findViewById(R.id.alarmPanelMainContainer);
        alarmImage = (ImageView) panelContainer.findViewById(R.id.image);
        noAlarmPanel = (ViewGroup) panelContainer.findViewById(R.id.noAlarmContainer);
        statusText = (TextView) panelContainer.findViewById(R.id.armStatusText);
        alarmPanel = (ViewGroup) panelContainer.findViewById(R.id.alarmContainer);
        counterText = (TextView) panelContainer.findViewById(R.id.alarmCounter);
        roomsText = (TextView) panelContainer.findViewById(R.id.alarmRooms);
        typeText = (TextView) panelContainer.findViewById(R.id.alarmType);
        actionButton = (Button) panelContainer.findViewById(R.id.alarmButton);

        cameraContainer = (ViewGroup) container.findViewById(R.id.cameraContainer);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers the alarm with the alarm model's alarmId.
                AlarmController.triggerAlarm(getMainActivity(), getMainActivity().getAlarmModel().alarmId, null);
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on empty background leaves widget edit mode.
                if (widgetController.isEditMode()) {
                    widgetController.exitEditMode(true);
                }
            }
        });

        ReversibleTransitionDrawable alarmNormalDrawable;
        // Layer 0 is the no-alarm background and layer 1 the fire background. Playing forward (300
        // ms) shows the armed look.
        if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG) {
            alarmNormalDrawable = new ReversibleTransitionDrawable(new Drawable[]
                    {getResources().getDrawable(R.drawable.alarm_noalarm_bg_10i),
                            getResources().getDrawable(R.drawable.alarm_fire_bg_10i)}, 300);
        } else {
            alarmNormalDrawable = new ReversibleTransitionDrawable(new Drawable[]
                    {getResources().getDrawable(R.drawable.alarm_noalarm_bg_7i),
                            getResources().getDrawable(R.drawable.alarm_fire_bg_7i)}, 300);
        }

        backgroundView.setImageDrawable(alarmNormalDrawable);
        // Has to follow setting backgroundView's drawable, because animateTransition casts that
        // drawable.
        updateAlarmState(Phase.PREINIT);
        widgetPager = (BlockableViewPager) findViewInContainer(R.id.widgetPager);
        widgetController = new WidgetPager(widgetPager, UiUtils.WidgetType.ALARM,null,1);

        // setAlarmItems reports whether anything was added; when nothing was, the placeholder is
        // shown instead of the list.
        if (scenesAdapter.setAlarmItems(HomeCenterState.getInstance().getEntriesById(), HomeCenterState.getInstance().getSelectedIds())) {
            scenesList.setVisibility(View.VISIBLE);
            noScenesContainer.setVisibility(View.GONE);
        } else {
            scenesList.setVisibility(View.GONE);
            noScenesContainer.setVisibility(View.VISIBLE);
        }

        historyContainer = (ViewGroup) findViewInContainer(R.id.alarmListHistoryContainer);

        TextView title = ((TextView) historyContainer.findViewById(R.id.alarmListHistoryTitle));
        title.setText(getResources().getText(R.string.history_list_title));

        historyProgress = (ProgressBar) historyContainer.findViewById(R.id.alarmHistoryProgress);

        // Starts empty; refreshHistory fills it, but the list is attached only in setupHistory.
        historyAdapter = new AlarmHistoryAdapter((App2) getActivity(), new ArrayList<>());
    }

    void updateAlarmState(Phase phase) {
        // counterText is passed in for the model to update.
        alarmDataSource = getMainActivity().getAlarmModel().loadAlarmState(counterText);
        alarmStatus = HomeCenterState.getInstance().getApiClient().summarizeDevices(HomeCenterState.getInstance().getPluginsById());
        statusText.setText(AlarmController.getAlarmStatusText(alarmStatus));
        typeText.setText(AlarmController.getAlarmStatusText(alarmStatus));
        int newAlarmIcon = AlarmHelper.getAlarmIcon(alarmStatus, UiUtils.getCachedScreenSize());
        // Cross-fades from the old icon to the new one only when the icon changed, or always on
        // PREINIT, where an unchanged icon just fades into itself.
        if (newAlarmIcon != alarmIconRes || phase == Phase.PREINIT) {
            ReversibleTransitionDrawable alarmNormalDrawable =
                    new ReversibleTransitionDrawable(new Drawable[]
                            {getResources().getDrawable(alarmIconRes),
                                    getResources().getDrawable(newAlarmIcon)}, 300);
            alarmIconRes = newAlarmIcon;
            alarmImage.setImageDrawable(alarmNormalDrawable);
            alarmNormalDrawable.setCrossFadeEnabled(true);
            alarmNormalDrawable.playForward();
        }
        animateTransition(phase);
    }

    private void animateTransition(Phase phase) {
        // Relies on the two-layer drawable set in initViews.
        final ReversibleTransitionDrawable backgroundTransition = ((ReversibleTransitionDrawable) backgroundView.getDrawable());

        if (getMainActivity().getAlarmModel().armed) {
            if (phase == Phase.PREINIT) {
                // startTransition(0) jumps straight to the fire layer, and reverseTransition(0)
                // below jumps straight back.
                backgroundTransition.startTransition(0);
            } else {
                backgroundTransition.playForward();
            }

            // While the camera is shown, the panels stay hidden and only the background changes.
            if (!cameraVisible) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraVisible) return;
                        alarmPanel.setVisibility(View.VISIBLE);
                        noAlarmPanel.setVisibility(View.GONE);
                        setStatusText(getMainActivity().getAlarmModel().getAlarmRoomsText());
                    }
                }, phase == Phase.NORMAL ? 300 : 0);
            }
        } else {
            if (phase == Phase.PREINIT) {
                backgroundTransition.reverseTransition(0);
            } else {
                backgroundTransition.playReverse();
            }

            if (!cameraVisible) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraVisible) return;
                        alarmPanel.setVisibility(View.GONE);
                        noAlarmPanel.setVisibility(View.VISIBLE);
                    }
                }, phase == Phase.NORMAL ? 300 : 0);
            }
        }
    }

    private void setStatusText(String text) {
        // Guards against roomsText being null when the delayed runnable fires.
        if (roomsText != null)
            roomsText.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().getApiManager().addListener(this);
        getMainActivity().changeNotifier.addListener(this);
        getMainActivity().getAlarmModel().addListener(this);
        widgetController.onResume();
        if (cameraView != null) {
            cameraView.startRefreshTask();
        }
        // setupHistory runs once, on the first resume where animationEnded is already true. Before
        // that, the adapter is filled but no list shows it.
        if (animationEnded && !initialized) {
            setupHistory();
            initialized = true;
        }
        refreshHistory();
    }

    void setupHistory() {
        // When armed, nothing is added here, though refreshHistory in onResume loads the history
        // either way.
        if (!getMainActivity().getAlarmModel().armed) {
            historyAdapter.addAll(getMainActivity().getAlarmModel().history);
        }
        historyProgress.setVisibility(View.GONE);
        View emptyView = historyContainer.findViewById(R.id.alarmHistoryEmptyItemList);
        // Hidden now and registered as the empty view; the ListView shows it itself whenever the
        // adapter is empty.
        emptyView.setVisibility(View.GONE);

        historyList = (ListView) historyContainer.findViewById(R.id.alarmListHistory);
        historyList.setAdapter(historyAdapter);
        historyList.setEmptyView(emptyView);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (widgetController.isEditMode()) {
                    widgetController.exitEditMode(true);
                } else if (cameraVisible) {
                    hideCamera();
                }
            }
        });
        // Refreshes the widgets 30 ms later instead of inside the current call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                widgetController.reset();
            }
        }, 30);
    }

    private void refreshHistory() {
        // Clears first so repeated refreshes do not duplicate entries.
        historyAdapter.clear();
        historyAdapter.addAll(getMainActivity().getAlarmModel().history);
        historyAdapter.notifyDataSetChanged();
    }

    public void hideCamera() {
        // cameraView is always created in onModelSelected before cameraVisible becomes true, so
        // it is non-null here.
        if (cameraVisible) {
            cameraVisible = false;
            cameraView.stopRefreshTask();
            // HIDE_CAMERA makes animateTransition restore the matching panel immediately.
            updateAlarmState(Phase.HIDE_CAMERA);
            alarmImage.setVisibility(View.VISIBLE);
            cameraContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume by unregistering the same three listeners and stopping camera
        // refreshes.
        widgetController.onPause();
        getMainActivity().getApiManager().removeListener(this);
        getMainActivity().changeNotifier.removeListener(this);
        getMainActivity().getAlarmModel().removeListener(this);
        if (cameraView != null) {
            cameraView.stopRefreshTask();
        }
        super.onPause();
    }

    @Override
    public void onDevicesUpdated(final List<Integer> widgetIds) {
        // Scenes update at once, and widgets after 750 ms. The cast requires widgetController to
        // implement DeviceUpdateListener.
        scenesAdapter.onDevicesUpdated(widgetIds);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((DeviceUpdateListener) widgetController).onDevicesUpdated(widgetIds);
            }
        }, 750);
    }

    @Override
    public void onTick() {
        // Ignored unless the fragment is resumed.
        if (resumed) {
            getMainActivity().getAlarmModel().loadAlarmState(counterText);
            scenesAdapter.onTick();
        }
    }

    @Override
    public void onAlarmChange(ArrayList<AlarmEvent> alarmHistory, ArrayList<AlarmDevice2> alarmDevices) {
        BaseApplication.ignoreHcTag("AAA ALARM FRAGMENT onAlarmChange");
        // The state and animations update 1200 ms later, while the history refreshes immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAlarmState(Phase.NORMAL);
            }
        }, 1200);
        refreshHistory();
    }

    @Override
    public boolean onTwoKeyGesture() {
        widgetController.enterEditMode(true);
        return true;
    }

    @Override
    public boolean isFragmentBusy() {
        if (widgetController.isEditMode()) {
            widgetController.exitEditMode(true);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled in priority order: leave edit mode, then hide the camera, otherwise
        // return false so the key is not consumed.
        if (widgetController.isEditMode()) {
            widgetController.exitEditMode(true);

            return true;
        } else if (cameraVisible) {
            hideCamera();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onModelSelected(Camera camera) {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CAMERA,
                Analytics.AnalyticsAction.DETAILS, Analytics.AnalyticsLabel.ALARMS.name());
        // Hides both panels and the icon. Setting cameraVisible stops animateTransition from
        // showing them again.
        alarmPanel.setVisibility(View.GONE);
        noAlarmPanel.setVisibility(View.GONE);
        alarmImage.setVisibility(View.GONE);
        cameraVisible = true;
        // The controller is created once and then reused for other cameras through setDevice.
        if (cameraView == null) {
            cameraView = new CameraViewController(getMainActivity(), cameraContainer, camera);
            cameraView.setMinInterval(640);
        } else {
            cameraView.setDevice(camera);
        }

        cameraView.startRefreshTask();
        cameraContainer.setVisibility(View.VISIBLE);
        cameraView.pauseStopper();

    }

    /**
     * Visible while added, not hidden and with its view on screen.
     */
    @Override
    public boolean isFragmentVisible() {
        return isVisible();
    }

    @Override
    protected String getAnalyticsName() {
        return "Alarm";
    }

    @Override
    protected int getTitleText() {
        return R.string.alarm_title;
    }
}
