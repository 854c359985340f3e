/*
 * Supplies the rows for lists of lights, blinds, climate devices, alarms, scenes and heating
 * zones, drawn at the TOP placement. Each static factory creates an adapter and fixes the
 * ControlType and ControlRange that ControlFactory2 later uses for every cell. It also stores a
 * DataLoader lambda that fetches rows from HomeCenterState's API client, from a room or section
 * object, or from the heating-zone tracker. Loading normally runs through refresh, which first
 * copies a flag from the activity into loaded. Until that flag is true, getCount reports five
 * placeholder cells and getView inflates empty control views.
 */
package com.ralmefen.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.heating.ZoneSource;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.tablet.customViews.ControlFactory2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows live in this class's own items list, not in ArrayAdapter's storage. getView never calls
 * super, so every cell comes from ControlFactory2 and not from the layout id passed to the
 * constructor.
 */
public class ControlListAdapter extends ArrayAdapter<CallbackContracts.Marker> {

    /**
     * range and type are handed unchanged to ControlFactory2 for every cell, so together they
     * decide what kind of control view a row becomes. Every factory sets both before any load.
     */
    private ControlRange range;
    private ControlType type;
    protected LayoutInflater inflater;
    /**
     * context, resources and inflater are filled once by initContext from the current MainActivity
     * instance.
     */
    private App2 context;
    Resources resources;
    /**
     * Every factory sets this. refresh calls it without a null check, so an adapter built with the
     * public constructor alone needs a loader before refresh runs.
     */
    DataLoader loader;
    /**
     * Changed only by refresh. While it is false the adapter shows five placeholders even if items
     * already hold data.
     */
    boolean loaded = false;

    /**
     * Starts empty and is only ever replaced as a whole by setItems, never edited in place.
     */
    private List<CallbackContracts.Marker> items = new ArrayList<>();
    /**
     * Holds the room or section a factory was built for, and is set only through setSource.
     */
    private Object source = null;


    /**
     * MainActivity.getInstance() must return the live activity at this point, because both the
     * ArrayAdapter context and initContext read it.
     */
    public ControlListAdapter() {
        super(MainActivity.getInstance(), R.layout.cell_toplist_lights_devices);
        initContext();
    }


    /**
     * Copies the elements into a new list, so later changes to the caller's list do not reach the
     * adapter, and a null list gives an empty one. The cast is unchecked, so every element must
     * implement CallbackContracts.Marker or the loop throws ClassCastException.
     */
    private <E> List<CallbackContracts.Marker> toItemList(List<E> items) {
        List<CallbackContracts.Marker> markers = new ArrayList<>();
        if (items != null) {
            for (CallbackContracts.Marker item: (List<CallbackContracts.Marker>) items) {
                markers.add(item);
            }
        }
        return markers;
    }

    /**
     * Every loader ends here. Swapping the list and calling notifyDataSetChanged makes the
     * attached list view ask getCount and getView again.
     */
    private void setItems(List<?> items) {
        this.items = toItemList(items);
        notifyDataSetChanged();
    }

    private void initContext() {
        context = MainActivity.getInstance();
        resources = context.getResources();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each control type uses a single numeric code in all its API queries: 1 for LIGHT, 4 for
     * BLIND, 30 for CLIMATE and 10 for ALARM. This factory asks for every device with the code;
     * the room and section variants narrow that scope.
     */
    public static ControlListAdapter forLights() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.LIGHT);

