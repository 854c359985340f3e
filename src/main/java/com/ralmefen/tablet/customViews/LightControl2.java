/*
 * Builds the tablet view of a light control on top of LightControl, for the top list, room list,
 * widget and other placements. Every constructor ends in initView. initView reuses the given view
 * or inflates one chosen by placement and range, then binds it and sets up the room sub-control
 * container. refresh then finds the child views, caching them in a LightViewHolder on the
 * sub-control container's tag. After that initView picks slider colours and whether the seekbar or
 * the buttons show, adds click handling and calls update. The kind and fromDevice fields must be
 * set before these steps read them.
 */
package com.ralmefen.tablet.customViews;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.LightControl;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract.SeekBarView;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.model.Alarm;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.ToplistFragment;
import com.ralmefen.tablet.TopNavigationFragment;
import com.ralmefen.tablet.customViews.DeviceListController.ControlKind;

/***
 * Light Control
 * 
 */
public class LightControl2 extends LightControl {

    /**
     * Constructor with no room, section or device argument. fromDevice is set true here, so the
     * ROOM and WIDGET placements get the yellow light drawables rather than the blue ones.
     */
    public LightControl2(App2 app, View convertView, ViewGroup anim, Placement adapters) {
        super(app);
        fromDevice = true;
        initView(convertView, anim, adapters);
    }

    /**
     * Constructor for a room
     */
    public LightControl2(App2 app, View convertView, ViewGroup anim, Room room,
            Placement adapters) {
        // Room variant: the room goes to the superclass, and onSetup later reads the room field to
        // open that room when a TOP cell with range ROOM is clicked.
        super(app, room);
        fromDevice = true;
        initView(convertView, anim, adapters);
    }

    /**
     * Section variant: like the room constructor, but onSetup opens the section field when range
     * is SECTION.
     */
    public LightControl2(App2 app, View convertView, ViewGroup anim, Section section,
            Placement adapters) {
        super(app, section);
        fromDevice = true;
        initView(convertView, anim, adapters);
    }

    /**
     * Constructor for a single device
     */
    public LightControl2(App2 app, View v, ViewGroup anim, Device device, Placement kind,
            boolean margin) {
        // Single-device constructor. Unlike the others it does not set fromDevice, so that flag
        // keeps whatever value the superclass gave it. margin is passed straight through.
        super(app, device, margin);
        BaseApplication.ignoreNetLog("ControlLight");
        initView(v, anim, kind);
    }

    /**
     * The order matters. convertView must be assigned before bindViews and refresh search it. kind
     * is stored because onSetup compares it with TOP. setupRoomLayout runs before refresh, so any
     * ROOM sub-control container is in place when refresh looks up children through
     * getSubControlContainer(). onSetup follows refresh, so its click listener replaces the one
     * refresh may set.
     */
    private void initView(View convert, ViewGroup anim, Placement adapters) {
        BaseApplication.ignoreNetLog("ControlLight init");
        // With no view to reuse, the layout is inflated from placement and the inherited range.
        // For example TOP with range HOME gives frame_upper_toplist_lights.
        if (convert == null) {
            convertView = (ViewGroup) inflateLayout(layoutInflater, anim, adapters, range);
        } else {
            convertView = (ViewGroup) convert;
        }
        kind = adapters;

        bindViews(convertView);

        setupRoomLayout(adapters);

        refresh();
        setLayoutVisibility(adapters);
        onSetup();
        update();
    }

    /**
     * Picks a layout from placement and, for TOP only, from range. OTHER and ROOM use the devices
     * cell, and WIDGET uses widget_lights. The false flag means the new view is not attached to
     * container, which only supplies layout parameters. placement must be non-null, and so must range
     * when placement is TOP, since a Java switch on a null enum throws NullPointerException.
     */
    public static View inflateLayout(LayoutInflater inflater, ViewGroup container,
            Placement placement, ControlRange range) {
        switch (placement) {
            case OTHER:
                return inflater.inflate(R.layout.cell_toplist_lights_devices, container, false);
            // Within TOP, HOME, ROOM and SECTION each get their own cell. DEVICE and any other
            // range fall to the devices cell.
            case TOP:
                switch (range) {
                    case HOME:
                        return inflater.inflate(R.layout.frame_upper_toplist_lights, container,
                                false);
                    case ROOM:
                        return inflater.inflate(R.layout.cell_toplist_lights_rooms, container,
                                false);
                    case SECTION:
                        return inflater.inflate(R.layout.cell_toplist_lights_sections, container,
                                false);
                    default:
                        return inflater.inflate(R.layout.cell_toplist_lights_devices, container,
                                false);
                }
            case WIDGET:
                BaseApplication.ignoreNetLog("COntrol light inflate proper widget_lights layout");
                return inflater.inflate(R.layout.widget_lights, container, false);

            case ROOM:
                return inflater.inflate(R.layout.cell_toplist_lights_devices, container, false);

        }
        // Reached only by placements with no case above, which get the same devices cell.
        return inflater.inflate(R.layout.cell_toplist_lights_devices, container, false);
    }

