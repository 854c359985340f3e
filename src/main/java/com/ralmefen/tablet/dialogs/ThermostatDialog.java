/*
 * Shows one thermostat device in a dialog with three tabs: a circular temperature slider
 * (settings), schedule details, and a history chart. The dialog takes a ThermostatPresenter from
 * the ServiceLocator and forwards user actions to it: slider releases, saves from the time picker,
 * local protection, and schedule and room choices. The presenter calls back through the
 * ThermostatView methods to fill in labels, slider values and the time button. Device change
 * notifications from the activity's changeNotifier trigger a reload for this device only. History
 * charts load into a web view, using a query string built from the selected range and the ticked
 * temperature series.
 */
package com.ralmefen.tablet.dialogs;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.dialogSelection.BarrelPicker;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.customViews.thermostat_status.RalmefenThermostatStatus;
import com.ralmefen.backend.customViews.thermostat_status.SpanHelper;
import com.ralmefen.backend.customViews.thermostat_status.ThermostatStatus;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.presenters.thermostat.ThermostatContract;
import com.ralmefen.backend.presenters.thermostat.ThermostatData;
import com.ralmefen.backend.presenters.thermostat.ThermostatPresenter;
import com.ralmefen.backend.presenters.thermostat.ThermostatTimeInfo;
import com.ralmefen.circularslider.CircularSliderRange;
import com.ralmefen.circularslider.RalmefenCircularSlider;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.ChartRangePicker;
import com.ralmefen.tablet.customViews.ChartWebView;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's view and as a change listener. The presenter must be attached in setup
 * before any bound listener fires, because every handler goes through getPresenter().
 */
public class ThermostatDialog extends DeviceDialogBase implements ChangeNotifier.ChangeListener, ThermostatContract.ThermostatView, Contracts.ScreenController {

    /**
     * Each constant's name, lowercased, becomes the chart's range query value, so renaming a
     * constant changes the request sent for it.
     */
    private enum TimeRange {
        LIVE,
        HOUR,
        DAY,
        WEEK,
        MONTH,
        YEAR
    }

    private TextView settingsText;
    private TextView noTemperaturesText;
    private TextView graphsNotSupportedText;

    private Button cancelButton;
    private Button saveButton;
    private Button timeButton;

    private BarrelPicker timePicker;
    private RelativeLayout barrelPickerContainer;
    private RelativeLayout sliderContainer;
    private RelativeLayout webViewContainer;
    private RalmefenCircularSlider circularSlider;
    private RalmefenThermostatStatus thermostatStatus;
    private ControlBinarySlide localProtectionSwitch;

    private CheckBox measuredTemperatureCheckBox;
    private CheckBox targetTemperatureCheckBox;

    private ChartRangePicker rangePicker;
    private ChartWebView chartWebView;
    private ThermostatPresenter presenter;

    private LinearLayout detailsLayout;
    private TextView modeValue;
    private TextView scheduleName;
    private TextView changeInValue;
    private TextView actualStageValue;
    private TextView nextStageValue;
    private TextView nextTemperatureValue;
    private ImageView scheduleNameArrow;

    private ValueAnimator animator;
    /**
     * Copied from the device in setup and used to filter change notifications. It stays 0 until
     * setup runs.
     */
    private int deviceId;
    private boolean setupDone;
    private ImageView thermostatIcon;
    private TextView batteryInfo;
    private TextView roomName;
    private TextView deviceName;

    private RelativeLayout historyContainer;
    private TextView historyText;
    private RelativeLayout detailsContainer;
    private TextView detailsText;
    private RelativeLayout settingsContainer;

    /**
     * Remembers the last range chosen so checkbox toggles and reopening the history tab reload the
     * same range. HOUR is used until the picker reports a choice.
     */
    private TimeRange selectedRange = TimeRange.HOUR;

    public ThermostatDialog(App2 activity, DialogController dialogController, Device device) {
        super(activity, dialogController, device);
    }


    /**
     * The view is attached before init, so callbacks that init triggers can already reach this
     * dialog. deviceId must already be set, which setup does first.
     */
    private void initPresenter() {
        presenter = ServiceLocator.getInstance().get(ThermostatPresenter.class);
        presenter.attachView(this);
        getPresenter().init(new ThermostatData(deviceId));
    }

