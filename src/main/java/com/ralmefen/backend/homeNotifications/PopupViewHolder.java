/*
 * Holds the views of one popup row, filled in by a subclass's initViews. It refreshes a history
 * row's time whenever ChangeNotifier ticks.
 */
package com.ralmefen.backend.homeNotifications;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.time.ChangeNotifier;

public abstract class PopupViewHolder implements ChangeNotifier.ChangeListener {
	public Popup popup;
	public View root;
	public ImageView iconView;
	public TextView titleView;
	public TextView timeView;
	public ImageView closeButton;
	public ImageView infoButton;

	protected abstract void initViews(ViewGroup root);

	public PopupViewHolder(ViewGroup root) {
		// initViews runs inside this constructor, before any subclass field initializers run.
		initViews(root);
	}

	@Override public void onTick() {
		BaseApplication.logCustom("popup", "viewHolder onTick(): " + popup.id);
		// popup must be set before a tick arrives, and only history entries get their time
		// refreshed.
		if (popup.historyEntry) {
			String time = ChangeNotifier.formatTime(popup.created * 1000L);
			timeView.setText(time);
		}
	}
}
