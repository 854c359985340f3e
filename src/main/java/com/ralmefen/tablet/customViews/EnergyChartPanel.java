/*
 * Drives a web-based energy chart: it holds the chart options as strings, lets four groups of
 * toggle buttons change them, and reloads the chart page with those options as a query string. The
 * constructor collects rooms that have an energy device, binds the views, applies defaults,
 * attaches listeners and records the web view's measured size once, after its first layout. Each
 * touch listener changes one option, clears its group, selects the touched button and calls
 * refreshChart. setRoomActive and setRoomsActive edit the shared activeRooms list, rebuild roomIds
 * and refresh as well. refreshChart scales the page by comparing the measured size with a
 * reference size before it loads.
 */
package com.ralmefen.tablet.customViews;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Saves all settings for the chart.
 * Consists of logic for changing settings.
 * Consists of logic for correct scale of the chart content.
 */
public class EnergyChartPanel {

    /**
     * All chart loading, scaling and fading goes through this view, which bindViews assigns.
     */
    ChartWebView chartWebView;

    Button liveButton;
    Button hourlyButton;
    Button dailyButton;
    Button weeklyButton;
    Button monthlyButton;
    Button yearlyButton;

    Button totalButton;
    Button comparativeButton;

    ImageButton moneyButton;
    ImageButton powerButton;

    ImageButton homeButton;
    ImageButton bulbButton;

    /**
     * These strings are sent unchanged as query values by refreshChart. They start empty, and
     * setDefaults fills them before any listener can trigger a refresh.
     */
    String roomFilter = "";
    String chartType = "";
    String monitorType = "";
    String timeRange = "";
    String roomIds = "";

    /**
     * Measured size of the chart view in pixels, set once by the layout listener. Both stay 0
     * until the first layout pass completes.
     */
    protected int width;
    protected int height;

    // Reference chart size used to compute the initial scale of the web view
    private int referenceWidth = 1020;
    private int referenceHeight = 620;

    /**
     * Rooms whose ids go into roomIds. Every add path checks contains first, so a room is never
     * listed twice, and roomIds must be rebuilt after every change.
     */
    private final List<Room> activeRooms;

