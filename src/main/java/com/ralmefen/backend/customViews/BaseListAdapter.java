/*
 * Base adapter of the tablet's simple lists (alarm history, arm conditions). A row is made either
 * by the subclass's createView, or from the given row view with a holder from createViewHolder,
 * and is then filled from its item: a ListItem shows its time and description, a DeviceSlot (an
 * arm condition) shows its device's icon, name and room, and whether the device is ready to arm.
 */
package com.ralmefen.backend.customViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.DeviceSlot;
import com.ralmefen.backend.model.Room;

import java.util.List;

public abstract class BaseListAdapter extends ArrayAdapter<Object> {

    /**
     * An entry of a time-stamped list such as the alarm history.
     */
    public interface ListItem {
        String getTimeText();

        String getDescription(BaseApplication app);
    }

    /**
     * The views of one row; a row layout has only some of them.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView comment;
        public TextView actionDoneText;
        public Button button;
        public ViewGroup rightContainer;
        public TextView time;
        public TextView text;
    }

    protected App2 activity;
    protected LayoutInflater inflater;

    @SuppressWarnings("unchecked")
    public BaseListAdapter(App2 activity, List list) {
        super(activity, 0, list);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @SuppressWarnings("unchecked")
    public BaseListAdapter(App2 activity, int layoutRes, List<? extends ListItem> list) {
        super(activity, layoutRes, (List) list);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Makes a new row with its holder as tag. Adapters that bind a given row view through
     * createViewHolder instead do not override it.
     */
    protected View createView(View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("createView or createViewHolder must be implemented");
    }

    protected ViewHolder createViewHolder(View view) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = row != null && row.getTag() instanceof ViewHolder ? (ViewHolder) row.getTag() : null;
        if (holder == null && row != null) {
            holder = createViewHolder(row);
            if (holder != null) row.setTag(holder);
        }
        if (holder == null) {
            row = createView(convertView, parent);
            holder = (ViewHolder) row.getTag();
        }
        bind(holder, getItem(position));
        return row;
    }

    protected void bind(ViewHolder holder, Object item) {
        if (item instanceof ListItem) {
            ListItem listItem = (ListItem) item;
            setText(holder.time, listItem.getTimeText());
            setText(holder.text, listItem.getDescription(BaseApplication.getInstance()));
        } else if (item instanceof DeviceSlot) {
            bindCondition(holder, (DeviceSlot) item);
        }
    }

    private void bindCondition(ViewHolder holder, DeviceSlot slot) {
        Device device = slot.device;
        if (device == null) return;
        setText(holder.name, device.getName());
        Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());
        setText(holder.comment, room != null ? room.getName() : "");
        if (holder.icon != null) {
            IconDevice.setIcon(device.getIconSet(), device.getType(), device.getValue(), holder.icon, activity, false);
        }
        boolean ready = HomeCenterState.getInstance().getApiClient().matchesType(device, 10);
        if (holder.actionDoneText != null) holder.actionDoneText.setVisibility(ready ? View.VISIBLE : View.GONE);
        if (holder.button != null) holder.button.setVisibility(View.GONE);
    }

    private static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }
}
