/*
 * Hands out the controller's heating zones. The list and single-zone loads answer asynchronously
 * through the listeners below.
 */
package com.ralmefen.backend.heating;

import com.ralmefen.backend.model.heating_zone.HeatingZone;

import java.util.List;

public interface ZoneSource {

    interface Listener {
        void onLoaded(List<HeatingZone> items);

        void onError();
    }

    interface ZoneListener {
        void onLoaded(HeatingZone zone);
    }

    /**
     * With useCache set, the zones of the last load are given again when there are any; otherwise
     * the controller is asked.
     */
    void loadHeatingZones(boolean useCache, Listener listener);

    void loadHeatingZone(int id, ZoneListener listener);
}