    /**
     * Constructor. Searches rooms with energy device, bind views, sets settings to default values,
     * sets up the listeners for chart settings buttons (time range, type, monitor, filter)
     * and set up the chart web view.
     * @param rootView the view group containing the chart views
     */
    public EnergyChartPanel(ViewGroup rootView) {
        // Get all rooms with energy device
        List<Room> rooms = UiUtils.toList(HomeCenterState.getInstance().getGroupsById());
        activeRooms = new ArrayList<>();
        // Keeps only rooms that report an energy device, so the chart never asks for rooms without
        // energy data.
        for(int i = 0; i < rooms.size(); i++) {
            if(rooms.get(i).hasEnergyDevice()) {
                activeRooms.add(rooms.get(i));
            }
        }

        // bindViews must come first, because setDefaults and attachTouchListeners both call
        // methods on the bound buttons.
        bindViews(rootView);
        setDefaults();
        attachTouchListeners();

        chartWebView.setClearCacheOnLoad(false);

        chartWebView.setFadeInOnLoad(true);
        chartWebView.setVisibility(View.VISIBLE);
        // The view is VISIBLE but fully transparent, so it is laid out and measured while fade-in
        // on load is turned on.
        chartWebView.setAlpha(0f);

        chartWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so width and height record only
                // the first layout, and later size changes don't update them.
                chartWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                width = chartWebView.getWidth();
                height = chartWebView.getHeight();

                BaseApplication.logDebug("width: " + width);
                BaseApplication.logDebug("height: " + height);
            }
        });

        // The progress bar is looked up in the same root view and given to the chart view.
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.webViewProgressBar);
        chartWebView.setProgressBar(progressBar);
    }

    /**
     * This method binds chart the views.
     *
     * @param rootView the view group containing the chart views.
     */
    private void bindViews(ViewGroup rootView) {
        chartWebView = (ChartWebView) rootView.findViewById(R.id.webviewEnergyOnEnergy);

        // time range buttons
        liveButton    = (Button) rootView.findViewById(R.id.buttonLive);
        hourlyButton  = (Button) rootView.findViewById(R.id.buttonHourly);
        dailyButton   = (Button) rootView.findViewById(R.id.buttonDaily);
        weeklyButton  = (Button) rootView.findViewById(R.id.buttonWeekly);
        monthlyButton = (Button) rootView.findViewById(R.id.buttonMonthly);
        yearlyButton  = (Button) rootView.findViewById(R.id.buttonYearly);

        // type buttons
        totalButton        = (Button) rootView.findViewById(R.id.buttonTotal);
        comparativeButton  = (Button) rootView.findViewById(R.id.buttonComparative);

        // monitor buttons
        moneyButton = (ImageButton) rootView.findViewById(R.id.imageButtonMoney);
        powerButton = (ImageButton) rootView.findViewById(R.id.imageButtonPower);

        // filter buttons
        homeButton = (ImageButton) rootView.findViewById(R.id.imageButtonHome);
        bulbButton = (ImageButton) rootView.findViewById(R.id.imageButtonBulb);

    }

    /**
     * This method sets initial values of the chart options
     * and selects the initially activated buttons.
     */
    public void setDefaults() {

        // activated time range button
        timeRange = "hour";

        // activated type button
        chartType = "single";

        // activated monitor button for option
        // Chart will be for the power
        monitorType = "power";

        // activated monitor filter button for option
        roomFilter = "room";

        // get string ids of active/required rooms
        roomIds = ChartWebView.joinIds(activeRooms);

        // Selects the button that matches each default value, so the UI and the option strings
        // agree from the start.
        hourlyButton.setSelected(true);
        totalButton.setSelected(true);
        powerButton.setSelected(true);
        homeButton.setSelected(true);
    }

    /**
     * Each group shares one listener, which uses the touched view's id to decide which value to
     * set.
     */
    private void attachTouchListeners() {

        liveButton.setOnTouchListener(rangeTouchListener);
        hourlyButton.setOnTouchListener(rangeTouchListener);
        dailyButton.setOnTouchListener(rangeTouchListener);
        weeklyButton.setOnTouchListener(rangeTouchListener);
        monthlyButton.setOnTouchListener(rangeTouchListener);
        yearlyButton.setOnTouchListener(rangeTouchListener);

        totalButton.setOnTouchListener(typeTouchListener);
        comparativeButton.setOnTouchListener(typeTouchListener);

        moneyButton.setOnTouchListener(monitorTouchListener);
        powerButton.setOnTouchListener(monitorTouchListener);

        homeButton.setOnTouchListener(filterTouchListener);
        bulbButton.setOnTouchListener(filterTouchListener);
    }

    /**
     * This handles every touch event, not only clicks, and returns true, so the button's own click
     * handling never sees the event. The first event of a gesture selects the button, and the
     * later move and up events find it already selected and do nothing. This gives one reload per
     * change.
     */
    private final View.OnTouchListener rangeTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!v.isSelected()) {
                switch (v.getId()) {
                    case R.id.buttonLive:
                        timeRange = "live";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "live");
                        break;
                    case R.id.buttonHourly:
                        timeRange = "hour";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "hour");
                        break;
                    case R.id.buttonDaily:
                        timeRange = "day";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "day");
                        break;
                    case R.id.buttonWeekly:
                        timeRange = "week";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "week");
                        break;
                    case R.id.buttonMonthly:
                        timeRange = "month";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "month");
                        break;
                    case R.id.buttonYearly:
                        timeRange = "year";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "year");
                        break;
                }

                // Every range button is cleared before v is selected, so exactly one range button
                // stays selected.
                resetRangeButtons();

                v.setSelected(true);

                refreshChart();
            }
            return true;
        }
    };

    /**
     * Works like rangeTouchListener for the two chart type buttons. Total maps to single and
     * comparative maps to compare.
     */
    private final View.OnTouchListener typeTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!v.isSelected()) {
                switch (v.getId()) {
                    case R.id.buttonTotal:
                        chartType = "single";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "single");
                        break;
                    case R.id.buttonComparative:
                        chartType = "compare";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "compare");
                        break;
                }

                resetTypeButtons();

                v.setSelected(true);

                refreshChart();
            }
            return true;
        }
    };

    /**
     * Works like rangeTouchListener for the money and power monitor buttons.
     */
    private final View.OnTouchListener monitorTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!v.isSelected()) {
                switch (v.getId()) {
                    case R.id.imageButtonMoney:
                        monitorType = "money";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "money");
                        break;
                    case R.id.imageButtonPower:
                        monitorType = "power";
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK,
                                Analytics.AnalyticsAction.ENERGY, "power");
                        break;
                }

                resetMonitorButtons();

                v.setSelected(true);

                refreshChart();
            }
            return true;
        }
    };

    private final View.OnTouchListener filterTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!v.isSelected()) {
                switch (v.getId()) {
                    case R.id.imageButtonHome:
                        roomFilter = "room";
                        break;
                    // The bulb button shows a toast and returns early, so roomFilter, the
                    // selection and the chart all stay unchanged.
                    case R.id.imageButtonBulb:
                        BaseApplication.getInstance().showToast(R.string.will_be_available_soon).show();
                        return true;
                }

                resetFilterButtons();

                v.setSelected(true);

                refreshChart();
            }
            return true;
        }
    };

    /**
     * This methods adds/removes rooms from current rooms list. And refresh the chart.
     *
     * @param isActive means room is currently active/enabled. True = adds the room to the rooms list.
     *                 False = removes the room from the rooms list. Then the chart is refreshed;
     *                 if no active rooms are left, the chart is hidden.
     * @param room is new or removed room
     */
    public void setRoomActive(boolean isActive, Room room) {
        // Adding a room that is already listed does nothing. Removing a room that is not listed
        // also does nothing, because List.remove just returns false.
        if (isActive) {
            if (!activeRooms.contains(room)) {
                activeRooms.add(room);
            }
        } else {
            activeRooms.remove(room);
        }
        roomIds = ChartWebView.joinIds(activeRooms);

        refreshChart();
    }

    /**
     * This method refresh chart. First, if size of active rooms is 0, changes alpha property.
     * Second, changes the scale of chart. Third, loads necessary page to the web view,
     * using the current chart options to create query.
     */
    public void refreshChart() {
        // With no rooms the chart fades to transparent over 500 ms and nothing is loaded. The next
        // call with rooms present loads the chart again.
        if (activeRooms.size() == 0) {
            chartWebView.animate().alpha(0.0f).setDuration(500);
            return;
        }
        BaseApplication.logDebug("activeRooms: " + activeRooms.toString());

        // The smaller ratio keeps the whole reference chart in view. Example: 1530x620 gives
        // min(1.5, 1.0) = 1.0, so scale 100. 510x465 gives min(0.5, 0.75) = 0.5, so scale 50.
        // Before the first layout, width and height are 0, so scale is 0.
        float koef = Math.min((float) width / (float) referenceWidth, (float) height / (float) referenceHeight);
        float scale = 100f * koef;

        // The int cast truncates, so 72.9 becomes 72.
        chartWebView.setInitialScale((int) scale);

        BaseApplication.logDebug("scale: " + scale);
        BaseApplication.logDebug("roomsIds: " + roomIds);
        BaseApplication.logDebug("lang: " + Locale.getDefault().getLanguage());

        // Values are appended as they are. ts adds the current timestamp and lang adds the device
        // language code, for example en.
        String options = "?filter=" + roomFilter
                + "&type=" + chartType
                + "&monitor=" + monitorType
                + "&range=" + timeRange
                + "&names=" + roomIds
                + "&ts=" + ChangeNotifier.now()
                + "&lang=" + Locale.getDefault().getLanguage();

        chartWebView.loadChart("/ipad/energy/panel-android.html", options);
    }

    /**
     * Second method to add several rooms from one section.
     *
     * @param active is true, adds the section's rooms with energy devices to the current rooms list.
     *               False, removes the section's rooms from the list.
     * @param section - the section to add/remove
     */
    public void setRoomsActive(boolean active, Section section) {
        // When adding, only rooms with an energy device are taken, and duplicates are skipped.
        // When removing, every room in the section is removed, and rooms that are not listed are
        // ignored.
        for (Room room : section.rooms) {
            if (active) {
                if (room.hasEnergyDevice()) {
                    if (!activeRooms.contains(room)) {
                        activeRooms.add(room);
                    }
                }
            } else {
                activeRooms.remove(room);
            }
        }
        // roomIds is rebuilt and the chart reloaded once, after the whole section is handled, not
        // once per room.
        roomIds = ChartWebView.joinIds(activeRooms);

        refreshChart();
    }

    /**
     * Each reset helper clears the selection for its whole group, so the listener can then select
     * just the touched button.
     */
    private void resetRangeButtons() {
        liveButton.setSelected(false);
        hourlyButton.setSelected(false);
        dailyButton.setSelected(false);
        weeklyButton.setSelected(false);
        monthlyButton.setSelected(false);
        yearlyButton.setSelected(false);
    }

    private void resetTypeButtons() {
        totalButton.setSelected(false);
        comparativeButton.setSelected(false);
    }

    private void resetMonitorButtons() {
        moneyButton.setSelected(false);
        powerButton.setSelected(false);
    }

    private void resetFilterButtons() {
        homeButton.setSelected(false);
        bulbButton.setSelected(false);
    }
}
