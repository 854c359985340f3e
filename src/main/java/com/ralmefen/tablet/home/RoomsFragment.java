/*
 * Runs the rooms screen: a room list, a device list and a dashboard panel built from the
 * home-center state. Device-update and change notifications keep these views current while the
 * fragment is resumed. onCreateView inflates the view once and caches it, and setupViews places
 * list views borrowed from the activity's floatingDialogs into this layout. onResume registers the
 * listeners and loads the room data only once, on the first resume after animationEnded is true.
 * On screens other than BIG, horizontal swipes page between two columns, and onLeftPage makes each
 * direction act only once per page change.
 */
package com.ralmefen.tablet.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.LinearLayoutSwipe;
import com.ralmefen.backend.customViews.SwipeTouchListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.UiUtils.ScreenSize;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.DeviceListController;
import com.ralmefen.tablet.customViews.HomeDashboardView;
import com.ralmefen.tablet.customViews.RoomListController;

import java.util.ArrayList;
import java.util.List;

public class RoomsFragment extends BaseFragment implements DeviceUpdateListener, LinearLayoutSwipe.SwipeListener, ChangeNotifier.ChangeListener, Contracts.ResumeListener {
    RoomListController roomsAdapter;
    DeviceListController devicesAdapter;
    List<Room> rooms;
    HomeDashboardView infoPanel;
    RelativeLayout devicesInfoLayout;
    /**
     * STATIC on BIG screens and COL_1 on every other size, chosen in setupViews before the
     * HomeDashboardView is built with it.
     */
    HomeDashboardView.ColumnState panelMode;
    /**
     * Set after the first full load in onResume, so later resumes skip loadRooms and
     * infoPanel.loadData.
     */
    boolean dataLoaded = false;

    /**
     * Posts the delayed panel and room-list refreshes from onDevicesUpdated.
     */
    Handler handler = new Handler();
    /**
     * True while the first column is shown; it starts true, so the first effective swipe is a
     * right swipe.
     */
    boolean onLeftPage = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached root keeps the lists and controllers already wired, so setupViews
        // runs only for the first inflation.
        if (this.container != null) {
            return this.container;
        }

