/*
 * Builds and binds a blinds control cell for a room, a section, a single device or the whole home,
 * on top of the inherited BlindControl logic. Each constructor passes its target to the
 * superclass. setupView then either inflates a layout chosen by placement and range or reuses a
 * recycled view. It runs a fixed sequence: bind views, add the optional room overlay, refresh,
 * adjust visibility, wire listeners, then update. View references are cached in a BlindViewHolder
 * kept as the tag of the sub-control container, so a recycled view skips the findViewById lookups.
 * In the top list, room and section cells open the matching blinds list when tapped.
 */
package com.ralmefen.tablet.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BlindControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract.SeekBarView;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.ToplistFragment;
import com.ralmefen.tablet.TopNavigationFragment;
import com.ralmefen.tablet.customViews.DeviceListController.ControlKind;

public class BlindsControlView extends BlindControl {

    public BlindsControlView(App2 backend, View view, ViewGroup parent, Placement kind) {
        super(backend);
        setupView(view, parent, kind);
    }

    /**
     * Every constructor calls this after its super call, so the inherited range, device, room and
     * section fields are already set when the layout is picked. A null view means no recycled cell
     * was supplied, so a new one is inflated.
     */
    private void setupView(View view, ViewGroup parent, Placement kind) {
        if (view == null) {
            convertView = (ViewGroup) inflateView(layoutInflater, parent, kind, range);
        } else {
            convertView = (ViewGroup) view;
        }
        // source must be set before initListeners, which only wires the top-list click when source
        // is TOP.
        this.source = kind;

        bindViews(convertView);
        // Runs before refresh so that, for ROOM placement, refresh looks up the seek bar and
        // buttons inside the sub-control container installed for blindLayout.
        setupRoomOverlay(kind);
        refresh();
        // Comes after refresh because it dereferences title, which refresh binds; calling it
        // earlier would dereference a null title.
        setLayoutVisibility(kind);
        initListeners();
        update();
    }

    /**
     * Picks the layout from placement first and range second, and range only matters for TOP. For
     * example, TOP with HOME gives frame_upper_toplist_blinds and TOP with SECTION gives
     * cell_toplist_blinds_sections. WIDGET gives widget_blinds for any range, and ROOM or any
     * other placement falls back to the device cell. The view is inflated against the parent for
     * layout parameters but is not attached to it.
     */
    public static View inflateView(LayoutInflater inflater, ViewGroup parent, Placement kind,
                                   ControlRange range) {
        int layout = -1;
        switch (kind) {
            case TOP:
                switch (range) {
                    case ROOM:
                        layout = R.layout.cell_toplist_blinds_rooms;
                        break;
                    case SECTION:
                        layout = R.layout.cell_toplist_blinds_sections;
                        break;
                    case HOME:
                        layout = R.layout.frame_upper_toplist_blinds;
                        break;
                    default:
                        layout = R.layout.cell_toplist_blinds_devices;
                        break;
                }
                break;
            case WIDGET:
                layout = R.layout.widget_blinds;
                break;
            default:
                layout = R.layout.cell_toplist_blinds_devices;
                break;
        }
        View view = inflater.inflate(layout, parent, false);

        return view;
    }


    /**
     * Only ROOM placement gets the overlay: the sub-control container is switched to blindLayout,
     * and an extra-high control for the device is created from the same convert view and kept in
     * callback.
     */
    private void setupRoomOverlay(Placement kind) {
        if (kind == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.blindLayout);
            callback = ControlFactory.create(convertView, device, ControlKind.EXTRA_HIGH);
        }
    }

    @Override
    public void refresh() {
        // The superclass refresh runs first, and the field rebinding below follows it.
        super.refresh();
        // Reuse the view references cached in the container's tag when the view is recycled
        Object viewContainer = getSubControlContainer().getTag();
        if (viewContainer != null && viewContainer instanceof BlindViewHolder) {
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            BlindViewHolder holder = (BlindViewHolder) viewContainer;
            icon = holder.icon;
            title = holder.title;
            roomLabel = holder.roomLabel;
            seekBar = holder.seekBar;
            openButton = holder.openButton;
            closeButton = holder.closeButton;
            stopButton = holder.stopButton;
            secondaryButton = holder.secondaryButton;
            container = holder.container;
        } else {
            BaseApplication.ignoreHcLog("TAG NEW TAG");
            // On first use, icon, title and roomLabel are looked up in the whole cell, while the
            // seek bar, buttons and container come from the sub-control container. All of them go
            // into a new holder that replaces any other tag on that container.
            BlindViewHolder holder = new BlindViewHolder();

            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            title = (TextView) convertView.findViewById(R.id.controlTitle);
            roomLabel = (TextView) convertView.findViewById(R.id.controlSubtitle);

            seekBar = (SeekBarView) getSubControlContainer().findViewById(R.id.controlSeekbarBlind);
            openButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonOn);
            closeButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonOff);
            stopButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonStop);
            secondaryButton = (Button) getSubControlContainer().findViewById(R.id.controlButtonLamels);
            container = (ViewGroup) getSubControlContainer().findViewById(R.id.controlRollerShutter2Layout);

            holder.icon = icon;
            holder.title = title;
            holder.roomLabel = roomLabel;
            holder.seekBar = seekBar;
            holder.openButton = openButton;
            holder.closeButton = closeButton;
            holder.stopButton = stopButton;
            holder.secondaryButton = secondaryButton;
            holder.container = container;
            // Storing the holder as the tag is what sends the next refresh on this container down
            // the cached branch.
            getSubControlContainer().setTag(holder);
        }
    }

    private void setLayoutVisibility(Placement kind) {
        if (kind == Placement.ROOM) {
            // container may be absent from the inflated layout, hence the null check; title is
            // assumed present and gets the small cell width.
            if (container != null)
                container.setVisibility(View.GONE);
            title.getLayoutParams().width = DeviceListController.cellWidthSmall;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The click handler is only installed for top-list room or section cells hosted in
        // MainActivity; other placements keep whatever the superclass initListeners set.
        if (source == Placement.TOP) {
            if (range == ControlRange.ROOM || range == ControlRange.SECTION) {
                if (activity instanceof MainActivity) {
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onClick(View v) {
                            ToplistFragment toplist = TopNavigationFragment.getToplistFragment((MainActivity) activity);
                            // range is read again at click time, so the room or section passed to
                            // the top list follows the field values current at that moment.
                            if (range == ControlRange.ROOM)
                                toplist.showBlindsDevice(room);
                            else if (range == ControlRange.SECTION)
                                toplist.showBlindsDevice(section);
                        }
                    });
                }
            }
        }
    }

    public BlindsControlView(App2 backend, View view, ViewGroup parent, Room room, Placement kind) {
        super(backend, room);
        setupView(view, parent, kind);
    }

    public BlindsControlView(App2 backend, View view, ViewGroup parent, Section section, Placement kind) {
        super(backend, section);
        setupView(view, parent, kind);
    }

    public BlindsControlView(App2 backend, View view, ViewGroup parent, Device device, Placement kind) {
        super(backend, device);
        setupView(view, parent, kind);
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }
}
