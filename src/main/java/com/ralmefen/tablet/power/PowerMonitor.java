/*
 * Polls the backend on the given Handler for the energy consumption of every known group and sums
 * four cost figures per record into float totals, which the text getters return rounded to two
 * places. start or refreshNow posts refreshTask at once. Each answer, success or failure, posts it
 * again after refreshIntervalMs unless stop has set the stopped flag. A success also calls every
 * registered Refreshable.
 */
package com.ralmefen.tablet.power;

import android.os.Handler;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.EnergyConsumption;
import com.ralmefen.dispatch.request.EnergyRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PowerMonitor {
    Handler handler;
    /**
     * 1000 * 60 * 15 = 900000 ms, counted from when the previous answer arrives, so requests run
     * 15 minutes apart rather than on a fixed clock.
     */
    long refreshIntervalMs = 1000 * 60 * 15;
    ArrayList<Refreshable> listeners = new ArrayList<>();
    float totalPower = 0;
    float totalEnergy = 0;
    float totalCurrent = 0;
    float totalVoltage = 0;
    private ApiClient backendApi;
    /**
     * The callbacks check this before posting again, because stop removes only runs still waiting
     * in the Handler; a request already in flight would otherwise restart polling when it answers.
     */
    private volatile boolean stopped = false;

    public PowerMonitor(Handler handler) {
        this.handler = handler;
        this.backendApi = ServiceLocator.getInstance().getApiClient();
    }

    public void addListener(Refreshable listener) {
        // Adding the same listener twice is ignored, so each refresh calls it once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(Refreshable listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).refresh();
        }
    }

    private Runnable refreshTask = new Runnable() {
        public void run() {
            // With no groups known, the task returns without a request and without posting itself
            // again, so polling stays idle until start or refreshNow posts it.
            if (HomeCenterState.getInstance().getGroupsById().size() == 0)
                return;
            backendApi.execute(new EnergyRequest(EnergyRequest.Type.ROOMS,
                            HomeCenterState.getInstance().getGroupIds()),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleSuccess((List<EnergyConsumption>) result);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((ApiError) error);
                        }

                        public void handleSuccess(List<EnergyConsumption> result) {
                            // The totals are cleared first so they hold only this answer's sums;
                            // an empty list leaves all four at 0, and the listeners still run.
                            resetTotals();
                            for (EnergyConsumption ec : result) {
                                BaseApplication.logCustom("POWER", "onSuccess parsed in loop: "
                                        + ec.toString());
                                // Each record's month, week, day and hour costs feed totalPower,
                                // totalEnergy, totalCurrent and totalVoltage, in that order.
                                totalPower += ec.getCostMonth();
                                totalEnergy += ec.getCostWeek();
                                totalCurrent += ec.getCostDay();
                                totalVoltage += ec.getCostHour();
                            }
                            notifyListeners();
                            if (!stopped)
                                scheduleRefresh();
                        }

                        public void handleFailure(ApiError error) {
                            BaseApplication.logCustom("POWER", "onFailure: " + error.getDescription());
                            if (!stopped)
                                scheduleRefresh();
                        }
                    });
        }
    };

    public void scheduleRefresh() {
        handler.postDelayed(refreshTask, refreshIntervalMs);
    }

    public void start() {
        stopped = false;
        refreshNow();
    }

    public void refreshNow() {
        handler.postDelayed(refreshTask, 0);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(refreshTask);
    }

    public String getTotalPowerText() {
        return formatFloat(totalPower, 2).toString();
    }

    private BigDecimal formatFloat(float number, int digits) {
        // Going through Float.toString keeps the short decimal form: 1.005f becomes "1.005" and
        // rounds half-up to 1.01, whereas the float's exact binary value, just under 1.005, would
        // round to 1.00.
        return new BigDecimal(Float.toString(number)).setScale(digits, BigDecimal.ROUND_HALF_UP);
    }

    public String getTotalEnergyText() {
        return formatFloat(totalEnergy, 2).toString();
    }

    public String getTotalCurrentText() {
        return formatFloat(totalCurrent, 2).toString();
    }

    public String getTotalVoltageText() {
        return formatFloat(totalVoltage, 2).toString();
    }

    private void resetTotals() {
        totalPower = 0;
        totalEnergy = 0;
        totalCurrent = 0;
        totalVoltage = 0;
    }
}
