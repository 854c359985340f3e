/*
 * Bottom bar for an alarm screen that switches between groups of child views by an integer mode
 * and passes cancel, edit and arming events to a Listener. The constructor calls init, which has
 * the subclass inflate its layout through setLayout and assign the view fields. init then wires
 * the cancel and edit buttons and starts in mode 0. Every mode change hides all tracked views
 * first and then shows the set for that mode; mode 1 also expands the bar and mode 0 collapses it.
 */
package com.ralmefen.backend.baseControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.AlarmControl;
import com.ralmefen.backend.customViews.AlarmSeekBar;

public abstract class AlarmBottomControl extends LinearLayout implements AlarmSeekBar.ArmingListener {
    protected Context context;

    protected LinearLayout defaultLayout;
    protected LinearLayout controlsLayout;
    protected LinearLayout secondaryLayout;
    protected TextView label;
    protected Button cancelButton;
    protected Button editButton;
    protected AlarmControl alarmControl;

    /**
     * The button handlers and arming callbacks call this without a null check, so it must be set
     * before the user can touch the bar.
     */
    protected Listener listener;

    public AlarmBottomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /*
    * Mode
    *  0 - default
    *  1 - on edit
    *  2 - on single item toggled
    */
    protected void setMode(int mode) {
        // Starting from all views hidden keeps views from the previous mode from lingering. Mode 3
        // shows the controls and alarm control like mode 2 but without the cancel button. Any
        // unknown value falls through to the default.
        hideAllViews();
        switch (mode) {
            case 1: {
                expand();
                controlsLayout.setVisibility(View.VISIBLE);
                secondaryLayout.setVisibility(VISIBLE);
                label.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                controlsLayout.setVisibility(View.VISIBLE);
                secondaryLayout.setVisibility(VISIBLE);
                alarmControl.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                controlsLayout.setVisibility(View.VISIBLE);
                secondaryLayout.setVisibility(VISIBLE);
                alarmControl.setVisibility(View.VISIBLE);
                break;
            }
            case 0:
            default: {
                collapse();
                defaultLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * editButton is not in this list, so the layout decides its visibility.
     */
    protected void hideAllViews() {
        defaultLayout.setVisibility(GONE);
        controlsLayout.setVisibility(GONE);
        secondaryLayout.setVisibility(GONE);
        label.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        alarmControl.setVisibility(GONE);
    }

    protected abstract void setLayout(LayoutInflater layoutInflater);

    public void expand() {
        setHeight(60);
    }

    public void collapse() {
        setHeight(50);
    }

    /**
     * Receives 60 from expand and 50 from collapse; the subclass decides how the value is applied.
     */
    protected abstract void setHeight(int pixels);

    /**
     * An enabled item moves to mode 2, which shows the alarm control and cancel. A disabled one
     * moves to mode 1, the expanded edit view with the label.
     */
    public void onItemToggled(DeviceQuery.DeviceStatus state, boolean enabled) {
        BaseApplication.ignoreHcTag("AlarmBottom itemToggled: " + enabled);
        alarmControl.setState(state);
        if (enabled) {
            setMode(2);
        } else {
            setMode(1);
        }
    }

    /**
     * Both arming callbacks notify the listener, drop back to mode 0 and then fire onReset, in
     * that order.
     */
    @Override
    public void onArm() {
        listener.onArmed();
        setMode(0);
        listener.onReset();
    }

    @Override
    public void onDisarm() {
        listener.onDisarmed();
        setMode(0);
        listener.onReset();
    }

    /**
     * setLayout runs during the superclass constructor, before subclass field initializers. It
     * must assign alarmControl, the buttons, the label and the layouts, because the next lines and
     * setMode use them.
     */
    protected void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        setLayout(layoutInflater);

        alarmControl.setListener(this);
        setupListeners();
    }

    public void onCancel() {
        setMode(0);
        listener.onReset();
    }

    protected void setupListeners() {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
                listener.onEdit();
            }
        });
        // Mode 0 never touches the listener, so this works before setListener has been called.
        setMode(0);
    }

    public interface Listener {
        void onEdit();

        void onReset();

        void onDisarmed();

        void onArmed();
    }
}