        // Nothing is fetched here; the lambda runs only when refresh finds the activity flag set.
        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(1, true));

        return adapter;
    }

    /**
     * A null room is still passed to getRoomDevicesByType. Only the log line checks it, printing
     * "null" instead of the device count.
     */
    public static ControlListAdapter forLightsDevices(final Room room) {

        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.LIGHT);
        adapter.setSource(room);

        adapter.loader = () -> {
            BaseApplication.ignoreHcLog("forLightsDevices: " + (room != null ? room.devices.size(): "null"));
            adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(room, 1, true));
        };

        return adapter;
    }

    /**
     * The range stays DEVICE because the rows are the section's devices, not the section itself.
     */
    public static ControlListAdapter forLightsGroups(final Section section) {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.LIGHT);
        adapter.setSource(section);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(section, 1, true));

        return adapter;
    }

    /**
     * With range ROOM each row becomes a room control, built from the rooms the API returns for
     * code 1.
     */
    public static ControlListAdapter forLightRooms() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.ROOM);
        adapter.setType(ControlType.LIGHT);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().sectionsOfType(1, true));

        return adapter;
    }

    /**
     * With range SECTION each row becomes a section control, built from the sections returned for
     * code 1.
     */
    public static ControlListAdapter forLightSections() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SECTION);
        adapter.setType(ControlType.LIGHT);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().roomsOfType(1, true));

        return adapter;
    }



    /**
     * Unlike the other factories, this loader reads sections straight from HomeCenterState rather
     * than from the API client, and draws them with range SCENE.
     */
    public static ControlListAdapter forScenes() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SCENE);
        adapter.setType(ControlType.SCENE);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getSections());
        // The loader runs at once, outside refresh, so items fill immediately. loaded is left
        // unchanged, though, so getCount still returns 5 until refresh sets it.
        adapter.loader.implementation();

        return adapter;
    }

    public static ControlListAdapter forSceneDevices(final Room room) {
        BaseApplication.ignoreHcLog("FOR SCENES ROOM inside");
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SCENE);
        adapter.setType(ControlType.SCENE);
        adapter.setSource(room);

        // Scenes are read from the room object itself, not from the API client. A null room yields
        // an empty list instead of a call.
        adapter.loader = () -> {
            adapter.setItems(room != null ? room.scenes : new ArrayList<>());
        };

        return adapter;
    }

    public static ControlListAdapter forSceneGroups(final Section section) {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SCENE);
        adapter.setType(ControlType.SCENE);
        adapter.setSource(section);

        // Same as the room variant, but reads the section's own scenes list; a null section gives
        // no rows.
        adapter.loader = () -> {
            adapter.setItems(section != null ? section.scenes : new ArrayList<>());
        };

        return adapter;
    }

    public static ControlListAdapter forSceneRooms() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.ROOM);
        adapter.setType(ControlType.SCENE);

        // Rooms come from getAllSections, which gathers the rooms of every section, without any type-code filter.
        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().getAllSections());

        return adapter;
    }

    public static ControlListAdapter forSceneSections() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SECTION);
        adapter.setType(ControlType.SCENE);

        // Sections come from getAllSections without any type-code filter.
        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().getAllSections());

        return adapter;
    }




    public static ControlListAdapter forBlinds() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.BLIND);

        // Same pattern as forLights, with code 4 in place of 1.
        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(4, true));

        return adapter;
    }

    public static ControlListAdapter forBlindDevices(final Room room) {

        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.BLIND);
        adapter.setSource(room);

        adapter.loader = () -> {
            // Logs the same text as forLightsDevices; only the type code 4 in the query differs
            // from the lights room factory.
            BaseApplication.ignoreHcLog("forLightsDevices: " + (room != null ? room.devices.size(): "null"));
            adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(room, 4, true));
        };

        return adapter;
    }

    public static ControlListAdapter forBlindGroups(final Section section) {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.BLIND);
        adapter.setSource(section);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(section, 4, true));

        return adapter;
    }

    public static ControlListAdapter forBlindRooms() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.ROOM);
        adapter.setType(ControlType.BLIND);

        adapter.loader = () -> {
            BaseApplication.ignoreHcLog("TEST forBlindRooms implementation");
            adapter.setItems(HomeCenterState.getInstance().getApiClient().sectionsOfType(4, true));
        };

        return adapter;
    }

    public static ControlListAdapter forBlindSections() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SECTION);
        adapter.setType(ControlType.BLIND);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().roomsOfType(4, true));

        return adapter;
    }




    public static ControlListAdapter forClimate() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.CLIMATE);

        // Same pattern as forLights, with code 30.
        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(30, true));

        return adapter;
    }

    public static ControlListAdapter forClimateDevices(final Room room) {

        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.CLIMATE);
        adapter.setSource(room);

        adapter.loader = () -> {
            BaseApplication.ignoreHcLog("forClimateDevices: " + (room != null ? room.devices.size(): "null"));
            adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(room, 30, true));
        };

        return adapter;
    }

    public static ControlListAdapter forClimateGroups(final Section section) {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.CLIMATE);
        adapter.setSource(section);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(section, 30, true));

        return adapter;
    }

    public static ControlListAdapter forClimateRooms() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.ROOM);
        adapter.setType(ControlType.CLIMATE);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().sectionsOfType(30, true));

        return adapter;
    }

    public static ControlListAdapter forClimateSections() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SECTION);
        adapter.setType(ControlType.CLIMATE);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().roomsOfType(30, true));

        return adapter;
    }




    /**
     * This is the only asynchronous loader: rows arrive later through the tracker's callback. The
     * factory calls refresh itself, so loading starts during construction whenever the flag is
     * set.
     */
    public static ControlListAdapter forZones(final OnFinishedListener listener) {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.ZONE);
        adapter.setType(ControlType.CLIMATE);

        adapter.loader = () -> {
            ServiceLocator.getInstance().getStatusTracker().loadHeatingZones(false, new ZoneSource.Listener() {
                @Override
                public void onLoaded(List<HeatingZone> items) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Zero zones gives onFinished(true). The listener is called unconditionally,
                    // so it must not be null.
                    listener.onFinished(items.isEmpty());
                }

                @Override
                public void onError() {
                    listener.onFinished(adapter.items.isEmpty());
                }
            });
        };

        adapter.refresh();

        return adapter;
    }



    /**
     * Receives one call for each zone load, whether it succeeds or fails.
     */
    public interface OnFinishedListener {
        void onFinished(boolean empty);
    }

    // Loads the items only when the context flag allows it
    public void refresh() {
        // loaded is overwritten on every call. A later refresh with the flag false hides rows that
        // were already loaded and brings back the five placeholders.
        loaded = context.isConnectedToHc();
        if (loaded) {
            // Every loader except the zones one calls setItems synchronously, so rows are ready by
            // the time refresh returns.
            loader.implementation();
        }

    }



    public static ControlListAdapter forAlarms() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.ALARM);

        // Same pattern as forLights, with code 10.
        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(10, true));

        return adapter;
    }

    public static ControlListAdapter forAlarmDevices(final Room room) {

        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.ALARM);
        adapter.setSource(room);

        adapter.loader = () -> {
            BaseApplication.ignoreHcLog("forAlarmDevices: " + (room != null ? room.devices.size(): "null"));
            adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(room, 10, true));
        };

        return adapter;
    }

    public static ControlListAdapter forAlarmGroups(final Section section) {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.DEVICE);
        adapter.setType(ControlType.ALARM);
        adapter.setSource(section);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().filterByType(section, 10, true));

        return adapter;
    }

    public static ControlListAdapter forAlarmRooms() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.ROOM);
        adapter.setType(ControlType.ALARM);

        adapter.loader = () -> {
            BaseApplication.ignoreHcLog("TEST forAlarmRooms implementation");
            adapter.setItems(HomeCenterState.getInstance().getApiClient().sectionsOfType(10, true));
        };

        return adapter;
    }

    public static ControlListAdapter forAlarmSections() {
        ControlListAdapter adapter = new ControlListAdapter();

        adapter.setRange(ControlRange.SECTION);
        adapter.setType(ControlType.ALARM);

        adapter.loader = () -> adapter.setItems(HomeCenterState.getInstance().getApiClient().roomsOfType(10, true));

        return adapter;
    }


    /**
     * Once loaded, an empty items list gives zero rows, not placeholders.
     */
    @Override
    public int getCount() {
        // five placeholder cells until the items are loaded
        return loaded ? items.size(): 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseApplication.ignoreHcLog("GET VIEW pos: " + position);
        if (loaded) {
            // position stays below items.size() because getCount counted the same list while
            // loaded was true.
            CallbackContracts.Marker item = items.get(position);
            // ControlFactory2 builds a control bound to the item, and its getConvertView is the
            // row view, which lets the list recycle convertView.
            return ControlFactory2.createControl(context, inflater, convertView, parent, item, type, range, BaseControl.Placement.TOP).getConvertView();
        } else {
            // Placeholder path: the same type and range inflate a view with a null item.
            return ControlFactory2.inflateControlView(context, inflater, convertView, parent, null, type, range, BaseControl.Placement.TOP);
        }
    }


    /**
     * The loader returns nothing, so each lambda must push its own results through setItems.
     */
    public interface DataLoader {
        void implementation();
    }


    /**
     * The setters only store values and neither reload nor notify. A change shows up only when
     * views are next built.
     */
    public void setRange(ControlRange range) {
        this.range = range;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public void setType(ControlType type) {
        this.type = type;
    }



}
