/*
 * Switches an image view between an "on" and an "off" background resource depending on whether any
 * popups are visible. Nothing reacts to count events until setBackgrounds supplies both resource
 * ids and sets active. After that, bus events and onResume reapply the background from the visible
 * count. A settings change dims the view whenever Connectivity reports the device offline.
 */
package com.ralmefen.backend.homeNotifications;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.Connectivity;
import com.nineoldandroids.view.ViewHelper;

public class HcNotificationImageView extends ImageView implements App2.BackendLifecycle {
	private int offBackground;
	private int onBackground;
	private boolean active = false;

	public HcNotificationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isActive() {
		return active;
	}

	public void setBackgrounds(int offId, int onId) {
		if (isInEditMode()) return;

		// Until this flag is set the two resource fields are still 0, which is why the count
		// handlers check it before applying a background.
		active = true;
		BaseApplication.getEventBus().register(this);

		this.offBackground = offId;
		this.onBackground = onId;
		applyBackground(App2.getInstance().popupNotifier.getCurrentCount());
	}

	void applyBackground(int visibleCount) {
		// Any positive count picks onBackground; zero or a negative count picks offBackground.
		if (visibleCount > 0)
			setBackgroundResource(onBackground);
		else setBackgroundResource(offBackground);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BaseApplication.getEventBus().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		BaseApplication.getEventBus().unregister(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		applyBackground(App2.getInstance().popupNotifier.getCurrentCount());
	}

	public void onEventMainThread(EventTypes.PopupCountChangedEvent event) {
		if (active) applyBackground(event.visibleCount);
	}

	public void onEventMainThread(EventTypes.PopupRemovedEvent popupRemovedEvent) {
		if (active) applyBackground(popupRemovedEvent.visibleCount);
	}

	public void onEventMainThread(EventTypes.SettingsChangedEvent event){
		applyOfflineStyle();
	}

	public void applyOfflineStyle() {
		if (!Connectivity.isConnected()) {
			setBackgroundResource(offBackground);
			// The offline style overrides the count-based background and drops alpha to 0.3.
			ViewHelper.setAlpha(this, 0.3f);
		} else {
			ViewHelper.setAlpha(this, 1f);
		}
	}
}
