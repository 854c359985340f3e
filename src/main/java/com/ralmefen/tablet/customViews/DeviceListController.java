/*
 * Fills a ListView with device and scene cells grouped by room. setRooms and setAlarmItems turn
 * rooms, scenes and device ids into RowItems tagged with their place in a room block, then hand
 * them to DeviceListAdapter.setItems, which swaps the adapter contents and redraws. getView builds
 * each cell by resetting a recycled view and letting ControlFactory2 create a control for the
 * item, stored as the view tag so onTick can reach it later. Device updates redraw every row, and
 * slideLeft and slideRight animate the list horizontally.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.CallbackContracts.Marker;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.time.ChangeNotifier.ChangeListener;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.SceneModel;
import com.ralmefen.backend.model.Value2Device;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.power.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceListController implements DeviceUpdateListener, ChangeListener {

    /**
     * Pixel widths shared by all instances and rewritten by every constructor call; resetCell
     * reads cellWidthMedium, so they hold 0 until a controller has been built.
     */
    public static int cellWidthMedium;
    public static int cellWidthSmall;
    public static int cellWidthLarge;

    com.ralmefen.backend.App2 context;
    ListView listView;

    LayoutInflater inflater;
    DeviceListAdapter adapter;

    /**
     * An adapter already on the list is reused, so its rows survive a new controller; it must be a
     * DeviceListAdapter or the cast fails. The list height comes from BaseFragment.getListHeight()
     * and is reapplied on every construction.
     */
    public DeviceListController(com.ralmefen.backend.App2 context, ListView listView) {
        this.context = context;
        this.listView = listView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adapter = (DeviceListAdapter) listView.getAdapter();
        if (adapter == null) {
            this.adapter = new DeviceListAdapter(new ArrayList<RowItem>(), context, inflater);
            this.listView.setAdapter(adapter);
        }
        cellWidthMedium = com.ralmefen.backend.helpers.UiUtils.dpToPx(context, 150);
        cellWidthSmall = com.ralmefen.backend.helpers.UiUtils.dpToPx(context, 130);
        cellWidthLarge = com.ralmefen.backend.helpers.UiUtils.dpToPx(context, 250);
        ViewGroup.LayoutParams lp = this.listView.getLayoutParams();
        lp.height = BaseFragment.getListHeight();
        this.listView.setLayoutParams(lp);
    }

    public static void setDefaultHeight(View textView) {
        com.ralmefen.backend.helpers.UiUtils.setLayoutHeight(textView, 115);
    }

    public static void setHeight(View textView, int height) {
        com.ralmefen.backend.helpers.UiUtils.setLayoutHeight(textView, height);
    }

    public static enum ControlKind {
        NORMAL, HIGH, EXTRA_HIGH, ROLLER_SHUTTER_2
    }

    /**
     * Until setItems is first called, populated is false: getCount reports 10 rows and getView
     * returns plain inflated cells without controls, giving placeholder rows.
     */
    public static class DeviceListAdapter extends ArrayAdapter<RowItem> {
        boolean populated = false;
        com.ralmefen.backend.App2 context;

        private final LayoutInflater inflater;
        /**
         * The same list is passed to the ArrayAdapter super constructor, so changes made through
         * this field are what super.getCount() and the framework see.
         */
        private final List<RowItem> items;

        public DeviceListAdapter(List<RowItem> items, com.ralmefen.backend.App2 context, LayoutInflater inflater) {
            super(context, R.layout.cell_list_device, items);
            this.context = context;
            this.inflater = inflater;
            this.items = items;
        }

        /**
         * Clears and refills the shared list in place instead of replacing it, so ArrayAdapter
         * stays bound to it; an empty newItems still marks the adapter populated and shows zero
         * rows.
         */
        public void setItems(List<RowItem> newItems) {
            BaseApplication.ignoreAlarmLog("DevicesList set() : " + newItems.size());
            populated = true;
            this.items.clear();
            this.items.addAll(newItems);

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Logger.debug("get list view: " + convertView);
            // A recycled convertView still carries the previous row's size, listeners and label
            // state, which resetCell below undoes before the new control is built.
            if (convertView == null) {
                view = inflater.inflate(R.layout.cell_list_device, parent, false);
            } else {
                view = convertView;
            }

            if (populated == true) {
                DeviceListController.RowItem rowItem = this.items.get(position);
                resetCell(view);
                Object holder = ControlFactory2.createRoomControl(
                        context,
                        inflater, view, parent, items.get(position).item);

                // Storing the control as the tag lets onTick find it again among the list's child
                // views.
                view.setTag(holder);
                setCellBackground((ViewGroup) view.findViewById(R.id.controlContainer), rowItem);
            }

            return view;
        }

        /**
         * Restores the defaults every control starts from: 90 dp cell height, no click listeners,
         * image shown, bottom labels hidden with middle ellipsizing at text size 14, and title and
         * subtitle at cellWidthMedium. Controls such as ControlView may then change these, for
         * example by raising the height.
         */
        private void resetCell(View gridView) {
            AbsListView.LayoutParams rootLayout = (AbsListView.LayoutParams) gridView.getLayoutParams();
            rootLayout.height = com.ralmefen.backend.helpers.UiUtils.dpToPx(context, 90);

            gridView.setOnClickListener(null);
            gridView.findViewById(R.id.controlImage).setVisibility(View.VISIBLE);

            gridView.findViewById(R.id.controlImage).setOnClickListener(null);
            TextView tv = (TextView) gridView.findViewById(R.id.controlBottomLabel);

            tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            tv.setTextSize(14);
            tv.setVisibility(View.GONE);
            gridView.findViewById(R.id.controlBottomRightLabel).setVisibility(View.GONE);
            gridView.findViewById(R.id.controlTitle).getLayoutParams().width = cellWidthMedium;
            gridView.findViewById(R.id.controlSubtitle).getLayoutParams().width = cellWidthMedium;
        }

        private void setCellBackground(View root, RowItem item) {
            // Value2Device rows use the roleta2 drawables and all other items the device
            // drawables, picked by place in the room block; a room of three devices gets first,
            // middle and last backgrounds, and a lone device gets the single one.
            if (item.item instanceof Value2Device) {
                switch (item.position) {
                    case FIRST:
                        root.setBackgroundResource(R.drawable.roleta2_bg3);
                        break;
                    case FIRST_AND_LAST:
                        root.setBackgroundResource(R.drawable.roleta2_bg1);
                        break;
                    case INSIDE:
                        root.setBackgroundResource(R.drawable.roleta2_bg4);
                        break;
                    case LAST:
                        root.setBackgroundResource(R.drawable.roleta2_bg2);
                        break;
                    default:
                        break;
                }
            } else {
                switch (item.position) {
                    case FIRST:
                        root.setBackgroundResource(R.drawable.device_first_bg);
                        break;
                    case FIRST_AND_LAST:
                        root.setBackgroundResource(R.drawable.device_singlebg);
                        break;
                    case INSIDE:
                        root.setBackgroundResource(R.drawable.device_middlebg);
                        break;
                    case LAST:
                        root.setBackgroundResource(R.drawable.device_lastbg);
                        break;
                    default:
                        break;
                }
            }

        }

        @Override
        public int getCount() {
            if (populated)
                return super.getCount();
            else
                return 10;
        }
    }

    /**
     * Where a row sits within its room's run of cells; it only chooses the cell background.
     */
    enum CellPosition {
        FIRST, LAST, FIRST_AND_LAST, INSIDE
    }

    /**
     * Inner, non-static class, so rows are created through a controller instance; item may be a
     * Device or a SceneModel.
     */
    public class RowItem {
        CellPosition position;
        Marker item;

        public RowItem(CellPosition position, Marker item) {
            this.position = position;
            this.item = item;
        }
    }

    public void setRoom(Room room) {
        List<Room> rooms = new ArrayList<Room>();
        rooms.add(room);
        setRooms(rooms);
    }

    /**
     * Positions are counted per room over its visible devices only, so each room forms its own
     * block; the full result replaces whatever the adapter showed before.
     */
    public void setRooms(List<Room> rooms) {
        BaseApplication.ignoreHcLog("setRooms");
        List<RowItem> items = new ArrayList<DeviceListController.RowItem>();

        for (Room room : rooms) {
            List<Device> visibleDevices = ControlFactory2.filterVisibleControls(room.devices);
            int size = visibleDevices.size();
            BaseApplication.ignoreHcLog("setRooms room: " + room.devices.size() + " implemented: " + size);
            for (int i = 0; i < size; i++) {
                Device device = visibleDevices.get(i);
                CellPosition pos = getPosition(i, size);
                BaseApplication.ignoreHcLog("setRooms device i:" + i + " size: " + size + " " + pos);
                items.add(new RowItem(pos, device));
            }
        }

        this.adapter.setItems(items);
    }

    /**
     * For size 3 this gives FIRST, INSIDE, LAST for i = 0, 1, 2; size 1 gives FIRST_AND_LAST
     * whatever i is.
     */
    CellPosition getPosition(int i, int size) {
        if (size == 1)
            return CellPosition.FIRST_AND_LAST;
        else if (i == 0)
            return CellPosition.FIRST;
        else if (i == size - 1)
            return CellPosition.LAST;
        else
            return CellPosition.INSIDE;
    }

    /**
     * Active scenes come first, each as an INSIDE cell, followed by the devices from devIds
     * grouped by room. The result is true when at least one scene or device row was added.
     */
    public boolean setAlarmItems(SparseArray<SceneModel> scenes, List<Integer> devIds) {
        BaseApplication.ignoreHcLog("setAlarmScenesAndDevices");

        boolean activeScenesPresent = false;
        List<RowItem> items = new ArrayList<DeviceListController.RowItem>();
        BaseApplication.ignoreNetLog("SCENES " + scenes.size());
        for (int i = 0; i < scenes.size(); i++) {
            SceneModel scene = scenes.valueAt(i);
            if (scene.isActive) {
                BaseApplication.ignoreNetLog("SCENES -- ACTIVIE");
                items.add(new RowItem(CellPosition.INSIDE, scene));
            }
        }

        // getDevices resolves the ids to devices and groupByRoom buckets them by room; row order
        // follows the map's iteration order.
        Map<Room, List<Device>> map = UiUtils.groupDevicesByRoom(UiUtils.getDevicesByIds(devIds));

        for (Map.Entry<Room, List<Device>> entry : map.entrySet()) {

            List<Device> roomDevices = new ArrayList<Device>();
            for (Device device : entry.getValue()) {
                // Null entries and devices that ControlFactory2 does not treat as visible controls
                // get no row.
                if (device != null && ControlFactory2.isVisibleControl(device)) {
                    roomDevices.add(device);
                }
            }
            int i = 0;
            for (Device device : roomDevices) {
                CellPosition pos = getPosition(i, roomDevices.size());
                i++;
                items.add(new RowItem(pos, device));
            }
        }

        this.adapter.setItems(items);

        return items.size() > 0 ? true : activeScenesPresent;
    }

    @Override
    public void onTick() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View v = listView.getChildAt(i);
            Object tag = v.getTag();
            if (tag instanceof BaseControl) {
                BaseControl control = (BaseControl) tag;
                if (control instanceof ChangeListener) {
                    ((ChangeListener) control).onTick();
                }
            }
        }
    }

    @Override
    public void onDevicesUpdated(List<Integer> ids) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void slideRight() {
        BaseApplication.ignoreNetLog("GESTURE RIGHT");
        // Animates the list's x to its own width, moving it fully off to the right; slideLeft
        // brings it back to x = 0 with the same interpolator and a duration of 150.
        ViewUtils.animateViews(new AccelerateDecelerateInterpolator(), 150, listView.animate().x(listView.getWidth()));
    }

    public void slideLeft() {
        BaseApplication.ignoreNetLog("GESTURE LEFT");
        ViewUtils.animateViews(new AccelerateDecelerateInterpolator(), 150, listView.animate().x(0));
    }

    public static void showLastBreached(Context context, View root, ControlKind kind) {
        // Shows both bottom labels: the left one gets the localized last-breached text followed by
        // a colon, and the right one is emptied.
        TextView bottomLabel = (TextView) root.findViewById(R.id.controlBottomLabel);
        bottomLabel.setVisibility(View.VISIBLE);
        bottomLabel.setText(context.getResources().getString(R.string.alarm_last_breached) + ":");
        TextView bottomRightLabel = (TextView) root.findViewById(R.id.controlBottomRightLabel);
        bottomRightLabel.setVisibility(View.VISIBLE);
        bottomRightLabel.setText("");
    }

}