        ScreenSize screenSize = UiUtils.getCachedScreenSize();
        // Only BIG screens get fragment_rooms_big; every other size gets the swipe layout.
        if (screenSize != ScreenSize.BIG) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_rooms, container, false);
        } else {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_rooms_big, container, false);
        }

        setupViews();
        return this.container;
    }

    /**
     * Needs container already assigned, because every view lookup below reads from it.
     */
    void setupViews() {
        LinearLayoutSwipe linearLayout = (LinearLayoutSwipe) findViewInContainer(R.id.linearLayoutSwipe);
        LinearLayout roomsListContainer = (LinearLayout) findViewInContainer(R.id.roomsListContainer);
        LinearLayout devicesListContainer = (LinearLayout) findViewInContainer(R.id.devicesListContainer);
        // Captured once here; loadRooms later hands this same list to the panel.
        rooms = UiUtils.toList(HomeCenterState.getInstance().getGroupsById());

        devicesInfoLayout = (RelativeLayout) container.findViewById(R.id.roomsDevicesInfo);

        panelMode = HomeDashboardView.ColumnState.STATIC;
        ScreenSize screenSize = UiUtils.getCachedScreenSize();
        if (screenSize != ScreenSize.BIG) {
            panelMode = HomeDashboardView.ColumnState.COL_1;
        }

        infoPanel = new HomeDashboardView(devicesInfoLayout, panelMode);

        // The ListView is owned by the activity's floatingDialogs, so it is added to this
        // fragment's container rather than inflated here.
        ListView roomsList = getMainActivity().floatingDialogs.getRoomsListView();
        roomsListContainer.addView(roomsList);
        roomsAdapter = new RoomListController(MainActivity.getInstance(), roomsList, 0);
        roomsAdapter.reload();


        ListView devicesListView = getMainActivity().floatingDialogs.getDevicesListView();

        // On BIG screens the device list sits in its own container; otherwise it is appended to
        // the swipe layout and takes part in paging.
        if (screenSize == UiUtils.ScreenSize.BIG) {
            devicesListContainer.addView(devicesListView);
        } else {
            linearLayout.addView(devicesListView);
        }

        devicesAdapter = new DeviceListController(MainActivity.getInstance(), devicesListView);

        // Swipes are handled only off BIG screens, both on the layout here and on the info panel
        // through attachTouchListener.
        if (screenSize != ScreenSize.BIG) {
            linearLayout.setHorizontalSwipeListener(this);
        }
        attachTouchListener(devicesInfoLayout, devicesListView);

        // Starts the device list with the API client's rooms; loadRooms later replaces them with
        // the filtered rooms reported by the room list.
        devicesAdapter.setRooms(HomeCenterState.getInstance().getApiClient().getAllSections());
    }

    /**
     * Routes touches on the info panel to swipeListener, so a swipe over the panel pages exactly
     * as a swipe over the layout; on BIG screens no touch listener is set.
     */
    void attachTouchListener(RelativeLayout devicesInfoLayout, ListView devicesList) {
        if (UiUtils.getCachedScreenSize() != ScreenSize.BIG) {
            devicesInfoLayout.setOnTouchListener(swipeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so update callbacks arrive only while the
        // fragment is resumed.
        getMainActivity().getApiManager().addListener(this);
        getMainActivity().changeNotifier.addListener(this);

        // Skipped until animationEnded is true; a resume before that loads nothing, and the next
        // resume tries again.
        if (animationEnded && !dataLoaded) {
            loadRooms();
            infoPanel.loadData();
            dataLoaded = true;
        }

        // Runs on every resume, whether or not data was loaded, and passes empty id lists to both
        // controllers.
        roomsAdapter.onDevicesUpdated(new ArrayList());
        devicesAdapter.onDevicesUpdated(new ArrayList());
    }

    /**
     * Whenever the room list reports a filtered set, the panel and the device list both switch to
     * it. Off BIG screens, the swipe-left call returns to the first page, and it does nothing when
     * onLeftPage is already true.
     */
    void loadRooms() {
        infoPanel.setRooms(rooms);

        roomsAdapter.setChangeListener(new CallbackContracts.GroupsListener() {
            @Override
            public void onGroupsLoaded(List<Room> filteredRooms) {
                infoPanel.setRooms(filteredRooms);
                devicesAdapter.setRooms(filteredRooms);
            }
        });

        if (UiUtils.getCachedScreenSize() != ScreenSize.BIG) {
            swipeListener.onSwipeLeft();
        }
    }

    @Override
    public void onPause() {
        getMainActivity().getApiManager().removeListener(this);
        getMainActivity().changeNotifier.removeListener(this);
        super.onPause();
    }

    @Override
    public void onDevicesUpdated(final List<Integer> ids) {
        devicesAdapter.onDevicesUpdated(ids);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoPanel.onDevicesUpdated(ids);
            }
        }, 70);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                roomsAdapter.onDevicesUpdated(ids);
            }
        }, 140);
    }

    @Override
    public void onTick() {
        if (infoPanel != null)
            infoPanel.onTick();
        if (devicesAdapter != null)
            devicesAdapter.onTick();
    }

    @Override
    public void onSwipeLeft() {
        // For example, on the second page (onLeftPage false) a left swipe shows the first column,
        // slides the list and sets the flag to true; a second left swipe is then ignored.
        if(!onLeftPage) {
            BaseApplication.ignoreNetLog("GESTURE left");
            infoPanel.showFirstColumn();
            devicesAdapter.slideLeft();
            onLeftPage = true;
        }
    }

    @Override
    public void onSwipeRight() {
        if(onLeftPage) {
            BaseApplication.ignoreNetLog("GESTURE right");
            infoPanel.showSecondColumn();
            devicesAdapter.slideRight();
            onLeftPage = false;
        }
    }

    /**
     * Built at field initialisation with MainActivity.getInstance(). It forwards gestures on the
     * info panel to the fragment's own handlers, so both input paths share the onLeftPage guard.
     */
    SwipeTouchListener swipeListener = new SwipeTouchListener(MainActivity.getInstance()) {
        @Override
        public void onSwipeLeft() {
            RoomsFragment.this.onSwipeLeft();
        }

        @Override
        public void onSwipeRight() {
            RoomsFragment.this.onSwipeRight();
        }
    };

    @Override
    protected int getTitleText() {
        return R.string.rooms;
    }

    @Override
    protected String getAnalyticsName() {
        return "Rooms";
    }
}
