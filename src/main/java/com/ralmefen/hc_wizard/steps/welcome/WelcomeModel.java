/*
 * What the welcome step checks: whether the tablet is on a local network, whether a Home Center is
 * saved already, and which Home Centers answer on the local network.
 */
package com.ralmefen.hc_wizard.steps.welcome;

import android.os.Handler;
import android.os.Looper;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.hc_wizard.NetworkStateChecker;
import com.ralmefen.hc_wizard.connection.finder.HomeCenterItem;
import com.ralmefen.hc_wizard.connection.finder.LanDiscovery;

import java.util.List;

public class WelcomeModel {

    /**
     * Passed unchanged to LanDiscovery.discover as its timeout argument.
     */
    static final int DISCOVERY_TIMEOUT = 1500;

    public interface FoundCallback {
        void onFound(List<HomeCenterItem> homeCenters);
    }

    /**
     * If no setup checker is registered, the network counts as available.
     */
    public boolean isNetworkAvailable() {
        NetworkStateChecker checker = ServiceLocator.getInstance().getSetupCheck();
        return checker == null || checker.isNetworkAvailable();
    }

    public boolean hasSavedHomeCenter() {
        return HcSystemManager.hasSavedHcSystems();
    }

    /**
     * Each call starts a new thread, because discovery blocks until it finishes. There is no way
     * to cancel it, so the callback still fires if the screen has gone.
     */
    public void findHomeCenters(final FoundCallback callback) {
        // The handler is bound to the main looper whatever thread calls this method. As a result
        // onFound always runs on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HomeCenterItem> found = new LanDiscovery().discover(DISCOVERY_TIMEOUT);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFound(found);
                    }
                });
            }
        }, "welcome-finder").start();
    }
}
