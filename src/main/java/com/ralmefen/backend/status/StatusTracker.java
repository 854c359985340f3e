/*
 * Keeps the controller's heating zones as last loaded and changes their modes. Loads go through
 * HeatingZoneRequests and refresh the kept list; the app loads it once connected and again on each
 * zone change. findHeatingZone answers from that list and starts a load when nothing has been
 * loaded yet. A zone leaves manual mode when its hand temperature and
 * hand end time are cleared, and leaves vacation mode when its vacation temperature is cleared;
 * both are written back to the controller. The temperature and time values are the choices the
 * mode dialogs offer.
 */
package com.ralmefen.backend.status;

import com.ralmefen.backend.api.ApiListener;
import com.ralmefen.backend.api.ApiManager;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.heating.ZoneSource;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.requests.HeatingZoneRequests;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class StatusTracker implements ZoneSource, ApiListener {

    private static final int MIN_CELSIUS = 5;
    private static final int MAX_CELSIUS = 30;
    private static final int MIN_FAHRENHEIT = 41;
    private static final int MAX_FAHRENHEIT = 86;
    private static final long[] TIME_VALUES_MINUTES = {30, 60, 120, 180, 240, 360, 480, 720, 1440};

    private final HeatingZoneRequests requests = new HeatingZoneRequests();
    private List<HeatingZone> zones;
    private boolean loading;

    public StatusTracker() {
        ApiManager.getInstance().addListener(this);
    }

    /**
     * A zone changed on the controller (told by an event or by the app): the zones are loaded
     * again, and the kept list answers until the new one arrives.
     */
    @Override
    public void onHeatingZonesUpdated(List<Integer> changedIds) {
        reload();
    }

    /**
     * Loads the zones anew into the kept list.
     */
    public void reload() {
        loadHeatingZones(false, new Listener() {
            @Override
            public void onLoaded(List<HeatingZone> items) {
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void loadHeatingZones(boolean useCache, final Listener listener) {
        if (useCache && zones != null && !loading) {
            listener.onLoaded(new ArrayList<>(zones));
            return;
        }
        loading = true;
        requests.loadZones(new ApiCallback<List<HeatingZone>, ApiError>() {
            @Override
            public void onSuccess(List<HeatingZone> loaded) {
                loading = false;
                zones = new ArrayList<>(loaded);
                listener.onLoaded(loaded);
            }

            @Override
            public void onFailure(ApiError error) {
                loading = false;
                listener.onError();
            }
        });
    }

    @Override
    public void loadHeatingZone(final int id, final ZoneListener listener) {
        requests.loadZone(id, new ApiCallback<HeatingZone, ApiError>() {
            @Override
            public void onSuccess(HeatingZone zone) {
                keep(zone);
                listener.onLoaded(zone);
            }

            @Override
            public void onFailure(ApiError error) {
                BaseApplication.logCustom("heating", "loading zone " + id + " failed");
            }
        });
    }

    private void keep(HeatingZone zone) {
        if (zones == null) return;
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).getId() == zone.getId()) {
                zones.set(i, zone);
                return;
            }
        }
        zones.add(zone);
    }

    /**
     * The room's zone is the one that lists the room among its rooms.
     */
    public HeatingZone findHeatingZone(int roomId) {
        if (zones == null) {
            if (!loading) reload();
            return null;
        }
        for (HeatingZone zone : zones) {
            try {
                JSONArray rooms = zone.getProperties().toJson().getJSONArray("rooms");
                for (int i = 0; i < rooms.length(); i++) {
                    if (rooms.getInt(i) == roomId) return zone;
                }
            } catch (JSONException e) {
                BaseApplication.logCustom("heating", "zone " + zone.getId() + " has no readable rooms");
            }
        }
        return null;
    }

    public void save(final HeatingZone zone) {
        requests.saveZone(zone, new HeatingZoneRequests.ModeChangeCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                BaseApplication.logCustom("heating", "saving zone " + zone.getId() + " failed");
            }
        });
    }

    public void cancelManual(HeatingZone zone, HeatingZoneRequests.ModeChangeCallback callback) {
        zone.getProperties().setHandTemperature(0.0);
        zone.getProperties().setHandTimestamp(0L);
        requests.saveZone(zone, callback);
    }

    public void cancelVacation(HeatingZone zone, HeatingZoneRequests.ModeChangeCallback callback) {
        zone.getProperties().setVacationTemperature(0.0);
        requests.saveZone(zone, callback);
    }

    public List<SelectionItem> getTemperatureValues() {
        boolean fahrenheit = ControllerInfo.isFahrenheit();
        int min = fahrenheit ? MIN_FAHRENHEIT : MIN_CELSIUS;
        int max = fahrenheit ? MAX_FAHRENHEIT : MAX_CELSIUS;
        String unit = ControllerInfo.getTemperatureUnitLabel();
        List<SelectionItem> values = new ArrayList<>();
        for (int temperature = min; temperature <= max; temperature++) {
            values.add(new NumericItem(temperature, unit));
        }
        return values;
    }

    /**
     * Durations in seconds, from half an hour to a day.
     */
    public List<SelectionItem> getTimeValues() {
        List<SelectionItem> values = new ArrayList<>();
        for (long minutes : TIME_VALUES_MINUTES) {
            values.add(new TimeItem(minutes * 60L));
        }
        return values;
    }
}
