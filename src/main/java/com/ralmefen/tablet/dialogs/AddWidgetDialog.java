/*
 * Runs a two-stage picker for adding widgets: first a fixed list of control types, then, once a
 * type row is tapped, the sections, rooms, devices, scenes or cameras that the HomeCenterState API
 * client returns for that type. The deviceType field carries the chosen type from the type list
 * into loadItems, the adapter's row binding and every click handler, and setup sets it back to
 * null to return to the type list. Each final choice becomes a Widget, or a list of camera
 * widgets, handed to the WidgetSelectionListener, and then close is posted after a short delay.
 * Lifecycle calls such as onBackPressed, hide and onShown are forwarded to an inner BaseDialogPresenter
 * subclass.
 */
package com.ralmefen.tablet.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;
import com.ralmefen.backend.customViews.BaseDialog;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.icons.device.IconSet;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.CameraViewController;
import com.ralmefen.tablet.customViews.DeviceRoomSectionSelector;
import com.ralmefen.tablet.widgets.Widget;
import com.ralmefen.tablet.widgets.WidgetHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddWidgetDialog extends BaseDialog implements Contracts.ScreenController {

    /**
     * One list row; which fields are filled depends on range: only id (the type index 0–8) for
     * UNDEFINED, section for SECTION, room for ROOM, and either scene or device for DEVICE. The id
     * is copied into the Widget when the row is picked.
     */
    protected class ListItem
    {
        public ControlType type;
        public ControlRange range;
        public int id;
        public Section section;
        public Room room;
        public Device device;
        public Scene scene;
    }

    private AddWidgetController controller;
    private DeviceRoomSectionSelector toggleBar;
    private ListView widgetList;
    private ViewGroup bottomLayout;
    private ViewGroup bottomToggleLayout;
    private ViewGroup selectCamerasLayout;
    private Button selectCamerasButton;
    private TextView titleText;
    private Button topSelectButton;
    private final App2 context;
    private final Handler handler = new Handler();
    /**
     * Built in setup over the items list below, so the adapter and items always hold the same
     * rows.
     */
    private AddWidgetDialog.WidgetListAdapter adapter;
    private final List<ListItem> items = new ArrayList<>();
    private WidgetSelectionListener listener;
    /**
     * Null while the type list is shown; a type row's click sets it before refreshForType runs,
     * and loadItems, the adapter and the click handlers all read it.
     */
    private ControlType deviceType = null;
    /**
     * Number of rows in the UNDEFINED type list; each index maps to a type in createItemView's
     * switch, so 8 shows indices 0–7 and 9 also shows index 8.
     */
    private int itemCount = 8;
    /**
     * Cameras ticked in camera mode, kept in tick order without duplicates; cleared each time
     * camera mode is entered and read by refreshDevices.
     */
    private List<Camera> selectedCameras = new ArrayList<>();

    public AddWidgetDialog(App2 context, final DialogController controller, final WidgetSelectionListener listener, boolean isPlugSelected)
    {
        super(context);
        this.context = context;
        this.listener = listener;
        // The ninth type in the list is door locks
        this.itemCount = isPlugSelected ? 9 : 8;
        // The dialog can be cancelled, shows its icon and uses the TRANSPARENT popup type;
        // getSettings later returns these settings from the presenter.
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder()
                .setCancelable(true)
                .setShowIcon(true)
                .setType(PopupSettings.PopupType.TRANSPARENT)
                .build();
        this.controller = new AddWidgetController(this, controller, settings);
        // loadLayout must run before setup because it inflates the layout into container, which
        // setup searches with findViewById.
        this.loadLayout();
        this.setup();
    }

    protected void loadLayout()
    {
        DialogInflater.inflateLayout(this, R.layout.dialog_add_widget);
    }

    @Override
    protected void setup()
    {
        deviceType = null;
        this.widgetList = (ListView)this.container.findViewById(R.id.dialogAddWidgetList);
        this.adapter = new AddWidgetDialog.WidgetListAdapter(this.context, this.items);
        this.widgetList.setAdapter(this.adapter);
        this.bottomLayout = (ViewGroup)this.container.findViewById(R.id.dialogBottom);
        this.bottomToggleLayout = (ViewGroup)this.bottomLayout.findViewById(R.id.dialogBottomToggleLayout);
        // The toggle bar is built inside bottomLayout, and its range listener reloads the list
        // with the current deviceType whenever the user switches between section, room and device.
        this.toggleBar = new DeviceRoomSectionSelector(this.context, this.bottomLayout);
        this.toggleBar.setRangeListener(new DeviceRoomSectionSelector.SectionRangeListener() {
            @Override
            public void onCheckedChange(ControlRange range) {
                BaseApplication.ignoreObject(range);
                AddWidgetDialog.this.loadItems(range);
            }
        });
        this.selectCamerasLayout = (ViewGroup)this.container.findViewById(R.id.dialogBottomSelectCameras);
        this.selectCamerasButton = (Button)this.container.findViewById(R.id.dialogBottomSelectCamerasButton);
        this.selectCamerasLayout.setVisibility(View.GONE);
        this.selectCamerasLayout.setVisibility(View.INVISIBLE);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.titleText = (TextView)this.container.findViewById(R.id.addWidgetTitleText);
        this.topSelectButton = (Button)this.container.findViewById(R.id.addWidgetTopSelectButton);
        this.titleText.setText(R.string.dialog_add_widget_add_title);
        this.topSelectButton.setVisibility(View.INVISIBLE);
        this.bottomToggleLayout.setVisibility(View.INVISIBLE);
        this.loadItems(ControlRange.UNDEFINED);
    }

    private void loadItems(final ControlRange range)
    {
        // The adapter was built over items, so clearing and adding here also change items, which
        // refreshForType reads right after a load.
        this.adapter.clear();
        switch (range)
        {
            case UNDEFINED:
                for (int i = 0; i < this.itemCount; i++)
                {
                    ListItem item = new ListItem();
                    item.range = range;
                    item.id = i;
                    adapter.add(item);
                }
                break;
            case SECTION:
            {
                for (Section section : HomeCenterState.getInstance().getApiClient().roomsOfType(WidgetHelper.getTypeCode(deviceType), true))
                {
                    ListItem item = new ListItem();
                    item.type = deviceType;
                    item.range = range;
                    item.section = section;
                    // Every row takes the id of its section, room, scene or device, which becomes
                    // widget.id on click.
                    item.id = section.getSectionId();
                    adapter.add(item);
                }
                break;
            }
            case ROOM:
            {
                for (Room room : HomeCenterState.getInstance().getApiClient().sectionsOfType(WidgetHelper.getTypeCode(deviceType), true))
                {
                    // For the climate type the room with id 0 is skipped, so it never
                    // appears in the climate room list.
                    if (deviceType == ControlType.CLIMATE && room.getRoomId().equals(0))
                        continue;
                    ListItem item = new ListItem();
                    item.type = deviceType;
                    item.range = range;
                    item.room = room;
                    item.id = room.getRoomId();
                    adapter.add(item);
                }
                break;
            }
            case DEVICE:
            {
                // Scenes use the DEVICE range, but each row holds a Scene from
                // HomeCenterState.getSections() and not a Device; every other type goes through
                // buildDeviceItems.
                if (isSceneSelected())
                {
                    for (Scene scene : HomeCenterState.getInstance().getSections())
                    {
                        ListItem item = new ListItem();
                        item.type = deviceType;
                        item.range = range;
                        item.scene = scene;
                        item.id = scene.getSceneId();
                        adapter.add(item);
                    }
                }
                else
                {
                    adapter.addAll(this.buildDeviceItems(range));
                }
                break;
            }
        }
        this.adapter.notifyDataSetChanged();
        // Jumps back to the first row so that a freshly loaded list does not keep the previous
        // list's scroll position.
        this.widgetList.setSelection(0);
    }

    private boolean isSceneSelected()
    {
        return this.deviceType != null && this.deviceType.equals(ControlType.SCENE);
    }

    private ArrayList<ListItem> buildDeviceItems(final ControlRange range)
    {
        List<Device> matchingDevices = this.getMatchingDevicesByRooms();
        ArrayList<ListItem> items = new ArrayList<>();
        for (Device device : matchingDevices)
        {
            ListItem item = new ListItem();
            item.type = deviceType;
            item.range = range;
            item.device = device;
            item.id = device.getId();
            items.add(item);
        }
        return items;
    }

    private List<Device> getMatchingDevicesByRooms()
    {
        return HomeCenterState.getInstance().getApiClient().filterByType(WidgetHelper.getTypeCode(deviceType), true);
    }

    @Override
    public void hide()
    {
        this.controller.hide();
    }

    @Override
    public boolean isBeingClosed()
    {
        return this.controller.isBeingClosed();
    }

    @Override
    public void setIsBeingClosed(boolean value)
    {
        this.controller.setIsBeingClosed(value);
    }

    @Override
    public void onBackPressed()
    {
        this.controller.onBackPressed();
    }

    @Override
    public PopupSettings getSettings()
    {
        return controller.getSettings();
    }

    private void refreshForType()
    {
        this.titleText.setText(R.string.dialog_add_widget_home);
        this.bottomToggleLayout.setVisibility(View.VISIBLE);
        // The top button appears only when at least one device matches; several branches below
        // hide it again.
        if (this.getMatchingDevicesByRooms().size() > 0)
        {
            this.topSelectButton.setVisibility(View.VISIBLE);
        }
        this.toggleBar.selectRange(ControlRange.DEVICE);
        this.loadItems(ControlRange.DEVICE);
        // items already holds the rows from loadItems(DEVICE), scenes included when the scene type
        // is chosen, because it is the adapter's backing list.
        if (this.items.size() == 0 && !this.isCameraSelected())
        {
            this.toggleBar.disableAllButtons();
        }
        else
        {
            if (this.isSceneSelected())
            {
                this.topSelectButton.setVisibility(View.INVISIBLE);
                this.titleText.setText(R.string.type_scenes);
                this.toggleBar.setupLabels();
            }
            else if (this.isSwitchSelected())
            {
                this.topSelectButton.setVisibility(View.INVISIBLE);
                this.toggleBar.highlightDevices();
            }
            else if (this.isDoorlockSelected())
            {
                this.topSelectButton.setVisibility(View.INVISIBLE);
                this.toggleBar.highlightDevicesAgain();
            }
            else if (this.isClimateSelected())
            {
                // Climate reloads as rooms after the device load, so the device rows are replaced
                // by the room rows before the user sees the list.
                this.toggleBar.selectRange(ControlRange.ROOM);
                this.loadItems(ControlRange.ROOM);
                this.toggleBar.highlightRooms();
            }
            else if (this.isCameraSelected())
            {
                this.topSelectButton.setVisibility(View.INVISIBLE);
                this.titleText.setText(R.string.select_cameras);
                this.bottomLayout.setVisibility(View.INVISIBLE);
                this.selectCamerasLayout.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.INVISIBLE);
                // Clearing here means cameras ticked during an earlier visit to camera mode are
                // not carried over.
                this.selectedCameras.clear();
                this.selectCamerasButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // If exactly one widget results it goes to onWidgetSelected; any other
                        // count goes to onWidgetsSelected. For example, one ticked camera gives
                        // one CAMERA widget, and no ticked cameras give an empty list.
                        List<Widget> widgets = AddWidgetDialog.this.refreshDevices();
                        if (widgets.size() == 1)
                            AddWidgetDialog.this.listener.onWidgetSelected(widgets.get(0));
                        else
                            AddWidgetDialog.this.listener.onWidgetsSelected(widgets);
                        AddWidgetDialog.this.close();
                    }
                });
            }
            else
            {
                this.toggleBar.enableAllButtons();
            }
        }
        // Set on every call, even on paths that leave the button invisible; the widget it sends
        // has id 0, range HOME and the chosen deviceType.
        this.topSelectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Widget widget = new Widget();
                widget.id = 0;
                widget.deviceType = deviceType;
                widget.range = ControlRange.HOME;
                listener.onWidgetSelected(widget);
                AddWidgetDialog.this.close();
            }
        });
    }

    private boolean isCameraSelected()
    {
        return this.deviceType != null && this.deviceType.equals(ControlType.CAMERA);
    }

    private boolean isSwitchSelected()
    {
        return this.deviceType != null && this.deviceType.equals(ControlType.SWITCH);
    }

    private boolean isDoorlockSelected()
    {
        return deviceType != null && this.deviceType.equals(ControlType.DOORLOCK);
    }

    private boolean isClimateSelected()
    {
        return deviceType != null && this.deviceType.equals(ControlType.CLIMATE);
    }

    // Every four selected cameras become one four-camera widget; the rest get a widget each
    List<Widget> refreshDevices()
    {
        // Worked example: six ticked cameras give one CAMERA_4 widget with the first four ids in
        // tick order, then two CAMERA widgets for the fifth and sixth, while three cameras give
        // three CAMERA widgets. Both loops share one iterator, and count tracks how many cameras
        // it has not yet returned, so each camera is read exactly once.
        List<Widget> items = new ArrayList<>();
        int count = selectedCameras.size();
        Iterator<Camera> iter = selectedCameras.iterator();
        while (true)
        {
            // Groups of four are taken as long as at least four remain; nine cameras give two
            // CAMERA_4 widgets and then one CAMERA widget.
            if (count >= 4)
            {
                List<Integer> ids = new ArrayList<>();
                for (int x = 0; x < 4; x++)
                {
                    Camera cam = iter.next();
                    count--;
                    ids.add(cam.getId());
                }
                Widget widget = new Widget();
                widget.ids = ids;
                widget.deviceType = ControlType.CAMERA_4;
                widget.range = ControlRange.DEVICE;
                items.add(widget);
            }
            else
            {
                break;
            }
        }
        while (count > 0)
        {
            Camera cam = iter.next();
            Widget widget = new Widget();
            widget.id = cam.getId();
            widget.deviceType = ControlType.CAMERA;
            widget.range = ControlRange.DEVICE;
            items.add(widget);
            count--;
        }
        return items;
    }

    @Override
    public void close()
    {
        // Every selection path ends here: a row click, the top button and the camera button. The
        // no-argument Handler is bound to the Looper of the thread that built the dialog, so
        // controller.close runs on that thread 150 ms after the post.
        Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                controller.close();
            }
        };
        this.handler.postDelayed(action, 150L);
    }

    @Override
    public void onShown()
    {
        this.controller.onShown();
    }

    /**
     * Presenter that receives this dialog as its screen; only open differs from
     * BaseDialogPresenter.
     */
    private class AddWidgetController extends BaseDialogPresenter
    {
        public AddWidgetController(Contracts.ScreenController screen, DialogController controller, PopupSettings settings)
        {
            super(screen, controller, settings);
        }

        // Once a type has been chosen, reopening goes back to the type list
        @Override
        public void onBackPressed()
        {
            // With a type already chosen, setup takes the place of super.open, so the base open
            // behaviour is skipped in that case.
            if (deviceType != null)
            {
                AddWidgetDialog.this.setup();
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    /**
     * Renders the dialog's items either as camera tiles, while the camera type is selected, or as
     * generic rows; each row view keeps its view holder in its tag so it can be reused.
     */
    private class WidgetListAdapter extends ArrayAdapter<ListItem>
    {
        protected int itemViewType = 0;
        protected final App2 context;
        protected Resources resources;
        protected List<ListItem> items;
        protected LayoutInflater inflater;
        List<CameraViewController> cameraViews = new ArrayList<>();

        public WidgetListAdapter(App2 context, List<ListItem> items)
        {
            super(context, R.layout.dialog_add_widget_list_item, items);

            this.context = context;
            this.resources = context.getResources();
            this.items = items;
            // The literal is the standard layout inflater service name, the same value as
            // Context.LAYOUT_INFLATER_SERVICE.
            this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.logInit();
        }

        private void logInit()
        {
            BaseApplication.ignoreHcTag("init");
        }

        @Override
        public int getItemViewType(int position)
        {
            // Every row reports the same view type, so a recycled convertView may come from either
            // layout; createCameraView checks the tag's class before reusing it.
            return itemViewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BaseApplication.logIcons("GET VIEW: " + position);
            ListItem item = this.items.get(position);
            if (isCameraSelected())
                return this.createCameraView(item, convertView, parent);
            else
                return this.createItemView(item, convertView, parent);
        }

        protected View createCameraView(ListItem item, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null || !(view.getTag() instanceof CameraViewHolder))
            {
                view = this.inflater.inflate(R.layout.dialog_add_widget_list_item_cameras, parent, false);

                CameraViewHolder holder = new CameraViewHolder();
                holder.imageView = (ImageView)view.findViewById(R.id.cameraImage);
                holder.progressBar = (ProgressBar)view.findViewById(R.id.cameraProgressBar);
                holder.titleText = (TextView)view.findViewById(R.id.dialogAddWidgetTitle);
                holder.subtitleText = (TextView)view.findViewById(R.id.dialogAddWidgetSubTitle);
                holder.toggleButton = (ToggleButton)view.findViewById(R.id.cameraToggleButton);
                // The CameraViewController is built only when a view is inflated, with the camera
                // of that first row; when the view is reused, setDevice below points it at the new
                // row's camera.
                holder.cameraWidget = new CameraViewController((MainActivity)context, (ViewGroup)view, (Camera)item.device);
                view.setTag(holder);
            }
            CameraViewHolder holder = (CameraViewHolder)view.getTag();
            holder.titleText.setText(item.device.getName());
            Room room = HomeCenterState.getInstance().getGroupsById().get(item.device.getRoomId());
            holder.subtitleText.setText(room != null ? room.getName() : "");
            // The old listener is removed before setChecked, so restoring a recycled row's tick
            // state cannot trigger another row's listener and change selectedCameras.
            holder.toggleButton.setOnCheckedChangeListener(null);
            holder.toggleButton.setChecked(selectedCameras.contains(item.device));
            holder.cameraWidget.setDevice((Camera)item.device);
            holder.cameraWidget.startRefreshTask();
            holder.cameraWidget.stopRefreshTask();
            holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // A camera is added only if it is absent, so the list has no duplicates and
                    // keeps the tick order that refreshDevices groups by; unticking removes it.
                    if (isChecked)
                    {
                        if (!selectedCameras.contains(item.device))
                            selectedCameras.add((Camera)item.device);
                    }
                    else
                    {
                        selectedCameras.remove(item.device);
                    }
                }
            });
            return view;
        }

        protected View createItemView(ListItem item, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                view = this.inflater.inflate(R.layout.dialog_add_widget_list_item, parent, false);
                ItemViewHolder holder = new ItemViewHolder();
                holder.image = (ImageView)view.findViewById(R.id.dialogAddWidgetImg);
                holder.titleText = (TextView)view.findViewById(R.id.dialogAddWidgetTitle);
                holder.subtitleText = (TextView)view.findViewById(R.id.dialogAddWidgetSubTitle);
                holder.button = (Button)view.findViewById(R.id.dialogAddWidgetButton);
                view.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder)view.getTag();
            // Binding depends on the row's range, which loadItems set to the range it was loaded
            // for.
            switch (item.range)
            {
                case UNDEFINED:
                {
                    // A local variable that shadows the dialog's deviceType field; it only records
                    // which type this row stands for, chosen from the row index 0 to 8.
                    ControlType deviceType = null;
                    switch (item.id)
                    {
                        case 0:
                            holder.titleText.setText(R.string.type_lights);
                            holder.image.setImageResource(R.drawable.light100);
                            deviceType = ControlType.LIGHT;
                            break;
                        case 1:
                            holder.titleText.setText(R.string.type_blinds);
                            holder.image.setImageResource(R.drawable.roleta70);
                            deviceType = ControlType.BLIND;
                            break;
                        case 2:
                            holder.titleText.setText(R.string.type_alarm);
                            holder.image.setImageResource(R.drawable.alarm_grey);
                            deviceType = ControlType.ALARM;
                            break;
                        case 3:
                            holder.titleText.setText(R.string.type_climate);
                            holder.image.setImageResource(R.drawable.danfoss15);
                            deviceType = ControlType.CLIMATE;
                            break;
                        case 4:
                            holder.titleText.setText(R.string.type_switches);
                            holder.image.setImageResource(R.drawable.onoff0);
                            deviceType = ControlType.SWITCH;
                            break;
                        case 5:
                            holder.titleText.setText(R.string.type_scenes);
                            holder.image.setImageResource(R.drawable.scena);
                            deviceType = ControlType.SCENE;
                            break;
                        case 6:
                            holder.titleText.setText(R.string.type_sensors);
                            holder.image.setImageResource(R.drawable.czujnik_ruchu100);
                            deviceType = ControlType.SENSOR;
                            break;
                        case 7:
                            holder.titleText.setText(R.string.cameras);
                            holder.image.setImageResource(R.drawable.cameras_icon4_80);
                            deviceType = ControlType.CAMERA;
                            break;
                        case 8:
                            holder.titleText.setText(R.string.type_doorlocks);
                            holder.image.setImageResource(R.drawable.door_lock0);
                            deviceType = ControlType.DOORLOCK;
                            break;
                    }
                    holder.subtitleText.setVisibility(View.GONE);
                    // Copied into a final local so each row's click handler assigns its own type
                    // to the dialog field and then calls refreshForType.
                    final ControlType selectedType = deviceType;
                    holder.button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AddWidgetDialog.this.deviceType = selectedType;
                            AddWidgetDialog.this.refreshForType();
                        }
                    });
                    break;
                }
                case SECTION:
                {
                    holder.titleText.setText(item.section.getName());
                    holder.subtitleText.setVisibility(View.GONE);
                    // The image comes from the dialog-level deviceType, using the same drawables
                    // as the type list, so every section row shows the type's icon.
                    switch (deviceType)
                    {
                        case LIGHT:
                            holder.image.setImageResource(R.drawable.light100);
                            break;
                        case BLIND:
                            holder.image.setImageResource(R.drawable.roleta70);
                            break;
                        case ALARM:
                            holder.image.setImageResource(R.drawable.alarm_grey);
                            break;
                        case CLIMATE:
                            holder.image.setImageResource(R.drawable.danfoss15);
                            break;
                        case SWITCH:
                            holder.image.setImageResource(R.drawable.onoff0);
                            break;
                        case SCENE:
                            holder.image.setImageResource(R.drawable.scena);
                            break;
                        case SENSOR:
                            holder.image.setImageResource(R.drawable.czujnik_ruchu100);
                            break;
                        case CAMERA:
                            holder.image.setImageResource(R.drawable.cameras_icon4_80);
                            break;
                        default:
                            break;
                    }
                    this.bindClickListener(item, holder);
                    break;
                }
                case ROOM:
                    holder.titleText.setText(item.room.getName());
                    holder.subtitleText.setText(HomeCenterState.getInstance().getRoomsById().get(item.room.getHeatingDeviceId()).getName());
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    Icon.setRoomIcon(item.room.getIcon(), holder.image, this.context);
                    this.bindClickListener(item, holder);
                    break;
                case DEVICE:
                {
                    // Scene rows show the scene name and the IconSet icon for its icon id;
                    // INVISIBLE keeps the subtitle's space, unlike the GONE used in the type list.
                    if (isSceneSelected())
                    {
                        holder.titleText.setText(item.scene.getName());
                        holder.subtitleText.setVisibility(View.INVISIBLE);
                        IconSet.showOn(IconSet.forIconId(item.scene.getIconId()), holder.image, this.context);
                    }
                    else
                    {
                        holder.titleText.setText(item.device.getName());
                        Room room = HomeCenterState.getInstance().getGroupsById().get(item.device.getRoomId());
                        holder.subtitleText.setText(room != null ? room.getName() : "");
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        // A custom icon always wins. Otherwise switchable BinarySwitchDevice rows
                        // use the plug icon helper, and all other devices use the generic lookup
                        // by type id, icon name and icon index.
                        if (item.device.isSwitchable() && item.device instanceof BinarySwitchDevice)
                        {
                            if (item.device.getIcon() instanceof CustomIcon)
                            {
                                holder.image.setImageDrawable(item.device.getIcon().getDrawable());
                            }
                            else
                            {
                                IconDevice.setPlugIcon(this.context, (BinarySwitchDevice)item.device, holder.image);
                            }
                        }
                        else
                        {
                            if (item.device.getIcon() instanceof CustomIcon)
                            {
                                holder.image.setImageDrawable(item.device.getIcon().getDrawable());
                            }
                            else
                            {
                                IconDevice.setIcon(item.device.getTypeId(), item.device.getIconName(), item.device.getIconIndex(), holder.image, this.context, false);
                            }
                        }
                    }
                    this.bindClickListener(item, holder);
                    break;
                }
            }
            return view;
        }

        private void bindClickListener(final ListItem item, ItemViewHolder holder)
        {
            holder.button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Widget widget = new Widget();
                    widget.id = item.id;
                    widget.deviceType = deviceType;
                    if (isSceneSelected())
                        widget.range = ControlRange.SCENE;
                    else
                        widget.range = item.range;
                    if (widget.range == ControlRange.DEVICE)
                    {
                        if (widget.deviceType == ControlType.LIGHT && item.device instanceof BinarySwitchDevice)
                        {
                            widget.deviceType = ControlType.SWITCH;
                        }
                    }
                    listener.onWidgetSelected(widget);
                    AddWidgetDialog.this.close();
                }
            });
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        public class ItemViewHolder
        {
            public ImageView image;
            public TextView titleText;
            public TextView subtitleText;
            public Button button;
        }

        public class CameraViewHolder
        {
            public ImageView imageView;
            public ProgressBar progressBar;
            public TextView titleText;
            public TextView subtitleText;
            public ToggleButton toggleButton;
            public CameraViewController cameraWidget;
        }
    }

    /**
     * onWidgetSelected carries one widget from any selection path; onWidgetsSelected is called
     * only from camera selection, with zero or two or more widgets.
     */
    public interface WidgetSelectionListener
    {
        public void onWidgetSelected(Widget widget);

        public void onWidgetsSelected(List<Widget> widgets);
    }

    @Override
    protected String getReadableName()
    {
        return "Add Widget";
    }

}
