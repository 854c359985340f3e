/*
 * Keeps the current and history popup lists in step with the server and with bus events.
 * loadPopups rebuilds the current list from service-state updates, fallback popups and the server
 * list, announces the count, then loads history if the cached settings allow it. Bus events add a
 * newly created popup, archive a removed one or drop one from history, each applied through
 * handler and followed by a count event. Removing history entries of custom types 1 to 3 also
 * writes their dismissal state to the shared cache. Subclasses react to newly shown popups through
 * onPopupShown.
 */
package com.ralmefen.backend.homeNotifications;

import android.os.Handler;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.services.PopupServiceState;
import com.ralmefen.dispatch.requests.PopupRequestFactory;
import com.ralmefen.ralmefen_id.service.RalmefenIdServiceState;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.Iterator;
import java.util.List;

public abstract class PopupManager implements App2.BackendLifecycle {
	private PopupList currentPopups = new PopupList(PopupListAdapter.PopupSection.CURRENT);
	private PopupList historyPopups = new PopupList(PopupListAdapter.PopupSection.HISTORY);
	/**
	 * Created with the constructing thread's looper, so list changes driven by events are posted
	 * back to that thread.
	 */
	private Handler handler = new Handler();
	private RalmefenIdServiceState serviceState;
	/**
	 * Set by loadPopups and read by archivePopup; it is separate from the settings flag that
	 * loadHistory checks.
	 */
	private boolean historyEnabled = false;
	private RodoPopupHelper popupSettings;


	private PopupRepository repository = new PopupRepository();

	public PopupManager(RalmefenIdServiceState serviceState) {
		this.serviceState = serviceState;	
		popupSettings = new RodoPopupHelper(ServiceLocator.getInstance().getSharedCache());
	}
	
	@Override public void onResume() {
		// Registration happens on every resume, and onPause does nothing, so the manager stays
		// registered once it has resumed.
		registerBus();
	}

	private void registerBus() {
		BaseApplication.getEventBus().register(this);
	}

	@Override public void onPause() {
	}
	
	public void loadPopups(Boolean isHistoryEnabled) {
		this.historyEnabled = isHistoryEnabled;
		repository.loadCurrentPopups(new ApiCallback<List<Popup>, ApiError>() {
			@Override public void onSuccess(List<Popup> popups) {
				onPopupsLoaded(popups);
			}

			@Override public void onFailure(ApiError apiError) {
				onLoadFailed(apiError);
			}

			public void onPopupsLoaded(List<Popup> popups) {
				// Clearing first makes a repeated load replace the current and history lists rather
				// than append to them.
				currentPopups.clear();
				historyPopups.clear();
				applyServiceUpdates();
				applyFallbackUpdates();

				currentPopups.addAll(popups);
				if (currentPopups.size() > 0) {
					// The event carries the newest popup, the raw size and the count of popups not
					// flagged isRemoved. An empty list carries a new empty Popup instead.
					BaseApplication.getEventBus().post(new EventTypes.PopupCountChangedEvent(getFirstCurrentPopup(), currentPopups.size(), getCurrentCount()));
				} else {
					BaseApplication.getEventBus().post(new EventTypes.PopupCountChangedEvent(new Popup(), currentPopups.size(), getCurrentCount()));
				}

				// History is requested only after the current list loads successfully, so a failed
				// current load skips history as well.
				loadHistory();
			}

			public void onLoadFailed(ApiError apiError) {

			}
		});
	}

	private void applyServiceUpdates() {
		// The cast requires the constructor's serviceState to be a PopupServiceState; any other
		// type throws ClassCastException here.
		PopupServiceState popupState = (PopupServiceState)serviceState;
		// The same getUpdates list goes to both current and history when both flags are set.
		if (popupState.hasCurrentUpdates()) currentPopups.addAll(popupState.getUpdates());
		if (popupState.hasHistoryUpdates()) historyPopups.addAll(popupState.getUpdates());
		if (popupState.hasCurrentFallback()) currentPopups.add(popupState.getFallbackPopup());
		if (popupState.hasHistoryFallback()) historyPopups.add(popupState.getFallbackPopup());
	}

