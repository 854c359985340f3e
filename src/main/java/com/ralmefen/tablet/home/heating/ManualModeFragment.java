/*
 * A passive view for manual heating mode: it forwards button clicks to a ManualModePresenter
 * obtained from the ServiceLocator. It renders what the presenter pushes back, such as dialogs,
 * the chosen time, temperature and zones, and error toasts. onCreateView inflates the view once,
 * binds the views, and then attaches this view to the presenter with a fresh ManualModeSettings,
 * so the presenter exists before any click or submit. setSuccessCallback stores the callback and
 * triggers submit, and the outcome comes back through onSetupSuccess or onSetupFailed.
 */
package com.ralmefen.tablet.home.heating;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.heating.manual.ManualModeContract;
import com.ralmefen.backend.heating.manual.ManualModePresenter;
import com.ralmefen.backend.heating.manual.ManualModeSettings;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.TopNavigationFragment;

import java.util.List;

public class ManualModeFragment extends Fragment implements ManualModeContract.ManualModeView {

    private View rootView;

    private Button zoneSelectButton;
    private ButtonSelection timeButton;
    private ButtonSelection temperatureButton;
    private TextView zonesLabel;
    private TextView zoneName;

    private ManualModePresenter presenter;
    private SuccessCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root is returned without re-attaching the presenter or resetting its settings.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_manual_mode, container, false);
        bindViews();
        initPresenter();
        return rootView;
    }

    private void bindViews() {
        zoneSelectButton = (Button) rootView.findViewById(R.id.zoneSelectButton);
        // Each click only notifies the presenter, which decides which dialog or update follows.
        zoneSelectButton.setOnClickListener(v -> onZoneSelectClick(v));

        timeButton = (ButtonSelection) rootView.findViewById(R.id.timeButton);
        timeButton.setOnClickListener(v -> onTimeClick(v));

        temperatureButton = (ButtonSelection) rootView.findViewById(R.id.temperatureButton);
        temperatureButton.setOnClickListener(v -> onTemperatureClick(v));

        zonesLabel = (TextView) rootView.findViewById(R.id.zonesLabel);
        zoneName = (TextView) rootView.findViewById(R.id.zoneName);
    }

    private void onZoneSelectClick(View v) {
        getPresenter().onZoneSelectClicked();
    }

    private void onTimeClick(View v) {
        getPresenter().onTimeClicked();
    }

    private void onTemperatureClick(View v) {
        getPresenter().onTemperatureClicked();
    }

    /**
     * Every first creation of the view gives the presenter a new ManualModeSettings, so the
     * selections start from that object's defaults.
     */
    private void initPresenter() {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        presenter = serviceLocator.get(ManualModePresenter.class);
        presenter.attachView(this);

        getPresenter().setSettings(new ManualModeSettings());
    }

    private ManualModeContract.Presenter<ManualModeSettings> getPresenter() {
        return presenter;
    }

    /**
     * The callback is stored before submit, so onSetupSuccess already finds it even if the
     * presenter reports success during the submit call.
     */
    public void setSuccessCallback(SuccessCallback callback){
        this.callback = callback;
        getPresenter().submit();
    }

    @Override
    public void showZoneDialog(List<SelectionItem> items, List<Integer> preSelectedItems, MultiSelectionListener itemListener) {
        ((MainActivity) getActivity()).getDialogManager().showSelectionWithIcon(getResources().getDrawable(R.drawable.termometr), getResources().getString(R.string.zoneDialogTitle), getResources().getString(R.string.zoneDialogSubtitle),
            items, preSelectedItems, itemListener);
    }

    @Override
    public void showTimeDialog(List<SelectionItem> items, SelectionListener singleItemListener) {
        // The analytics event is logged right after the dialog is requested, regardless of what
        // the user then picks.
        showDialog(getResources().getString(R.string.time), getResources().getString(R.string.timeDialogSubtitle),
                items, singleItemListener);
        Analytics.getInstance().logEvent("Thermostat Time Select");
    }

    @Override
    public void showTemperatureDialog(List<SelectionItem> items, SelectionListener singleItemListener) {
        showDialog(getResources().getString(R.string.temperature), getResources().getString(R.string.temperatureDialogSubtitle),
                items, singleItemListener);
        Analytics.getInstance().logEvent("Thermostat Temperature Select");
    }

    /**
     * The host activity must be a MainActivity; only the title, the items and the listener are
     * passed to the single-select dialog.
     */
    private void showDialog(String title, String subtitle, List<SelectionItem> items, SelectionListener singleItemListener) {
        ((MainActivity) getActivity()).getDialogManager().showSelection(title, items, 0, singleItemListener);
    }

    @Override
    public void showTime(TimeItem item) {
        // The button shows the item's own toString text.
        timeButton.setText(item.toString());
    }

    @Override
    public void showTemperature(NumericItem temperature) {
        temperatureButton.setText(temperature.toString());
    }

    @Override
    public void onSetupSuccess() {
        // A success reported before any callback is set is silently dropped.
        if(callback != null) callback.onSuccess();
    }

    @Override
    public void onSetupFailed() {
        Toast.makeText(getActivity(), R.string.manualModeSetupFailed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onZonesError() {
        Toast.makeText(getActivity(), R.string.setHeatingZonesError, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showZoneName(String name) {
        // Replaces the zone picker button with a fixed label and the zone name.
        zoneSelectButton.setVisibility(View.GONE);
        zonesLabel.setText(R.string.zone);
        zoneName.setText(name);
        zoneName.setVisibility(View.VISIBLE);
    }

    @Override
    public void showZoneCount(int selectedItems) {
        // For example, 3 selected zones puts the selectedHeatingZones resource formatted with 3 on
        // the zone button.
        String text = String.format(getResources().getString(R.string.selectedHeatingZones), selectedItems);
        zoneSelectButton.setText(text);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setManualModeEnabled(boolean enabled) {
        // Forwards the enabled state to the save button of the top list that hosts this panel.
        TopNavigationFragment.getToplistFragment((MainActivity) getActivity()).setSaveEnabled(enabled);
    }

    /**
     * Invoked once the presenter reports a successful setup;
     * ThermostatTopBarFragment.submitSettings uses the same interface.
     */
    public interface SuccessCallback {
        void onSuccess();
    }
}
