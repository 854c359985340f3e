/*
 * The app's refresh: while started, it asks the Home Center every second what changed since the
 * counter of its last answer, through the backend ApiClient. The answer goes to the HcConnection,
 * which applies the device changes and events to HomeCenterState and tells the ApiManager
 * listeners; popups added, archived or removed in the Home Center's notification center are handed
 * to the notification source's listener. The first answer only gives the counter. When the Home
 * Center can no longer be reached, the refresh stops and tells its connection-lost listener.
 * Requests and answers run on the main thread, where the HTTP client delivers.
 */
package com.ralmefen.backend.services;

import android.os.Handler;
import android.os.Looper;

import com.ralmefen.backend.api.ApiManager;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.requests.RefreshStatesRequest;
import com.ralmefen.dispatch.results.RefreshStates;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PollingService {

    private static final long POLL_INTERVAL_MS = 1000;

    /**
     * Told of changes in the Home Center's notification center.
     */
    public interface NotificationListener {
        void onPopupCreated(int popupId);

        /**
         * The popup left the current list for the history.
         */
        void onPopupArchived(int popupId);

        void onPopupRemoved(int popupId);
    }

    /**
     * Where the popup changes that the refresh finds come out; it has one listener at a time.
     */
    public static class NotificationSource {
        private NotificationListener listener;

        public void setListener(NotificationListener listener) {
            this.listener = listener;
        }

        void popupChanged(int popupId, String change) {
            if (listener == null) return;
            if ("added".equals(change)) listener.onPopupCreated(popupId);
            else if ("archived".equals(change)) listener.onPopupArchived(popupId);
            else if ("removed".equals(change)) listener.onPopupRemoved(popupId);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NotificationSource notificationSource = new NotificationSource();
    private final Runnable pollTask = this::poll;
    private Runnable connectionLostListener;
    private long last;
    private boolean running;
    private boolean polling;

    public NotificationSource getNotificationSource() {
        return notificationSource;
    }

    public void setConnectionLostListener(Runnable listener) {
        connectionLostListener = listener;
    }

    public void start() {
        if (running) return;
        running = true;
        handler.post(pollTask);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(pollTask);
    }

    /**
     * Tells the listeners that these devices should be shown anew and asks the Home Center at once
     * instead of at the next interval.
     */
    public void requestRefresh(List<Integer> deviceIds) {
        ApiManager.getInstance().notifyDevicesUpdated(deviceIds);
        if (running && !polling) {
            handler.removeCallbacks(pollTask);
            handler.post(pollTask);
        }
    }

    private void poll() {
        if (!running || polling) return;
        polling = true;
        ServiceLocator.getInstance().getApiClient().execute(new RefreshStatesRequest(last), new ApiCallback<RefreshStates, ApiError>() {
            @Override
            public void onSuccess(RefreshStates states) {
                polling = false;
                apply(states);
                scheduleNext();
            }

            @Override
            public void onFailure(ApiError error) {
                polling = false;
                BaseApplication.logCustom("refresh", "refresh failed: " + error.getDescription());
                if (error instanceof ConnectionError && running && connectionLostListener != null) {
                    stop();
                    connectionLostListener.run();
                    return;
                }
                scheduleNext();
            }
        });
    }

    private void scheduleNext() {
        if (running) handler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    /**
     * The device changes and the other events go to the connection's processing; the popup events
     * are this service's own.
     */
    private void apply(RefreshStates states) {
        long previous = last;
        last = states.getLast();
        if (previous == 0) return;
        JSONObject refresh = new JSONObject();
        try {
            refresh.put("changes", new JSONArray(states.getChanges()));
            refresh.put("events", new JSONArray(states.getEvents()));
        } catch (JSONException e) {
            // the keys are fixed and the lists hold JSON objects
        }
        ServiceLocator.getInstance().getHcConnection().sendEvents(refresh);
        for (JSONObject event : states.getEvents()) {
            JSONObject data = event.optJSONObject("data");
            if (data != null && "PopupEvent".equals(event.optString("type"))) {
                notificationSource.popupChanged(data.optInt("id"), data.optString("change"));
            }
        }
    }
}