	private void applyFallbackUpdates() { 
		if (popupSettings.shouldShowPopup()) currentPopups.add(popupSettings.createPopup());
		if (popupSettings.isPopupInHistory()) historyPopups.add(popupSettings.createPopup());
	}

	public Popup getFirstCurrentPopup() {
		return currentPopups.getFirst();
	}

	public int getCurrentCount() {
		return currentPopups.countVisible();
	}

	private void loadHistory() {
		// History loading is gated by the popup-history flag of the cached settings (on unless
		// turned off), not by the argument passed to loadPopups.
		boolean isHistoryEnabled = ServiceLocator.getInstance().getSharedCache().getBooleanPref("POPUP_HISTORY_ENABLED", true);
		if(!isHistoryEnabled) {
			BaseApplication.logCustom("popup", "skips history popups");
			return;
		}

		repository.loadHistoryPopups(new ApiCallback<List<Popup>, ApiError>() {
			@Override public void onSuccess(List<Popup> popups) {
				onHistoryLoaded(popups);
			}

			@Override public void onFailure(ApiError apiError) {
				onLoadFailed(apiError);
			}

			public void onHistoryLoaded(List<Popup> popups) {
				historyPopups.addAll(popups);
			}

			public void onLoadFailed(ApiError apiError) {

			}
		});
	}

	public void clearCurrent() {
		currentPopups.clear();
		// The event carries a new empty Popup because no first popup remains, and both counts are
		// 0.
		BaseApplication.getEventBus().post(new EventTypes.PopupCountChangedEvent(new Popup(), currentPopups.size(), getCurrentCount()));
	}

	@Deprecated
	public List<Popup> getCurrentPopups(){
		return currentPopups.getPopups();
	}

	public PopupList getCurrentList() {
		return currentPopups;
	}

	@Deprecated
	public List<Popup> getHistoryPopups() {
		return historyPopups.getPopups();
	}

	public boolean hasCurrentPopups() {
		return currentPopups.hasPopups();
	}

	public void clearAll() {
		// Auto popups are removed first, so their server removal and shared-cache updates run
		// before the local history is wiped.
		removeAutoPopups();
		historyPopups.clear();
		ServiceLocator.getInstance().getApiClient().execute(PopupRequestFactory.createClearAll());
	}

	public PopupList getHistoryList() {
		return historyPopups;
	}

	public boolean isHistoryEnabled() {
		return historyEnabled;
	}

	private void removeAutoPopups() {
		// The iterator removes entries straight from the backing list and bypasses
		// PopupList.remove, so no listener call or removal event fires for them.
		Iterator<Popup> iterator = getHistoryList().getPopups().iterator();
		while (iterator.hasNext()) {
			Popup popup = iterator.next();
			if (popup.customPopupType != 1
					&& popup.customPopupType != 2
					&& popup.customPopupType != 3)
				continue;

			iterator.remove();
			dismissPopup(popup);
		}
	}

	public void dismissPopup(final Popup popup) {
		repository.removeFromHistory(popup.id);

		handleAction(popup);
	}

	private void handleAction(final Popup popup) {
		if (popup.customPopupType == 1) {
			BaseApplication.logCustom("popup", "onClick: remove success info from history");
			ServiceLocator.getInstance().getSharedCache().setStringPref("FID_SUCCESS_INFO_KEY", "FID_SUCCESS_INFO_STATUS_REMOVED_FROM_HISTORY");
		}
		else if (popup.customPopupType == 2) {
			BaseApplication.logCustom("popup", "onClick: remove reminder from history");
			// Pushes the reminder time 604,800,000 ms (7 days) past now and marks the reminder as
			// no longer in history.
			ServiceLocator.getInstance().getSharedCache().setLong("FID_REMINDER_TS_AFTER_WHICH_SHOW_REMINDER_KEY", System.currentTimeMillis() + 1000l*24l*60l*60l*7l); //7 days
			ServiceLocator.getInstance().getSharedCache().setBoolean("FID_REMINDER_IS_IN_HISTORY", false);
		}
		else if (popup.customPopupType == 3) {
			popupSettings.clearHistoryEntry();
		}
	}

