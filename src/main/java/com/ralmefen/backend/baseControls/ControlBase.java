/*
 * A row for a virtual control panel device: its icon, name and room, the text of its main label,
 * its main button and its main slider. Pressing the button sends pressButton with the button's id,
 * releasing the slider sends setSlider with its value and id. initRootView takes the row view,
 * the subclass finds the widgets in bindViews, initListeners wires them and update fills them
 * from the device. A tap on the icon goes to onIconClick.
 */
package com.ralmefen.backend.baseControls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.ControlPanelDevice;
import com.ralmefen.backend.model.Room;

public abstract class ControlBase extends BaseControl {
    protected ViewGroup rootView;
    protected Placement placement;
    protected App2 context;
    protected ControlPanelDevice device;
    protected ImageView icon;
    protected TextView titleText;
    protected TextView subtitleText;
    protected TextView bottomLabel;
    protected Button virtualButton;
    protected SeekBar seekBar;
    protected ViewGroup seekBarContainer;

    public ControlBase(App2 context, ControlPanelDevice device) {
        super(context);
        this.context = context;
        this.device = device;
        setDevice(device);
    }

    protected void initRootView(ViewGroup rootView) {
        this.rootView = rootView;
        bindViews(rootView);
    }

    /**
     * Finds the subclass's widgets; the base has none of its own to find.
     */
    public void bindViews() {
    }

    protected void initListeners() {
        if (icon != null) icon.setOnClickListener(this::onIconClick);
        if (virtualButton != null) {
            virtualButton.setOnClickListener(v -> {
                if (device.mainEmptyButton != null) device.sendButtonPress(device.mainEmptyButton.id);
            });
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    if (device.mainButton != null) device.sendSlider(bar.getProgress(), device.mainButton.id);
                }
            });
        }
    }

    @Override
    public void update() {
        updateDevice(device);
        if (titleText != null) titleText.setText(device.getName());
        if (subtitleText != null) {
            Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());
            subtitleText.setText(room != null ? room.getName() : "");
        }
        if (icon != null) {
            IconDevice.setIcon(device.getIconSet(), device.getType(), device.getCurrentIcon(), icon, context, false);
        }
        if (bottomLabel != null) {
            String label = device.mainWidget != null ? device.mainWidget.getWidgetValue() : null;
            bottomLabel.setText(label == null ? "" : label);
        }
        if (virtualButton != null) {
            virtualButton.setVisibility(device.mainEmptyButton != null ? View.VISIBLE : View.GONE);
            if (device.mainEmptyButton != null) virtualButton.setText(device.mainEmptyButton.caption);
        }
        boolean hasSlider = device.mainButton != null;
        if (seekBarContainer != null) seekBarContainer.setVisibility(hasSlider ? View.VISIBLE : View.GONE);
        if (seekBar != null) {
            seekBar.setVisibility(hasSlider ? View.VISIBLE : View.GONE);
            if (hasSlider) seekBar.setProgress(device.mainButton.getIntValue());
        }
    }

    protected void onIconClick(View view) {
    }

    @Override
    public int getItemId() {
        return device.getId();
    }
}
