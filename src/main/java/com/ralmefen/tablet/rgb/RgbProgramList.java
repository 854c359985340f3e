/*
 * Fills a ListView with RGB program rows for one device and listens for device updates. When an
 * update's ids include this device, each visible row's RgbProgramItem, kept as the view's tag, is
 * told to refreshChecked. ProgramAdapter reuses inflated row views but builds a new RgbProgramItem
 * on every getView call.
 */
package com.ralmefen.tablet.rgb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.RgbwDevice;

import java.util.List;

public class RgbProgramList implements DeviceUpdateListener {


    protected App2 activity;
    protected ListView listView;
    protected RgbwDevice device;
    protected List<ColorPreset> items;
    protected LayoutInflater inflater;
    protected ProgramAdapter adapter;


    public RgbProgramList(App2 activity, ListView listView, RgbwDevice device) {

        this.activity = activity;
        this.listView = listView;
        this.device = device;
        // The list returned by HomeCenterState is held by reference. ArrayAdapter wraps that same
        // list, so the adapter and the items field always see the same contents.
        this.items = HomeCenterState.getInstance().getStatusMessages();
        inflater = this.activity.layoutInflater;

        adapter = new ProgramAdapter(items, this.activity);
        this.listView.setAdapter(adapter);


    }



    @Override
    public void onDevicesUpdated(List<Integer> ids) {
        // Only rows currently attached to the ListView are visited. A row scrolled off screen gets
        // a fresh RgbProgramItem from getView when it comes back.
        if (ids.contains(device.getId())) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i);

                // The instanceof check also skips rows whose tag is null.
                if (view.getTag() instanceof RgbProgramItem) {
                    ((RgbProgramItem) view.getTag()).refreshChecked();
                }
            }
        }

    }

    /**
     * An inner class, so getView can read the outer items and device fields.
     */
    public class ProgramAdapter extends ArrayAdapter<ColorPreset> {

        App2 activity;

        public ProgramAdapter(List<ColorPreset> programs, App2 activity) {
            super(activity, RgbProgramItem.getLayoutId(), programs);
            this.activity = activity;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views keep their inflated layout, and inflation happens only when the
            // ListView has none to reuse.
            if (convertView == null) {
                convertView = RgbProgramItem.inflate(parent);
            }
            ColorPreset program = items.get(position);
            // A new item is built for every bind. This replaces any older tag, so onDevicesUpdated
            // always finds the item for the preset now at this position.
            convertView.setTag(new RgbProgramItem((ViewGroup) convertView, device, program));

            return convertView;
        }
    }
}
