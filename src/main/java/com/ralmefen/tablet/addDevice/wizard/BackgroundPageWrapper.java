/*
 * Decorates an add-device wizard page so the tablet can choose its backgrounds from the page's
 * runtime class, while lifecycle, back, navigation, title and name calls go straight to the
 * wrapped page. During initView the wrapper looks the page up in a fixed class-to-drawable table
 * and stores the chosen control and page backgrounds on itself. It then lets the wrapped page
 * build its view and pushes both values into it. Loader pages also get the control background and
 * a loader image.
 */
package com.ralmefen.tablet.addDevice.wizard;

import android.view.ViewGroup;

import com.ralmefen.backend.addDevice.AddDeviceManager;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.HousePage;
import com.ralmefen.backend.addDevice.pages.InfoPage;
import com.ralmefen.backend.addDevice.pages.LearnModePage;
import com.ralmefen.backend.addDevice.pages.LightPage;
import com.ralmefen.backend.addDevice.pages.LoaderPage;
import com.ralmefen.backend.addDevice.pages.NoticePage;
import com.ralmefen.backend.addDevice.pages.RemovePage;
import com.ralmefen.backend.addDevice.pages.SelectionPage;
import com.ralmefen.backend.addDevice.pages.SettingsPage;
import com.ralmefen.backend.addDevice.pages.StartPage;
import com.ralmefen.backend.addDevice.pages.TemperaturePage;
import com.ralmefen.backend.addDevice.pages.TemperatureSetupPage;
import com.ralmefen.backend.addDevice.pages.WarningPage;
import com.ralmefen.backend.addDevice.pages.keyfob.KeyfobFailurePage;
import com.ralmefen.backend.addDevice.pages.keyfob.KeyfobLockPage;
import com.ralmefen.backend.addDevice.pages.keyfob.KeyfobSuccessPage;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;
import com.ralmefen.tablet.R;

import java.util.HashMap;
import java.util.Map;

/*
Wraps an add device page and applies the tablet backgrounds to it.
 */
public final class BackgroundPageWrapper extends AddDevicePage {
	/**
	 * Keyed by exact runtime class, so a subclass of a listed page is not found and gets the
	 * unlisted treatment. A value of 0 still counts as listed for the page background choice
	 * below.
	 */
	private static final Map<Class<? extends AddDevicePage>, Integer> pageBackgrounds
			= new HashMap<Class<? extends AddDevicePage>, Integer>() {{
		put(StartPage.class, 0);
		put(LearnModePage.class, R.drawable.bg_learnmode);
		put(KeyfobFailurePage.class, R.drawable.keyfob_wizard_bg_failure);
		put(KeyfobLockPage.class, R.drawable.keyfob_wizard_bg_lock);
		put(KeyfobSuccessPage.class, R.drawable.keyfob_wizard_bg_success);
		put(SelectionPage.class, 0);
		put(LightPage.class, R.drawable.bg_light);
		put(TemperaturePage.class, R.drawable.bg_temp);
		put(TemperatureSetupPage.class, R.drawable.bg_temp);
		put(HousePage.class, R.drawable.wizard_hc2_house);
		put(RemovePage.class, R.drawable.bg_trash);
		put(SettingsPage.class, 0);
		put(NoticePage.class, R.drawable.bg_notice);
		put(WarningPage.class, R.drawable.bg_notice);
		put(SuccessPage.class, R.drawable.success_img);
		put(InfoPage.class, 0);
	}};

	/**
	 * Set once in the constructor and dereferenced by every forwarding method, so a null page
	 * makes each of them throw NullPointerException.
	 */
	private AddDevicePage wrapped;

	public BackgroundPageWrapper(AddDevicePage wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public void onResume() {
		wrapped.onResume();
	}

	@Override
	public void onPause() {
		wrapped.onPause();
	}

	@Override
	public boolean onBackPressed() {
		return wrapped.onBackPressed();
	}

	@Override
	public void initView(ViewGroup container, AddDeviceManager mainManager) {
		// Backgrounds are computed and stored on the wrapper before the wrapped page builds its
		// view, and are only pushed into it after its initView has returned.
		wrapped.setManager(mainManager);
		applyPageBackground();
		wrapped.initView(container, mainManager);
		wrapped.updateControlBackground(getControlBackground());
		wrapped.updatePageBackground(getPageBackground());
	}

	private void applyPageBackground() {
		Class<AddDevicePage> pageClass = (Class<AddDevicePage>) wrapped.getClass();
		boolean hasBackground = pageBackgrounds.containsKey(pageClass);

		// Worked cases: LightPage gets control background bg_light and page background
		// wizard_bg_2. StartPage (0) keeps its own control background with wizard_bg_2. An
		// unlisted class leaves the wrapper's control background unchanged and gets wizard_bg_1.
		if (hasBackground) {
			// "controlBackground == 0" means that the page's own control background is used
			int controlBackground = pageBackgrounds.get(pageClass) > 0
					? pageBackgrounds.get(pageClass) : wrapped.getControlBackground();
			setControlBackground(controlBackground);
		}

		setPageBackground(hasBackground ? R.drawable.wizard_bg_2 : R.drawable.wizard_bg_1);

		// Reads the wrapper's control background after it may have been set above, so an unlisted
		// loader page receives whatever value the wrapper already held.
		if (wrapped instanceof LoaderPage) {
			LoaderPage b = (LoaderPage) wrapped;
			b.setLoaderBackground(getControlBackground());
			b.setLoaderImage(R.drawable.wizzard_update_loader);
		}
	}

	@Override
	public Class<?> getNextPageClass() {
		return wrapped.getNextPageClass();
	}

	@Override
	public int getTitleId() {
		return wrapped.getTitleId();
	}

	@Override
	public String getPageName() {
		return wrapped.getPageName();
	}

	@Override
	public void onPageShown() {
		wrapped.onPageShown();
	}

	@Override
	public void onPageHidden() {
		wrapped.onPageHidden();
	}
}
