/*
 * A reduced home screen that inflates the same layout but wires up only the weather and clock
 * view. While the fragment is resumed, a background thread posts a clock update to the view every
 * second, and onPause stops it. Its listener and refresh callbacks do nothing.
 */
package com.ralmefen.tablet.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.api.HubApi;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.WeatherView;
import com.ralmefen.tablet.power.Refreshable;

import java.util.List;

public class SecondaryMainFragment extends BaseFragment implements DeviceUpdateListener, HubApi.HubListener, Refreshable {

    WeatherView weatherView = null;

    @Override
    protected String getAnalyticsName() {
        return "MainFragment2";
    }

    @Override
    protected int getTitleText() {
        return R.string.home_lower_case;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // The inflated view is kept and returned unchanged on later calls, so the WeatherView is
        // created only once.
        if (container != null) {
            return container;
        }
        container = (ViewGroup) inflater.inflate(R.layout.fragment_main,
                parent, false);
        weatherView = new WeatherView(container);

        return container;
    }

    /**
     * The clock is ticked right away, then a new ticker thread starts on every resume. onPause
     * stops only the most recent one.
     */
    @Override
    public void onResume() {
        super.onResume();
        weatherView.tick();
        try {
            secondaryRefreshTask = new SecondaryRefreshTask(weatherView);
            Thread secondaryRefreshuThread = new Thread(secondaryRefreshTask);
            secondaryRefreshuThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        secondaryRefreshTask.stop();
        super.onPause();
    }

    private SecondaryRefreshTask secondaryRefreshTask;

    /**
     * Every second it posts updateClock to clockContainer, which runs only while the activity is
     * active. Exceptions are logged and the loop continues until stop() sets the volatile flag.
     */
    public class SecondaryRefreshTask implements Runnable {

        private volatile boolean stopped = false;
        private final WeatherView view;

        public SecondaryRefreshTask(WeatherView view) {
            this.view = view;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    view.clockContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                if(getMainActivity().isActive)
                                    view.updateClock();
                            }
                        });

                    Thread.sleep(1000);
                } catch (Exception e) {
                    BaseApplication.logException(e);
                    BaseApplication.logDebug(e.toString());
                }
            }
        }
    }

    /**
     * These callbacks are implemented empty, so updates, refresh requests and power refreshes have
     * no effect on this screen.
     */
    @Override
    public void onDevicesUpdated(List<Integer> uids) {
    }

    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void refresh() {
    }
}