    @Override
    protected void initViews() {
        // The layout has to be inflated before any findViewById call below, or every lookup would
        // return null.
        super.setLayout(R.layout.dialog_thermostat_ralmefen);
        deviceName = findViewById(R.id.device_name);
        // clickTarget is a base-class field; here it is pointed at the close button.
        clickTarget = findViewById(R.id.close_button);
        circularSlider = findViewById(R.id.ralmefen_circular_slider);
        thermostatStatus = findViewById(R.id.ralmefen_thermostat_status);
        timeButton = findViewById(R.id.time_button);

        historyContainer = findViewById(R.id.historyTextContainer);
        historyText = findViewById(R.id.historyText);

        detailsContainer = findViewById(R.id.detailsTextContainer);
        detailsText = findViewById(R.id.detailsText);

        settingsContainer = findViewById(R.id.settingsTextContainer);
        settingsText = findViewById(R.id.settingsText);

        thermostatIcon = findViewById(R.id.thermostat_icon);
        batteryInfo = findViewById(R.id.battery_info);
        roomName = findViewById(R.id.room_name);
        localProtectionSwitch = findViewById(R.id.local_protection_switch);

        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);
        timePicker = findViewById(R.id.time_picker);
        barrelPickerContainer = findViewById(R.id.barrel_picker_container);
        sliderContainer = findViewById(R.id.ralmefen_circular_slider_container);
        webViewContainer = findViewById(R.id.web_view_container);

        measuredTemperatureCheckBox = findViewById(R.id.measured_temperature_check_box);
        targetTemperatureCheckBox = findViewById(R.id.target_temperature_check_box);

        rangePicker = findViewById(R.id.range_picker);
        // Bound here, once the view exists, so range taps can reach loadChart.
        setRangePickerListener(rangePicker);
        chartWebView = findViewById(R.id.chart_web_view);

        noTemperaturesText = findViewById(R.id.no_temperatures_picked_in_graph);
        graphsNotSupportedText = findViewById(R.id.graphs_not_supported);

