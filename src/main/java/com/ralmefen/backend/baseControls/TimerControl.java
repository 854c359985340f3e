/*
 * Shows a countdown row for a scene that runs at a fixed time after the alarm is armed.
 * elapsedOffset is the current time minus (armedTime + timer.time). A negative offset means the
 * scene has not started, and its absolute value is shown with an " s" suffix. Zero or more means
 * the scene is activated. On each ChangeNotifier callback the offset is recomputed while the alarm
 * is armed, and update redraws the status text, colour, icon and button visibility. The three
 * buttons run, stop or undo the scene.
 */
package com.ralmefen.backend.baseControls;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.SceneModel;

public abstract class TimerControl extends BaseControl implements ChangeNotifier.ChangeListener {
    protected App2 app;
    protected SceneModel timer;
    protected Resources resources;

    protected TextView statusText;
    protected TextView titleText;
    protected TextView actionText;
    protected TextView subtitleText;
    protected ImageView icon;
    protected Button primaryButton;
    protected Button secondaryButton;
    protected Button tertiaryButton;
    protected ViewGroup buttonRow;
    protected Boolean started = false;
    protected Long elapsedOffset = 0L;

    protected boolean pending = false;



    public TimerControl(App2 app, SceneModel timer) {
        super(app);
        this.app = app;
        resources = this.app.getResources();
        this.timer = timer;
        // Example: armedTime 1000, timer.time 30 and current time 1010 give an offset of -20,
        // shown as "20 s" with the to-start label.
        elapsedOffset = ChangeNotifier.now() - (this.app.getAlarmState().armedTime + this.timer.time);
    }


    View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            timer.runScene();
        }
    };

    View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            timer.stopScene();
        }
    };
    View.OnClickListener tertiaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            timer.undoScene();
        }
    };

    @Override
    public void onTick() {
        // Recomputes only while the alarm is armed. For a deleted timer it updates only while the
        // offset is below 1, so later notifications leave that row unchanged.
        if (app.getAlarmState().armed && (!timer.isDeleted || elapsedOffset < 1)) {
            elapsedOffset = ChangeNotifier.now() - (app.getAlarmState().armedTime + timer.time);
            update();
        }
    }

    /**
     * Precedence while armed: deleted and not hidden shows done with the buttons hidden; hidden
     * shows stopped with the buttons unchanged; otherwise a negative offset counts down with the
     * buttons shown, and zero or more shows activated. When disarmed, the text is white, the
     * buttons are hidden and the status stays at the configured time. showIcon receives true only
     * for the countdown and activated cases.
     */
    @Override
    public void update() {
        hideDeadOverlay();

        titleText.setText(timer.getName());
        subtitleText.setText(timer.getDescription());
        String actionTextString = resources.getString(AppResources.StringRes.status);
        String statusString = timer.time + " s";
        Boolean statusBool = false;

        if (app.getAlarmState().armed) {
            statusText.setTextColor(ColorStateList.valueOf(0xFFFF0000));


            if (timer.isDeleted && !timer.isHidden) {
                statusString = resources.getString(AppResources.StringRes.done);
                hideButtons();
            } else if(timer.isHidden){
                statusString = resources.getString(AppResources.StringRes.stopped);
            }
            else {
                if (elapsedOffset < 0) {
                    showButtons();
                    statusString = Math.abs(elapsedOffset)+ " s";
                    actionTextString = resources.getString(AppResources.StringRes.to_start);
                    statusBool = true;
                } else {
                    hideButtons();
                    statusString = resources.getString(AppResources.StringRes.activated);
                    statusBool = true;
                }
            }
        } else {
            statusText.setTextColor(ColorStateList.valueOf(0xFFFFFFFF));
            hideButtons();
        }



        statusText.setText(statusString);
        actionText.setText(actionTextString);
        timer.showIcon(icon, app, statusBool);
    }


    /**
     * Only the primary and secondary buttons are toggled. The tertiary button and buttonRow keep
     * their current visibility.
     */
    private void hideButtons() {
        primaryButton.setVisibility(View.INVISIBLE);
        secondaryButton.setVisibility(View.INVISIBLE);
    }

    private void showButtons() {
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called after all three buttons are assigned.
     */
    protected void bindListeners() {
        primaryButton.setOnClickListener(primaryClickListener);
        secondaryButton.setOnClickListener(secondaryClickListener);
        tertiaryButton.setOnClickListener(tertiaryClickListener);
    }

    @Override
    public int getItemId() {
        return timer.id;
    }

    public static class TimerViewHolder {
        public ImageView icon;
        public TextView statusText;
        public TextView timeText;
        public TextView roomText;
        public TextView nameText;
        public Button primaryButton;
        public Button secondaryButton;
        public Button tertiaryButton;
        public ViewGroup buttonRow;
    }
}
