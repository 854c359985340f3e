/*
 * Shows a device's chart in a web view, with a range picker that reloads the chart for the chosen
 * period. initViews inflates the layout, finds the views, hooks up the picker, schedules the first
 * hourly load for after layout and then calls refreshDevices. Subclasses supply the side panel
 * contents and the chart base URL. Every load builds its query from the device id and the web
 * view's current size.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.ChartRangePicker;
import com.ralmefen.tablet.customViews.ChartWebView;

import java.util.Locale;

public abstract class ChartDialog extends DeviceDialogBase implements Contracts.ScreenController {

    private ChartWebView chartWebView;
    private ViewGroup sideView;
    private ChartRangePicker rangePicker;
    protected View arrowsView;
    /**
     * What the side panel shows before a subclass fills it; a subclass may hide it.
     */
    protected View defaultSideView;

    public ChartDialog(App2 app, DialogController controller, Device device) {
        super(app, controller, device);
    }

    public void setRangePickerListener(ChartRangePicker rangePicker) {
        // Each picker callback maps to one TimeRange constant, so every selection triggers a new
        // loadChart call for that range.
        rangePicker.setOnRangeChangeListener(new ChartRangePicker.RangeChangeListener() {
            @Override
            public void onLiveSelected() { loadChart(TimeRange.LIVE); }
            @Override
            public void onHourSelected() { loadChart(TimeRange.HOUR); }
            @Override
            public void onDaySelected() { loadChart(TimeRange.DAY); }
            @Override
            public void onWeekSelected() { loadChart(TimeRange.WEEK);  }
            @Override
            public void onMonthSelected() { loadChart(TimeRange.MONTH);  }
            @Override
            public void onYearSelected() { loadChart(TimeRange.YEAR);  }
        });
    }

    @Override
    protected void initViews() {
        // The layout has to be set first because the lookups below search the container it fills.
        // arrowsView in particular must be assigned before loadDefaultRange registers its listener
        // on it.
        super.setLayout(R.layout.dialog_device_smoke_sensor);
        chartWebView = (ChartWebView) container.findViewById(R.id.chartWebView);

        sideView = (ViewGroup) container.findViewById(R.id.sideView);
        rangePicker = (ChartRangePicker) container.findViewById(R.id.rangePicker);
        arrowsView = container.findViewById(R.id.arrows);
        defaultSideView = container.findViewById(R.id.defaultSideView);

        setRangePickerListener(rangePicker);
        setSideView(sideView);
        loadDefaultRange();
        refreshDevices();
    }

    // Loads the hourly chart once the first layout pass has given the web view its size
    private void loadDefaultRange() {
        arrowsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener inside the callback makes the default load happen only
                // once. If it stayed registered, every later layout pass would reload the hourly
                // chart.
                arrowsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadChart(TimeRange.HOUR);
            }
        });
    }

    @Override
    protected void setup() {
        super.setup();
        TextView title = (TextView) container.findViewById(R.id.dialogTitle);
        // The null check lets layouts that have no dialogTitle view skip setting the title.
        if(title != null) title.setText(device.getName());
    }

    private void loadChart(TimeRange range) {
        // The query uses the lowercase range name and the web view's size at the moment of the
        // call. For example, HOUR for device 5 in a 400 by 300 view gives
        // ?range=hour&device=5&mode=2&height=240&width=400. Before layout both sizes are 0, which
        // is why the first load waits for a layout pass.
        String params = "?range=" + range.name().toLowerCase(Locale.ROOT) +
                "&device=" + device.getId() + "&mode=2" +
                "&height=" + (chartWebView.getHeight() - 60) +
                "&width=" + chartWebView.getWidth();
        chartWebView.loadChart(getBaseUrl(), params);

    }

    /**
     * Empty hook that runs last in initViews; subclasses may override it, and the base version
     * does nothing.
     */
    protected void refreshDevices() {}

    public abstract void setSideView(ViewGroup sideView);
    public abstract String getBaseUrl();

    /**
     * The lowercased name() of each constant is sent as the range parameter, so renaming a
     * constant changes the query sent to the chart.
     */
    private enum TimeRange {
        LIVE,
        HOUR,
        DAY,
        WEEK,
        MONTH,
        YEAR
    }
}
