/*
 * Builds the list or widget cell for a scene, a room's scenes or a section's scenes. When no view
 * is given to reuse, one is inflated from a layout picked by placement and range. initView then
 * binds the views and refresh caches the child views in the sub-control container's tag. Listeners
 * are bound next, and the superclass's update runs last. In the top list with a room or section
 * range, tapping the cell asks the ToplistFragment to show the scenes of that room or section.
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
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.SceneControl;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.TopNavigationFragment;
import com.ralmefen.tablet.ToplistFragment;

/**
 * Scene cell for top lists, rooms and widgets.
 */
public class SceneCell extends SceneControl {

    public SceneCell(App2 app, View convertView, ViewGroup parent, Room room, Placement holder) {
        super(app, room);
        initView(convertView, parent, holder);
    }

    public SceneCell(App2 app, View convertView, ViewGroup parent, Section section, Placement holder) {
        super(app, section);
        initView(convertView, parent, holder);
    }

    public SceneCell(App2 app, View convertView, ViewGroup parent, Scene scene, Placement holder) {
        super(app, scene);
        initView(convertView, parent, holder);
    }

    /**
     * A non-null convertView is reused as-is and only a null one triggers inflation, so the cast
     * to ViewGroup requires recycled views to be ViewGroups. The holder field is set before
     * updateView reads it. refresh runs before updateView and update so the cached child
     * view fields are already assigned when those run.
     */
    private void initView(View convertView, ViewGroup parent, Placement placement) {
        if (convertView == null) {
            this.convertView = (ViewGroup) inflateCell(layoutInflater, parent,placement, range);
        } else {
            this.convertView = (ViewGroup) convertView;
        }
        this.holder = placement;
        bindViews(this.convertView);
        setLayoutVisibility(placement);
        refresh();
        updateView();
        super.update();
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    /**
     * Only TOP placement looks at range. For example, place TOP with range SECTION inflates
     * cell_toplist_scenes_sections. Place ROOM always gives cell_toplist_scenes_rooms whatever the
     * range. Any placement other than ROOM, TOP or WIDGET falls back to the sections layout. Views
     * are never attached to parent here; parent only supplies layout parameters.
     */
    public static View inflateCell(LayoutInflater inflater, ViewGroup parent, Placement place, ControlRange range) {
        switch (place) {
            case ROOM: return inflater.inflate(R.layout.cell_toplist_scenes_rooms, parent, false);
            case TOP:
                switch (range) {
                    case ROOM  : return inflater.inflate(R.layout.cell_toplist_scenes_rooms, parent, false);
                    case SECTION : return inflater.inflate(R.layout.cell_toplist_scenes_sections, parent, false);
                    default : return inflater.inflate(R.layout.cell_toplist_scenes_scenes, parent, false);
                }
            case WIDGET : return inflater.inflate(R.layout.widget_scenes, parent, false);
            default: return inflater.inflate(R.layout.cell_toplist_scenes_sections, parent, false);
        }
    }

    @Override
    public void refresh() {
        BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");
        // The tag acts as the view-holder cache. On a fresh view the four child views are found
        // once and stored in a SceneViewHolder. On a recycled view they are copied straight back
        // from the tag without another findViewById. A tag of any other type is replaced.
        Object tag = getSubControlContainer().getTag();

        // Reuse the view holder kept in the container's tag, or create a new one.
        if (tag == null || !(tag instanceof SceneViewHolder)) {

            BaseApplication.ignoreHcLog("TAG NEW TAG");

            // If no view holder is present; create a new one and find its views.
            SceneViewHolder viewHolder = new SceneViewHolder();
            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            nameText = (TextView) convertView.findViewById(R.id.controlTitle);
            roomText = (TextView) convertView.findViewById(R.id.controlSubtitle);
            actionButton = (Button) convertView.findViewById(R.id.controlButton);
            viewHolder.icon = icon;
            viewHolder.nameText = nameText;
            viewHolder.roomText = roomText;
            viewHolder.actionButton = actionButton;

            // Set as tag of container view.
            getSubControlContainer().setTag(viewHolder);
        } else {
            BaseApplication.ignoreHcLog("TAG FROM TAG");
            SceneViewHolder vh = (SceneViewHolder) tag;
            icon = vh.icon;
            nameText = vh.nameText;
            roomText = vh.roomText;
            actionButton = vh.actionButton;
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        // Only a top-list cell with ROOM or SECTION range inside MainActivity gets this listener.
        // It is set after super.updateView, so it replaces any click listener the superclass
        // put on the root view. range is read again at click time.
        if (holder == Placement.TOP) {
            if (range == ControlRange.ROOM || range == ControlRange.SECTION) {
                if (activity instanceof MainActivity) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToplistFragment topFragment =
                                    TopNavigationFragment.getToplistFragment((MainActivity)activity);
                            if (range == ControlRange.ROOM) {
                                topFragment.showScenesDevice(room);
                            } else if (range == ControlRange.SECTION) {
                                topFragment.showScenesDevice(section);
                            }
                        }
                    });
                }
            }
        }
    }

    private void setLayoutVisibility(Placement holder) {
    }
}
