/*
 * Drives a home dashboard made of device and sensor counters, a last-motion line, climate and
 * energy chart web views, and a layout with two column states. The constructor binds views and
 * computes counters at once, then waits for the first global layout to measure sizes, position the
 * columns and load charts. setRooms replaces the device pool and reloads once layout is ready.
 * Device updates refresh counters and energy totals, and ticks refresh the last-motion text from
 * the device chosen in updateSensorCounts. showFirstColumn and showSecondColumn switch columnState
 * and cross-fade between the short (COL_1) and long (COL_2) chart containers, whose widths come
 * from computeLayout.
 */
package com.ralmefen.tablet.customViews;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.power.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeDashboardView implements DeviceUpdateListener, ChangeNotifier.ChangeListener {
	
	/**
	 * Reference chart height; scale is the measured chart container height divided by this.
	 */
	private final float chartBaseHeight = 106;
	/**
	 * Period sent as the energy chart type parameter; the bubble buttons toggle it.
	 */
	String chartPeriod = "week";
	List<Room> rooms = new ArrayList<Room>();
	ArrayList<Device> devices = new ArrayList<Device>();
	
	TextView mainDevicesText;
	TextView lightsText;
	TextView switchesText;
	TextView blindsText;
	TextView heatingText;
	TextView ventilationText;
	TextView armedZonesText;
	
	TextView mainSensorsText;
	TextView lastMotionsText;
	TextView doorText;
	TextView windowsText;
	TextView garageGateText;
	TextView mainGatewayText;
	TextView usersAtHomeText;

	List<Device> lightDevices;
	List<Device> switchDevices;
	List<Device> blindDevices;
	List<Device> heatingDevices;
	List<Device> motionDevices;
	List<Device> doorDevices;
	List<Device> windowDevices;
	
	/**
	 * Set by the first global layout. Until then refreshIfReady does nothing, because the size
	 * fields below still hold -1 and scale is 1.
	 */
	boolean layoutReady = false;

	ChartWebView climateChart;
	ChartWebView energyChart;
	ChartWebView climateLongChart;
	ChartWebView energyLongChart;
	ViewGroup climateContainer;
	ViewGroup climateLongContainer;
	ViewGroup energyContainer;
	ViewGroup energyLongContainer;
	Button energyBubbleShort;
	Button energyBubbleLong;
	
	public enum ColumnState {
		STATIC,
		COL_1,
		COL_2
	}
	
	DeviceQuery api;
	
	RelativeLayout root;
	RelativeLayout leftColumn;
	RelativeLayout rightColumn;
	ColumnState columnState;
	
	final Handler handler = new Handler();
	final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();	

	/**
	 * Filled by computeLayout from measured sizes; -1 marks a value not yet computed.
	 */
	float scale = 1.0f;
	int chartHeight = -1;
	int layoutWidth = -1;
	int availableWidth = -1;
	int columnWidth = -1;
	int col2X = -1;
	int col1X = -1;
	float offsetDelta = -1;
	int minOffset = -1;
	
	MainActivity activity;
	
	/**
	 * Only binds views here. Counters are computed at once from the still empty device pool, while
	 * chart loading waits for the layout listener because widths and scale need measured sizes.
	 */
	public HomeDashboardView(RelativeLayout v, ColumnState columnState) {
		activity = MainActivity.getInstance();
		api = HomeCenterState.getInstance().getApiClient();
		this.columnState = columnState;
		root = v;
		leftColumn = (RelativeLayout) root.findViewById(R.id.roomsLeftColumn);
		rightColumn = (RelativeLayout) root.findViewById(R.id.roomsRightColumn);
		mainDevicesText = (TextView) v.findViewById(R.id.mainDevicesText);
		lightsText = (TextView) v.findViewById(R.id.lightsText);
		switchesText = (TextView) v.findViewById(R.id.switchesText);
		blindsText = (TextView) v.findViewById(R.id.blindsText);
		heatingText = (TextView) v.findViewById(R.id.heatingText);
		ventilationText = (TextView) v.findViewById(R.id.ventilationText);
		armedZonesText = (TextView) v.findViewById(R.id.armedZonesText);
		
		mainSensorsText = (TextView) v.findViewById(R.id.mainSensorsText);
		lastMotionsText = (TextView) v.findViewById(R.id.lastMotionsText);
		doorText = (TextView) v.findViewById(R.id.doorText);
		windowsText = (TextView) v.findViewById(R.id.windowsText);
		garageGateText = (TextView) v.findViewById(R.id.garageGateText);
		mainGatewayText = (TextView) v.findViewById(R.id.mainGatewayText);
		usersAtHomeText = (TextView) v.findViewById(R.id.usersAtHomeText);
		climateChart = (ChartWebView) v.findViewById(R.id.chartClimate);
		climateChart.setClearCacheOnLoad(false);
		climateChart.setFadeInOnLoad(true);

		energyChart = (ChartWebView) v.findViewById(R.id.chartEnergy);
		energyChart.setClearCacheOnLoad(false);
		energyChart.setFadeInOnLoad(true);

		climateLongChart = (ChartWebView) v.findViewById(R.id.chartClimateLong);
		climateLongChart.setClearCacheOnLoad(false);
		climateLongChart.setFadeInOnLoad(true);

		energyLongChart = (ChartWebView) v.findViewById(R.id.chartEnergyLong);
		energyLongChart.setClearCacheOnLoad(false);
		energyLongChart.setFadeInOnLoad(true);
		
		climateContainer = (FrameLayout) v.findViewById(R.id.chartClimateContainer);
		climateLongContainer = (FrameLayout) v.findViewById(R.id.chartClimateLongContainer);
		energyContainer = (ViewGroup) v.findViewById(R.id.chartEnergyContainer);
		energyLongContainer = (ViewGroup) v.findViewById(R.id.chartEnergyLongContainer);
		
		loadData();
		
		// The listener removes itself first, so column layout and chart loads run on the first
		// layout only. computeLayout must come before refreshIfReady because loadEnergyChart
		// divides by scale and uses the column widths.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
		        layoutReady = true;
		        
		        computeLayout();
		        
		        refreshIfReady();
		        
			}
		});
		
	}
	
	/**
	 * Splits the current device pool by type number into the cached lists that updateCounters
	 * reads; switches additionally keep only visible devices. It must be rerun after the pool
	 * changes, which refreshIfReady does.
	 */
	public void loadData() {
		com.ralmefen.backend.app.BaseApplication.ignoreAlarmLog("INIT data");
		lightDevices = HomeCenterState.getInstance().getApiClient().filterByType(devices, 1);
		
		List<Device> switches = HomeCenterState.getInstance().getApiClient().filterByType(devices, 23);
		com.ralmefen.backend.app.BaseApplication.ignoreAlarmLog("size before: " + switches.size());
		switchDevices = DeviceQuery.withoutMatching(switches, new DeviceQuery.DeviceMatcher() {
			@Override
			public boolean test(Device item) {
				return !item.isVisible();
			}
		});
		com.ralmefen.backend.app.BaseApplication.ignoreAlarmLog("size after: " + switchDevices.size());
		
		blindDevices = HomeCenterState.getInstance().getApiClient().filterByType(devices, 4);
		heatingDevices = HomeCenterState.getInstance().getApiClient().filterByType(devices, 9);
		motionDevices = HomeCenterState.getInstance().getApiClient().filterByType(devices, 24);
		doorDevices = HomeCenterState.getInstance().getApiClient().filterByType(devices, 27);
		windowDevices = HomeCenterState.getInstance().getApiClient().filterByType(devices, 28);
		
		com.ralmefen.backend.app.BaseApplication.ignoreHcLog("RDI init(): " + lightDevices.size());
		
		updateCounters();
	}
	
	/**
	 * Rebuilds the device pool from the given rooms, leaving out the cameras, and keeps the rooms
	 * for energy totals and chart ids. Before first layout only the fields change, and counters
	 * catch up on the next loadData.
	 */
	public void setRooms(List<Room> rooms) {
		this.rooms = rooms;
		this.devices = new ArrayList<Device>();
		for(Room r : rooms) {
			List<Device> list = DeviceQuery.withoutMatching(r.devices, new DeviceQuery.DeviceMatcher() {
				
				@Override
				public boolean test(Device item) {
					if(item instanceof Camera)
						return true;
					return false;
				}
			});
			
			devices.addAll(list);
		}
		refreshIfReady();
	}
	
	/**
	 * Example: with a 1280 px root, a 320 px device list and 400 px columns, col2X = (1280 - 800)
	 * / 3 = 160, availableWidth = 960 and col1X = (960 - 400) / 2 = 280, so offsetDelta = 120 and
	 * minOffset = 160. A 212 px chart container gives scale 2.0.
	 */
	private void computeLayout() {
        Resources r = activity.getResources();
        layoutWidth = root.getMeasuredWidth();
        chartHeight = ((ViewGroup) root.findViewById(R.id.chartClimateContainer)).getMeasuredHeight();

		availableWidth = layoutWidth - (int)r.getDimension(R.dimen.devices_list_width);
		columnWidth = (int)r.getDimension(R.dimen.rdi_culumn_width);
	    scale =  ((float)(chartHeight))/chartBaseHeight;
	    
		col2X = (layoutWidth - columnWidth*2) / 3;
	    col1X = (availableWidth - columnWidth) / 2;
	    offsetDelta = Math.abs(col2X - col1X);
	    minOffset = Math.min(col2X, col1X);
	    
	    applyColumnOffsets();
	    applyColumnLayout();
	}
	
	/**
	 * Puts the left column at col1X or col2X for the current state and gives the right column the
	 * same value as its right margin, so both are inset equally. In COL_1 the right column is
	 * faded out, with 0 passed where the show methods pass 150.
	 */
	public void applyColumnOffsets() {
        
		leftColumn.setX(getLeftColumnX());
		
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightColumn.getLayoutParams();
        params.rightMargin = getLeftColumnX();
        rightColumn.setLayoutParams(params);
	    
		if(columnState == ColumnState.COL_1) {
			ViewUtils.animateViews(interpolator, 0, rightColumn.animate().alpha(0));
		}
		
	}
	
	/**
	 * The bubble buttons are looked up here, so updateEnergyBubbles skips until this has run.
	 * Short containers get the COL_1 width and margin, and long ones get COL_2. In COL_1 both
	 * energy charts load, the hidden one 3 s later. In COL_2 only the long energy chart loads. The
	 * containers are then faded to match columnState.
	 */
	public void applyColumnLayout() {
		
        energyBubbleShort = (Button) root.findViewById(R.id.buttonHomeEnergyBubbleShort);
        energyBubbleLong = (Button) root.findViewById(R.id.buttonHomeEnergyBubbleLong);
        energyBubbleShort.setOnClickListener(bubbleClickListener);
        energyBubbleLong.setOnClickListener(bubbleClickListener);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) climateContainer.getLayoutParams();
		params.width = getColumnWidth(ColumnState.COL_1);
		params.leftMargin = getColumnLeftMargin(ColumnState.COL_1);
		climateContainer.setLayoutParams(params);
		
        params = (RelativeLayout.LayoutParams) energyContainer.getLayoutParams();
		params.width = getColumnWidth(ColumnState.COL_1);
		params.leftMargin = getColumnLeftMargin(ColumnState.COL_1);
		energyContainer.setLayoutParams(params);
		
        params = (RelativeLayout.LayoutParams) climateLongContainer.getLayoutParams();
		params.width = getColumnWidth(ColumnState.COL_2);
		params.leftMargin = getColumnLeftMargin(ColumnState.COL_2);
		climateLongContainer.setLayoutParams(params);
		
        params = (RelativeLayout.LayoutParams) energyLongContainer.getLayoutParams();
		params.width = getColumnWidth(ColumnState.COL_2);
		params.leftMargin = getColumnLeftMargin(ColumnState.COL_2);
		energyLongContainer.setLayoutParams(params);

	    if(columnState == ColumnState.COL_1) {
	    	loadChart(ColumnState.COL_1, true);
	    	loadEnergyChart(ColumnState.COL_1, true);
	    }
	    else {
	    	loadChart(ColumnState.COL_2, true);
	    	loadEnergyChart(ColumnState.COL_2, false);
	    }
	    
	    animateChartSwap(columnState);
	    animateChartFade(columnState);
	}
	
	/**
	 * Toggles chartPeriod between "week" and "live" and reloads the energy chart for the current
	 * column; the other column follows 3 s later.
	 */
	final View.OnClickListener bubbleClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			chartPeriod = "week".equals(chartPeriod) ? "live" : "week";
			loadEnergyChart(columnState, true);
		}
	};
	
	/**
	 * The width sent is the column width in unscaled units, and the initial scale is scale as a
	 * percentage. For example, a 400 px column at scale 2.0 loads width=200 at 200%. With
	 * swapColumns, the other column's chart loads 3000 ms later with swapColumns false, so the
	 * chain stops after one hop.
	 */
	protected void loadChart(final ColumnState col, boolean swapColumns) {
		int width = (int) (getColumnWidth(col) / scale);
		if(col == ColumnState.COL_1) {
		    climateChart.setInitialScale((int)(scale * 100));
			climateChart.loadChart("/ipad/climate/rooms.html", "?width=" + width);
			if(swapColumns) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadChart(ColumnState.COL_2, false);
					}
				}, 3000);
			}
		}
		else {
		    climateLongChart.setInitialScale((int)(scale * 100));
			climateLongChart.loadChart("/ipad/climate/rooms.html", "?width=" + width);
			if(swapColumns) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadChart(ColumnState.COL_1, false);
					}
				}, 3000);
			}
		}
	}

	/**
	 * Uses the same width, scale and delayed other-column scheme as loadChart, with room ids,
	 * chartPeriod and width in the query. The bubbles are refreshed first so their total matches
	 * the rooms being charted.
	 */
	protected void loadEnergyChart(final ColumnState col, boolean swapColumns) {
		updateEnergyBubbles();
		int width = (int) (getColumnWidth(col) / scale);
		if(col == ColumnState.COL_1) {
		    energyChart.setInitialScale((int)(scale * 100));
		    energyChart.loadChart("/ipad/energy/rooms.html", "?id=" + ChartWebView.joinIds(rooms) + "&type=" + chartPeriod + "&width=" + width);
			if(swapColumns) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadEnergyChart(ColumnState.COL_2, false);
					}
				}, 3000);
			}
		}
		else {
		    energyLongChart.setInitialScale((int)(scale * 100));
		    energyLongChart.loadChart("/ipad/energy/rooms.html", "?id=" + ChartWebView.joinIds(rooms) + "&type=" + chartPeriod + "&width=" + width);
			if(swapColumns) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadEnergyChart(ColumnState.COL_1, false);
					}
				}, 3000);
			}
		}
	}
	
	/**
	 * The ids are ignored. All counters are recomputed from the type lists cached by loadData, and
	 * the energy total is summed again.
	 */
	@Override
	public void onDevicesUpdated(List<Integer> ids) {
		updateCounters();
		updateEnergyBubbles();
	}

	protected void updateCounters() {
		updateDeviceCounts();
		updateSensorCounts();
	}
	
	/**
	 * Sums getTotalEnergy over all rooms and shows it with a W suffix on both bubbles; for
	 * example, rooms of 120 and 35 give "155W". Without connectivity, both bubbles are hidden
	 * instead.
	 */
	protected void updateEnergyBubbles() {
		if(energyBubbleShort != null) {
			if(Connectivity.isConnected()) {
				int energy = 0;
		
				for(Room r : rooms)
					energy += r.getTotalEnergy();
				energyBubbleShort.setText(energy + "W");
				energyBubbleLong.setText(energy + "W");
				energyBubbleShort.setVisibility(View.VISIBLE);
				energyBubbleLong.setVisibility(View.VISIBLE);
			}
			else {
				energyBubbleShort.setVisibility(View.GONE);
				energyBubbleLong.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each counter shows active devices over usable devices, taken from the cached lists through
	 * withoutDisabled. The main counter covers lights, switches and blinds together. Heating,
	 * ventilation and armed zones always show the empty placeholder.
	 */
	private void updateDeviceCounts() {
		List<Device> list = DeviceQuery.withoutDisabled(lightDevices);
		List<Device> switches = DeviceQuery.withoutDisabled(switchDevices);
		List<Device> blinds = DeviceQuery.withoutDisabled(blindDevices);
		
		ArrayList<Device> all = new ArrayList<Device>();
		all.addAll(list);
		all.addAll(switches);
		all.addAll(blinds);
	
		int active = HomeCenterState.getInstance().getApiClient().countActive(all);
		setCountText(mainDevicesText, active, all.size());
		setCountText(lightsText, HomeCenterState.getInstance().getApiClient().countActive(list), list.size());
		setCountText(switchesText, HomeCenterState.getInstance().getApiClient().countActive(switches), switches.size());
		setCountText(blindsText, HomeCenterState.getInstance().getApiClient().countActive(blinds), blinds.size());
		
		setEmptyCountText(heatingText);
		setEmptyCountText(ventilationText);
		setEmptyCountText(armedZonesText);
	}
    
	/**
	 * Doors and windows are counted the same way as devices. This also chooses lastMotionDevice
	 * from the device pool through findPrimaryDevice; onTick reads it on every tick.
	 */
	private void updateSensorCounts() {
		List<Device> doors = DeviceQuery.withoutDisabled(doorDevices);
		List<Device> windows = DeviceQuery.withoutDisabled(windowDevices);
		List<Device> doorsAndWindows = new ArrayList<Device>();
		doorsAndWindows.addAll(doors);
		doorsAndWindows.addAll(windows);
		setCountText(mainSensorsText, HomeCenterState.getInstance().getApiClient().countActive(doorsAndWindows), doorsAndWindows.size());
		this.lastMotionDevice = HomeCenterState.getInstance().getApiClient().findPrimaryDevice(devices, true);
		setCountText(doorText, HomeCenterState.getInstance().getApiClient().countActive(doors), doors.size());
		setCountText(windowsText, HomeCenterState.getInstance().getApiClient().countActive(windows), windows.size());
		
		setEmptyCountText(garageGateText);
		setEmptyCountText(mainGatewayText);
		setEmptyCountText(usersAtHomeText);
	}

	/**
	 * Shows the time since lastMotionDevice's last breach followed by its name, or the empty
	 * placeholder when no device was found.
	 */
	@Override
	public void onTick() {
		if(lastMotionDevice != null) {
			String before = ChangeNotifier.formatDuration(ChangeNotifier.now() - lastMotionDevice.getLastBreached());
			setLastMotionText(lastMotionsText, before, lastMotionDevice.getName());
		}
		else {
			setEmptyCountText(lastMotionsText);
		}
	}

	/**
	 * Colors the count white and the rest blue. For count 3 and total 10 the text is "3 / 10".
	 * first is "3 ", so the white span covers index 0 to 1, just "3", and the blue span starts at
	 * the space and covers " / 10".
	 */
	protected void setCountText(TextView v, int count, int total) {
		String first = String.valueOf(count) + " ", second = "/ " + String.valueOf(total);
		String str = first + second;
		Spannable span = new SpannableString(str);
		span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, first.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.rgb(0, 149, 221)), first.length()-1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		v.setText(span);
	}
	
	/**
	 * Set by updateSensorCounts and read by onTick.
	 */
	AlarmDevice2 lastMotionDevice;
	/**
	 * The white span covers the time, and the blue span starts one past it to skip the joining
	 * space, so it covers only the name.
	 */
	protected void setLastMotionText(TextView v, String time, String name) {
		String before = time;
		String deviceName = name;
		String str = before + " " + deviceName;
		Spannable span = new SpannableString(str);
		span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, before.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.rgb(0, 149, 221)), before.length() + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		v.setText(span);
	}
	
	/**
	 * In the placeholder "- / -", the first dash is white and everything from index 1 is blue,
	 * matching setCountText's split.
	 */
	protected void setEmptyCountText(TextView v) {
		String str = "- / -";
		Spannable span = new SpannableString(str);
		span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.rgb(0, 149, 221)), 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		v.setText(span);
	}
	
	/**
	 * Loads energy charts (the current column first, the other 3 s later) and rebuilds the type
	 * lists and counters. Does nothing before first layout.
	 */
	void refreshIfReady() {
		if(layoutReady) {
			loadEnergyChart(columnState, true);
			loadData();
		}
	}
	
	
	/**
	 * Switches to COL_2: the long charts fade in, the short ones fade out, the left column slides
	 * to col2X and the right column fades in. columnState is set first because getLeftColumnX
	 * reads it.
	 */
	@SuppressLint("NewApi") 
	public void showSecondColumn() {
		columnState = ColumnState.COL_2;
		
		animateChartSwap(ColumnState.COL_2);
		animateChartFade(ColumnState.COL_2);
		
		ViewUtils.animateViews(interpolator, 150, leftColumn.animate().x(getLeftColumnX()));
		ViewUtils.animateViews(interpolator, 150, rightColumn.animate().alpha(1));
	}

	/**
	 * In COL_1 the short energy container fades in and the long one fades out; COL_2 is the
	 * reverse. The listener sits on the short container's animator in both branches. It makes the
	 * incoming container VISIBLE at start, since an earlier swap may have left it INVISIBLE, and
	 * marks the outgoing one INVISIBLE at the end.
	 */
	@SuppressLint("NewApi") 
	protected void animateChartSwap(ColumnState col) {
		ViewPropertyAnimator firstAnim, secondAnim;
		if(col == ColumnState.COL_1) {
			firstAnim = energyLongContainer.animate().alpha(0);
			secondAnim = energyContainer.animate().alpha(1).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					energyContainer.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					energyLongContainer.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		}
		else {
			firstAnim = energyLongContainer.animate().alpha(1);
			secondAnim = energyContainer.animate().alpha(0).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					energyLongContainer.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					energyContainer.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		}
		ViewUtils.animateViews(interpolator, 150, secondAnim, firstAnim);
	}
	
	/**
	 * Same cross-fade for the climate containers, but only alpha changes; their visibility is left
	 * as it is.
	 */
	@SuppressLint("NewApi") 
	protected void animateChartFade(ColumnState col) {
		ViewPropertyAnimator firstAnim, secondAnim;
		if(col == ColumnState.COL_1) {
			firstAnim = climateLongContainer.animate().alpha(0);
			secondAnim = climateContainer.animate().alpha(1);
		}
		else {
			firstAnim = climateLongContainer.animate().alpha(1);
			secondAnim = climateContainer.animate().alpha(0);
		}
		ViewUtils.animateViews(new AccelerateDecelerateInterpolator(), 150, firstAnim, secondAnim);

	}
	
	/**
	 * Left column x for the current state; applyColumnOffsets also uses it as the right column's
	 * right margin.
	 */
	protected int getLeftColumnX() {
		return columnState == ColumnState.COL_1 ? col1X : col2X;
	}
	
	/**
	 * Reverse of showSecondColumn: the short charts fade in, the left column moves to col1X and
	 * the right column fades out.
	 */
	@SuppressLint("NewApi") 
	public void showFirstColumn() {
		columnState = ColumnState.COL_1;
		
		animateChartSwap(ColumnState.COL_1);
		animateChartFade(ColumnState.COL_1);
		
	    ViewUtils.animateViews(interpolator, 150, leftColumn.animate().x(getLeftColumnX()));
	    ViewUtils.animateViews(interpolator, 150, rightColumn.animate().alpha(0));
	}

	/**
	 * COL_1 width is availableWidth minus col1X on each side, and COL_2 width is layoutWidth minus
	 * col2X on each side. With the computeLayout example, that gives 960 - 560 = 400 and 1280 -
	 * 320 = 960.
	 */
	protected int getColumnWidth(ColumnState col) {
		return (col == ColumnState.COL_1) ? availableWidth - col1X * 2 : layoutWidth - col2X * 2;
	}

	protected int getColumnLeftMargin(ColumnState col) {
		return (col == ColumnState.COL_1) ? col1X : col2X;
	}

}
