/*
 * Keeps popups sorted by descending id after every add, addAll and remove, and passes an optional
 * listener the new raw size after each change. Removal also posts a bus event whose type depends
 * on whether the list holds current or history popups. countVisible differs from size by skipping
 * popups flagged isRemoved.
 */
package com.ralmefen.backend.homeNotifications;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PopupList {
	private List<Popup> popups = new ArrayList<>();
	private PopupListAdapter.PopupSection type = PopupListAdapter.PopupSection.CURRENT;
	private OnCountChangedListener listener;

	public interface OnCountChangedListener {
		void onCountChanged(int newCount);
	}
	
	public PopupList(PopupListAdapter.PopupSection type) {
		this.type = type;
	}

	public void setListener(OnCountChangedListener listener) {
		this.listener = listener;
		// The listener receives the current size right away.
		notifyListener();
	}

	private void notifyListener() {
		if (listener != null) listener.onCountChanged(popups.size());
	}

	public void clear() {
		this.popups.clear();
		notifyListener();
	}

	public List<Popup> getPopups() {
		return this.popups;
	}

	public Popup findById(int id) {
		for (Popup popup : popups) {
			if (id == popup.id) { return popup;	}
		}
		return null;
	}
	
	public Popup findByIdAtMost(int id) {
		for (Popup popup : popups) {
			// Because the list is sorted in descending order, the first match is the largest id
			// not above the argument: with ids 9, 7, 4 and argument 5, it returns 4.
			if (popup.id <= id) {
				return popup;
			}
		}
		return null;
	}

	public Popup findNearest(int id) {
		if (isEmpty()) return null;
		// getTop is the last element, which holds the smallest id. If even that id is at or above
		// the argument, it is the closest match: ids 9, 7, 4 with 3 give 4.
		if (isTopAtOrAfter(id)) return getTop();
		else return findBefore(id);
	}

	private boolean isEmpty() {
		return this.popups.size() == 0;
	}

	private boolean isTopAtOrAfter(int id) {
		return getTop().id >= id;
	}

	private Popup getTop() {
		return this.popups.get(this.popups.size() - 1);
	}

	private Popup findBefore(int id) {
		Popup result = null;
		Iterator<Popup> iterator = this.popups.iterator();
		// lastItem starts on the first element, so if the first element already qualifies it is
		// returned itself.
		Popup lastItem = iterator.hasNext() ? iterator.next() : null;
		for (Popup item: popups) {
			// Otherwise the result is the element just before the first id below the argument,
			// which is the smallest id still at or above it: ids 9, 7, 4 with 5 give 7.
			if (item.id < id) {
				result = lastItem;
				break;
			}
			lastItem = item;
		}
		return result;
	}

	public Popup getFirst() {
		logAll();
		if (hasPopups()) {
			// Index 0 holds the highest id.
			return popups.get(0);
		}
		return null;
	}

	private void logAll() {
		BaseApplication.logCustom("popup", "@@@@@@@@@@@@");
		for (Popup p : popups) {
			BaseApplication.logCustom("popup", "@"+p.id+" "+p.title);
		}
		BaseApplication.logCustom("popup", "@@@@@@@@@@@@");
	}

	public boolean hasPopups() {
		return this.popups != null && this.popups.size() > 0;
	}

	public void add(Popup popup) {
		this.popups.add(popup);
		sortNewestFirst(this.popups);
		notifyListener();
	}

	private void sortNewestFirst(List<Popup> items) {
		Collections.sort(items, new Comparator<Popup>() {
			@Override public int compare(Popup lhs, Popup rhs) {
				// Orders from higher to lower ids, and equal ids compare as 0.
				return Integer.signum(rhs.id - lhs.id); // Sorts from higher IDs to lower
			}
		});
	}

	public void addAll(List<Popup> page) {
		this.popups.addAll(page);
		sortNewestFirst(this.popups);
		notifyListener();
	}

	public void remove(Popup removed) {
		popups.remove(removed);
		sortNewestFirst(this.popups);
		notifyListener();

		BaseApplication.logCustom("popup", "REMOVING SIZE: " + popups.size());
		// Current lists post PopupRemovedEvent and history lists post
		// PopupRemovedFromHistoryEvent, both carrying the size and visible count after the
		// removal.
		if (type.equals(PopupListAdapter.PopupSection.CURRENT))
			BaseApplication.getEventBus().post(new EventTypes.PopupRemovedEvent(removed, popups.size(), countVisible()));
		else BaseApplication.getEventBus().post(new EventTypes.PopupRemovedFromHistoryEvent(removed, popups.size(), countVisible()));
	}

	public int countVisible() {
		int count = 0;
		for(Popup popup : popups)
			if(!popup.isRemoved) count++;
		return count;
	}

	public int size() { return popups.size(); }

}