        detailsLayout = findViewById(R.id.detailsContainer);
        modeValue = findViewById(R.id.modeValue);
        scheduleName = findViewById(R.id.scheduleName);
        changeInValue = findViewById(R.id.changeInValue);
        actualStageValue = findViewById(R.id.actualStageValue);
        nextStageValue = findViewById(R.id.nextStageValue);
        nextTemperatureValue = findViewById(R.id.nextTemperatureValue);
        scheduleNameArrow = findViewById(R.id.scheduleNameArrow);
    }

    /**
     * Each picker callback maps one-to-one onto a TimeRange and reloads the chart with it.
     */
    public void setRangePickerListener(ChartRangePicker chartRangePicker) {
        chartRangePicker.setOnRangeChangeListener(new ChartRangePicker.RangeChangeListener() {
            @Override
            public void onLiveSelected() {
                loadChart(TimeRange.LIVE);
            }

            @Override
            public void onHourSelected() {
                loadChart(TimeRange.HOUR);
            }

            @Override
            public void onDaySelected() {
                loadChart(TimeRange.DAY);
            }

            @Override
            public void onWeekSelected() {
                loadChart(TimeRange.WEEK);
            }

            @Override
            public void onMonthSelected() {
                loadChart(TimeRange.MONTH);
            }

            @Override
            public void onYearSelected() {
                loadChart(TimeRange.YEAR);
            }
        });
    }

    /**
     * Stores the range first, so later checkbox clicks reuse it even when charts are unsupported.
     * When Connectivity reports no chart support, only the notice is shown.
     */
    private void loadChart(TimeRange timeRange) {
        selectedRange = timeRange;
        if (Connectivity.supportsCharts()) {
            graphsNotSupportedText.setVisibility(View.GONE);
            // For example, DAY with device 12, a 400x600 chart view and both boxes ticked gives
            // "?range=day&device=12&height=340&width=600&displayedSeries=measured_temperature,target_temperature".
            // Height is the view height minus 60.
            String urlParams = "?range=" + timeRange.name().toLowerCase(Locale.ROOT) + "&device=" + device.getId() + "&height=" + (chartWebView.getHeight() - 60) + "&width=" + chartWebView.getWidth() + getDisplayedSeries();
            chartWebView.loadChart(getBaseUrl(), urlParams);
        } else {
            graphsNotSupportedText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the series parameter from the two checkboxes. As a side effect it shows the "no
     * temperatures" notice only when neither box is ticked, and hides it otherwise.
     */
    private String getDisplayedSeries() {
        noTemperaturesText.setVisibility(View.GONE);
        if (measuredTemperatureCheckBox.isChecked() && targetTemperatureCheckBox.isChecked()) {
            return "&displayedSeries=measured_temperature,target_temperature";
        } else if (measuredTemperatureCheckBox.isChecked() && !targetTemperatureCheckBox.isChecked()) {
            return "&displayedSeries=measured_temperature";
        } else if (!measuredTemperatureCheckBox.isChecked() && targetTemperatureCheckBox.isChecked()) {
            return "&displayedSeries=target_temperature";
        } else {
            // When nothing is ticked, the parameter is still appended but with an empty value.
            noTemperaturesText.setVisibility(View.VISIBLE);
            return "&displayedSeries=";
        }
    }

    @Override
    protected void setup() {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, AnalyticsAction.THERMOSTAT_RALMEFEN_EXTENDED_VIEW_ENTERED, "");
        super.setup();
        deviceId = device.getId();
        setupDone = true;
        initPresenter();
        bindButtonListeners();
        bindCheckBoxListeners();
        bindHistoryTab();
        bindDetailsTab();
        bindSettingsTab();
        bindLocalProtectionSwitch();
        reloadDevice();
    }

    @Override
    public void setLocalProtectionOn(boolean isOn) {
        localProtectionSwitch.setChecked(isOn);
    }

    @Override
    public void setDeviceName(String name) {
        deviceName.setText(name);
    }

    @Override
    public void setBatteryInfo(SpannableStringBuilder text, ThermostatData.BatteryLevel batteryLevel) {
        // Only RED uses the critical colour; every other level falls back to the main blue.
        switch (batteryLevel) {
            case RED:
                batteryInfo.setTextColor(getResources().getColor(R.color.battery_critical_level));
                break;
            default:
                batteryInfo.setTextColor(getResources().getColor(R.color.mainBlue));
                break;
        }
        batteryInfo.setText(text);
    }

    private void onTimeClick(View view) {
        getPresenter().onTimeButtonClicked();
    }

    private void bindButtonListeners() {
        timeButton.setOnClickListener(this::onTimeClick);
        saveButton.setOnClickListener(this::onSaveClick);
    }

    /**
     * Assumes the picker's current item is a TimeItem, so the cast fails if other SelectionItems
     * were set. The desired value is parsed back from the slider's formatted string. The two flags
     * report whether the slider sits in MAX or MIN mode. Afterwards the slider view replaces the
     * picker.
     */
    private void onSaveClick(View view) {
        TimeItem selectedItem = (TimeItem) timePicker.getCurrentItem();
        presenter.saveTime(selectedItem, Float.valueOf(circularSlider.getDesiredValueFormatted()), circularSlider.getMode().equals(CircularSliderRange.Mode.MAX), circularSlider.getMode().equals(CircularSliderRange.Mode.MIN));
        setContainersVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * Both checkbox handlers just rebuild the chart with the current range, so the series
     * parameter picks up the new tick state.
     */
    private void onMeasuredTemperatureClick(View view) {
        loadChart(selectedRange);
    }

    private void bindCheckBoxListeners() {
        targetTemperatureCheckBox.setOnClickListener(this::onTargetTemperatureClick);
        measuredTemperatureCheckBox.setOnClickListener(this::onMeasuredTemperatureClick);
    }

    private void onTargetTemperatureClick(View view) {
        loadChart(selectedRange);
    }

    private void bindHistoryTab() {
        setHistoryLabel();
        historyText.setOnClickListener(this::showHistoryTab);
    }

    /**
     * Hides the history tab label itself and shows the other two, so exactly one tab is active.
     */
    private void showHistoryTab(View view) {
        sliderContainer.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.VISIBLE);

        historyContainer.setVisibility(View.GONE);
        settingsContainer.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.VISIBLE);
        barrelPickerContainer.setVisibility(View.GONE);
        // Posted because loadChart reads the web view's width and height. The container was only
        // just made visible, and posting lets its layout run before those sizes are taken.
        webViewContainer.post(this::reloadChart);
    }

    private void reloadChart() {
        loadChart(selectedRange);
    }

    private void bindDetailsTab() {
        setDetailsLabel();
        detailsText.setOnClickListener(this::showDetailsTab);
    }

    /**
     * Reloads the device so the details fields show current presenter data whenever the tab opens.
     */
    private void showDetailsTab(View view) {
        sliderContainer.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.VISIBLE);
        webViewContainer.setVisibility(View.GONE);
        barrelPickerContainer.setVisibility(View.GONE);

        historyContainer.setVisibility(View.VISIBLE);
        settingsContainer.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.GONE);
        reloadDevice();
    }

    private void bindSettingsTab() {
        setSettingsLabel();
        settingsText.setOnClickListener(this::showSettingsTab);
    }

    /**
     * Switches views only. Unlike the other tabs it loads no data; the slider keeps whatever
     * values setSliderValues last applied.
     */
    private void showSettingsTab(View view) {
        detailsLayout.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.GONE);
        barrelPickerContainer.setVisibility(View.GONE);
        sliderContainer.setVisibility(View.VISIBLE);

        historyContainer.setVisibility(View.VISIBLE);
        settingsContainer.setVisibility(View.GONE);
        detailsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSliderValues(boolean hasDecimalValues, float maxValue, float minValue, float currentValue, float desiredValue, int thermostatMode, String degree) {
        circularSlider.setHasDecimalValues(hasDecimalValues);
        circularSlider.setMinValue(minValue);
        circularSlider.setMaxValue(maxValue);
        circularSlider.setCurrentValueWithDegree(currentValue, degree);
        if (thermostatMode == 0) {
            circularSlider.setDesiredToMin();
            circularSlider.setCurrentValueWithDegree(minValue, degree);
        } else if (thermostatMode == 31) {
            circularSlider.setDesiredToMax();
            circularSlider.setCurrentValueWithDegree(maxValue + 1, degree);
        } else {
            circularSlider.setDesiredValue(desiredValue);
        }
        circularSlider.invalidate();
        // Replaces any earlier listener, so repeated calls do not stack handlers.
        circularSlider.setOnSliderRangeMovedListener(new RalmefenCircularSlider.OnSliderMovedListener() {
            @Override
            public void onValueChanged(double value) {
                // Fires for every intermediate value while dragging; only the presenter is told
                // that movement is happening.
                getPresenter().onSliderMoving();
            }

            @Override
            public void onSliderReleased() {
                // The temperature is committed only on release, using the same value and mode
                // flags as saving.
                getPresenter().setTemperature(Float.valueOf(circularSlider.getDesiredValueFormatted()),
                        circularSlider.getMode().equals(CircularSliderRange.Mode.MAX),
                        circularSlider.getMode().equals(CircularSliderRange.Mode.MIN));
                // After release, the shown current value is aligned with the chosen one.
                circularSlider.syncCurrentWithDesired();
            }
        });
    }

    private ThermostatContract.Presenter<ThermostatData> getPresenter() {
        return presenter;
    }

    /**
     * Pulses the time button's border between two colours. Any running pulse is cancelled first,
     * so only one animator drives the stroke.
     */
    @Override
    public void startColorAnimation(int secondsDuration, int animateColor, int color) {
        stopColorAnimation();
        // Starts from color and moves toward animateColor; color is also the value the stroke is
        // reset to afterwards.
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), color, animateColor);
        // Requires the button background to be a GradientDrawable, or the cast throws.
        GradientDrawable drawable = (GradientDrawable) timeButton.getBackground();
        animator.addUpdateListener((ValueAnimator valueAnimator) -> updateStrokeColor(drawable, valueAnimator));

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both restore a 1px stroke in the base colour, so stopping never
                // leaves the border mid-pulse.
                drawable.setStroke(1, color);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                drawable.setStroke(1, color);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Infinite reverse repeats make the colour go back and forth until stopColorAnimation
        // cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(secondsDuration * 1000L);
        animator.start();

    }

    private static void updateStrokeColor(GradientDrawable drawable, ValueAnimator valueAnimator) {
        int animationColor = (int) valueAnimator.getAnimatedValue();
        drawable.setStroke(1, animationColor);
    }

    /**
     * Acts only on a running animator, and is a no-op before the first start. cancel triggers the
     * restore in onAnimationCancel.
     */
    @Override
    public void stopColorAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    public void setScheduleName(String name) {
        scheduleName.setText(name);
    }

    @Override
    public void setCurrentStage(String name) {
        actualStageValue.setText(name);
    }

    @Override
    public void setNextStage(String name) {
        nextStageValue.setText(name);
    }

    @Override
    public void setChangeIn(String changeIn) {
        changeInValue.setText(changeIn);
    }

    @Override
    public void setNextTemperature(String degree) {
        nextTemperatureValue.setText(degree);
    }

    @Override
    public void setScheduleNameToCreate() {
        scheduleName.setText(R.string.page_create_heating_zone_title);
    }

    private void bindLocalProtectionSwitch() {
        // Every toggle of the switch, including ones made by setLocalProtectionOn, is forwarded to
        // the presenter.
        localProtectionSwitch.setOnCheckedChangeListener(isChecked -> ThermostatDialog.this.onLocalProtectionChanged(isChecked));
    }

    private void onLocalProtectionChanged(Boolean isOn) {
        getPresenter().setLocalProtection(isOn);
    }

    @Override
    public void setRoomName(String name) {
        roomName.setText(name);
    }

    @Override
    public void setMode(ThermostatData.Mode mode) {
        // Only SCHEDULE and VACATION get their own label; every other mode is shown as manual.
        if (mode.equals(ThermostatData.Mode.SCHEDULE)) {
            modeValue.setText((R.string.schedule));
        } else if (mode.equals(ThermostatData.Mode.VACATION)) {
            modeValue.setText((R.string.vacation));
        } else {
            modeValue.setText((R.string.manual));
        }
    }

    @Override
    public void showTimePicker(String title, List<SelectionItem> selectionItems, int currentItem) {
        setContainersVisibility(View.GONE, View.VISIBLE);
        timePicker.setItems(selectionItems);
        timePicker.setTitle(R.string.set_time);
        timePicker.setCurrentItemIndex(currentItem);
        detailsLayout.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.GONE);
        setContainersVisibility(View.GONE, View.VISIBLE);
        detailsLayout.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this::onTimePickerCancel);
    }

    private void onTimePickerCancel(View v) {
        setContainersVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * Toggles the slider and picker containers together; callers pass opposite values so one is
     * visible at a time.
     */
    private void setContainersVisibility(int sliderContainerVisibility, int barrelPickerContainerVisibility) {
        sliderContainer.setVisibility(sliderContainerVisibility);
        barrelPickerContainer.setVisibility(barrelPickerContainerVisibility);
    }

    @Override
    public void setThermostatStatus(ThermostatStatus thermostatStatus) {
        this.thermostatStatus.setStatus(thermostatStatus);
        Logger.log("thermostat status: " + thermostatStatus.getDescription(getResources()));
        timeButton.setText(thermostatStatus.getDescription(getResources()).getLabel());
    }

    @Override
    public void setTimeButtonLabel(ThermostatTimeInfo label) {
        switch (label.getType()) {
            case TIME:
                timeButton.setText(label.getText(getResources()));
                break;
            case HOLD:
                timeButton.setText(R.string.hold);
                break;
            default:
                timeButton.setText(R.string.empty);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!setupDone) {
            setup();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        // Posted so the slider's height is measured before it is used
        findViewById(R.id.ralmefen_circular_slider).post(this::adjustSliderWidth);
        activity.changeNotifier.addListener(this);
        super.onAttachedToWindow();
    }

    /**
     * Sets the slider's width equal to its measured height to make it square. For example, a
     * height of 500 gives a width of 500 and a top margin of 300 (three fifths) on the buttons
     * container.
     */
    private void adjustSliderWidth() {
        ViewGroup.LayoutParams params = findViewById(R.id.ralmefen_circular_slider).getLayoutParams();
        params.width = findViewById(R.id.ralmefen_circular_slider).getHeight();
        findViewById(R.id.ralmefen_circular_slider).setLayoutParams(params);

        RelativeLayout.LayoutParams buttonsContainerParams = (RelativeLayout.LayoutParams) findViewById(R.id.slider_buttons_container).getLayoutParams();
        buttonsContainerParams.setMargins(0, (findViewById(R.id.ralmefen_circular_slider).getHeight() * 3) / 5, 0, 0);


    }

    @Override
    protected void onDetachedFromWindow() {
        getPresenter().onViewDetached(Float.valueOf(circularSlider.getDesiredValueFormatted()), circularSlider.getMode().equals(CircularSliderRange.Mode.MAX), circularSlider.getMode().equals(CircularSliderRange.Mode.MIN));
        activity.changeNotifier.removeListener(this);
        setupDone = false;
        super.onDetachedFromWindow();
    }

    private void setHistoryLabel() {
        // The first character alone gets the font span from SpanHelper; the spaces and the
        // localized title that follow keep the normal font. The other two labels are built the
        // same way.
        SpannableStringBuilder builder = new SpannableStringBuilder("J    " +
                getContext().getResources().getString(R.string.history_not_caps));
        SpanHelper.applyFontSpan(0, 1, builder);
        historyText.setText(builder);
    }

    private void setSettingsLabel() {
        SpannableStringBuilder builder = new SpannableStringBuilder("a    " +
                getContext().getResources().getString(R.string.settings_title));
        SpanHelper.applyFontSpan(0, 1, builder);
        settingsText.setText(builder);
    }

    private void setDetailsLabel() {
        SpannableStringBuilder builder = new SpannableStringBuilder("n    " +
                getContext().getResources().getString(R.string.details_title));
        SpanHelper.applyFontSpan(0, 1, builder);
        detailsText.setText(builder);
    }

    @Override
    public void onDevicesUpdated(List<Integer> changedIds) {
        if (changedIds.contains(deviceId)) {
            reloadDevice();
        }
    }

    /**
     * The presenter reload fills the text views through its callbacks. The icon is read from the
     * dialog's device field, not from presenter data.
     */
    private void reloadDevice() {
        getPresenter().loadDevice();
        updateIcon();
    }

    private void updateIcon() {
        // Assumes the device icon is a CustomIcon; any other type makes the cast throw.
        thermostatIcon.setImageDrawable(device.getIcon().getDrawable());
    }

    /**
     * Each tick of the activity's notifier redraws the view from the presenter, so the times it
     * shows count on; not while the slider is being dragged.
     */
    @Override
    public void onTick() {
        if (!circularSlider.isDragging()) {
            getPresenter().refreshView();
        }
    }

    @Override
    public void onSliderTouchEnd() {
        if (!circularSlider.isDragging()) {
            getPresenter().refreshView();
        }
    }

    @Override
    public void openAddSchedule(Room room) {
        ((MainActivity) activity).addDeviceWithZone(AddDevice.AddDeviceType.ADD_SCHEDULE, room, null, device);
    }

    @Override
    public void openEditSchedule(Room room, HeatingZone heatingZone) {
        ((MainActivity) activity).addDeviceWithZone(AddDevice.AddDeviceType.EDIT_SCHEDULE, room, heatingZone, device);
    }

    @Override
    public void showRoomSelection(List<SelectionItem> selectionItems) {
        activity.getDialogManager().showSelection(getResources().getString(R.string.page_select_room_title), selectionItems, 0, (selectionItem) -> ThermostatDialog.this.onRoomSelected(selectionItem));
    }

    private void onRoomSelected(SelectionItem selectionItem) {
        getPresenter().changeRoom(selectionItem);
    }

    @Override
    public void onRoomChangeError() {
        BaseApplication.getInstance().showToast(R.string.room_change_error_toast);
    }

    @Override
    public void onRoomChanged() {
        setup();
        BaseApplication.getInstance().showToast(R.string.room_changed_toast);
    }

    @Override
    public void refreshDevices() {
        scheduleNameArrow.setVisibility(View.VISIBLE);
        scheduleName.setOnClickListener(getScheduleOnClickListener());
        scheduleNameArrow.setOnClickListener(getScheduleOnClickListener());
    }

    /**
     * Despite its name, this forwards a tap on the schedule name or arrow to the presenter's
     * schedule handler.
     */
    private void onCloseClick(View view) {
        getPresenter().onScheduleClicked();
    }

    private View.OnClickListener getScheduleOnClickListener() {
        return ThermostatDialog.this::onCloseClick;
    }

    @Override
    public void setScheduleNameDash() {
        scheduleName.setText(R.string.dash);
    }

    /**
     * Fixed relative page path; loadChart appends the query string built there.
     */
    private String getBaseUrl() {
        return "/ipad/FGT001/device.html";
    }

    @Override
    protected String getReadableName() {
        return "Thermostat Nordtherm (Dialog)";
    }
}
