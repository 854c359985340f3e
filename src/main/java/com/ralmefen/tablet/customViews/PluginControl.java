/*
 * Shows a plugin Profile as a control built on ThermostatControl, reusing a view passed in, since
 * nothing is inflated here. The constructor stores the view and placement, binds, sets up the ROOM
 * sub-control container, and looks up children in refresh. It then runs updateViews, adjusts the
 * title width and calls update. bindModel adds a float slider only when the profile has a slider
 * property and writes slider changes back to that property.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.ThermostatControl;
import com.ralmefen.backend.customViews.SeekBarController;
import com.ralmefen.backend.customViews.SlideCallbacks.ProgressChangedListener;
import com.ralmefen.backend.customViews.ToggleButtonUiChangable;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class PluginControl extends ThermostatControl {

    /**
     * Found in refresh and handed to the SeekBarController in bindModel.
     */
    SeekBar seekBar;

    /**
     * convertView must be a non-null ViewGroup. kind is assigned before refresh, which reads it to
     * choose the toggle background.
     */
    public PluginControl(App2 app, View convertView, ViewGroup anim, Profile tag, Placement kind) {
        super(app, tag);

        this.convertView = (ViewGroup) convertView;
        this.kind = kind;

        bindViews(this.convertView);

        setupRoomLayout(kind);
        refresh();
        updateViews();
        setLayoutVisibility(kind);
        update();
    }

    private void setupRoomLayout(Placement adapters) {
        if (adapters == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.pluginLayout);
        }
    }

    @Override
    public void refresh() {
        // No view holder is used, so each refresh repeats every lookup and also adds a fresh icon
        // listener.
        icon = (ImageView) convertView.findViewById(R.id.controlImage);
        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        roomText = (TextView) convertView.findViewById(R.id.controlSubtitle);

        UiUtils.applyTextShadow(app, nameText);

        extraText = (TextView) convertView.findViewById(R.id.controlBottomLabel);
        valueText = (TextView) getSubControlContainer().findViewById(R.id.controlSeekbarValue);
        actionButton = (Button) getSubControlContainer().findViewById(R.id.virtualDeviceButton);
        toggle = (ToggleButtonUiChangable) getSubControlContainer()
                .findViewById(R.id.pluginSwitch);
        container = (ViewGroup) getSubControlContainer()
                .findViewById(R.id.controlSeekbarContainer);
        seekBar = (SeekBar) getSubControlContainer()
                .findViewById(R.id.controlFloatSeekbar);
        // The OTHER placement gets the large on/off background, and every other placement gets the
        // default plugin switch selector.
        if (kind == Placement.OTHER) {
            toggleBackground = app.getResources().getDrawable(R.drawable.big_on_off_button_vd);
        } else {
            toggleBackground = app.getResources().getDrawable(
                    R.drawable.plugin_switch_default_selector);
        }

        applyRoomStyle();

        // Tapping the icon opens the plugin dialog in every placement, even OTHER, where
        // onItemClick does nothing.
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDeviceDetails();
            }
        });

    }

    /**
     * In a room list, a profile with a switch or button property has its title narrowed to
     * cellWidthSmall. device must be a Profile for the cast.
     */
    private void setLayoutVisibility(Placement adapters) {
        if (adapters == Placement.ROOM) {
            Profile profile = (Profile) device;
            if (profile.switchProperty != null || profile.buttonProperty != null) {
                nameText.getLayoutParams().width = DeviceListController.cellWidthSmall;
            }
        }
    }

    private void applyRoomStyle() {
        // The default row height is applied only to ROOM cells that have extra text.
        if (hasExtraText() && kind.equals(Placement.ROOM)) {
            DeviceListController.setDefaultHeight(convertView);
        }
    }

    /**
     * app must be a MainActivity, since the cast throws otherwise.
     */
    public void openDeviceDetails() {
        ((MainActivity) app).dialogsManager.showPluginDevice((Profile) device);
    }

    @Override
    protected void onItemClick(View v) {
        if (kind != Placement.OTHER) {
            openDeviceDetails();
        }
    }

    @Override
    protected void bindModel(final Profile profile) {

        // Without sliderProperty, the value text and the seekbar container are hidden, each only
        // if it exists. With one, a controller is built from the profile's min, max, step and
        // current value. Each value it reports is written into sliderProperty and shown as text.
        // This branch needs seekBar and valueText to exist in the layout.
        if (profile.sliderProperty != null) {
            setValueText(profile.getFloatValue(profile.sliderProperty, true));

            valueGauge = new SeekBarController(app, seekBar, profile.sliderMin, profile.sliderMax,
                    profile.sliderStep, profile.getFloatValue(profile.sliderProperty, true));
            valueGauge.setOnProgressChangedListener(new ProgressChangedListener() {

                @Override
                public void onProgressChanged(float percentage) {
                    profile.setFloatValue(profile.sliderProperty, percentage);
                    setValueText(percentage);
                }

            });
            seekBar.setVisibility(View.VISIBLE);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            valueText.setVisibility(View.VISIBLE);
        } else {
            if (valueText != null) {
                valueText.setVisibility(View.GONE);
            }
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
    }

}
