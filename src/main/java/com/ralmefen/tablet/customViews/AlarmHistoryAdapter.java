/*
 * List adapter for alarm history rows. It inflates alarm_history_list_item and gives each row a
 * holder with its time and text views for the shared BaseListAdapter binding.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.BaseListAdapter;
import com.ralmefen.tablet.R;

import java.util.ArrayList;

public class AlarmHistoryAdapter extends BaseListAdapter {

    public AlarmHistoryAdapter(App2 callback, ArrayList<BaseListAdapter.ListItem> list) {
        super(callback, R.layout.alarm_history_list_item, list);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        // Always inflates a new row instead of reusing the passed convertView. The holder is kept
        // as the row's tag.
        ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.alarm_history_list_item , parent, false);

        holder.time = (TextView)convertView.findViewById(R.id.alarmHistoryListTime);
        holder.text = (TextView)convertView.findViewById(R.id.alarmHistoryListText);

        convertView.setTag(holder);
        return convertView;
    }
}
