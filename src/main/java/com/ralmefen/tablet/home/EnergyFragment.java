/*
 * Shows energy use as charts next to a list of rooms that can be turned on and off. Toggling a
 * room or a section in RoomEnergyListView is passed through the item-state listener to
 * EnergyChartPanel, which sets which rooms the chart includes. On screens that are not big, the
 * room list is a side panel that PanelAnimator slides in and out when the user swipes. The chart
 * loads once, on the first resume after the entry animation, and each such resume warns when the
 * connection is not local.
 */
package com.ralmefen.tablet.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.api.connection.ConnectionState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.LinearLayoutSwipe;
import com.ralmefen.backend.helpers.PanelAnimator;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.EnergyChartPanel;
import com.ralmefen.tablet.customViews.RoomEnergyListView;

import java.util.List;

public class EnergyFragment extends BaseFragment implements DeviceUpdateListener, Contracts.ResumeListener {
    private PanelAnimator panelAnimator;
    private RoomEnergyListView roomsPanel;
    private EnergyChartPanel chartsControl;
    public boolean panelVisible = true;
    public boolean isBigScreen = true;
    private LinearLayoutSwipe roomsListContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        panelAnimator = new PanelAnimator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the reuse check, so the screen size is read again on every call even when the
        // cached container is returned.
        isBigScreen = UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG;

        if (this.container != null) {
            return this.container;
        }

        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_energy, container, false);
        this.chartsControl = new EnergyChartPanel((ViewGroup) findViewInContainer(R.id.energyChartsControlContainer));
        ListView lv = (ListView)findViewInContainer(R.id.energyRoomsList);
        this.roomsPanel = new RoomEnergyListView(MainActivity.getInstance(), lv);

        // The fragment is registered as the list's state listener and the list is reloaded at
        // once, so rooms show before the first resume.
        roomsPanel.setStateListener(this);
        roomsPanel.reload();

        roomsPanel.setSelectionListener(new CallbackContracts.ItemStateListener() {
            @Override
            public void onRoomChanged(boolean state, Section span) {
                chartsControl.setRoomsActive(state, span);
            }

            @Override
            public void onGroupChanged(boolean state, Room group) {
                chartsControl.setRoomActive(state, group);
            }
        });

        roomsListContainer = (LinearLayoutSwipe) findViewInContainer(R.id.roomsListContainer);
        roomsListContainer.setHorizontalSwipeListener(swipeListener);

        // An empty click listener makes the container clickable, so taps on it are consumed
        // instead of passing to the views behind.
        roomsListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        // On screens that are not big, the room list starts hidden while panelVisible is still
        // true; showRoomsPanel slides it in later.
        if (panelVisible && !isBigScreen) {
            roomsPanel.getListView().setVisibility(View.INVISIBLE);
        }

        return this.container;
    }

    /**
     * Makes sure refreshChart runs only on the first qualifying resume, not every time the
     * fragment returns.
     */
    boolean chartsLoaded = false;

    /**
     * Does nothing on big screens, where the panel always stays in place. This is the only method
     * that sets panelVisible to false.
     */
    public void hideRoomsPanel() {
        if (isBigScreen)
            return;

        panelVisible = false;
        panelAnimator.slideInFromRight(roomsPanel.getListView());
    }

    public void showRoomsPanel() {
        if (isBigScreen)
            return;

        panelAnimator.slide(roomsPanel.getListView(), true);
    }

    public void onSwipe() {
        if (isBigScreen)
            return;

        panelAnimator.resetPosition(roomsPanel.getListView());
    }

    /**
     * A left swipe resets the panel's position and a right swipe slides the panel in; both do
     * nothing on big screens.
     */
    LinearLayoutSwipe.SwipeListener swipeListener = new LinearLayoutSwipe.SwipeListener() {
        @Override
        public void onSwipeLeft() {
            onSwipe();
        }

        @Override
        public void onSwipeRight() {
            showRoomsPanel();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().getApiManager().addListener(this);
        // The chart load and the connection check wait until animationEnded is set, so a resume
        // during the entry animation skips both.
        if (animationEnded) {
            if (!chartsLoaded) {
                chartsControl.refreshChart();
                chartsLoaded = true;
            }
            checkConnection();
        }
    }

    private void checkConnection() {
        // Any connection mode other than LOCAL shows a toast warning that the energy panel may
        // load poorly.
        if (getMainActivity() != null && ServiceLocator.getInstance().getNotifier().getConnectionMode() != ConnectionState.ConnectionMode.LOCAL) {
            BaseApplication.getInstance().showToast(R.string.poor_connection_energy_panel).show();
        }
    }

    @Override
    public void onPause() {
        getMainActivity().getApiManager().removeListener(this);
        super.onPause();
    }

    @Override
    public void onDevicesUpdated(List<Integer> devices) {
        roomsPanel.onDevicesUpdated(devices);
    }
    @Override
    protected String getAnalyticsName() {
        return "Energy";
    }
    @Override
    protected int getTitleText() {
        return R.string.energy_title;
    }
}
