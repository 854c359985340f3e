/*
 * Turns a list of HomeCenterItem into list rows, each showing the serial and an icon for the
 * connection type. Rows are recycled: createRow inflates a row once and stores a ViewHolder in its
 * tag, and getView reuses that holder for later items. The same list is shared with the
 * ArrayAdapter base, and getCount and getView read it directly.
 */
package com.ralmefen.tablet.hc_wizard.connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.hc_wizard.connection.finder.HomeCenterItem;
import com.ralmefen.tablet.R;

import java.util.List;

public class HcListAdapter extends ArrayAdapter<HomeCenterItem> {
    private final LayoutInflater inflater;
    private List<HomeCenterItem> hcList;

    public HcListAdapter(Context context, List<HomeCenterItem> data) {
        // hcList is the same list handed to super, so changes made through either reference are
        // seen by getCount and getView. The inflater comes from the application context, not the
        // passed context.
        super(context, R.layout.finder_list_row, data);
        hcList = data;
        inflater = (LayoutInflater) BaseApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available to reuse, so a new one is built. Otherwise
        // the existing row and its holder are refilled.
        if (convertView == null)
            convertView = createRow(parent);

        HomeCenterItem homeCenterItem = hcList.get(position);
        // Every row here comes from createRow, which always sets the tag, so the cast finds a
        // ViewHolder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.serialView.setText(homeCenterItem.getSerial());
        // In debug mode the serial text is overwritten with the serial, " - ", and the address, so
        // both appear in the row.
        if (ServiceLocator.getInstance().getPrefs().isDebugEnabled())
            holder.serialView.setText(homeCenterItem.getSerial() + " - " + homeCenterItem.getAddress());
        // Each of the three connection types picks its own drawable: REMOTE, LOCAL, and
        // LOCAL_AND_REMOTE.
        switch (homeCenterItem.getConnectionType()) {
            case REMOTE:
                holder.iconView.setImageResource(R.drawable.wizard_hc_remote_icon);
                break;
            case LOCAL:
                holder.iconView.setImageResource(R.drawable.wizard_hc_lan_icon);
                break;
            case LOCAL_AND_REMOTE:
                holder.iconView.setImageResource(R.drawable.wizard_hc_remotelan_icon);
                break;
        }
        return convertView;
    }

    private View createRow(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Passing parent with attachToRoot false gives the row the parent's layout parameters
        // while leaving attachment to the list.
        View convertView = inflater.inflate(R.layout.finder_list_row, parent, false);

        holder.serialView = (TextView) convertView.findViewById(R.id.hcSerial);
        holder.iconView = (ImageView) convertView.findViewById(R.id.hcIcon);
        convertView.setTag(holder);
        return convertView;
    }

    public class ViewHolder {
        public TextView serialView;
        public ImageView iconView;
    }

    @Override
    public int getCount() {
        // Counts straight from hcList, the same list the rows are read from.
        return hcList.size();
    }
}
