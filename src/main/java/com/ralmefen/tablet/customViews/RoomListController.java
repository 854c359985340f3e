/*
 * Builds and drives a checkable list of home sections and their rooms for a ListView, and keeps a
 * shared list of checked rooms in step with the row switches. reload reads sections from
 * HomeCenterState and turns each section that has non-virtual devices into a SectionItem row,
 * followed by RoomItem rows for its rooms that also have them, then hands the rows to an
 * ItemAdapter. Each row binds itself into a recycled ViewHolder and queries device state at bind
 * time, so a device update only needs notifyDataSetChanged. A switch change updates the item
 * flags, fixes up the section switch, then reports the rebuilt checked-room list to the
 * GroupsListener. reload must run before any toggle, since it is what sets checkedRooms.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomListController implements DeviceUpdateListener {
    /**
     * Adapter attached to listView; null until reload, and onDevicesUpdated skips the redraw while
     * it is null.
     */
    ArrayAdapter<ListItem> adapter;
    /**
     * Rows from the latest buildItems call, with sections and rooms interleaved in display order;
     * the toggle logic scans this list, not the adapter's.
     */
    ArrayList<ListItem> items;
    /**
     * Points at the rooms list of the section stored under Integer.MAX_VALUE in HomeCenterState,
     * so collectCheckedRooms rewrites that shared list in place.
     */
    List<Room> checkedRooms;

    public ListView listView;
    App2 context;
    /**
     * Temperature text colors: gray with a dash when there is no value, white otherwise.
     */
    int whiteColor, grayColor;
    LayoutInflater inflater;

    CallbackContracts.ItemStateListener selectionListener;
    /**
     * Receives the checked rooms after every toggle; while it is null the row switches change no
     * item state, and the next rebind shows the stored flag again.
     */
    CallbackContracts.GroupsListener changeListener;

    /**
     * Drawable ids keyed 1 to 10, picked by getBackgroundResource from a section's counter and
     * shared by all instances.
     */
    static SparseIntArray sectionBackgrounds;
    static SparseIntArray roomBackgrounds;

    static { initBackgrounds(); }

    /**
     * Sets the list height to BaseFragment.getListHeight() minus dimenValue, so 700 minus 100
     * gives a 600 px list; it loads no data, which is reload's job.
     */
    public RoomListController(App2 context, ListView listView, int dimenValue) {
        this.context = context;
        this.listView = listView;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        whiteColor = this.context.getResources().getColor(R.color.white);
        grayColor = this.context.getResources().getColor(R.color.gray);

        ViewGroup.LayoutParams layoutParams = this.listView.getLayoutParams();
        int baseHeight = BaseFragment.getListHeight();
        layoutParams.height = baseHeight - dimenValue;

        this.listView.setLayoutParams(layoutParams);

    }

    /**
     * The null checks make repeated calls a no-op, and the static block runs this at class load,
     * so getBackgroundResource never reads an empty map.
     */
    static void initBackgrounds() {
        if (sectionBackgrounds == null) {
            sectionBackgrounds = new SparseIntArray();
            sectionBackgrounds.append(1, R.drawable.bg_section_01);
            sectionBackgrounds.append(2, R.drawable.bg_section_02);
            sectionBackgrounds.append(3, R.drawable.bg_section_03);
            sectionBackgrounds.append(4, R.drawable.bg_section_04);
            sectionBackgrounds.append(5, R.drawable.bg_section_05);
            sectionBackgrounds.append(6, R.drawable.bg_section_06);
            sectionBackgrounds.append(7, R.drawable.bg_section_07);
            sectionBackgrounds.append(8, R.drawable.bg_section_08);
            sectionBackgrounds.append(9, R.drawable.bg_section_09);
            sectionBackgrounds.append(10, R.drawable.bg_section_10);
        }

        if (roomBackgrounds == null) {
            roomBackgrounds = new SparseIntArray();
            roomBackgrounds.append(1, R.drawable.bg_room_01);
            roomBackgrounds.append(2, R.drawable.bg_room_02);
            roomBackgrounds.append(3, R.drawable.bg_room_03);
            roomBackgrounds.append(4, R.drawable.bg_room_04);
            roomBackgrounds.append(5, R.drawable.bg_room_05);
            roomBackgrounds.append(6, R.drawable.bg_room_06);
            roomBackgrounds.append(7, R.drawable.bg_room_07);
            roomBackgrounds.append(8, R.drawable.bg_room_08);
            roomBackgrounds.append(9, R.drawable.bg_room_09);
            roomBackgrounds.append(10, R.drawable.bg_room_10);
        }
    }

    /**
     * Fetches the checked-room list, then either refills the adapter already on the list view or
     * creates and attaches a new one. Reusing the adapter keeps the ListView's recycled rows; a
     * new adapter is built with dataLoaded true, so the placeholder rows never show from here.
     */
    public void reload() {
        checkedRooms = HomeCenterState.getInstance().getRoomsById().get(Integer.MAX_VALUE).rooms;

        if (listView.getAdapter() != null){
            // The attached adapter is taken to be an ItemAdapter and becomes this controller's
            // adapter, so later notify calls reach it.
            adapter = (ItemAdapter) listView.getAdapter();
            ((ItemAdapter)adapter).replaceItems(buildItems());

        } else {
            adapter = new ItemAdapter(buildItems(), context, inflater, true);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Walks sections in HomeCenterState order. A kept section adds its header row, then one row
     * per room that has non-virtual devices. Every row starts checked, and rooms take their
     * section's counter, so they share its color slot. Example: sections A (no devices), B and C
     * get counters 0, 1 and 2, so B's rows use background 2 and C's rows use background 3.
     */
    protected ArrayList<ListItem> buildItems() {
        // Replaces the field, so the toggle handlers always scan the rows of the latest build.
        items = new ArrayList<ListItem>();
        int sectionCounter = 0;
        for (Section section : HomeCenterState.getInstance().getRooms()) {
            BaseApplication.ignoreAlarmLog("SECTION: " + section.toString());

            // Skipped before the counter advances, so this section takes no color slot.
            if (section.getSectionId().equals(Integer.MAX_VALUE)) continue;

            if (HomeCenterState.getInstance().getApiClient().hasNonVirtualDevices(section)) {
                SectionItem sectionItem = new SectionItem(true, sectionCounter, section);
                items.add(sectionItem);

                for (Room room : section.rooms) {
                    boolean empty = !HomeCenterState.getInstance().getApiClient().hasNonVirtualDevices(room);

                    // A room with only virtual devices gets no row.
                    if (empty) {
                        continue;
                    }

                    BaseApplication.ignoreAlarmLog("ROOM: " + room.toString());

                    RoomItem roomItem = new RoomItem(true, sectionCounter, room, section);
                    items.add(roomItem);

                }
            }

            // the counter also advances for skipped sections, so background colors stay stable
            sectionCounter++;
        }

        return items;
    }

    public void setSelectionListener(CallbackContracts.ItemStateListener listener){
        selectionListener = listener;
    }

    public void setChangeListener(CallbackContracts.GroupsListener listener){
        changeListener = listener;
    }

    /**
     * Clears the shared checked-room list and refills it with the rooms of the checked RoomItems,
     * in row order; section rows are ignored. Because the list is the one held in HomeCenterState,
     * every reader of that section sees the change. Needs reload first, since checkedRooms is null
     * before that.
     */
    private List<Room> collectCheckedRooms(){
        checkedRooms.clear();

        for (ListItem item : items){
            if (item instanceof RoomItem) {
                if (item.isChecked()) {
                    checkedRooms.add(((RoomItem) item).getRoom());
                }
            }
        }

        return checkedRooms;
    }

    @Override
    public void onDevicesUpdated(List<Integer> ids) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Counts the room rows of the toggled room's section and how many of them are checked, then
     * sets the section switch: none checked turns it off, all checked turns it on, and a mix
     * leaves it as it was. Example: 3 rooms with 2 checked leaves the section unchanged, and
     * unchecking the last checked one turns it off. The room's own flag must already be set by the
     * caller, as RoomItem does.
     */
    void onRoomCheckChanged(boolean isChecked, Room room) {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK, Analytics.AnalyticsAction.ROOM_CHECKED, room.getName());

        int counter = 0;
        int counterCheck = 0;

        int sectionId = 0;
        for (ListItem item : items){
            if (item instanceof RoomItem && ((RoomItem) item).getRoom() == room) {
                sectionId = item.getId();
                break;
            }
        }

        for (ListItem item : items){
            // Room rows report their section id from getId, so this matches every room of that
            // section.
            if (item.getId() == sectionId && item instanceof RoomItem) {
                counter++;
                if (item.isChecked())
                    counterCheck ++;
            }
        }

        ListItem sectionItem = null;

        for (ListItem item : items){
            if (item.getId() == sectionId && item instanceof SectionItem) {
                sectionItem = item;
                break;
            }
        }

        if (counterCheck == 0) {
            sectionItem.setChecked(false);
        } else if (counterCheck == counter) {
            sectionItem.setChecked(true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the flag on the section row and also on every room row of that section, because room
     * rows return their section id from getId, so one switch checks or clears the whole group.
     */
    void setSectionChecked(boolean isChecked, Section section) {
        for (ListItem item : items){
            if (item.getId() == section.getSectionId()){
                item.setChecked(isChecked);
            }
        }

        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK, Analytics.AnalyticsAction.SECTION_CHECKED, section.getName());
        adapter.notifyDataSetChanged();
    }

    public ListView getListView() {
        return listView;
    }


    /**
     * ArrayAdapter over the controller's rows that binds each ListItem into a cached ViewHolder.
     * The list given to super is also kept in items, so clear and addAll in replaceItems change
     * the same list that getView reads.
     */
    public static class ItemAdapter extends ArrayAdapter<ListItem> {

        private final ArrayList<ListItem> items;
        LayoutInflater inflater;

        /**
         * While false, getCount reports 10 unbound rows; replaceItems sets it to true for good.
         */
        boolean dataLoaded = false;

        public ItemAdapter(ArrayList<ListItem> items, App2 context, LayoutInflater inflater, boolean dataLoaded) {
            super(context, R.layout.cell_list_room, items);
            this.items = items;
            this.inflater = inflater;
            this.dataLoaded = dataLoaded;

        }

        /**
         * Swaps the contents of the backing list, not the list itself. The controller's items
         * field is a different list holding the same ListItem objects, so check flags stay shared.
         */
        public void replaceItems(List<ListItem> source) {
            BaseApplication.ignoreHcLog("DevicesList set() : " + source.size());
            dataLoaded = true;
            clear();
            addAll(source);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;

            // Rows are recycled; a new one is inflated only when the ListView has none to reuse.
            if (root == null) {
                root = inflater.inflate(R.layout.cell_list_room, parent, false);
            }

            if (dataLoaded) {
                ViewHolder holder = null;

                // The holder is built once per inflated row and stored as its tag, so the
                // findViewById lookups run only on first use.
                Object tag = root.getTag();

                if (tag instanceof ViewHolder) {
                    holder = (ViewHolder) tag;
                } else {
                    holder = new ViewHolder();
                    holder.container = (RelativeLayout) root.findViewById(R.id.controlContainer);

                    holder.roomColorImage = (ImageView) root.findViewById(R.id.controlImageRoomColor);
                    holder.image = (ImageView) root.findViewById(R.id.controlImage);
                    holder.title = (TextView) root.findViewById(R.id.controlTitle);

                    holder.sectionTitle = (TextView) root.findViewById(R.id.controlTitleSection);
                    holder.sectionName = (TextView) root.findViewById(R.id.controlSectionName);

                    holder.onOffSlider = (ControlBinarySlideAttrs) root.findViewById(R.id.controlOnOff);
                    holder.lightIcon = (ImageView) root.findViewById(R.id.controlRoomLight);
                    holder.sensorIcon = (ImageView) root.findViewById(R.id.controlRoomSensor);
                    holder.temperatureText = (TextView) root.findViewById(R.id.controlRoomTemperature);
                    holder.doorIcon = (ImageView) root.findViewById(R.id.controlRoomDoor);
                    holder.blindIcon = (ImageView) root.findViewById(R.id.controlRoomBlind);
                    holder.alarmIcon = (ImageView) root.findViewById(R.id.controlRoomAlarm);

                    root.setTag(holder);
                }

                // One holder layout serves both section and room rows, and each bindView sets the
                // visibility of every field, so a recycled row never keeps the other kind's
                // layout.
                items.get(position).bindView(holder);
            }

            return root;
        }

        @Override
        public int getCount() {
            // placeholder rows until the data has been loaded
            if (dataLoaded)
                return super.getCount();
            else
                return 10;
        }
    }

    /**
     * Marker type handed to ListItem.bindView; the items cast it back to ViewHolder.
     */
    interface RowHolder {
    }

    /**
     * Cached child views of one cell_list_room row.
     */
    private static class ViewHolder implements RowHolder {
        RelativeLayout container;
        ImageView roomColorImage;
        ImageView image;
        TextView title;

        TextView sectionTitle;
        TextView sectionName;

        ControlBinarySlide onOffSlider;
        ImageView lightIcon;
        ImageView sensorIcon;
        TextView temperatureText;
        ImageView doorIcon;
        ImageView blindIcon;
        ImageView alarmIcon;
    }

    /**
     * A row in the list. getId returns the section id for both section and room rows, which is how
     * the toggle methods find a section's rooms.
     */
    public interface ListItem {
        public boolean isChecked();

        public void setChecked(boolean checked);

        public void bindView(RowHolder holder);

        int getId();
    }

    /**
     * Shared check flag and icon setters for rows; position is the section counter from buildItems
     * and is used only to pick a background.
     */
    protected abstract class BaseItem implements ListItem {
        protected boolean checked;
        protected int position;

        public BaseItem(boolean checked, int position) {
            this.checked = checked;
            this.position = position;
        }

        protected abstract int getBackgroundResource(int position);

        /**
         * Tri-state icon: null selects the _off drawable, while true and false each have their
         * own. The sensor, door and blind setters below follow the same pattern.
         */
        protected void setLightIcon(Boolean lightsOn, ViewHolder holder) {
            if (lightsOn == null) {
                holder.lightIcon.setImageResource(R.drawable.icon1_bulb2_off);
            } else if (lightsOn) {
                holder.lightIcon.setImageResource(R.drawable.icon1_bulb);
            } else {
                holder.lightIcon.setImageResource(R.drawable.icon1_bulb2);
            }
        }

        protected void setSensorIcon(Boolean sensorHit, ViewHolder holder) {
            if (sensorHit == null) {
                holder.sensorIcon.setImageResource(R.drawable.icon3_sensor2_off);
            } else if (sensorHit) {
                holder.sensorIcon.setImageResource(R.drawable.icon2_sensor1);
            } else {
                holder.sensorIcon.setImageResource(R.drawable.icon3_sensor2);
            }
        }

        protected void setDoorIcon(Boolean doorHit, ViewHolder holder) {
            if (doorHit == null) {
                holder.doorIcon.setImageResource(R.drawable.icon4_door_close_off);
            } else if (doorHit) {
                holder.doorIcon.setImageResource(R.drawable.icon4_door);
            } else {
                holder.doorIcon.setImageResource(R.drawable.icon4_door_close);
            }
        }

        protected void setBlindIcon(Boolean blindHit, ViewHolder holder) {
            if (blindHit == null) {
                holder.blindIcon.setImageResource(R.drawable.icon5_blind3_off);
            } else if (blindHit) {
                holder.blindIcon.setImageResource(R.drawable.icon5_blind1);
            } else {
                holder.blindIcon.setImageResource(R.drawable.icon5_blind3);
            }
        }

        /**
         * Shows the armed alarm icon when any AlarmDevice2 in the list is armed, and the scan
         * stops at the first armed one. An empty list, or one with no armed device, gives the off
         * icon.
         */
        protected void setAlarmIcon(ArrayList<Device> devices, ViewHolder holder) {
            boolean hasArmedDevice = false;

            Iterator<Device> iterator = devices.iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                if (device instanceof AlarmDevice2) {
                    if (((AlarmDevice2) device).isArmed()) {
                        hasArmedDevice = true;
                        break;
                    }
                }
            }

            if (devices == null || devices.size() == 0)
                holder.alarmIcon.setImageResource(R.drawable.icon6_alarm_off);
            else {
                if (hasArmedDevice) {
                    holder.alarmIcon.setImageResource(R.drawable.icon6_alarm);
                } else {
                    holder.alarmIcon.setImageResource(R.drawable.icon6_alarm_off);
                }
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Header row for a section; its switch checks or clears every room under it.
     */
    protected class SectionItem extends BaseItem {
        Section section;

        public SectionItem(boolean checked, int position, Section section) {
            super(checked, position);
            this.section = section;
        }

        @Override
        public void bindView(RowHolder holder) {
            final ViewHolder h = (ViewHolder) holder;

            // Background comes from the section's color slot; the room color strip and icon are
            // hidden because header rows show none.
            h.container.setBackgroundResource(getBackgroundResource(position));

            h.roomColorImage.setVisibility(View.GONE);
            h.image.setVisibility(View.GONE);

            h.title.setVisibility(View.GONE);
            h.sectionTitle.setVisibility(View.VISIBLE);
            h.sectionName.setVisibility(View.GONE);

            h.sectionTitle.setText(section.getName());
            h.onOffSlider.setChecked(checked);

            // The listener is replaced on each bind because a recycled view would otherwise keep
            // another row's listener. Rooms are checked before collectCheckedRooms runs, so the
            // reported list already reflects this toggle.
            h.onOffSlider.setOnCheckedChangeListener(new SlideCallbacks.CheckedChangeListener() {
                @Override
                public void onCheckedChange(Boolean isChecked) {
                    if (changeListener != null){
                        setSectionChecked(isChecked, section);
                        changeListener.onGroupsLoaded(collectCheckedRooms());
                    }
                }
            });

            // Drops a click handler that a room row may have left on this recycled view.
            h.image.setOnClickListener(null);

            // anyActive with a device type code gives true, false or null, which the setters map
            // to their three icons.
            setLightIcon(HomeCenterState.getInstance().getApiClient().anyActive(section, 1, false), h);
            setSensorIcon(HomeCenterState.getInstance().getApiClient().anyActive(section, 9, false), h);

            // An empty average shows a gray dash instead of a value.
            String temp = section.getAverageTemperature();

            if (temp.equals("")) {
                h.temperatureText.setTextColor(grayColor);
                h.temperatureText.setText("-");
            } else {
                h.temperatureText.setTextColor(whiteColor);
                h.temperatureText.setText(temp);
            }

            setDoorIcon(HomeCenterState.getInstance().getApiClient().anyActive(section, 6, false), h);
            setBlindIcon(HomeCenterState.getInstance().getApiClient().anyActive(section, 4, false), h);

            // filterByType returns the section's devices of that type, which setAlarmIcon searches
            // for an armed alarm.
            setAlarmIcon(HomeCenterState.getInstance().getApiClient().filterByType(section, 10), h);
        }

        /**
         * Maps the counter to keys 1 to 10, wrapping every ten sections: counter 12 gives 12 % 10
         * + 1 = 3, so bg_section_03.
         */
        @Override
        protected int getBackgroundResource(int position) {
            int n = position % 10 + 1;

            return sectionBackgrounds.get(n);
        }

        @Override
        public int getId(){
            return section.getSectionId();
        }
    }

    /**
     * Row for one room, drawn under its section's header with the section's color slot.
     */
    protected class RoomItem extends BaseItem {
        Room room;
        Section section;

        public RoomItem(boolean checked, int position, Room room, Section section) {
            super(checked, position);
            this.room = room;
            this.section = section;
        }

        public Room getRoom(){
            return room;
        }

        @Override
        public void bindView(RowHolder holder) {
            final ViewHolder h = (ViewHolder) holder;

            h.container.setBackgroundResource(R.drawable.room_device_next_bg);

            h.roomColorImage.setVisibility(View.VISIBLE);
            h.roomColorImage.setImageResource(getBackgroundResource(position));
            h.image.setVisibility(View.VISIBLE);

            h.title.setVisibility(View.VISIBLE);
            h.sectionTitle.setVisibility(View.GONE);
            h.sectionName.setVisibility(View.VISIBLE);

            h.title.setText(room.getName());
            h.sectionName.setText(section.getName());

            h.onOffSlider.setChecked(checked);

            // Sets this item's flag first so that onRoomCheckChanged counts it, then syncs the
            // section switch, then reports the checked rooms.
            h.onOffSlider.setOnCheckedChangeListener(new SlideCallbacks.CheckedChangeListener() {
                @Override
                public void onCheckedChange(Boolean isChecked) {
                    if (changeListener != null){
                        setChecked(isChecked);
                        onRoomCheckChanged(isChecked, room);
                        changeListener.onGroupsLoaded(collectCheckedRooms());
                    }
                }
            });


            // The room icon is loaded on every bind, and tapping it opens that room in
            // MainActivity.
            Icon.setRoomIcon(room.getIcon(), h.image, context);
            h.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK, Analytics.AnalyticsAction.SPECIFIC_ROOM,"");

                    MainActivity.getInstance().showRoomPage(room);
                }
            });

            setLightIcon(HomeCenterState.getInstance().getApiClient().anyActive(room, 1, false), h);
            setSensorIcon(HomeCenterState.getInstance().getApiClient().anyActive(room, 9, false), h);

            // The temperature field shows room.getIconDeviceName(); an empty string gives a gray
            // dash.
            String temp = room.getIconDeviceName();

            if (temp.equals("")) {
                h.temperatureText.setTextColor(grayColor);
                h.temperatureText.setText("-");
            } else {
                h.temperatureText.setTextColor(whiteColor);
                h.temperatureText.setText(temp);
            }

            setDoorIcon(HomeCenterState.getInstance().getApiClient().anyActive(room, 6, false), h);
            setBlindIcon(HomeCenterState.getInstance().getApiClient().anyActive(room, 4, false), h);

            setAlarmIcon(HomeCenterState.getInstance().getApiClient().filterByType(room, 10), h);
        }

        /**
         * Same 1 to 10 wrap as sections but using the room color map, so a room's strip uses the
         * same slot number as its section.
         */
        @Override
        protected int getBackgroundResource(int position) {
            int n = position % 10 + 1;

            return roomBackgrounds.get(n);
        }

        /**
         * Returns the section id, not a room id, so the controller's section toggle and counting
         * group each room with its header.
         */
        @Override
        public int getId() {
            return section.getSectionId();
        }
    }
}
