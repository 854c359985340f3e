/*
 * Builds a screen settings panel with two linked checkboxes, keep-screen-on and dim-screen, where
 * dimming can only be chosen while keep-screen-on is checked. setupViews inflates the layout,
 * shows the login returned by getRalmefenIdClient, restores both boxes from AppPrefs and then
 * attaches their listeners. Every change is written back to AppPrefs, reported to Analytics, and
 * applied through the activity's ScreenDimService. Unchecking keep-screen-on also disables the dim
 * box and forces the saved dim flag to false.
 */
package com.ralmefen.tablet.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.SettingsAction;
import com.ralmefen.backend.services.ScreenDimService;
import com.ralmefen.hc_wizard.common.RalmefenIdLoginBinder;
import com.ralmefen.tablet.R;

public final class ManageScreenSettings extends FrameLayout {

    private ScreenDimService service;
    /**
     * Shared preferences store from ServiceLocator; both boxes read their initial state from it
     * and write every change back to it.
     */
    private AppPrefs settings = ServiceLocator.getInstance().getSharedCache();

    private TextView dimScreenLabel;
    private CheckBox dimScreenBox;
    private CheckBox keepScreenOnBox;
    private App2 activity;

    public ManageScreenSettings(App2 activity) {
        super(activity);
        // The dim service is read from the activity here, so the activity must have created it
        // before this panel is built.
        service = activity.screenDimService;
        this.activity = activity;
        setupViews();
    }

    private void setupViews() {
        // Inflated without a parent and attached by addView below, so the layout root becomes a
        // child of this FrameLayout.
        View view = inflate(getContext(), R.layout.manage_screen, null);

        keepScreenOnBox = (CheckBox) view.findViewById(R.id.settingsKeepScreenOn);
        dimScreenBox = (CheckBox) view.findViewById(R.id.settingsDimmScreen);
        dimScreenLabel = (TextView) view.findViewById(R.id.dimScreenText);

        TextView ralmefenIdLogin = (TextView) view.findViewById(R.id.ralmefenIdLogin);

        RalmefenIdLoginBinder.bindLoginText(ralmefenIdLogin, ServiceLocator.getInstance().getRalmefenIdClient().getLoginStatus());

        addView(view);
        // Keep-screen-on must be restored first, because initDimScreen reads
        // keepScreenOnBox.isChecked() to decide whether the dim box starts enabled.
        initKeepScreenOn();
        initDimScreen();
    }
    private void initKeepScreenOn() {
        keepScreenOnBox.setChecked(settings.getKeepScreenOn());
        // The listener is attached after setChecked, so restoring the saved value fires no
        // analytics event and does not touch the service.
        keepScreenOnBox.setOnCheckedChangeListener((cb, isChecked) -> onKeepScreenOnChanged(cb, isChecked));
    }

    private void onKeepScreenOnChanged(CompoundButton cb, boolean isChecked) {
        Analytics.getInstance().logEvent(
                Analytics.AnalyticsCategory.KEEP_SCREEN_ON,
                Analytics.AnalyticsAction.CHANGE,
                String.valueOf(isChecked));

        settings.setKeepScreenOn(isChecked);
        // Dimming is always stopped first and restarted below only if keep-screen-on is now on and
        // the saved dim flag is true; unchecking leaves dimming off, and
        // setScreenDimmSwitch(false) also clears the saved flag.
        service.stopDimming();
        setScreenDimmSwitch(isChecked);

        if (isChecked) {
            activity.enableKeepScreenOn();
            // Reads the flag after setScreenDimmSwitch(true), which leaves the saved value
            // untouched when enabling.
            if (settings.getDimmScreen()) service.startDimming();
        } else {
            activity.disableKeepScreenOn();
        }
    }

    private void initDimScreen() {
        setScreenDimmSwitch(keepScreenOnBox.isChecked());
        // setScreenDimmSwitch has already run; if keep-screen-on is off it wrote false, so
        // getDimmScreen returns false here and the box starts unchecked.
        dimScreenBox.setChecked(settings.getDimmScreen());
        dimScreenBox.setOnCheckedChangeListener((cb, isChecked) -> onDimScreenChanged(cb, isChecked));
    }

    private void onDimScreenChanged(CompoundButton cb, boolean isChecked) {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DIM_SCREEN,
                SettingsAction.DIM_SETTING_CHANGE,
                String.valueOf(isChecked));

        settings.setDimmScreen(isChecked);

        if (isChecked) {
            service.startDimming();
        } else {
            service.stopDimming();
        }
    }

    /**
     * Callers pass the keep-screen-on state: true restores full alpha and enables the box without
     * changing its check, false greys it to half alpha and forces dimming off.
     */
    private void setScreenDimmSwitch(Boolean on) {
        dimScreenBox.setAlpha(on ? 1.0f : 0.5f);
        dimScreenBox.setEnabled(on);
        dimScreenLabel.setAlpha(!on ? 0.5f : 1f);

        if (!on) {
            // If the box was checked, this fires onDimScreenChanged, which logs an event and stops
            // dimming. The explicit write below also covers a box that was already unchecked,
            // since no listener fires then.
            dimScreenBox.setChecked(false);
            settings.setDimmScreen(false);
        }
    }


    protected String getReadableName() {
        return "Settings (Manage Screen)";
    }

}
