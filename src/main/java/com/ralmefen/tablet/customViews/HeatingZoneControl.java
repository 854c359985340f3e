/*
 * List item for one heating zone. It shows the zone name, the active mode, the matching
 * temperature and, in manual mode, the remaining time, with a button to end a vacation or manual
 * mode. The constructor gets or inflates the view, caches the subviews in the container tag, then
 * fills them from the HeatingZone. Turning a mode off sends a request through the status tracker,
 * and the result comes back to a callback that shows a toast and, on success, refreshes the top
 * navigation of MainActivity.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.requests.HeatingZoneRequests.ModeChangeCallback;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.TopNavigationFragment;

public class HeatingZoneControl extends BaseControl {

    /**
     * The zone is fixed at construction, and all displayed values are read from it when the view
     * is bound.
     */
    private final HeatingZone heatingZone;

    private TextView nameView;
    private TextView temperatureView;
    private TextView timeView;
    private TextView modeView;
    private Button turnOffButton;

    public HeatingZoneControl(App2 app, View contentView, ViewGroup parent, HeatingZone zone) {
        super(app);
        this.heatingZone = zone;

        initView(contentView, parent);
    }

    /**
     * If contentView is null a new control_heating_zone_item is inflated; otherwise the given view
     * is reused.
     */
    private void initView(View contentView, ViewGroup parent) {
        if (contentView == null) {
            convertView = (ViewGroup) inflate(layoutInflater, parent);
        } else {
            convertView = (ViewGroup) contentView;
        }

        super.bindViews(convertView);

        refresh();
        bindData();
    }

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.control_heating_zone_item, parent, false);
    }

    /**
     * The container's tag caches the five subviews, so a reused view skips findViewById.
     */
    @Override
    public void refresh() {
        Object holder = getSubControlContainer().getTag();
        if (holder != null && holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            nameView = viewHolder.nameView;
            temperatureView = viewHolder.temperatureView;
            timeView = viewHolder.timeView;
            turnOffButton = viewHolder.turnOffButton;
            modeView = viewHolder.modeView;
        } else {
            ViewHolder viewHolder = new ViewHolder();
            nameView = (TextView) convertView.findViewById(R.id.zoneName);
            temperatureView = (TextView) convertView.findViewById(R.id.temperature);
            timeView = (TextView) convertView.findViewById(R.id.time);
            modeView = (TextView) convertView.findViewById(R.id.currentMode);
            turnOffButton = (Button) convertView.findViewById(R.id.turnOffMode);

            viewHolder.nameView = nameView;
            viewHolder.temperatureView = temperatureView;
            viewHolder.timeView = timeView;
            viewHolder.turnOffButton = turnOffButton;
            viewHolder.modeView = modeView;

            getSubControlContainer().setTag(viewHolder);
        }
    }

    /**
     * This method initializes content of the list item's views.
     */
    private void bindData() {
        nameView.setText(heatingZone.getName());
        // Manual mode is checked first, then vacation. Schedule mode is the fallback when neither
        // is active.
        if (heatingZone.isInManualMode()) {
            showManualMode();
        } else if(heatingZone.isInVacationMode()) {
            showVacationMode();
        } else {
            showScheduleMode();
        }

        // The listener is set again on every bind, which replaces any earlier one on a reused
        // view.
        turnOffButton.setOnClickListener(this::onTurnOffClicked);
    }


    private void onTurnOffClicked(View view) {
        disableSpecialMode();
    }

    /**
     * This method shows Manual Mode. Manual mode shows "Turn off" button, timer and applied
     * temperature.
     */
    public void showManualMode() {
        modeView.setText(R.string.manual_mode);
        turnOffButton.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        temperatureView.setText(heatingZone.getProperties().getFormattedManualTemperature());
        // Remaining time is the hand timestamp minus now, in the units of ChangeNotifier.now. For
        // example, a hand timestamp 1800 units ahead gives formatDuration(1800, true).
        timeView.setText(ChangeNotifier.formatDuration(heatingZone.getProperties().getHandTimestamp() - ChangeNotifier.now(), true));
    }

    /**
     * This method shows Vacation Mode. Vacation mode shows "Turn off" button and applied
     * temperature.
     */
    public void showVacationMode() {
        modeView.setText(R.string.vacation_mode);
        timeView.setVisibility(View.GONE);
        turnOffButton.setVisibility(View.VISIBLE);
        temperatureView.setText(heatingZone.getProperties().getFormattedVacationTemperature());
    }

    /**
     * This method shows Schedule Mode. Schedule mode shows hidden "Turn off" button and applied
     * temperature.
     */
    public void showScheduleMode() {
        modeView.setText(R.string.schedule_mode);
        turnOffButton.setVisibility(View.INVISIBLE);
        timeView.setVisibility(View.GONE);
        // A null temperature shows the not-allowed sign, 0 shows the no-temperature text, and any
        // other value shows the formatted temperature.
        if (heatingZone.getProperties().getCurrentTemperature() == null) {
            temperatureView.setText(R.string.not_allowed_sign);
        } else if (heatingZone.getProperties().getCurrentTemperature() != 0) {
            temperatureView.setText(heatingZone.getProperties().getFormattedCurrentTemperature());
        } else {
            temperatureView.setText(R.string.scheduleModeNoTemperature);
        }
    }

    private void disableSpecialMode() {
        // Vacation is checked before manual here, which is the reverse of bindData. If the zone is
        // in neither mode, no request is sent.
        if(heatingZone.isInVacationMode()) {
            ServiceLocator.getInstance().getStatusTracker().cancelVacation(heatingZone, createModeCallback(HeatingZone.HeatingZoneMode.VACATION));
        } else if (heatingZone.isInManualMode()) {
            ServiceLocator.getInstance().getStatusTracker().cancelManual(heatingZone, createModeCallback(HeatingZone.HeatingZoneMode.MANUAL));
        }
    }

    /**
     * The callback keeps the mode that was cancelled, to choose the toast text. Only success
     * refreshes MainActivity; failure shows just a toast.
     */
    private ModeChangeCallback createModeCallback(final HeatingZone.HeatingZoneMode specialMode) {

        return new ModeChangeCallback() {
            @Override
            public void onSuccess() {
                switch (specialMode) {
                    case VACATION:
                        Toast.makeText(activity, R.string.vacationModeDisableSuccess, Toast.LENGTH_LONG).show();
                        break;
                    case MANUAL:
                        Toast.makeText(activity, R.string.manualModeDisableSuccess, Toast.LENGTH_LONG).show();
                        break;
                }
                refreshMainActivity();
            }

            @Override
            public void onFailure() {
                switch (specialMode) {
                    case VACATION:
                        Toast.makeText(activity, R.string.vacationModeDisableFail, Toast.LENGTH_LONG).show();
                        break;
                    case MANUAL:
                        Toast.makeText(activity, R.string.manualModeDisableFail, Toast.LENGTH_LONG).show();
                        break;
                }
            }

        };
    }

    private void refreshMainActivity() {
        // The cast requires the control's activity to be a MainActivity, or it throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) activity;
        TopNavigationFragment.getToplistFragment(mainActivity).refreshIfInitialized();
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    public int getItemId() {
        return 0;
    }

    /**
     * Cache of the subviews, stored in the sub-control container's tag by refresh.
     */
    private class ViewHolder {
        TextView nameView;
        TextView temperatureView;
        TextView timeView;
        Button turnOffButton;
        TextView modeView;
    }

}
