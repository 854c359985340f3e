/*
 * Reports the remote flag and controller details as key/value entries through reportEntry, which
 * subclasses implement together with reportException.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.ControllerInfo;

public abstract class DiagnosticReporter {
	/**
	 * Taken from ServiceLocator when a subclass instance is created.
	 */
	private AppPrefs logger = ServiceLocator.getInstance().getSharedCache();

	public void reportState() {
		reportEntry("Prefs.remote", String.valueOf(HcSystemManager.getActiveHcSystem().isInRemote()));

		ControllerInfo settings = HomeCenterState.getInstance().getSettings();
		// Version, beta and hotel-mode entries are sent only when settings are present; the remote
		// flag is always sent first.
		if (HomeCenterState.getInstance().getSettings() != null) {
			reportEntry("Info.softVersion", settings.getSoftVersion());
			reportEntry("Info.beta", String.valueOf(settings.getBeta()));
			reportEntry("Info.hotelMode", String.valueOf(settings.getHotelMode()));
		}
	}

	public abstract void reportException(Exception exception);
	public abstract void reportEntry(String key, String value);

}
