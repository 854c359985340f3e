/*
 * Alarm breach alert that shows the breached device, its room and the time since the breach, with
 * a siren looping while it is attached. Construction calls the subclass's bindViews, then setup.
 * While attached it listens to the activity's change notifier, which calls onTick to refresh
 * the elapsed time and to close the dialog once the alarm is no longer breached. The siren starts
 * on attach and stops on detach.
 */
package com.ralmefen.backend.customViews;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Room;

public abstract class BreachedAlarmDialog extends BaseDialog implements ChangeNotifier.ChangeListener {
    MediaPlayer siren;

    protected TextView timeText, breachText, nameText, roomText;
    protected Button primaryButton, secondaryButton;
    protected ImageView icon;
    protected AlarmDevice2 alarm;

    public BreachedAlarmDialog(App2 activity, AlarmDevice2 alarm) {
        super(activity);
        this.alarm = alarm;
        // bindViews must assign the text views, buttons and icon before setup reads them.
        bindViews();
        setup();
    }

    @Override
    protected void setup() {
        super.setup();

        onTick();

        nameText.setText(alarm.getName());
        // The room is looked up by the alarm's room id in the shared home center state; a room id
        // with no entry leaves the text empty.
        Room room = HomeCenterState.getInstance().getGroupsById().get(alarm.getRoomId().intValue());
        roomText.setText(room != null ? room.getName() : "");

        String breachAction = getResources().getString(AppResources.StringRes.was_breached);
        // breachText is optional, and the alarm name is joined directly to the resource string.
        if(breachText != null)  breachText.setText(alarm.getName() + breachAction);

        primaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BreachedAlarmDialog.this.onPrimaryAction();
            }
        });
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BreachedAlarmDialog.this.onSecondaryAction();
            }
        });
    }

    @Override
    public void onTick() {
        long currentTimeMillis = ChangeNotifier.currentTimeMillis();
        long breachTime = alarm.getLastBreached() * 1000L;
        // Example: now 10000 and breach 12000 give -2000, so lastRefreshTime moves back by 2000
        // and 0 is shown.
        long breachedTimeAgo = (currentTimeMillis - breachTime);
        if (breachedTimeAgo < 0) {
            AppPrefs.lastRefreshTime = AppPrefs.lastRefreshTime + breachedTimeAgo;
            breachedTimeAgo = 0;
        }

        timeText.setText(ChangeNotifier.formatDuration(breachedTimeAgo / 1000L));

        // Checked on every tick, so the dialog closes itself once the activity reports no breach.
        if (!activity.getAlarmState().breached) {
            close();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        activity.changeNotifier.addListener(this);
        // A new player is created on each attach and stopped on detach, so the siren plays only
        // while the dialog is shown.
        siren = MediaPlayer.create(activity, AppResources.Raw.siren);
        siren.setLooping(true);
        siren.start();

        Analytics.getInstance().trackScreen("Alert (Alarm)");
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed first so no tick reaches the dialog after it leaves the window.
        activity.changeNotifier.removeListener(this);
        siren.stop();
        siren.release();

        super.onDetachedFromWindow();
    }

    protected abstract void bindViews();

    protected abstract void onPrimaryAction();

    protected abstract void onSecondaryAction();
}
