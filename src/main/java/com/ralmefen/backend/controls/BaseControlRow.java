/*
 * Shows one color preset program of an RGBW device as a row that the user can start, either with a
 * button tap or by toggling a slide switch. The constructor stores the device and preset, then
 * calls the subclass's initViews before bindListeners. Subclasses must therefore assign the view
 * fields in initViews. button and slideView may stay null, but titleView, subtitleView and
 * drawView are always used. refreshChecked re-syncs the switch with the device's running program.
 */
package com.ralmefen.backend.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.DrawView;
import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.RgbwAction;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.RgbwDevice;

public abstract class BaseControlRow {
    protected BaseApplication app;
    protected ViewGroup container;
    protected Button button;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ControlBinarySlide slideView;
    protected DrawView drawView;
    protected ColorPreset item;
    protected RgbwDevice device;

    protected abstract void initViews();

    public BaseControlRow(ViewGroup container, RgbwDevice device, ColorPreset item) {
        this.app = BaseApplication.getInstance();
        this.container = container;
        this.item = item;
        this.device = device;
        // initViews runs inside the superclass constructor, so subclass field initializers have
        // not yet run when it is called.
        initViews();
        bindListeners();
    }


    protected void bindListeners() {
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.ignoreHcLog("ON CLICK" + item.name);
                    device.startProgram(item.id);
                }
            });
        }
        if (slideView != null) {
            // The switch starts checked only when the device is currently running this preset's
            // program.
            slideView.setChecked(device.getCurrentProgramId().equals(item.id));
            slideView.setOnCheckedChangeListener(new SlideCallbacks.CheckedChangeListener() {
                @Override
                public void onCheckedChange(Boolean isChecked) {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.PROGRAM_USED, "");
                    // Turning the switch on starts this preset, while turning it off sends turnOff
                    // to the device rather than selecting another program.
                    if (isChecked) {
                        device.startProgram(item.id);
                    } else {
                        device.turnOff();
                    }
                }
            });
        }
        titleView.setText(item.name);
        subtitleView.setText(ChangeNotifier.formatCount(item.count));
        drawView.setGradient(item);
    }

    /**
     * Call this after the device's current program changes so the switch matches it; slideView
     * must have been assigned.
     */
    public void refreshChecked() {
        slideView.setChecked(device.getCurrentProgramId().equals(item.id));
    }
}
