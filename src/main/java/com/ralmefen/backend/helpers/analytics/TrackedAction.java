/*
 * What an analytics event records as its action: every enum passed in the action slot of
 * Analytics.logEvent implements this, so its constant name is the recorded action.
 */
package com.ralmefen.backend.helpers.analytics;

public interface TrackedAction {
    String name();
}