    /**
     * Only the ROOM placement gets a sub-control container and a callback. A BinarySwitchDevice is
     * created with ControlKind.NORMAL, and every other device with EXTRA_HIGH.
     */
    private void setupRoomLayout(Placement adapters) {
        if (adapters == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.lightLayout);
            if (device instanceof BinarySwitchDevice) {
                callback = ControlFactory.create(convertView, device, ControlKind.NORMAL);
            } else {
                callback = ControlFactory.create(convertView, device, ControlKind.EXTRA_HIGH);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // Set after super.refresh(), so these light icons replace any icon resources the
        // superclass assigned.
        this.offIconRes = R.drawable.light0;
        this.onIconRes = R.drawable.light100;

        // A LightViewHolder already on the tag means this container was bound before, so its
        // references are reused and no findViewById runs. A tag of any other type is ignored and
        // later overwritten by a new holder.
        Object tag = getSubControlContainer().getTag();
        if (tag != null && tag instanceof LightViewHolder) {
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            LightViewHolder v = (LightViewHolder) tag;
            icon = v.icon;
            nameText = v.nameText;
            roomText = v.roomText;
            slider = v.slider;
            onButton = v.onButton;
            offButton = v.offButton;
            binarySwitch = v.binarySwitch;
            leftGroup = v.leftGroup;
            rightGroup = v.rightGroup;
            altIcon = v.altIcon;
        } else {
            BaseApplication.ignoreHcLog("TAG NEW TAG");
            LightViewHolder v = new LightViewHolder();
            // Icon, title and subtitle are searched in the whole convertView, the controls only
            // inside the sub-control container. Any id absent from the inflated layout leaves its
            // field null, because findViewById returns null.
            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            nameText = (TextView) convertView.findViewById(R.id.controlTitle);
            roomText = (TextView) convertView.findViewById(R.id.controlSubtitle);
            slider = (SeekBarView) getSubControlContainer().findViewById(R.id.controlSeekbarLight);
            onButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonOn);
            offButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonOff);
            binarySwitch = (ControlBinarySlide) getSubControlContainer().findViewById(
                    R.id.controlOnOff);
            leftGroup = (ViewGroup) getSubControlContainer().findViewById(
                    R.id.controlSeekbarContainer);
            rightGroup = (ViewGroup) getSubControlContainer()
                    .findViewById(R.id.controlButtonsContainer);
            altIcon = (ImageView) getSubControlContainer().findViewById(R.id.controlSecondImage);

            v.icon = icon;
            v.nameText = nameText;
            v.roomText = roomText;
            v.slider = slider;
            v.onButton = onButton;
            v.offButton = offButton;
            v.binarySwitch = binarySwitch;
            v.leftGroup = leftGroup;
            v.rightGroup = rightGroup;
            v.altIcon = altIcon;
            // Storing the holder on the container's tag lets the next refresh on the same
            // container skip all the lookups above.
            getSubControlContainer().setTag(v);

        }
        // The whole cell opens the wall plug (power) dialog only for a device that reports details. Otherwise
        // the listener is cleared here, though onSetup may still add one for TOP room or section cells.
        if (device != null && device.hasDetails()) {
            getConvertView().setOnClickListener((View v) -> {
                    onControlClick(v);
            });
        } else {
            getConvertView().setOnClickListener(null);
        }

    }

    /**
     * activity must be a MainActivity, since the cast throws otherwise. The clicked view is not
     * used.
     */
    private void onControlClick(View view) {
        ((MainActivity) activity).dialogsManager.showWallPlug(device);
    }

    /**
     * TOP changes visibility only for range DEVICE, and OTHER changes nothing. ROOM hides the
     * seekbar container for binary switches, which only turn on or off. Other devices get a styled
     * horizontal slider there. WIDGET styles a vertical slider when one exists.
     */
    private void setLayoutVisibility(Placement adapters) {
        switch (adapters) {
            case TOP:
                if (range == ControlRange.DEVICE) {
                    if (trackControl()) {
                        showSeekbar();
                    } else {
                        showButtons();
                    }
                }
                break;
            case ROOM:
                if (device instanceof BinarySwitchDevice) {
                    getSubControlContainer().findViewById(R.id.controlSeekbarContainer).setVisibility(
                            View.GONE);
                } else {
                    getSubControlContainer().findViewById(R.id.controlSeekbarContainer).setVisibility(
                            View.VISIBLE);
                    // fromDevice true gives the yellow light slider and switch drawables, and
                    // false gives the blue blind drawables.
                    if (fromDevice) {
                        slider.setProgressDrawable(activity.getResources().getDrawable(
                                R.drawable.slide_progress_light_horizontal));
                        // mutate() gives this thumb its own drawable state, so later changes to it
                        // do not reach other views that load the same resource.
                        Drawable thumb = activity.getResources()
                                .getDrawable(R.drawable.yellow_thumb).mutate();
                        slider.setThumb(thumb);
                        binarySwitch.setDrawables(R.drawable.mini_slider_yellow_on,
                                R.drawable.mini_slider_yellow_off);
                    } else {
                        slider.setProgressDrawable(activity.getResources().getDrawable(
                                R.drawable.slide_progress_blind_horizontal));
                        Drawable thumb = activity.getResources().getDrawable(R.drawable.blue_thumb)
                                .mutate();
                        slider.setThumb(thumb);
                        binarySwitch.setDrawables(R.drawable.mini_slider_blue_on,
                                R.drawable.mini_slider_blue_off);
                    }
                    // The 8 dp thumb offset is converted to pixels for this screen. The padding
                    // from dimens is applied to both colour variants, so they line up the same
                    // way.
                    slider.setThumbOffset(UiUtils.dpToPx(activity, 8));
                    int vertical = getResources().getDimensionPixelSize(
                            R.dimen.seekbar_padding_vertical);
                    int horizontal = getResources().getDimensionPixelSize(
                            R.dimen.seekbar_padding_horizontal);

                    slider.setPadding(horizontal, vertical, horizontal, vertical);
                }
                break;
            case WIDGET:
                // Only this branch checks slider for null, so a widget layout without
                // controlSeekbarLight is skipped. The ROOM branch relies on its layout containing
                // both slider and binarySwitch.
                if (slider != null) {
                    if (fromDevice) {
                        slider.setProgressDrawable(activity.getResources().getDrawable(
                                R.drawable.slide_progress_light_vertical));
                        slider.setThumb(activity.getResources().getDrawable(
                                R.drawable.yellow_thumb_vertical));
                    } else {
                        slider.setProgressDrawable(activity.getResources().getDrawable(R.drawable.bg2));
                        slider.setThumb(activity.getResources().getDrawable(
                                R.drawable.blue_thumb_vertical));
                    }
                }
                break;
        }
    }

    @Override
    protected void onSetup() {
        super.onSetup();
        // Only TOP cells for a room or a section inside a MainActivity become clickable here.
        // range is read again when the click happens to choose between showRoom and showSection.
        if (kind == Placement.TOP && (range == ControlRange.ROOM || range == ControlRange.SECTION)
                && activity instanceof MainActivity) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().logEvent(AnalyticsCategory.LIGHT,
                            AnalyticsAction.CLICK, "");
                    ToplistFragment fragment = TopNavigationFragment
                            .getToplistFragment((MainActivity) activity);
                    if (range == ControlRange.ROOM) {
                        fragment.showLightsDevice(room);
                    } else if (range == ControlRange.SECTION) {
                        fragment.showLightsDevice(section);
                    }
                }
            });
        }
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    /**
     * Alarm and RgbwDevice devices get the seekbar in a TOP device cell, and every other device
     * gets the on/off buttons.
     */
    private boolean trackControl() {
        return device instanceof Alarm || device instanceof RgbwDevice;
    }

    /**
     * showSeekbar and showButtons flip the same two containers in opposite directions, so exactly
     * one is visible afterwards. They search convertView, not the sub-control container.
     */
    private void showSeekbar() {
        convertView.findViewById(R.id.controlSeekbarContainer).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.controlButtonsContainer).setVisibility(View.GONE);
    }

    private void showButtons() {
        convertView.findViewById(R.id.controlSeekbarContainer).setVisibility(View.GONE);
        convertView.findViewById(R.id.controlButtonsContainer).setVisibility(View.VISIBLE);
    }

}
