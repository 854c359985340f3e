/*
 * Drives a heating mode screen that writes a temperature to chosen zones (manual and vacation
 * mode). setSettings loads the controller's zones; with one zone it is chosen and named, otherwise
 * the count of chosen zones is shown. The clicks open the zone and temperature dialogs and take
 * the picks back into the settings; saving is enabled once the settings are complete. submit
 * gives every chosen zone the mode's values and writes each zone to the controller; the view hears
 * of success once all writes succeeded, and of failure as soon as all have answered and one
 * failed.
 */
package com.ralmefen.backend.heating;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.requests.HeatingZoneRequests;
import com.ralmefen.backend.status.StatusTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class ZoneModePresenter<S extends ZoneModeSettings, V extends ZoneModeView> {

    protected final StatusTracker statusTracker = ServiceLocator.getInstance().getStatusTracker();
    private final HeatingZoneRequests requests = new HeatingZoneRequests();
    protected V view;
    protected S settings;
    private List<HeatingZone> zones = new ArrayList<>();

    public void attachView(V view) {
        this.view = view;
    }

    public void setSettings(S settings) {
        this.settings = settings;
        updateEnabled();
        statusTracker.loadHeatingZones(false, new ZoneSource.Listener() {
            @Override
            public void onLoaded(List<HeatingZone> items) {
                zones = items;
                if (zones.size() == 1) {
                    ZoneModePresenter.this.settings.zoneIds.add(zones.get(0).getId());
                    view.showZoneName(zones.get(0).getName());
                } else {
                    view.showZoneCount(ZoneModePresenter.this.settings.zoneIds.size());
                }
                updateEnabled();
            }

            @Override
            public void onError() {
                view.onZonesError();
            }
        });
    }

    public void onZoneSelectClicked() {
        List<SelectionItem> items = new ArrayList<>();
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < zones.size(); i++) {
            items.add(new ZoneItem(zones.get(i)));
            if (settings.zoneIds.contains(zones.get(i).getId())) selected.add(i);
        }
        view.showZoneDialog(items, selected, (checkedItems, checkedPositions) -> {
            settings.zoneIds.clear();
            for (Integer position : checkedPositions) settings.zoneIds.add(zones.get(position).getId());
            view.showZoneCount(settings.zoneIds.size());
            updateEnabled();
        });
    }

    public void onTemperatureClicked() {
        view.showTemperatureDialog(statusTracker.getTemperatureValues(), item -> {
            settings.temperature = (NumericItem) item;
            view.showTemperature(settings.temperature);
            updateEnabled();
        });
    }

    public void submit() {
        if (!settings.isComplete()) {
            view.onSetupFailed();
            return;
        }
        List<HeatingZone> chosen = new ArrayList<>();
        for (HeatingZone zone : zones) {
            if (settings.zoneIds.contains(zone.getId())) chosen.add(zone);
        }
        final int[] pending = {chosen.size()};
        final boolean[] failed = {false};
        for (HeatingZone zone : chosen) {
            apply(zone, settings.temperature.getIntValue().doubleValue());
            requests.saveZone(zone, new HeatingZoneRequests.ModeChangeCallback() {
                @Override
                public void onSuccess() {
                    answered(false);
                }

                @Override
                public void onFailure() {
                    answered(true);
                }

                private void answered(boolean failure) {
                    failed[0] |= failure;
                    if (--pending[0] > 0) return;
                    if (failed[0]) view.onSetupFailed();
                    else view.onSetupSuccess();
                }
            });
        }
    }

    /**
     * Gives the zone this mode's values, the chosen temperature among them.
     */
    protected abstract void apply(HeatingZone zone, double temperature);

    protected abstract void setEnabled(boolean enabled);

    protected void updateEnabled() {
        setEnabled(settings.isComplete());
    }
}
