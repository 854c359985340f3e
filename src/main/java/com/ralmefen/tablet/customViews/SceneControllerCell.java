/*
 * Fills an existing row view with a central-scene controller device for room lists and widgets. It
 * needs a non-null view to reuse, and a null view throws a RuntimeException. Only ROOM and WIDGET
 * placements are accepted; ROOM also registers sceneControllerLayout as the sub-control container.
 * refresh caches the icon, title, key-number and subtitle views in a DeviceViewHolder on that
 * container's tag and then pads the icon.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.DeviceBaseControl;
import com.ralmefen.backend.model.CentralSceneDevice;
import com.ralmefen.tablet.R;

/**
 * Cell to represent a 'scene controller' device in a room list or widget.
 */
public class SceneControllerCell extends DeviceBaseControl {

    public SceneControllerCell(App2 app, View convertView, ViewGroup parent, CentralSceneDevice device, Placement placement) {
        super(app, device);
        initView(convertView, parent, placement);
    }

    private void initView(View convertView, ViewGroup parent, Placement holder) {
        if (convertView == null) {
            throw new RuntimeException("Not implemented");
        } else {
            this.convertView = (ViewGroup) convertView;
        }
        this.holder = holder;
        bindViews(this.convertView);
        setLayoutVisibility(holder);
        refresh();

        bindListeners();

        update();
    }

    private void setLayoutVisibility(Placement holder) {
        // TOP or any other placement besides ROOM and WIDGET throws here, after the view is
        // already bound. A WIDGET cell leaves the sub-control container as it was.
        switch (holder) {
            case ROOM : ControlFactory2.setupSubControlContainer(this, R.id.sceneControllerLayout); break;
            case WIDGET: break;
            default: throw new RuntimeException("Not implemented!");
        }
    }

    @Override
    public void refresh() {
        Object tag = getSubControlContainer().getTag();

        // Reuse the view holder kept in the container's tag, or create a new one.
        if (tag == null || !(tag instanceof DeviceViewHolder)) {

            // If no view holder is present; create a new one and find its views.
            DeviceViewHolder viewHolder = new DeviceViewHolder();
            icon = (ImageView) convertView.findViewById(R.id.controlImage);
            nameText = (TextView) convertView.findViewById(R.id.controlTitle);
            valueText = (TextView) convertView.findViewById(R.id.controlKeyNumber);
            roomText = (TextView) convertView.findViewById(R.id.controlSubtitle);
            viewHolder.icon = icon;
            viewHolder.nameText = nameText;
            // The holder's roomText slot keeps the key-number view and its valueText slot keeps
            // the subtitle view. The else branch reads them back crossed the same way, so both
            // mappings must stay mirrored.
            viewHolder.roomText = valueText;
            viewHolder.valueText = roomText;

            // Set as tag of container view.
            getSubControlContainer().setTag(viewHolder);
        } else {
            DeviceViewHolder vh = (DeviceViewHolder) tag;
            icon = vh.icon;
            nameText = vh.nameText;
            valueText = vh.roomText;
            roomText = vh.valueText;

        }

        // This sets absolute padding rather than adding to it, so it can run on every refresh:
        // each call leaves 20 pixels below the icon and none on the other sides.
        icon.setPadding(0, 0, 0, 20);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }
}
