/*
 * Shows events for the rooms chosen in a side filter over a from/to time range, with a room panel
 * that slides in and out on small screens. Room-filter changes rebuild a comma-separated id string
 * and call reloadEvents. reloadEvents bumps requestId, fades the list and posts refreshRunnable.
 * refreshRunnable calls fetchEvents, and onEventsLoaded drops any response whose captured id no
 * longer matches. loadOlderEvents appends older pages, while onDevicesUpdated, delivered by the
 * events notifier registered in onResume, prepends newer ones. The loading, loadingOlder and
 * requestId fields are shared by all these callbacks and keep paging and live updates from running
 * on top of a reload.
 */
package com.ralmefen.tablet.home;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.LinearLayoutSwipe;
import com.ralmefen.backend.customViews.TintedTextView;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.helpers.PanelAnimator;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.EventsAnalyticsKey;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.backend.model.Room;
import com.ralmefen.dispatch.requests.GetEventsRangeRequest;
import com.ralmefen.dispatch.requests.GetLatestEventsRequest;
import com.ralmefen.dispatch.requests.GetNewerEventsRequest;
import com.ralmefen.dispatch.requests.GetOlderEventsRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.EventsList;
import com.ralmefen.tablet.customViews.EventsPickerDialog;
import com.ralmefen.tablet.customViews.RoomListController;
import com.ralmefen.tablet.power.SwipeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventsFragment extends BaseFragment implements DeviceUpdateListener,
        Contracts.ResumeListener {
    /**
     * Set by refreshOnResume when a load is still running at resume time, and cleared by
     * restoreRoomsPanel.
     */
    public boolean pendingReload;
    private ListView roomsList;
    private PanelAnimator slider;
    private EventsList eventsList;
    private final Handler handler = new Handler();
    /**
     * Starts true, so onDevicesUpdated and loadOlderEvents do nothing until onEventsLoaded accepts
     * a response for the current requestId.
     */
    public volatile boolean loading = true;
    /**
     * Allows one older-page request at a time; its callbacks clear it on success and on failure.
     */
    public volatile boolean loadingOlder = false;
    // incremented on every reload so that responses of older requests are ignored
    volatile long requestId = 0;
    /**
     * Stays true until setupBackgroundLayout runs; when false, the panel methods skip every slider
     * call.
     */
    boolean isSmallScreen = true;
    /**
     * Set by fling or touch scroll, so an idle notification resets the range only after a real
     * scroll.
     */
    boolean scrolling = false;
    /**
     * Comma-separated room ids sent with every request; empty until the room filter reports its
     * groups.
     */
    private String roomIds = "";
    /**
     * Range bounds are in seconds; a value of 0 marks the range as unset, which makes fetchEvents
     * ask for the latest events instead of a range.
     */
    private long fromTime;
    private TextView fromText;
    private View fromContainer;
    private View fromSplash;
    private long toTime;
    private TextView toText;
    private View toContainer;
    private View toSplash;
    private RoomListController roomsFilter;
    private ApiClient api = ServiceLocator.getInstance().getApiClient();
    /**
     * Reads requestId when it runs, not when posted, so a reload that happens before it executes
     * is still matched. On failure it reposts itself every second and keeps retrying until a call
     * succeeds, a newer request id supersedes it, or onPause removes it.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            final long id = requestId;
            ApiCallback<List<BaseEvent>, ApiError> callback = new ApiCallback<List<BaseEvent>, ApiError>() {
                @Override
                public void onSuccess(final List<BaseEvent> events) {
                    onEventsLoaded(events, id);
                }

                @Override
                public void onFailure(final ApiError exception) {
                    if (id == requestId)
                        scheduleRefresh();
                }
            };
            fetchEvents(callback);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slider = new PanelAnimator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returns the view inflated earlier, so listeners, the room filter and the panel position
        // are set up only once per fragment instance.
        if (this.container != null)
            return this.container;

        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_events, container, false);

        this.container.setOnTouchListener(new EventsSwipeTouchListener(getMainActivity(), false));

        roomsList = (ListView) this.container.findViewById(R.id.roomsList);

        // The panel width of 58 dp is converted to pixels for the current density before it is
        // given to the room list controller.
        int widthPx = UiUtils.dpToPx(getMainActivity(), 58);
        roomsFilter = new RoomListController(MainActivity.getInstance(), roomsList, widthPx);
        roomsFilter.reload();
        roomsFilter.setChangeListener(new CallbackContracts.GroupsListener() {
            @Override
            public void onGroupsLoaded(List<Room> groups) {
                // Example: rooms with ids 3 and 7 build "3,7," and the trim gives "3,7". With no
                // rooms the string stays empty and the list only fades out, with no request sent.
                roomIds = "";
                for (int i = 0; i < groups.size(); i++) {
                    roomIds += groups.get(i).getRoomId() + ",";
                }
                // A single room such as "5," has length 2, so it is also trimmed, to "5".
                if (roomIds.length() > 1)
                    roomIds = roomIds.substring(0, roomIds.length() - (1));

                if (groups.size() == 0) {
                    requestId += 1;
                    handler.removeCallbacks(refreshRunnable);
                    fadeOutEvents();
                } else
                    reloadEvents();
            }
        });


        setupBackgroundLayout();

        findViewInContainer(R.id.bottomBar);


        fromContainer = findViewInContainer(R.id.eventsFromContainer);
        fromSplash = findViewInContainer(R.id.eventsFromSplash);
        fromText = (TextView) findViewInContainer(R.id.eventsFromTextView);
        toContainer = findViewInContainer(R.id.eventsToContainer);
        toSplash = findViewInContainer(R.id.eventsToSplash);

        toText = (TextView) findViewInContainer(R.id.eventsToTextView);

        // One listener serves both fields; showDateTimePicker compares the clicked view with
        // fromContainer to decide which bound to edit.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDateTimePicker(v);
            }
        };
        fromContainer.setOnClickListener(listener);
        toContainer.setOnClickListener(listener);

        TintedTextView.applyDisabledBackground(fromContainer, getResources().getDrawable(R.drawable.bg_select_from));
        TintedTextView.applyDisabledBackground(toContainer, getResources().getDrawable(R.drawable.bg_select_from));

        // Horizontal swipes on the rooms panel and on the events list use different listeners,
        // because a left swipe means something different on each.
        LinearLayoutSwipe layout = (LinearLayoutSwipe) findViewInContainer(R.id.roomsListContainer);
        layout.setHorizontalSwipeListener(roomsSwipeListener);

        layout = (LinearLayoutSwipe) findViewInContainer(R.id.eventsListContainer);
        layout.setHorizontalSwipeListener(eventsSwipeListener);

        setupEventsList();
        return this.container;
    }

    private void setupEventsList() {
        eventsList = (EventsList) container.findViewById(R.id.eventsList);
        eventsList.setEventsFragment(this);
        eventsList.setNewEventsView(findViewInContainer(R.id.newEventsMessageContainer));
        eventsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // When a scroll ends with the first row visible, the list is at its newest end, so
                // resetToNow moves the upper bound forward to the current second.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (scrolling) {
                            scrolling = false;
                            if (eventsList.getFirstVisiblePosition() == 0) {
                                resetToNow();
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        });
    }

    /**
     * Only moves toTime forward and never back. It sends no request and shows no flash; the label
     * changes only when the current time is later than toTime.
     */
    public void resetToNow() {
        long now = DateFormatter.currentSeconds();
        if (toTime < now) {
            setToTime(now, false);
        }
    }

    private void setupBackgroundLayout() {
        // Every screen size other than BIG counts as small, and only then is the panel hidden and
        // slidable.
        UiUtils.ScreenSize size = UiUtils.getCachedScreenSize();
        isSmallScreen = (size != UiUtils.ScreenSize.BIG);

        if (!isSmallScreen)
            return;

        // hide the rooms panel to the left once its width is known
        roomsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the panel is hidden only at the first layout;
                // later layouts keep whatever position the slider set.
                roomsList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // An X of minus the width puts the panel fully off the left edge; handleSwipeOpen
                // treats this same position as closed.
                roomsList.setX(roomsList.getWidth() * -1);
            }
        });

        View wholeBackground = findViewInContainer(R.id.wholeBackground);
        View topBackground = findViewInContainer(R.id.topBackground);
        View middleBackground = findViewInContainer(R.id.middleBackground);

        // With the panel hidden, the background views are pinned to the parent's left edge, and
        // the top and middle ones to the right edge as well.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wholeBackground.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp = (RelativeLayout.LayoutParams) topBackground.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp = (RelativeLayout.LayoutParams) middleBackground.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


    }

    /**
     * An unset range asks for the latest 20 events of the selected rooms; otherwise it asks for
     * everything between fromTime and toTime, both in seconds.
     */
    public void fetchEvents(final ApiCallback<List<BaseEvent>, ApiError> callback) {
        if (isRangeUnset())
            api.execute(new GetLatestEventsRequest(20, roomIds), callback);
        else
            api.execute(new GetEventsRangeRequest(fromTime, toTime, roomIds), callback);
    }

    /**
     * Either bound being 0 is enough for the range to count as unset.
     */
    public boolean isRangeUnset() {
        if (fromTime == 0 || toTime == 0)
            return true;
        return false;
    }

    /**
     * Retry after 1000 ms; onPause removes any post that is still queued.
     */
    public void scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * Only the response of the latest reload clears loading. A stale response returns early and
     * leaves loading true for the newer request.
     */
    public void onEventsLoaded(final List<BaseEvent> events, final long loadId) {
        if (loadId != requestId)
            return;
        loading = false;


        EventsList.EventsAdapter adapter = eventsList.getNewAdapter();
        // Fewer than 20 results, which is the page size of the latest-events request, means
        // nothing more is expected, so the footer is hidden. For example, 12 events hide it.
        if (events.size() < 20) {
            adapter.showFooter = false;
        }
        adapter.appendEvents(events, true);
        eventsList.setAdapterWithFade(adapter);

        // With no range chosen yet, the range is derived from the data. toTime becomes now and
        // fromTime becomes the timestamp of the last list item, which the paging code treats as
        // the oldest. An empty result sets both bounds to now.
        if (isRangeUnset()) {
            setToTime(DateFormatter.currentSeconds(), false);
            if (events.size() == 0) {
                setFromTime(DateFormatter.currentSeconds(), false);
            } else
                setFromTime(events.get(events.size() - 1).timestamp, false);
        }
    }

    /**
     * Updates only the field and its label, without reloading; callers that need fresh data call
     * reloadEvents themselves.
     */
    public void setToTime(final long timeStamp, boolean animate) {
        toTime = timeStamp;
        toText.setText(formatDateTime(timeStamp));
        if (animate) {
            flashView(toSplash);
        }
    }

    public void setFromTime(final long timeStamp, boolean animate) {
        fromTime = timeStamp;
        fromText.setText(formatDateTime(timeStamp));
        if (animate) {
            flashView(fromSplash);
        }
    }

    /**
     * Shows the time before the date, both taken from a timestamp in seconds.
     */
    public String formatDateTime(final long timeStamp) {
        DateFormatter dateFormatter = DateFormatter.fromSeconds(timeStamp);
        return dateFormatter.getTimeString() + " " + dateFormatter.getDateString();
    }

    /**
     * Fades the overlay to 0.75 in 300 ms, then back to transparent in another 300 ms.
     */
    public void flashView(final View view) {

        view.animate().alpha(0.75f).setDuration(300).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                view.animate().alpha(0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(final Animator animator) {

                    }
                });
            }
        });
    }

    /**
     * Does nothing while the first load or another older-page load is running. It pages 30 events
     * backwards, using the priority of the last listed event as the cursor.
     */
    public void loadOlderEvents() {
        BaseApplication.logDebug("download more events from bottom");
        if (loading || loadingOlder)
            return;
        final long id = requestId;
        ArrayList<BaseEvent> events = eventsList.getAdapter().events;
        if (events.size() > 0) {
            BaseEvent e = events.get(events.size() - 1);
            loadingOlder = true;
            api.execute(new GetOlderEventsRequest(30, e.priority, roomIds), new ApiCallback<List<BaseEvent>, ApiError>() {
                @Override
                public void onSuccess(final List<BaseEvent> data) {
                    loadingOlder = false;
                    // The flag is cleared before the stale check, so a response from a superseded
                    // reload does not block later paging.
                    if (id != requestId)
                        return;
                    eventsList.getAdapter().appendEvents(data, true);
                    // The lower bound follows the oldest event loaded and flashes to show the
                    // change.
                    if (data.size() > 0)
                        setFromTime(data.get(data.size() - 1).timestamp, true);
                }

                @Override
                public void onFailure(final ApiError exception) {
                    loadingOlder = false;
                }
            });
        }
    }

    /**
     * The changed ids are only counted for the log. Newer events are fetched after the priority of
     * the first, newest listed event, and an empty list falls back to a full reload.
     */
    @Override
    public void onDevicesUpdated(final List<Integer> events) {
        if (loading || eventsList.getAdapter() == null)
            return;
        BaseApplication.logCustom("EVENTS", "REFRESH size: " + events.size());
        final long id = requestId;
        ArrayList<BaseEvent> listed = eventsList.getAdapter().events;
        if (listed.size() > 0) {
            BaseApplication.logCustom("EVENTS", "Downloading...");
            BaseEvent e = listed.get(0);
            api.execute(new GetNewerEventsRequest(e.priority, roomIds), new ApiCallback<List<BaseEvent>, ApiError>() {

                @Override
                public void onSuccess(final List<BaseEvent> data) {
                    // A reload started after this request makes its result stale, and the result
                    // is dropped.
                    if (id != requestId)
                        return;
                    BaseApplication.logCustom("EVENTS", "Downloading... END SUCCESS");
                    BaseApplication.logCustom("EVENTS", "NEW items: " + data.size());
                    if (data.size() > 0)
                        BaseApplication.logCustom("EVENTS", "NEW items: " + data.get(data.size() - 1).getDescription(getMainActivity()));
                    eventsList.getAdapter().prependEvents(data);
                }

                @Override
                public void onFailure(final ApiError exception) {
                    BaseApplication.logCustom("EVENTS", "Downloading... END - FAILURE");
                }
            });
        } else {
            reloadEvents();
        }
    }

    /**
     * The order matters. Setting loading first blocks paging and live updates, and the increment
     * makes every in-flight response stale. The 1 ms post runs the fetch on the handler after the
     * current work finishes.
     */
    public void reloadEvents() {
        loading = true;
        requestId += 1;
        fadeOutEvents();
        handler.postDelayed(refreshRunnable, 1);
    }

    /**
     * Fades the list to transparent while new data loads; an empty room filter also ends here,
     * leaving the list hidden.
     */
    public void fadeOutEvents() {
        eventsList.animate().alpha(0f).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(final Animator animator) {
            }
        });
    }

    /**
     * refreshOnResume runs only once animationEnded is set. The reloadEvents call that follows
     * always starts a new load, so any load started inside refreshOnResume becomes stale at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().getApiManager().addListener(this);
        if (animationEnded) refreshOnResume();
        resetToNow();
        reloadEvents();
    }

    /**
     * An empty list triggers a reload, which sets loading, so in that case the panel restore is
     * always deferred through pendingReload.
     */
    private void refreshOnResume() {
        BaseApplication.logDebug("onResume EventsFragment");
        if (isEventListEmpty()) {
            reloadEvents();
        }
        if (loading) {
            pendingReload = true;
        } else {
            restoreRoomsPanel();
        }
    }

    private boolean isEventListEmpty() {
        return eventsList.getAdapter() == null || eventsList.getAdapter().events.size() == 0;
    }

    /**
     * Removes the queued retry and stops notifier updates while paused; requests already sent
     * still complete and are filtered by requestId.
     */
    @Override
    public void onPause() {
        handler.removeCallbacks(refreshRunnable);
        getMainActivity().getApiManager().removeListener(this);
        super.onPause();
    }

    @Override
    protected String getAnalyticsName() {
        return "Home events";
    }

    @Override
    protected int getTitleText() {
        return R.string.events_title;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * On a big screen, or when the panel is already fully off-screen, a left swipe navigates back;
     * otherwise it opens the rooms panel.
     */
    public void handleSwipeOpen() {
        if (!isSmallScreen || roomsList.getX() <= roomsList.getWidth() * -1)
            getMainActivity().onBackPressedInternal();
        else
            openRoomsPanel();
    }

    public void openRoomsPanel() {
        if (isSmallScreen) slider.slide(roomsList, false);
    }

    /**
     * pendingReload is cleared even on big screens, before the early return.
     */
    public void restoreRoomsPanel() {
        pendingReload = false;
        if (!isSmallScreen) return;

        slider.bounceLeft(roomsList);
    }

    public void closeRoomsPanel() {
        if (isSmallScreen) slider.resetPosition(roomsList);
    }

    /**
     * Handles swipes on the whole container: left opens the panel or goes back, and right closes
     * the panel.
     */
    protected class EventsSwipeTouchListener extends SwipeListener {
        public EventsSwipeTouchListener(Context ctx, boolean needsTap) {
            super(ctx, needsTap);
        }


        @Override
        public void onSwipeLeft() {
            handleSwipeOpen();
        }

        @Override
        public void onSwipeRight() {
            closeRoomsPanel();
        }
    }

    LinearLayoutSwipe.SwipeListener eventsSwipeListener = new LinearLayoutSwipe.SwipeListener() {
        @Override
        public void onSwipeLeft() {
            handleSwipeOpen();
        }

        @Override
        public void onSwipeRight() {
            closeRoomsPanel();
        }
    };

    /**
     * On a big screen the panel cannot slide, so a left swipe here goes back to the main screen
     * and sends an analytics gesture event.
     */
    LinearLayoutSwipe.SwipeListener roomsSwipeListener = new LinearLayoutSwipe.SwipeListener() {
        @Override
        public void onSwipeLeft() {
            if (isSmallScreen)
                openRoomsPanel();
            else {
                getMainActivity().onBackPressedInternal();
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.GESTURE, Analytics.AnalyticsAction.EVENTS_BACK_TO_MAIN, "");
            }
        }

        @Override
        public void onSwipeRight() {
        }
    };

    /**
     * The pickers open on the bound being edited; a bound of 0 shows the epoch in local time. Set
     * converts the picked values to seconds, updates that bound with a flash and reloads. Cancel
     * changes nothing.
     */
    public void showDateTimePicker(final View source) {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TABLET_EVENTS, EventsAnalyticsKey.RANGE_SET_INIT, "");
        final EventsPickerDialog dialog = new EventsPickerDialog(getMainActivity(), android.R.style.Theme_Holo_Dialog_MinWidth);
        dialog.setContentView(R.layout.events_picker);
        dialog.setTitle("Custom Dialog");
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.eventsTimePicker);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.eventsDatePicker);
        if (source == fromContainer)
            setPickerTime(timePicker, datePicker, fromTime);
        else
            setPickerTime(timePicker, datePicker, toTime);

        dialog.findViewById(R.id.eventsPickerCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TABLET_EVENTS, EventsAnalyticsKey.RANGE_SET_CANCELLED, "");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.eventsPickerSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TABLET_EVENTS, EventsAnalyticsKey.RANGE_SET_SUCCESSFUL, "");
                dialog.dismiss();
                long newTime = getPickedTime(timePicker, datePicker);
                if (source == fromContainer)
                    setFromTime(newTime, true);
                else
                    setToTime(newTime, true);
                reloadEvents();
            }
        });
        dialog.show();
    }


    /**
     * Calendar.set leaves seconds and milliseconds at the current time, and the division only
     * drops the milliseconds. For example, picking 14:05 when the clock's seconds read 37 gives
     * 14:05:37. The picker's zero-based month is passed to Calendar unchanged, since both count
     * from 0.
     */
    public long getPickedTime(TimePicker timePicker, DatePicker datePicker) {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Converts seconds to milliseconds for Calendar. The date listener is null, so changing the
     * date triggers nothing until Set is pressed. The hour is always given as 0 to 23; the 24-hour
     * view is switched on only when the system uses it.
     */
    public void setPickerTime(final TimePicker timePicker, final DatePicker datePicker, final long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (DateFormat.is24HourFormat(App2.getAppContext())) {
            timePicker.setIs24HourView(true);
        }
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
}