	public void onEvent(EventTypes.PopupCreatedEvent event) {
		BaseApplication.logCustom("popup", " **** on_created, id: "+event.popupId);
		try {
			repository.loadPopup(event.popupId, new ApiCallback<Popup, ApiError>() {
				@Override public void onSuccess(Popup popup) {
					onPopupLoaded(popup);
				}

				@Override public void onFailure(ApiError apiError) {
					onLoadFailed(apiError);
				}

				public void onPopupLoaded(final Popup popup) {
					if(popup != null) {
						handler.post(new Runnable() { public void run() {
							// Created events for an id already in the current list are ignored, so
							// the count event and onPopupShown fire once per popup.
							if (findCurrentPopup(popup.id) == null) {
								currentPopups.add(popup);
								BaseApplication.logCustom("popup", "POPUP CREATED size: " + currentPopups.size());
								BaseApplication.getEventBus().post(new EventTypes.PopupCountChangedEvent(popup, currentPopups.size(), getCurrentCount()));
								onPopupShown(popup);
							}
						}});
					}
					else {
						// A null response only logs the event's id and the current list; nothing
						// is added.
						BaseApplication.logCustom("popup", "ERROR Popup created id: " + event.popupId + " Response: " + popup);
						logPopupState();
					}
				}

				public void onLoadFailed(ApiError apiError) {

				}
			});
		} catch (Exception ex) {
			// Exceptions thrown while starting the request are logged and do not propagate to the
			// bus.
			BaseApplication.logException(ex);
		}
	}
	
	public Popup findCurrentPopup(int id) {
		return currentPopups.findById(id);
	}

	private void logPopupState() {
		BaseApplication.logCustom("popup", "@@@@@@@@@@@@");
		for (Popup p : currentPopups.getPopups()) {
			BaseApplication.logCustom("popup", "@"+p.id+" "+p.title);
		}
		BaseApplication.logCustom("popup", "@@@@@@@@@@@@");
	}

	public void onEvent(EventTypes.PopupRemoveRequest event) {
		final int popupId = event.popupId;

		final Popup removed = findCurrentPopup(event.popupId);
		if (removed != null) { 
			handler.post(new Runnable() { @Override public void run() {
				// Flagging isRemoved keeps the popup out of countVisible wherever it ends up,
				// including the history list.
				removed.isRemoved = true;
				// archivePopup removes the popup from currentPopups, and that list's remove posts
				// its own PopupRemovedEvent. The event below carries the sizes after that removal.
				archivePopup(removed); 
				BaseApplication.getEventBus().post(new EventTypes.PopupRemovedEvent(removed, currentPopups.size(), getCurrentCount()));
			}});
		}
		else {
			BaseApplication.logCustom("popup", "ERROR Popup Removed, removed id: "+popupId);
			logPopupState();
		}
	}
	
	public void archivePopup(Popup popup) {
		// With history disabled, the popup is only dropped from the current list.
		if (isHistoryEnabled()) { 
			popup.historyEntry = true;
			historyPopups.add(popup);
		}
		currentPopups.remove(popup);
	}

	public void onEvent(EventTypes.PopupRemoveFromHistoryRequest event) {
		final int popupId = event.popupId;

		final Popup removed = getHistoryList().findById(popupId);
		if (removed != null) { 
			handler.post(new Runnable() { @Override public void run() {
				removeFromHistory(removed); 
				// The size passed is the history list's size, while the count is the current
				// list's visible count.
				BaseApplication.getEventBus().post(new EventTypes.PopupRemovedFromHistoryEvent(removed, historyPopups.size(), getCurrentCount()));
			}});
		}
		else {
			BaseApplication.logCustom("popup", "ERROR Popup PopupRemovedFromHistoryInApi, removed id: "+popupId);
			logPopupState();
		}
	}

	public void removeFromHistory(Popup popup) {
		// The server request and the local removal are independent, so the local entry is dropped
		// whatever the server answers.
		repository.removeFromHistory(popup.id);
		historyPopups.remove(popup);

		handleAction(popup);
	}

	protected abstract void onPopupShown(Popup popup);
}
