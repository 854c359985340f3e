/*
 * Shows the home center's popup notifications as a list beside an embedded detail panel, with a
 * current and a history section. The adapter built in initViews holds both of the PopupNotifier's
 * lists and a section flag. loadCurrent and loadHistory pick which popup to select, and a delayed
 * runnable scrolls the list to it. Event-bus callbacks and onPopupClosed keep the list, the detail
 * panel and the empty-state text in step, moving to a neighbouring popup when the shown one
 * disappears. initViews must run before onResume or onPause, because both use popupController and
 * popupAdapter.
 */
package com.ralmefen.tablet.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.App2.BackendLifecycle;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.helpers.analytics.Analytics.PopupAnalyticsAction;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupList;
import com.ralmefen.backend.homeNotifications.PopupListAdapter;
import com.ralmefen.backend.homeNotifications.PopupListAdapter.PopupSection;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.popups.PopupContracts;
import com.ralmefen.tablet.popups.PopupDialog;
import com.ralmefen.tablet.popups.PopupNotificationAdapter;
import com.ralmefen.tablet.popups.PopupNotifier;

import java.util.ArrayList;
import java.util.List;

public class HcNotificationsFragment extends BaseFragment implements BackendLifecycle, ChangeNotifier.ChangeListener, PopupList.OnCountChangedListener,
		PopupContracts.PopupClosedListener {
	private ListView notificationsList;
	private Button currentButton;
	private Button historyButton;
	private Button clearHistoryButton;
	private LinearLayout filterButtons;
	private TextView emptyText;
    private ViewGroup popupContainer;

    private PopupContracts.PopupView popupView;

    private PopupNotifier popupController;
    private PopupNotificationAdapter popupAdapter;
	private Handler handler;
	/**
	 * Posted with a delay so the ListView has laid out the adapter's new data first. Because
	 * findPopupPosition returns 0 for an unknown id, a missing selection scrolls the list to the
	 * top row.
	 */
	Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			int position = findPopupPosition(popupAdapter.getSelectedId());
			// Smooth-scroll only when the target is close to the visible range
			if (isNearVisible(position)) {
				notificationsList.smoothScrollToPosition(position);
			} else {
				// Targets more than 15 rows outside the visible range jump straight there without
				// animation.
				notificationsList.setSelection(position);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * scrollRunnable runs on that thread.
	 */
	public HcNotificationsFragment() {
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the view tree built earlier, so initViews, the adapter and the PopupDialog are
		// created only once per fragment instance.
		if (this.container != null) {
			return this.container;
		}

		this.container = (ViewGroup) inflater.inflate(R.layout.fragment_hc_notifications, container, false);
		initViews();

		return this.container;
	}

	/**
	 * Order matters here: popupView must be assigned before refreshContent, which may call
	 * showSelectedPopup or showEmptyList, and both of those touch popupView.
	 */
	void initViews() {
		popupController = (PopupNotifier) getMainActivity().popupNotifier;

		emptyText = (TextView) container.findViewById(R.id.noNotifications);
		notificationsList = (ListView) container.findViewById(R.id.notificationsList);
		popupContainer = (ViewGroup) container.findViewById(R.id.popupContainer);
		currentButton = (Button) container.findViewById(R.id.currentPopups);
		historyButton = (Button) container.findViewById(R.id.historyPopups);
		clearHistoryButton = (Button) container.findViewById(R.id.clearHistory);
		filterButtons = (LinearLayout) container.findViewById(R.id.listTypeButtons);

		// The adapter gets the controller's current and history lists plus an empty third list.
		// PopupSection.CURRENT makes the current section the initial one.
		final List recent = popupController.getCurrentPopups();
		final List history = popupController.getHistoryPopups();
		final List menu = new ArrayList<>();

		popupAdapter = new PopupNotificationAdapter(getMainActivity(), recent, history, menu, PopupSection.CURRENT, getMainActivity().changeNotifier,
				new PopupListAdapter.OnPopupClickListener() {
					@Override
					public void onPopupAction(Popup clicked) {
						popupController.removeFromHistory(clicked);
						popupAdapter.notifyDataSetChanged();
					}
				}) {
			@Override
			public void onPopupClicked(Popup clicked) {
				super.onPopupClicked(clicked);
				onPopupSelected(clicked);
			}
		};

		setupClearButton();
		setupFilterButtons();

		notificationsList.setAdapter(popupAdapter);

		// The dialog view is added into popupContainer as a normal child, not shown as a separate
		// window.
		PopupDialog popupDialog = new PopupDialog(getMainActivity(), getMainActivity().dialogsManager);

		popupContainer.addView(popupDialog);
		popupView = popupDialog;

		refreshContent();

		// Registered after the first refreshContent, so close callbacks from the panel only start
		// once the initial content is in place.
		popupDialog.setPopupHandledListener(this);
	}

	private void setupFilterButtons() {
		// Starting state: the left (current) button is highlighted, matching the adapter's initial
		// CURRENT section.
		currentButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_filter_left_on));
		historyButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_filter_right_off));

		currentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrent();
			}
		});

		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistory();
			}
		});
	}

	private void showHistory() {
		// Repeated taps on the active filter do nothing, so no duplicate analytics event is sent
		// and the list is not reloaded.
		if (popupAdapter.getSection().equals(PopupSection.HISTORY)) {
			return;
		}

		Analytics.getInstance()
				.logEvent(AnalyticsCategory.POPUPS, PopupAnalyticsAction.CLICK_POPUP_HISTORY, "");

		currentButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_filter_left_off));
		historyButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_filter_right_on));

		loadHistory();
	}

	private void showCurrent() {
		if (popupAdapter.getSection().equals(PopupSection.CURRENT)) {
			return;
		}

		Analytics.getInstance()
				.logEvent(AnalyticsCategory.POPUPS, PopupAnalyticsAction.CLICK_POPUP_CURRENT, "");

		currentButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_filter_left_on));
		historyButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_filter_right_off));

		loadCurrent();
	}

	private void setupClearButton() {
		final int fontColor = this.getResources().getColor(R.color.popup_clear_button);
		final int highlighted = this.getResources().getColor(R.color.white);

		// Hidden at first because the fragment opens on the current section. loadHistory and
		// showList make it visible again.
		clearHistoryButton.setVisibility(View.INVISIBLE);
		clearHistoryButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Highlights the text while the button is pressed and restores it on release,
				// cancel or outside touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clearHistoryButton.setTextColor(highlighted);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					clearHistoryButton.setTextColor(fontColor);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});

		clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.getInstance()
						.logEvent(AnalyticsCategory.POPUPS, PopupAnalyticsAction.INIT_CLEAR_HISTORY, "");

				showClearHistoryDialog();
			}
		});
	}

	private void showClearHistoryDialog() {

        AlertDialog.Builder builder;

        // Uses the dark Holo theme on Honeycomb and later; older platforms get the builder's
        // default theme.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

		builder.setMessage(R.string.popups_hud_body).setTitle(R.string.warning);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Analytics.getInstance()
						.logEvent(AnalyticsCategory.POPUPS, PopupAnalyticsAction.CLEAR_HISTORY_CANCELLED, "");
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Analytics.getInstance()
						.logEvent(AnalyticsCategory.POPUPS, PopupAnalyticsAction.HISTORY_CLEARED, "");

				popupController.clearAll();
				// After clearing, loadHistory finds no items, so refreshList shows the empty state
				// and the method returns before selecting anything.
				loadHistory();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reselects the previously selected popup if its id is still in the history list, otherwise
	 * the first entry. For example, a selected id of 42 that is missing from history falls back to
	 * getFirst.
	 */
	private void loadHistory() {
		popupAdapter.setSection(PopupSection.HISTORY);
        refreshList();
        // Returns early on an empty list, so getFirst is never asked for a missing item and the
        // clear button stays hidden.
        if (!popupAdapter.hasItems()) {
            return;
        }

		Popup selected = null;
		// An id of 0 or below is treated as no selection.
		if (popupAdapter.getSelectedId() > 0) {
			selected = popupController.getHistoryList().findById(popupAdapter.getSelectedId());
		}
		if (selected == null) {
			selected = popupController.getHistoryList().getFirst();
		}
        showPopup(selected);

		clearHistoryButton.setVisibility(View.VISIBLE);
	}

    private void refreshList() {
        if (popupAdapter.hasItems()) {
            showList();
        } else {
            showEmptyList();
        }
    }

	private void loadCurrent() {
		popupAdapter.setSection(PopupSection.CURRENT);
		// The clear button applies only to history, so it is hidden before the list refresh.
		clearHistoryButton.setVisibility(View.INVISIBLE);

        refreshList();
        if (!popupAdapter.hasItems()) {
            return;
        }

		Popup selected = null;
		if (popupAdapter.getSelectedId() > 0) {
			selected = popupController.getCurrentList().findById(popupAdapter.getSelectedId());
		}
		if (selected == null) {
			selected = popupController.getCurrentList().getFirst();
		}
        showPopup(selected);
	}

	/**
	 * Registers for bus events, app-component callbacks and history count changes. onPause removes
	 * all three.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getMainActivity().changeNotifier.addListener(this);

		BaseApplication.getEventBus().register(this);
		// Makes this fragment receive onCountChanged for the history button label.
		popupController.getHistoryList().setListener(this);

		reloadSection();
	}

	/**
	 * updateList runs first so emptyText reflects the adapter's current contents. Only a non-empty
	 * list is then reloaded for its section, which restores the selection.
	 */
	private void reloadSection() {
		updateList();

		if (emptyText.getVisibility() != View.VISIBLE && popupAdapter.hasItems()) {
			if (popupAdapter.getSection().equals(PopupSection.CURRENT)) {
				loadCurrent();
			} else {
				loadHistory();
			}
		}
	}

	/**
	 * Refreshes rows, queues a scroll to the selection and switches between the list and the empty
	 * state.
	 */
	public void updateList() {
		BaseApplication.logCustom("popup", "update list");

		popupAdapter.notifyDataSetChanged();
		scheduleScroll();

		if (popupAdapter.hasItems()) {
			showList();
		} else {
			showEmptyList();
		}
	}

	@Override
	public void onPause() {
		BaseApplication.getEventBus().unregister(this);
		popupController.getHistoryList().setListener(null);
		getMainActivity().changeNotifier.removeListener(this);

		super.onPause();
	}

	/**
	 * Allows a 15-row margin on each side. For example, with rows 20–30 visible, position 45 is
	 * near, while 46 is not.
	 */
	private boolean isNearVisible(int position) {
		return position >= notificationsList.getFirstVisiblePosition() - 15 && position <= notificationsList.getLastVisiblePosition() + 15;
	}

	/**
	 * Linear search over the popups shown in the active section. It returns 0 when the id is
	 * absent, the same value as a match in the first row.
	 */
	public int findPopupPosition(int id) {
		List<Popup> popups = popupAdapter.getVisiblePopups();
		int index = 0;

		for (Popup p : popups) {
			if (p.id == id) {
				return index;
			}
			index++;
		}

		return 0;
	}

	public void onPopupSelected(final Popup popup) {
        popupView.show();
		popupView.showPopup(popup);
	}

	/**
	 * Count changes matter only in the current section. With the panel hidden, refreshContent
	 * reselects the active popup; with it showing, only the list is refreshed, so the shown popup
	 * stays.
	 */
	public void onEventMainThread(EventTypes.PopupCountChangedEvent e) {
		if (!popupAdapter.getSection().equals(PopupSection.CURRENT)) {
			return;
		}

		if (!popupView.isShowing()) {
			refreshContent();
		} else {
			updateList();
		}
	}

	/**
	 * The filter buttons become INVISIBLE rather than GONE when no history is available, so they
	 * keep their layout space.
	 */
	public void refreshContent() {
		if (popupController.isHistoryEnabled()) {
			filterButtons.setVisibility(View.VISIBLE);
		} else {
			filterButtons.setVisibility(View.INVISIBLE);
		}

        if (popupAdapter.hasItems()) {
            showSelectedPopup();
        } else {
		    showEmptyList();
        }
	}

    /**
     * Goes through the adapter's onPopupClicked, which the overriding adapter forwards to
     * onPopupSelected, so the detail panel opens too.
     */
    public void showPopup(Popup p) {
        popupAdapter.onPopupClicked(p);
        scheduleScroll();
    }

	public void onEventMainThread(EventTypes.PopupRemovedEvent e) {
		updateList();

		// In history, a removal that leaves exactly one entry moves the panel to a neighbour
		// through onPopupClosed.
		if (popupAdapter.getSection().equals(PopupSection.HISTORY)) {
            if (popupController.getHistoryList().size() == 1) {
                onPopupClosed(e.popupId);
            }

		} else if (popupAdapter.getSection().equals(PopupSection.CURRENT) && popupView.getPopup().id == e.popupId) {
            onPopupClosed(e.popupId);
		}
	}

    private void showSelectedPopup() {
        // Selects the controller's active popup rather than the adapter's remembered selection.
        Popup selected = popupController.getFirstCurrentPopup();
        showPopup(selected);

        popupView.showPopup(selected);
        showList();
        popupView.show();
    }

	/**
	 * Hides the detail panel and clear button, tints the list background and shows the empty text.
	 * The ListView itself stays visible.
	 */
	public void showEmptyList() {
        popupView.hide();

		notificationsList.setBackgroundColor(this.getResources().getColor(R.color.popup_empty_list_bg));
		clearHistoryButton.setVisibility(View.INVISIBLE);

		emptyText.setVisibility(View.VISIBLE);
	}

    private void scheduleScroll() {
        // The same Runnable is posted on each call, and each post runs after 100 ms.
        handler.postDelayed(scrollRunnable, 100);
    }

	public void showList() {
		// Removes the background that showEmptyList set.
		notificationsList.setBackgroundDrawable(null);
        notificationsList.setVisibility(View.VISIBLE);

		if (popupController.isHistoryEnabled()) {
			filterButtons.setVisibility(View.VISIBLE);
            // The clear button appears only when history is available and the history section is
            // active.
            if (popupAdapter.getSection().equals(PopupSection.HISTORY)) {
                clearHistoryButton.setVisibility(View.VISIBLE);
            }
		}
		emptyText.setVisibility(View.GONE);
	}

	/**
	 * Ignored outside history. An emptied history goes through refreshContent; otherwise the panel
	 * moves on only when the removed popup is the one being shown.
	 */
	public void onEventMainThread(EventTypes.PopupRemovedFromHistoryEvent e) {
		if (!popupAdapter.getSection().equals(PopupSection.HISTORY)) {
			return;
		}

		if (popupController.getHistoryList().size() == 0) {
			refreshContent();
		} else {
			if (popupView.getPopup().id == e.popupId) {
				onPopupClosed(e.popupId);
				updateList();
			}
		}
	}

	/**
	 * Forwards timer ticks to the attached row views whose tag implements ChangeListener. Rows not
	 * currently laid out receive no tick.
	 */
	@Override
	public void onTick() {
		BaseApplication.logCustom("TIMER", "onTick, notify");

		for (int i = 0; i < notificationsList.getChildCount(); i++) {
			View v = notificationsList.getChildAt(i);
			Object tag = v.getTag();
			if (tag instanceof ChangeNotifier.ChangeListener) {
				((ChangeNotifier.ChangeListener) tag).onTick();
			}
		}
	}

	@Override
	protected int getTitleText() {
		return R.string.main_notifications;
	}

	@Override
	protected String getAnalyticsName() {
		return "Notifications";
	}

	@Override
	public void onCountChanged(int count) {
		historyButton.setText(getResources().getString(R.string.popups_panel_history_button) + " (" + count + ")");
	}

    /**
     * Picks the list of the active section and looks for a replacement: first findByIdAtMost, then
     * findNearest. If both return null, the empty state is shown.
     */
    @Override
    public void onPopupClosed(int removedPopupId) {
        PopupList popups;
        if (popupAdapter.getSection().equals(PopupSection.CURRENT)) {
            popups = popupController.getCurrentList();
        } else {
            popups = popupController.getHistoryList();
        }

        Popup nextPopup = popups.findByIdAtMost(removedPopupId);
        if (nextPopup == null) {
            nextPopup = popups.findNearest(removedPopupId);
        }

        if (nextPopup == null) {
            showEmptyList();
        } else {
            showPopup(nextPopup);
            popupView.showPopup(nextPopup);
        }
    }
}
