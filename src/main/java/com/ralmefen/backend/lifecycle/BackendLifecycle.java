/*
 * The activity lifecycle hooks of App2.BackendLifecycle under this package's name, so an object
 * declared with either name can be registered with the activity.
 */
package com.ralmefen.backend.lifecycle;

import com.ralmefen.backend.App2;

public interface BackendLifecycle extends App2.BackendLifecycle {
}
