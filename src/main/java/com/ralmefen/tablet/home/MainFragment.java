/*
 * Builds and drives the home screen: a widget pager, a weather and clock panel, a four-line power
 * summary, an energy chart and a bottom menu, all inflated once and reused. onResume registers
 * with the app component, the update dispatcher and the power monitor and starts a once-a-second
 * clock ticker; onPause removes each of these, so the two must stay paired. reloadAll returns
 * every panel to its hidden, zeroed state and then reveals it again. The firstLoad and
 * powerFirstLoad flags decide whether values are written at once or typed out as chained
 * animations, and edge swipes and arrow taps open the blinds and settings pages.
 */
package com.ralmefen.tablet.home;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.api.HubApi;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.customViews.BlockableViewPager;
import com.ralmefen.backend.customViews.TypeWriter;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.BottomMenuControl;
import com.ralmefen.tablet.customViews.HomeEnergyPanel;
import com.ralmefen.tablet.customViews.TopBarButton;
import com.ralmefen.tablet.customViews.WeatherView;
import com.ralmefen.tablet.settings.SettingsDialog;
import com.ralmefen.tablet.power.PowerMonitor;
import com.ralmefen.tablet.power.QueryFilter;
import com.ralmefen.tablet.power.Refreshable;
import com.ralmefen.tablet.power.SwipeListener;
import com.ralmefen.tablet.widgets.WidgetBoardListener;
import com.ralmefen.tablet.widgets.WidgetPager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainFragment extends BaseFragment implements DeviceUpdateListener, HubApi.HubListener, Contracts.StateQuery, Refreshable {
    private static AtomicBoolean sRunning = new AtomicBoolean();

    /**
     * Set once the first auto-connect attempt has run, so later resumes skip scheduleAutoConnect;
     * nothing in this class sets it back to false.
     */
    public boolean autoConnected = false;

    private ImageView weatherBackground;
    private TypeWriter weatherDay, weatherDate;
    private TypeWriter weatherTemperature, weatherHumidity, weatherWind;
    private ViewGroup weatherContainer;

    private ViewGroup powerContainer;
    private TextView powerConsumptionValue;
    private TypeWriter powerLastHourValue, powerLastDayValue, powerLastWeekValue, powerLastMonthValue;

    public PowerMonitor powerStats;

    protected BlockableViewPager widgetPager;
    public WidgetBoardListener widgets;

    WeatherView weatherView = null;

    /**
     * Both flags are true until their panel has shown values once. resetViews sets them back to
     * true, so the first fill after a reset writes text directly instead of animating it.
     */
    boolean firstLoad = true;
    boolean powerFirstLoad = true;
    /**
     * Set by markPendingRefresh while the fragment is away. onResume consumes it, running
     * reloadAll exactly once and then clearing it.
     */
    private boolean pendingRefresh;
    /**
     * A horizontal swipe right opens the blinds page and a swipe left opens the settings page. The
     * anonymous subclasses below keep this swipe behaviour and put their tap actions in
     * playClickSound overrides.
     */
    protected class MainSwipeListener extends SwipeListener {

        public MainSwipeListener(Context ctx, boolean minor) {
            super(ctx, minor);
        }

        @Override
        public void onSwipeRight() {
            Analytics.getInstance().logEvent(AnalyticsCategory.GESTURE, AnalyticsAction.MAIN_FRAGMENT_LEFT, "");
            getMainActivity().showBlindsPage();
        }

        @Override
        public void onSwipeLeft() {
            Analytics.getInstance().logEvent(AnalyticsCategory.GESTURE, AnalyticsAction.MAIN_FRAGMENT_RIGHT, "");
            getMainActivity().showSettingsPage();
        }
    }

    private View arrowLeft;
    private View arrowRight;

    /**
     * Created in onCreateView and used for delayed posts: starting the refresh thread, revealing
     * the background and opening the start dialog.
     */
    private Handler handler;

    @Override
    protected String getAnalyticsName() {
        return "Home";
    }

    @Override
    protected int getTitleText() {
        return R.string.home_lower_case;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // The inflated hierarchy is kept in container and returned unchanged on later calls. Every
        // binding and listener below is therefore set up only once per fragment instance.
        if (container != null) {
            return container;
        }
        handler = new Handler();
        container = (ViewGroup) inflater.inflate(R.layout.fragment_main,
                parent, false);
        container.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        // The power monitor belongs to the activity. This fragment only registers and unregisters
        // itself as a listener and calls start in reloadAll.
        powerStats = getMainActivity().powerMonitor;
        initWidgetPager();
        arrowLeft = findViewInContainer(R.id.arrowLeft);
        arrowRight = findViewInContainer(R.id.arrowRight);

        // A swipe on either arrow navigates through MainSwipeListener. A tap opens the same page
        // but logs a CLICK event rather than a GESTURE one.
        arrowLeft.setOnTouchListener(new MainSwipeListener(getMainActivity(), false) {
            @Override
            public void playClickSound(){
                super.playClickSound();
                Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.MAIN_FRAGMENT_LEFT, "");
                getMainActivity().showBlindsPage();
            }
        });
        arrowRight.setOnTouchListener(new MainSwipeListener(getMainActivity(), false) {
                                          @Override
                                          public void playClickSound(){
                                              super.playClickSound();
                                              Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.MAIN_FRAGMENT_RIGHT, "");
                                              getMainActivity().showSettingsPage();
                                          }
                                      });

        weatherView = new WeatherView(container);
        weatherContainer = (ViewGroup) findViewInContainer(R.id.weather_container);
        weatherBackground = (ImageView) findViewInContainer(R.id.weatherBackground);

        weatherDay = (TypeWriter) weatherContainer.findViewById(R.id.weatherDay);
        weatherDate = (TypeWriter) weatherContainer.findViewById(R.id.weatherDate);

        weatherTemperature = (TypeWriter) findViewInContainer(R.id.weatherTemperature);
        weatherHumidity = (TypeWriter) findViewInContainer(R.id.weatherHumidityValue);
        weatherWind = (TypeWriter) findViewInContainer(R.id.weatherWindValue);
        clearWeather();

        // A single listener is shared by the weather container and its background, so a tap
        // anywhere on the weather panel calls onRefreshRequested.
        MainSwipeListener weatherSwipeListener = new MainSwipeListener(getMainActivity(), false) {
            @Override
            public void playClickSound(){
                super.playClickSound();
                onRefreshRequested();
            }
        };
        weatherContainer.setOnTouchListener(weatherSwipeListener);
        weatherBackground.setOnTouchListener(weatherSwipeListener);
        // The background image is chosen by tablet size: the 7i drawable on small tablets and the
        // 10i drawable otherwise.
        if (UiUtils.isLargeScreen()) {
            weatherBackground
                    .setImageResource(R.drawable.weather_32_7i);
        }
        else{
            weatherBackground
                    .setImageResource(R.drawable.weather_32_10i);
        }

        powerContainer = (ViewGroup) findViewInContainer(R.id.power_consumption_container);
        powerConsumptionValue = (TextView) findViewInContainer(R.id.powerConsumptionValue);
        powerLastHourValue = (TypeWriter) findViewInContainer(R.id.powerLastHourValue);
        powerLastDayValue = (TypeWriter) findViewInContainer(R.id.powerLastDayValue);
        powerLastWeekValue = (TypeWriter) findViewInContainer(R.id.powerLastWeekValue);
        powerLastMonthValue = (TypeWriter) findViewInContainer(R.id.powerLastMonthValue);
        resetPowerValues();

        // A tap asks the activity to refresh energy. The new figures arrive later through
        // refresh() because this fragment is a power monitor listener.
        MainSwipeListener powerSwipeListener = new MainSwipeListener(getMainActivity(), false) {
            @Override
            public void playClickSound(){
                super.playClickSound();
                Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.REFRESH_ENERGY, "MAIN_FRAGMENT");
                getMainActivity().powerMonitor.refreshNow();
            }
        };
        powerContainer.setOnTouchListener(powerSwipeListener);

        // resetViews reads powerContainer, weatherContainer and both arrows, so it must run after
        // all of them are bound above.
        resetViews();

        energyChart = new HomeEnergyPanel(getMainActivity(), (ViewGroup) container.findViewById(R.id.containerEnergyChartHomePage));

        // HOME BOTTOM MENU
        bottomMenu = new BottomMenuControl(getMainActivity(), (ViewGroup) findViewInContainer(R.id.containerBottomMenu));

        // A tap on the main background leaves widget edit mode. The click sound plays only when
        // edit mode was actually active, and swipes still navigate.
        View topSwipeHandler = findViewInContainer(R.id.mainBackgroundImage);
        topSwipeHandler.setOnTouchListener(new MainSwipeListener(getMainActivity(), false){
            @Override
            public void playClickSound(){
                BaseApplication.ignoreNetLog("WIDGET MODE");
                Analytics.getInstance().logEvent(AnalyticsCategory.GESTURE, AnalyticsAction.EDIT_HOME_SCREEN_WIDGET, "disable");
                if(widgets.isEditMode()) {
                    super.playClickSound();
                    BaseApplication.ignoreNetLog("WIDGET MODE 2");
                    widgets.exitEditMode(true);
                }
            }
        });

        // A tap on the clock calls weatherView.tick directly, in addition to the once-a-second
        // ticker.
        weatherView.clockContainer.setOnTouchListener(new MainSwipeListener(getMainActivity(), false) {
            @Override
            public void playClickSound(){
                super.playClickSound();
                weatherView.tick();
                Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.REFRESH_WEATHER, "");
            }
        });

        return container;
    }

    /**
     * The pager is wrapped in a HOME-type WidgetPager. It is stored as a WidgetBoardListener and
     * cast to DeviceUpdateListener in onDevicesUpdated.
     */
    private void initWidgetPager() {
        widgetPager = (BlockableViewPager) findViewInContainer(R.id.widgetPager);
        widgets = new WidgetPager(widgetPager, UiUtils.WidgetType.HOME, null);
    }

    public void clearWeather() {
        weatherTemperature.setText(""); weatherHumidity.setText(""); weatherWind.setText("");
    }

    /**
     * The first call after a reset writes the weather text directly and clears firstLoad. Every
     * later call swaps the icon and types the values out again.
     */
    @Override
    public void onRefreshRequested(){
        if(firstLoad){
            showWeather();
            firstLoad=false;
        }
        else{
            animateWeather();
        }
    }

    public void resetPowerValues() {
        powerLastHourValue.setText("0 ");
        powerLastDayValue.setText("0 ");
        powerLastWeekValue.setText("0 ");
        powerLastMonthValue.setText("0 ");
    }

    /**
     * Puts the screen into its pre-reveal state. Both first-load flags go back to true, the power
     * lines show zero, and the weather and power panels become INVISIBLE, which keeps their layout
     * space. The arrows become transparent and are moved past the screen edges, and the energy
     * chart is made fully transparent until reloadAll fades it in.
     */
    private void resetViews(){
        firstLoad = true;
        powerFirstLoad = true;

        resetPowerValues();

        powerContainer.setVisibility(View.INVISIBLE);
        weatherContainer.setVisibility(View.INVISIBLE);
        arrowLeft.setAlpha(0f);
        // x = -(width - paddingRight). For example, width 60 and right padding 10 give x = -50, so
        // only the 10 px padding strip remains inside the left edge.
        arrowLeft.setX(
                (arrowLeft.getWidth()-arrowLeft.getPaddingRight())*-1
        );
        arrowRight.setAlpha(0f);
        // Starts at the container width plus (width - left padding), which places the arrow beyond
        // the right edge.
        arrowRight.setX(container.getWidth()+(arrowRight.getWidth()-arrowRight.getPaddingLeft()));
        container.findViewById(R.id.containerEnergyChartHomePage).setAlpha(0f);
    }

    /**
     * Writes all three values at once from a QueryFilter built with the localized wind units:
     * getColumn goes to temperature, getLikePattern to humidity and getValue to wind.
     */
    public void showWeather(){
        QueryFilter weather = QueryFilter.create(getWindUnits());
        weatherTemperature.setText(weather.getColumn());
        weatherHumidity.setText(weather.getLikePattern());
        weatherWind.setText(weather.getValue());
    }

    public void animateWeather() {
        QueryFilter weather = QueryFilter.create(getWindUnits());

        // The icon swap starts first, and the old text is cleared before typing begins.
        loadWeatherIcon();
        clearWeather();
        // Each field starts typing after the previous one finishes, plus a pause. For example, a
        // 4-character temperature makes humidity start at 200 + 4*50 + 350 = 750 ms, and a
        // 3-character humidity then makes wind start at 750 + 150 + 350 = 1250 ms.
        final long START_DELAY = 200;
        final long CHAR_DELAY = 50;
        final long POST_DELAY = 350;
        weatherTemperature.setCharacterDelay(CHAR_DELAY);
        weatherHumidity.setCharacterDelay(CHAR_DELAY);
        weatherWind.setCharacterDelay(CHAR_DELAY);
        weatherTemperature.animateText(weather.getColumn(), START_DELAY);
        long temperatureDelay = START_DELAY + (weather.getColumn().length() * CHAR_DELAY + POST_DELAY);
        weatherHumidity.animateText(weather.getLikePattern(), temperatureDelay);
        long humidityDelay = temperatureDelay + (weather.getLikePattern().length() * CHAR_DELAY + POST_DELAY);
        weatherWind.animateText(weather.getValue(), humidityDelay);
    }

    private String getWindUnits() {
        return MainActivity.getInstance().getResources().getString(R.string.wind_speed_units);
    }

    /**
     * Prevents overlapping icon swaps. It is set when a swap starts and cleared only when the
     * fade-in ends, so calls made in between do nothing.
     */
    boolean iconAnimating = false;
    public void loadWeatherIcon() {
        weatherBackground.setVisibility(View.VISIBLE);
        final Drawable panelDrawable = HomeCenterState.getInstance()
                .getPanelState().getIcon(MainActivity.getInstance());
        final ImageView background = weatherBackground;
        final int delay = 300;
        // If the drawable is null, the current image stays. Only the visibility change above still
        // applies.
        if (panelDrawable != null && !iconAnimating) {
            iconAnimating = true;
            // The first animation has zero duration, so the icon jumps straight to hidden at 75%
            // scale. Its end listener then swaps in the new drawable and grows it back to full
            // size and opacity over 300 ms.
            background.animate().alpha(0).setDuration(0).scaleX(0.75f)
                    .scaleY(0.75f).setInterpolator(new AccelerateInterpolator())
                    .setListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            background.setImageDrawable(panelDrawable);
                            background.animate().setDuration(delay)
                                    .scaleX(1.0f).scaleY(1.0f).alpha(1f)
                                    .setStartDelay(0)
                                    .setInterpolator(new DecelerateInterpolator())
                                    .setListener(new AnimatorEndListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            iconAnimating = false;
                                        }
                                    });
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("MainFragment onResume()");
        // Each registration here has a matching removal in onPause.
        BaseApplication.getEventBus().register(this);
        MainActivity.getInstance().getApiManager().addListener((DeviceUpdateListener) this);
        widgets.onResume();
        bottomMenu.onResume();
        scheduleAutoConnect();
        updateDateTime(false);
        // The power listener, the ticker and the immediate weather text are started only while the
        // activity is active. reloadAll also starts the power monitor and the ticker.
        if (getMainActivity().isActive) {
            powerStats.addListener(this);
            scheduleRefreshThread(false);
            showWeather();
        }
        if (pendingRefresh) {
            reloadAll();
            pendingRefresh = false;
        }
        refreshBottomMenu();
    }

    /**
     * The delay is 300 ms when the simple top bar is shown and 0 otherwise. Once runAutoConnect
     * sets autoConnected, later resumes schedule nothing.
     */
    private void scheduleAutoConnect() {
        if (!autoConnected)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runAutoConnect();
                }
            }, getMainActivity().isSimpleTopBarShown() ? 300 : 0);
    }

    private void runAutoConnect() {
        autoConnect();
        autoConnected = true;
    }

    private void updateDateTime(boolean smooth) {
        App2.showDate(smooth, weatherDate);
        updateDayName(smooth);
    }

    /**
     * Returns early while refreshTask is set or a start is pending; stopRefreshThread clears both
     * so a later call can start a new ticker. Passing delayed adds 300 ms before the thread starts.
     */
    public void scheduleRefreshThread(boolean delayed) {
        if (refreshTask != null || pendingStart != null) return;
        pendingStart = new Runnable() {
            @Override
            public void run() {
                pendingStart = null;
                startRefreshThread();
            }
        };
        handler.postDelayed(pendingStart, delayed ? 300 : 0);
    }

    private Runnable pendingStart;

    private void startRefreshThread() {
        try {
            // Each call creates a new task and thread. The reference kept in refreshTask is what
            // onPause uses to stop it.
            refreshTask = new MainRefreshTask(weatherView);
            Thread refreshThread = new Thread(refreshTask);
            refreshThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every panel and the widgets, then brings them back. It refreshes the active dialog
     * and the page controller, loads the charts, shows the panels and positions the arrows, and
     * starts the power monitor. It then fills the weather, fades the chart in over a second and
     * schedules the ticker. The background reveal runs 300 ms later through the handler.
     */
    public void reloadAll() {
        resetViews();
        widgets.reset();
        bottomMenu.refreshBadge();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                revealBackground();
            }
        }, 300);


        // The active dialog is refreshed only when one is showing.
        if (hasActivePanel()) {
            MainActivity.getInstance().dialogsManager.restoreSavedSettings();
        }
        MainActivity.getInstance().refresh();

        initEnergyCharts();
        showContent();
        resetArrows();

        powerStats.start();
        powerStats.addListener(this);

        TopBarButton.refreshAll(null, MainActivity.getInstance().topBarItems);

        // resetViews has just set firstLoad to true, so this call writes the weather text without
        // animation.
        onRefreshRequested();
        container.findViewById(R.id.containerEnergyChartHomePage).animate().alpha(1f).setDuration(1000);

        // This is delayed by 300 ms and does nothing if a ticker is already running.
        scheduleRefreshThread(true);
    }

    private void revealBackground() {
        weatherView.clockContainer.animate().alpha(1f).setDuration(300);

        loadWeatherIcon();
        MainActivity.getInstance().onHomeReloaded();
    }

    public void refreshBottomMenu() {
        bottomMenu.refreshBadge();
    }

    /**
     * Chooses one of three paths. A pending reconnect comes first, then a configured auto-connect.
     * Otherwise the page fragments are hidden and the settings dialog opens at its START page.
     */
    public void autoConnect() {
        Logger.logDebug("MainFragment autoconnect");
        HcSystem activeHcSystem = HcSystemManager.getActiveHcSystem();
        if (activeHcSystem != null)
            Logger.logDebug("MainFragment autoconnect to " + activeHcSystem.toString());

        // The pending flag is cleared before connecting, so a reconnect is attempted only once.
        if (services.isReconnectPending())
        {
            services.setReconnectPending(false);
            getMainActivity().setConnecting(true);
            getMainActivity().connectToHc(null, HcSystemManager.getActiveHcSystem());
        }
        else if(services.isAutoconnectEnabled()) {
            Logger.logError("MainFragment connect to autoconnect HC");
            BaseApplication.logCustom("HcSystem", "autoconnect: " + services.getAutoconnectHcName());
            HcSystemManager.getInstance().selectHcSystem(activeHcSystem.getSerializedName());

            if(getMainActivity().isSimpleTopBarShown())
                getMainActivity().connectToHc(activeHcSystem);
            else
                getMainActivity().connectToHc(null, activeHcSystem);
        }
        else
        {
            getMainActivity().findViewById(R.id.pageFragmentsContainer).setVisibility(View.GONE);
            // With a 0 ms delay the dialog opens on a later pass of the handler's message queue,
            // not inside this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnection();
                }
            }, 0);
        }
    }

    private void startConnection() {
        getMainActivity().dialogsManager.showSettings(SettingsDialog.DialogPage.START);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). calendarId is reused to hold the
     * matching string resource id. The text is rewritten only when it differs, so the
     * once-a-second ticker does not replay it.
     */
    private void updateDayName(boolean smooth) {
        String weekDay = "";
        int calendarId = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (calendarId == 1)
            calendarId = R.string.SUNDAY;
        else if (calendarId == 2)
            calendarId = R.string.monday;
        else if (calendarId == 3)
            calendarId = R.string.TUESDAY;
        else if (calendarId == 4)
            calendarId = R.string.WEDNESDAY;
        else if (calendarId == 5)
            calendarId = R.string.THURSDAY;
        else if (calendarId == 6)
            calendarId = R.string.FRIDAY;
        else if (calendarId == 7)
            calendarId = R.string.SATURDAY;
        weekDay = MainActivity.getInstance().getResources().getString(calendarId);
        if (!weekDay.equals(weatherDay.getText().toString())) {
            App2.showText(smooth, weekDay, weatherDay);
        }
    }

    private boolean hasActivePanel() {
        return MainActivity.getInstance().dialogsManager.getTopDialog() != null;
    }

    /**
     * Setting chartsLoaded allows ChartRefresh events to redraw the chart. Clearing powerFirstLoad
     * here means the first refresh() after reloadAll animates the power values instead of setting
     * them directly.
     */
    private void initEnergyCharts() {
        chartsLoaded = true;
        energyChart.refreshEnergyChart();
        energyChart.updateBubble();
        energyChart.updateBubbleVisibility();
        powerFirstLoad = false;
    }

    protected void showContent() {
        weatherContainer.setVisibility(View.VISIBLE);
        powerContainer.setVisibility(View.VISIBLE);
    }

    private void resetArrows(){
        widgets.setAlpha(1f);
        positionArrows();
    }

    /**
     * Moves both arrows instantly to their visible positions. The offset is the arrow's content
     * width times a ratio (2, or 3/4 on small tablets), minus one padding. For example, width 60
     * with 10 px padding on each side on a large tablet gives left = 40*2 - 10 = 70, and the right
     * arrow goes to containerWidth - 70 - 60.
     */
    private void positionArrows() {
        arrowLeft.setAlpha(1f);
        arrowRight.setAlpha(1f);

        int paddingLeft = arrowLeft.getPaddingLeft()+arrowLeft.getPaddingRight();
        float iconRatioLeft = (UiUtils.isLargeScreen()) ? 3f/4f : 2;
        int left = (int) ((arrowLeft.getWidth()-paddingLeft)*iconRatioLeft) - arrowLeft.getPaddingLeft();
        BaseApplication.logDebug("padding: "+paddingLeft);
        arrowLeft.animate().x(left).setDuration(0);

        int paddingRight = arrowRight.getPaddingLeft()+arrowRight.getPaddingRight();
        float iconRatioRight = (!UiUtils.isLargeScreen()) ? 2f : 3f/4f;
        int right = (int) ((arrowRight.getWidth()-paddingRight)*iconRatioRight) - arrowRight.getPaddingRight();
        arrowRight.animate().x(container.getWidth()-right-arrowRight.getWidth()).setDuration(0);

    }

    /**
     * Ignored until initEnergyCharts has run at least once.
     */
    public void onEvent(EventTypes.ChartRefresh event){
        BaseApplication.logCustom("MIRA","REFRESH MAIN CHART ?");
        if (chartsLoaded) {
            BaseApplication.logCustom("MIRA","REFRESH MAIN CHART _ charts loaded _ refreshing: "+services.getRefreshState());
            energyChart.refreshEnergyChart();
        }
    }

    @Override
    public void onPause() {
        MainActivity.getInstance().getApiManager().removeListener(this);
        widgets.onPause();
        bottomMenu.onPause();
        stopRefreshThread();
        powerStats.removeListener(this);
        BaseApplication.getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Sets the task's stop flag and drops the reference. The thread sees the flag only after its
     * current one-second sleep, so one more post may still run.
     */
    public void stopRefreshThread() {
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        if (refreshTask == null) return;
        refreshTask.stop();
        refreshTask = null;
    }

    private MainRefreshTask refreshTask;

    /**
     * Loops on its own thread. Once per second it posts a clock update and a date and day-name
     * refresh to clockContainer, and these run only while the activity is active. stopped is
     * volatile so that stop() on the UI thread is seen by the loop. Exceptions, including an
     * interrupted sleep, are logged and the loop continues; only stop() ends it.
     */
    public class MainRefreshTask implements Runnable {

        private volatile boolean stopped = false;
        private final WeatherView view;

        public MainRefreshTask(WeatherView view) {
            this.view = view;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    view.clockContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            if(MainActivity.getInstance().isActive) {
                                view.updateClock();
                                updateDateTime(false);
                            }
                        }
                    });
                    Thread.sleep(1000);
                } catch (Exception e) {
                    BaseApplication.logException(e);
                    BaseApplication.logDebug(e.toString());
                }
            }
        }
    }

    /**
     * Each string is the monitor's text, the unit separator and the location's energy unit. The
     * first fill after a reset sets the text directly. Later fills type the four lines in sequence
     * at 10 ms per character with an 80 ms pause. For example, a 7-character LAST_HOUR makes
     * LAST_DAY start at 0 + 70 + 80 = 150 ms.
     */
    @Override
    public void refresh() {
        BaseApplication.logDebug("onRefreshPowerConsumption");

        String energyUnits = HomeCenterState.getInstance().getLocationState().getCurrency();

        final String LAST_HOUR = powerStats.getTotalVoltageText()+Connectivity.getUnitSeparator()+energyUnits;
        final String LAST_DAY = powerStats.getTotalCurrentText()+Connectivity.getUnitSeparator()+energyUnits;
        final String LAST_WEEK = powerStats.getTotalEnergyText()+Connectivity.getUnitSeparator()+energyUnits;
        final String LAST_MONTH = powerStats.getTotalPowerText()+Connectivity.getUnitSeparator()+energyUnits;
        final long HOUR_DELAY = 0;
        final long CHARACTER_DELAY = 10;
        final long POST_DELAY = 80;
        if(powerFirstLoad) {
            powerLastHourValue.setText(LAST_HOUR);
            powerLastDayValue.setText(LAST_DAY);
            powerLastWeekValue.setText(LAST_WEEK);
            powerLastMonthValue.setText(LAST_MONTH);
            powerFirstLoad = false;
        }
        else
        {
            powerLastHourValue.setCharacterDelay(CHARACTER_DELAY);
            powerLastDayValue.setCharacterDelay(CHARACTER_DELAY);
            powerLastWeekValue.setCharacterDelay(CHARACTER_DELAY);
            powerLastMonthValue.setCharacterDelay(CHARACTER_DELAY);

            powerLastHourValue.animateText(LAST_HOUR, HOUR_DELAY);
            long dayDelay = HOUR_DELAY + (LAST_HOUR.length()*CHARACTER_DELAY+POST_DELAY);
            powerLastDayValue.animateText(LAST_DAY, dayDelay);
            long weeklyDelay = dayDelay + (LAST_DAY.length()*CHARACTER_DELAY+POST_DELAY);
            powerLastWeekValue.animateText(LAST_WEEK, weeklyDelay);
            long monthlyDelay = weeklyDelay + (LAST_WEEK.length()*CHARACTER_DELAY+POST_DELAY);
            powerLastMonthValue.animateText(LAST_MONTH, monthlyDelay);
        }
    }

    /**
     * Updates the consumption value and the chart bubble, then forwards the changed ids to the
     * widget pager.
     */
    @Override
    public void onDevicesUpdated(List<Integer> uids) {
        setPowerConsumption(true);
        energyChart.updateBubble();
        ((DeviceUpdateListener)widgets).onDevicesUpdated(uids);
    }
    /**
     * With valid false the label reads "0W". Otherwise it shows the API client's consumption
     * followed by "W", and if that read throws, the previous text stays.
     */
    public void setPowerConsumption(boolean valid) {
        if(!valid)
            powerConsumptionValue.setText("0W");
        else
            try {
                powerConsumptionValue.setText(HomeCenterState.getInstance().getApiClient().getTotalConsumption() + "W");
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Always enters widget edit mode and consumes the two-key gesture.
     */
    @Override
    public boolean onTwoKeyGesture() {
        widgets.enterEditMode(true);
        return true;
    }

    /**
     * Reports the page busy only when it takes the widgets out of edit mode; otherwise it returns
     * false.
     */
    @Override
    public boolean isFragmentBusy() {
        if(widgets.isEditMode()) {
            widgets.exitEditMode(true);
            return true;
        }
        return false;
    }

    private HomeEnergyPanel energyChart = null;
    boolean chartsLoaded;
    private BottomMenuControl bottomMenu = null;

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    /**
     * When the widgets are in edit mode, Back leaves edit mode instead of reaching the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (widgets.isEditMode()) {
            widgets.exitEditMode(true);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A home center update only refreshes the bottom menu badge.
     */
    public void onEventMainThread(EventTypes.HcUpdated hcUpdated) {
        Logger.logInfo("MainFragment onEventMainThread hcUpdate");
        refreshBottomMenu();
    }
}
