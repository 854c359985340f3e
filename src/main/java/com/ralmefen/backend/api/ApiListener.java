/*
 * Told which heating zones changed on the Home Center.
 */
package com.ralmefen.backend.api;

import java.util.List;

public interface ApiListener {

    void onHeatingZonesUpdated(List<Integer> changedIds);
}
