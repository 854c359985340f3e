/*
 * Shows the alarm or climate sensors of one room in a list view. The constructor picks a row
 * layout from the mode and size flag, fetches the room's devices through the API client using a
 * type number chosen by mode, and binds them once to a SensorAdapter set on the given AdapterView.
 * The adapter reads the outer class's mode on every getView to choose between alarm and climate
 * row binding. Device update callbacks and refresh only ask the adapter to redraw the rows it
 * already holds.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.ClimateSensor;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.R;

import java.util.List;

public class SensorListView implements DeviceUpdateListener {
	
	public enum SensorListMode {
		CLIMATE, ALARM
	}
	
	LayoutInflater inflater;
	AdapterView<ListAdapter> listView;
	App2 context;
	protected SensorListMode mode;
	SensorAdapter adapter;

	com.ralmefen.backend.model.Room room; 
	
	/**
	 * mode and room are stored before getDevices runs because it reads both. largeItems only
	 * matters in CLIMATE mode, where it picks between the full and small climate row layouts.
	 */
	public SensorListView(App2 c, AdapterView<ListAdapter> listView, com.ralmefen.backend.model.Room room, SensorListMode mode, boolean largeItems) {
		context = c;
		this.mode = mode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.listView = listView;
		int resId = 0;
		if(mode == SensorListMode.ALARM)
			resId = R.layout.alarm_sensor_item_list;
		else if(mode == SensorListMode.CLIMATE) {
			if(largeItems) {
				resId = R.layout.climate_sensor_item_list;
			} else {
				resId = R.layout.climate_sensor_item_list_small;				
			}
		}
		
		this.room = room;
		
		adapter = new SensorAdapter(getDevices(), context, inflater, resId);

		listView.setAdapter(adapter);
	}
	

	/**
	 * Maps the mode to a type number (ALARM 10, CLIMATE 29) and asks the API client for this
	 * room's devices of that type, passing true as the third argument. Returns null when mode
	 * matches neither value.
	 */
	public List<Device> getDevices() {
		int type = 0;
		if(mode == SensorListMode.ALARM)
			type = 10;
		else if(mode == SensorListMode.CLIMATE)
			type = 29;
		else
			return null;
			
		return HomeCenterState.getInstance().getApiClient().filterByType(room, type, true);
	}

	/**
	 * The ids are ignored and every row is redrawn from the list obtained at construction;
	 * getDevices is not called again here.
	 */
	@Override
	public void onDevicesUpdated(List<Integer> ids) {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same redraw as onDevicesUpdated, for callers outside the update listener path.
	 */
	public void refresh() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	//**** ADAPTER
	public class SensorAdapter extends ArrayAdapter<Device> {
		
		com.ralmefen.backend.App2 context;
		private final List<Device> items;
        private final LayoutInflater inflater;
        private final String unit;
        
        private int layoutRes = 0;

        /**
         * The same list is handed to ArrayAdapter and kept in items, so getCount and items.get
         * read the same data. layoutRes is kept for inflating rows in the mode-specific getters.
         */
        public SensorAdapter(List<Device> items, com.ralmefen.backend.App2 context, LayoutInflater inflater, int resource) {

        	super(context, resource, items);
        	this.context = context;
        	this.inflater = inflater;
        	this.items = items;
        	this.layoutRes = resource;
        	unit = ControllerInfo.getTemperatureUnitLabel();
        }
        
		/**
		 * Dispatches on the enclosing view's mode, so one adapter class serves both row types.
		 */
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	if(mode == SensorListMode.ALARM)
	    		return getAlarmView(position, convertView, parent);
	    	else if(mode == SensorListMode.CLIMATE)
	    		return getClimateView(position, convertView, parent);
	    	else
	    		return null;
	    }
	    
	    /**
	     * Reuses convertView when the list recycles a row and inflates only otherwise. Items are
	     * cast to AlarmDevice2, so in ALARM mode every item must be of that class. The subtitle
	     * shows the safe string when getLastBreached is 0; otherwise it shows the time from that
	     * value to ChangeNotifier.now(), formatted by ChangeNotifier.
	     */
	    public View getAlarmView(int position, View convertView, ViewGroup parent) {
	    	
	    	if(convertView == null)
	        	convertView = inflater.inflate(layoutRes, parent, false);
	    	
	    	AlarmDevice2 dev = (AlarmDevice2) items.get(position);
	    	
	        ImageView img = (ImageView) convertView.findViewById(R.id.controlImage);
	        TextView title = (TextView) convertView.findViewById(R.id.controlTitle);
	        TextView armed = (TextView) convertView.findViewById(R.id.controlSubtitle);
	        
	        IconDevice.setIconFor(dev, dev.getIconId(), dev.getType(), dev.getValue(), img, context, false);
	        
	        title.setText(dev.getName());
        	armed.setText(dev.getLastBreached() == 0 ? context.getResources().getString(R.string.safe) : ChangeNotifier.formatDuration(ChangeNotifier.now() - dev.getLastBreached()));
	        return convertView;
	    	
	    }
	    
	    public View getClimateView(int position, View convertView, ViewGroup parent) {
	    	
	    	if(convertView == null)
	        	convertView = inflater.inflate(layoutRes, parent, false);
	    	
	    	Device dev = items.get(position);
	    	
	        ImageView img = (ImageView) convertView.findViewById(R.id.controlImage);
	        TextView title = (TextView) convertView.findViewById(R.id.controlTitle);
	        TextView armed = (TextView) convertView.findViewById(R.id.controlSubtitle);
	        
	        IconDevice.setIconFor(dev, dev.getIconId(), dev.getType(), dev.getValue(), img, context, false);
	        
	    	// ClimateSensor items show their display value as the title. Any other device shows ON
	    	// when its value is above 0 and OFF for 0 or below; for example, value 1 gives ON. The
	    	// device name goes to the subtitle view.
	    	if(dev instanceof ClimateSensor) {
	    		ClimateSensor climateSensor = (ClimateSensor) dev;
	    		title.setText(climateSensor.getDisplayValue());
	    	}
	    	else if(dev.getValue() > 0) {
	    		title.setText("ON");
	    	}
	    	else {
	    		title.setText("OFF");
	    	}
        	armed.setText(dev.getName());
	        return convertView;
	    	
	    }
	    
	    /**
	     * Delegates to ArrayAdapter, so the count is the size of the list passed to the
	     * constructor.
	     */
	    @Override
	    public int getCount() {
	    	return super.getCount();
	    }
	}
	

}
