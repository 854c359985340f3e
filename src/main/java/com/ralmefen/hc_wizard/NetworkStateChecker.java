/*
 * Says whether the tablet has a local network (Wi-Fi or Ethernet) to find Home Centers on.
 */
package com.ralmefen.hc_wizard;

public interface NetworkStateChecker {

    boolean isNetworkAvailable();
}
