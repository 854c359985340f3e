/*
 * A passive view for vacation heating mode, offering only a zone choice and a temperature. It
 * forwards clicks to a VacationModePresenter obtained from the ServiceLocator and renders the
 * dialogs, selections and errors that the presenter pushes back. On first creation it binds the
 * views, then attaches itself to the presenter with a fresh VacationModeSettings.
 * setSuccessCallback stores the callback and then calls submit, and the outcome returns through
 * onSetupSuccess or onSetupFailed.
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
import com.ralmefen.backend.heating.vacation.VacationModeContract;
import com.ralmefen.backend.heating.vacation.VacationModePresenter;
import com.ralmefen.backend.heating.vacation.VacationModeSettings;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.TopNavigationFragment;

import java.util.List;

public class VacationModeFragment extends Fragment implements VacationModeContract.VacationModeView {

    private View rootView;

    private Button zoneSelectButton;
    private ButtonSelection temperatureButton;
    private TextView zonesLabel;
    private TextView zoneName;

    private VacationModePresenter presenter;
    private SuccessCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root is returned without re-attaching the presenter or resetting its settings.
        if(rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_vacation_mode, container, false);
        bindViews();
        initPresenter();
        return rootView;
    }

    private void bindViews() {
        zoneSelectButton = (Button) rootView.findViewById(R.id.zoneSelectButton);
        // Clicks only notify the presenter, which decides which dialog follows.
        zoneSelectButton.setOnClickListener(v -> onZoneClick(v));

        temperatureButton = (ButtonSelection) rootView.findViewById(R.id.temperatureButton);
        temperatureButton.setOnClickListener(v -> onTemperatureClick(v));

        zonesLabel = (TextView) rootView.findViewById(R.id.zonesLabel);
        zoneName = (TextView) rootView.findViewById(R.id.zoneName);
    }

    private void onZoneClick(View v) {
        getPresenter().onZoneSelectClicked();
    }

    private void onTemperatureClick(View v) {
        getPresenter().onTemperatureClicked();
    }

    private void initPresenter() {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        presenter = serviceLocator.get(VacationModePresenter.class);
        presenter.attachView(this);

        // Each first creation of the view starts the presenter from a new VacationModeSettings.
        getPresenter().setSettings(new VacationModeSettings());
    }

    private VacationModeContract.Presenter<VacationModeSettings> getPresenter() {
        return presenter;
    }

    @Override
    public void showZoneDialog(List<SelectionItem> items, List<Integer> preSelectedItems, MultiSelectionListener itemListener) {
        ((MainActivity) getActivity()).getDialogManager().showSelectionWithIcon(getResources().getDrawable(R.drawable.termometr), getResources().getString(R.string.zoneDialogTitle), getResources().getString(R.string.zoneDialogSubtitle),
            items, preSelectedItems, itemListener);
    }


    @Override
    public void onSetupSuccess() {
        // There is no null check here, so this relies on setSuccessCallback having stored a
        // callback before the presenter reports success.
        callback.onSuccess();
    }

    @Override
    public void showTemperatureDialog(List<SelectionItem> items, SelectionListener singleItemListener) {
        // The analytics event is logged as soon as the dialog is requested, not when a value is
        // picked.
        showDialog(getResources().getString(R.string.temperature), getResources().getString(R.string.temperatureDialogSubtitle),
                items, singleItemListener);
        Analytics.getInstance().logEvent("Thermostat Temperature Select");
    }

    /**
     * The host activity must be a MainActivity; only the title, the items and the listener reach
     * the single-select dialog.
     */
    private void showDialog(String title, String subtitle, List<SelectionItem> items, SelectionListener singleItemListener) {
        ((MainActivity) getActivity()).getDialogManager().showSelection(title, items, 0, singleItemListener);
    }

    @Override
    public void showTemperature(NumericItem temperature) {
        // The button shows the picked item's toString text.
        temperatureButton.setText(temperature.toString());
    }

    @Override
    public void onSetupFailed() {
        Toast.makeText(getActivity(), R.string.vacationModeSetupFailed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onZonesError() {
        Toast.makeText(getActivity(), R.string.setHeatingZonesError, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showZoneName(String name) {
        // Swaps the zone picker button for a fixed label and the zone name.
        zoneSelectButton.setVisibility(View.GONE);
        zonesLabel.setText(R.string.zone);
        zoneName.setText(name);
        zoneName.setVisibility(View.VISIBLE);
    }

    @Override
    public void showZoneCount(int selectedItems) {
        // For example, 2 selected zones puts the selectedHeatingZones resource formatted with 2 on
        // the zone button.
        String text = String.format(getResources().getString(R.string.selectedHeatingZones), selectedItems);
        zoneSelectButton.setText(text);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setVacationModeEnabled(boolean enabled) {
        // Forwards the enabled state to the save button of the top list that hosts this panel.
        TopNavigationFragment.getToplistFragment((MainActivity) getActivity()).setSaveEnabled(enabled);
    }

    /**
     * Assigning the callback before submit means a success reported during submit already finds it
     * in onSetupSuccess.
     */
    public void setSuccessCallback(SuccessCallback callback) {
        this.callback = callback;
        getPresenter().submit();
    }

    /**
     * Invoked from onSetupSuccess once the presenter reports that vacation mode was set up.
     */
    public interface SuccessCallback {
        void onSuccess();
    }
}
