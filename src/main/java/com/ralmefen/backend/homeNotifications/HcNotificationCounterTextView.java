/*
 * Shows the current popup count as a badge. On attach it reads the count from App2's
 * notificationCounter and registers on the app bus, and each popup count or removal event then
 * replaces the count. refreshView decides visibility and text from the count, and setCanBeShown
 * lets an owner hide the badge whatever the count is.
 */
package com.ralmefen.backend.homeNotifications;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;

public class HcNotificationCounterTextView extends TextView {
	int count = 0;
	boolean canBeShown = true;

	public HcNotificationCounterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanBeShown(boolean aCanBeShown) {
		canBeShown = aCanBeShown;
		refreshView();
	}

	void refreshView() {
		// Counts above 999 are capped for display, so 1500 shows "999+" while 42 shows "42".
		String text = count > 999 ? "999+" : String.format("%s", count);
		// A count of zero or less, or canBeShown set to false, hides the view with GONE so it
		// takes no layout space.
		if (count > 0 && getCanBeShown()) {
			setVisibility(VISIBLE);
			setText(text);
		}
		else
			setVisibility(GONE);
	}

	public boolean getCanBeShown() {
		return canBeShown;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadCount();
		BaseApplication.getEventBus().register(this);
	}

	private void loadCount() {
		if (isInEditMode()) return;
		count = App2.getInstance().popupNotifier.getCurrentCount();
		refreshView();
	}

	@Override
	protected void onDetachedFromWindow() {
		BaseApplication.getEventBus().unregister(this);
		super.onDetachedFromWindow();
	}

	public void onEventMainThread(EventTypes.PopupCountChangedEvent popupCountChangedEvent) { // Handles this only for current popup list
		count = popupCountChangedEvent.visibleCount;
		refreshView();
	}

	public void onEventMainThread(EventTypes.PopupRemovedEvent popupRemovedEvent) { // Handles this only for current popup list
		count = popupRemovedEvent.visibleCount;
		refreshView();
	}

}
