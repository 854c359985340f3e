/*
 * Drives a top panel of category lists for lights, temperatures, scenes, blinds and alarms. Each
 * category has an upper control that acts on the whole home, a Section or a Room, and a lower
 * range selector that swaps the adapter in a fixed slot of the inherited adapters and
 * listViews (0 lights, 1 temperatures, 2 scenes, 4 blinds, 5 alarms). A range change clears that
 * category's target and loads a device, room or section list; the showXDevice methods instead set
 * a Section or Room target, rebuild the upper control and load that target's list. The temperature
 * column also hosts a zone panel, where manual-mode, vacation-mode or thermostat fragments replace
 * the list buttons until it is hidden again. Device-change events refresh the upper controls, and
 * a settings entry opens the settings dialog and shows an update badge.
 */
package com.ralmefen.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.baseControls.AlarmBottomControl;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.thermostat.Thermostat;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.customViews.BlindsControlView;
import com.ralmefen.tablet.customViews.DeviceRoomSectionSelector;
import com.ralmefen.tablet.customViews.DeviceRoomSectionZoneSelector;
import com.ralmefen.tablet.customViews.LightControl2;
import com.ralmefen.tablet.customViews.ToplistAlarmControl;
import com.ralmefen.tablet.home.ThermostatTopBarFragment;
import com.ralmefen.tablet.home.heating.ManualModeFragment;
import com.ralmefen.tablet.home.heating.VacationModeFragment;
import com.ralmefen.tablet.power.ArmDisarmSelector;
import com.ralmefen.tablet.settings.SettingsDialog;

import java.util.ArrayList;
import java.util.List;

public class ToplistFragment extends TopNavigationFragment {
	private DeviceQuery apiClient;

	private ViewGroup lowerLightsGroup;
	/**
	 * Target of the lights column: null means the whole home, otherwise a Section or Room picked
	 * through showLightsDevice.
	 */
	private Object selectedObject = null;
	private DeviceRoomSectionSelector lightsSelector;
	private LightControl2 upperLightsControl;
	private ViewGroup upperLightsGroup;
	private TextView temperatureTitle;
	private ViewGroup zoneGroup;
	private ViewGroup lowerHomeGroup;
	private Section homeSection = null;
	private ViewGroup lowerTemperaturesGroup;
	/**
	 * Same rule as selectedObject but for temperatures: null shows the home title, and a Section
	 * or Room shows its name.
	 */
	private Object temperatureTarget;
	private DeviceRoomSectionZoneSelector temperatureSelector;
	private ViewGroup lowerScenesGroup;
	private ViewGroup upperScenesGroup;
	private TextView scenesTitle;
	private DeviceRoomSectionSelector scenesSelector;
	private Object scenesTarget;
	private ViewGroup lowerBlindsGroup;
	private ViewGroup upperBlindsGroup;
	private BlindsControlView blindsControl;
	private DeviceRoomSectionSelector blindsSelector;
	private Object blindsTarget;
	private ViewGroup upperAlarmsGroup;
	private ToplistAlarmControl alarmsControl;
	private DeviceRoomSectionSelector alarmsHelper;
	private Object alarmsTarget;
	private View zonesContainer;
	/**
	 * Static, so it is shared by every instance in the process: once one fragment has run the
	 * setup in onCreateView, later instances skip it.
	 */
	public static boolean initialized;

	/**
	 * Creates the fragment with the plain constructor and no arguments Bundle; all setup happens
	 * in onCreateView.
	 */
	static ToplistFragment newInstance() {
		ToplistFragment f = new ToplistFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		apiClient = HomeCenterState.getInstance().getApiClient();

		// The home Section is read from the rooms map under the key Integer.MAX_VALUE and cast, so
		// that entry must be a Section or the cast throws.
		homeSection = HomeCenterState.getInstance().getRoomsById().get(Integer.MAX_VALUE);

		// Upper init runs before lower init because initUpperTemperatures assigns
		// lowerTemperaturesGroup, and initLowerTemperatures then uses it through
		// hideTemperatureModeButtons.
		if(!initialized) {
			initUpperToplists();
			initLowerToplists();
			initialized = true;
		}

		return view;
	}

	private void initUpperToplists(){
		initUpperLights();
		initUpperTemperatures();
		// The scenes column has no upper control object; setting its title is the whole of its
		// upper setup.
		updateScenesTitle();
		initUpperBlinds();
		initUpperAlarms();
	}

	private void initLowerToplists(){
		initLowerLights();
		initLowerTemperatures();
		initLowerScenes();
		initHomeItem();
		initLowerBlinds();
		initLowerAlarms();

	}

	/**
	 * Views and selector are looked up or created only on the first call, but the range handler is
	 * installed again on every call.
	 */
	private void initLowerLights() {
		if (lowerLightsGroup == null) {
			lowerLightsGroup = (ViewGroup) bottomItemContainer.findViewById(R.id.frameLowerToplistLights);
		}
		if (lightsSelector == null) {
			lightsSelector = new DeviceRoomSectionSelector(getMainActivity(), lowerLightsGroup);
		}
		// Detaches any earlier handler so that selecting DEVICE here cannot reach the handler
		// installed below, which would log analytics and replace the adapter.
		lightsSelector.setRangeListener(null);
		lightsSelector.selectRange(ControlRange.DEVICE);
		lightsSelector.setRangeListener((range) -> {
			// Picking a range drops any specific Room or Section, so the upper control goes back
			// to acting on the whole home.
			selectedObject = null;
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TOP_DIALOG, Analytics.AnalyticsAction.CHANGE_SECTION,range.name());
			initUpperLights();
			ControlListAdapter adapter = null;
			if (ControlRange.DEVICE == range) {
				adapter = ControlListAdapter.forLights();
			}
			if (ControlRange.ROOM == range) {
				adapter = ControlListAdapter.forLightRooms();
			}
			if (ControlRange.SECTION == range) {
				adapter = ControlListAdapter.forLightSections();
			}
			// Ranges other than DEVICE, ROOM and SECTION leave the adapter null, and
			// setToplistAdapter ignores null, so the current list stays.
			setToplistAdapter(adapter, 0);
		});
	}
	
	/**
	 * Accepts only a Section (its groups) or a Room (its devices); any other object leaves the
	 * list unchanged, although selectedObject is still stored.
	 */
	public void showLightsDevice(Object selectedObject) {
		this.selectedObject = selectedObject;
		initUpperLights();
		ControlListAdapter adapter = null;
		if (this.selectedObject instanceof Section) {
			adapter = ControlListAdapter.forLightsGroups((Section) this.selectedObject);
		}
		if (this.selectedObject instanceof Room) {
			adapter = ControlListAdapter.forLightsDevices((Room) this.selectedObject);
		}
		setToplistAdapter(adapter, 0);
		// Runs last, after the new list is installed; if the range handler runs for NONE it builds
		// no adapter, so the list just installed stays.
		lightsSelector.selectRange(ControlRange.NONE);
	}
	
	/**
	 * Builds a new LightControl2 on every call instead of updating the old one; if the target is
	 * neither null, a Section nor a Room, the previous control is kept.
	 */
	public void initUpperLights() {
		if (upperLightsGroup == null) {
			upperLightsGroup = (ViewGroup) topItemContainer.findViewById(R.id.frameUpperToplistLights);
		}
		if (selectedObject == null) {
			upperLightsControl = new LightControl2(getMainActivity(), upperLightsGroup, topItemContainer, BaseControl.Placement.TOP);
		} else {
			if (selectedObject instanceof Section) {
				upperLightsControl = new LightControl2(getMainActivity(), upperLightsGroup, topItemContainer, (Section) this.selectedObject,
						BaseControl.Placement.TOP);
			} else if (selectedObject instanceof Room) {
				upperLightsControl = new LightControl2(getMainActivity(), upperLightsGroup, topItemContainer, (Room) this.selectedObject,
						BaseControl.Placement.TOP);
			}
		}
	}

	/**
	 * Keeps adapters and listViews in step for the same slot, then refreshes the adapter so it
	 * loads its data; a null adapter is skipped entirely.
	 */
	public void setToplistAdapter(ControlListAdapter adapter, int index) {
		if (adapter != null) {
			adapters.set(index, adapter);
			listViews.get(index).setAdapter(adapter);
			adapter.refresh();
		}
	}
	
	/**
	 * Despite its name, lowerTemperaturesGroup is found in topItemContainer. The mode-button click
	 * handlers are bound only inside the first-call branch, so repeated calls do not rebind them.
	 */
	public void initUpperTemperatures() {
		if (lowerTemperaturesGroup == null) {
			lowerTemperaturesGroup = (ViewGroup) topItemContainer.findViewById(R.id.frameUpperToplistTemperatures);
			zonesContainer = listsContainer.findViewById(R.id.heatingZonesfragmentContainer);

			lowerTemperaturesGroup.findViewById(R.id.vacationModeButton).setOnClickListener((v)-> showVacationMode());
			lowerTemperaturesGroup.findViewById(R.id.manualModeButton).setOnClickListener((v)-> showManualMode());
		}
		if (temperatureTitle == null) {
			temperatureTitle = (TextView) lowerTemperaturesGroup.findViewById(R.id.controlTitle);
		}
		updateTemperatureTitle();

	}

	/**
	 * Opens manual mode in the zone panel. The save click does not hide the panel directly; it
	 * registers a callback on the fragment that hides the panel and refreshes the temperature
	 * list.
	 */
	public void showManualMode(){
		ManualModeFragment manualModeFragment = new ManualModeFragment();
		showZoneFragment(manualModeFragment);
		bindZoneCancel();
		zoneGroup.findViewById(R.id.zoneSaveButton).setOnClickListener((v) ->{
			manualModeFragment.setSuccessCallback(() -> {
				hideZoneFragment();
				refreshTemperatureAdapter();
			});
		});
		temperatureTitle.setText(R.string.manual_mode);
	}

	/**
	 * Same flow as showManualMode, with VacationModeFragment and the vacation title.
	 */
	public void showVacationMode(){
		VacationModeFragment vacationModeFragment = new VacationModeFragment();
		showZoneFragment(vacationModeFragment);
		bindZoneCancel();
		zoneGroup.findViewById(R.id.zoneSaveButton).setOnClickListener((v) ->{
			vacationModeFragment.setSuccessCallback(() -> {
				hideZoneFragment();
				refreshTemperatureAdapter();
			});
		});
		temperatureTitle.setText(R.string.vacation_mode);
	}

	/**
	 * Cancel only hides the panel; nothing submitted through the fragment is touched.
	 */
	public void bindZoneCancel() {
		zoneGroup.findViewById(R.id.zoneCancelButton).setOnClickListener((v)->{
			hideZoneFragment();
		});
	}

	/**
	 * Needs zonesContainer, zoneGroup and lowerTemperaturesGroup to be set, which the upper and
	 * lower temperature init provide. The replace uses zero animations and is committed without
	 * being added to the back stack.
	 */
	public void showZoneFragment(Fragment fragment){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
		fragmentTransaction.replace(zonesContainer.getId(), fragment);
		fragmentTransaction.commit();
		zonesContainer.setVisibility(View.VISIBLE);
		// Swaps the button rows: the normal temperature buttons are hidden and the zone-mode row
		// is shown, so only the panel's own actions stay reachable; hideZoneFragment reverses all
		// of this.
		zoneGroup.findViewById(R.id.tempLowerButtonsLayout).setVisibility(View.GONE);
		zoneGroup.findViewById(R.id.zoneModesButtonLayout).setVisibility(View.VISIBLE);
		lowerTemperaturesGroup.findViewById(R.id.controlButtonsLayout).setVisibility(View.GONE);
		// Only the two mode fragments change the icon here; for a thermostat fragment,
		// onEventMainThread sets the icon itself.
		if (fragment instanceof ManualModeFragment || fragment instanceof VacationModeFragment) {
			ImageView iconImageView = (ImageView) lowerTemperaturesGroup.findViewById(R.id.controlImage);
			iconImageView.setImageResource((fragment instanceof ManualModeFragment) ? R.drawable.manualmode_icon : R.drawable.vacationmode_icon);
		}
	}

	/**
	 * Guarded by the static flag because the views this calls into exist only after the one-time
	 * setup in onCreateView.
	 */
	public void refreshIfInitialized(){
		if(initialized) {
			hideZoneFragment();
			hideTemperatureModeButtons();
		}
	}

	/**
	 * Undoes exactly the visibility changes of showZoneFragment, then restores the target-based
	 * title and the thermometer icon that the mode and thermostat screens replaced.
	 */
	public void hideZoneFragment() {
		zonesContainer.setVisibility(View.GONE);
		zoneGroup.findViewById(R.id.tempLowerButtonsLayout).setVisibility(View.VISIBLE);
		zoneGroup.findViewById(R.id.zoneModesButtonLayout).setVisibility(View.GONE);
		lowerTemperaturesGroup.findViewById(R.id.controlButtonsLayout).setVisibility(View.VISIBLE);
		updateTemperatureTitle();
		ImageView imageView = (ImageView) lowerTemperaturesGroup.findViewById(R.id.controlImage);
		imageView.setImageResource(R.drawable.termometr);
	}

	private void hideTemperatureModeButtons(){
		lowerTemperaturesGroup.findViewById(R.id.vacationModeButton).setVisibility(View.GONE);
		lowerTemperaturesGroup.findViewById(R.id.manualModeButton).setVisibility(View.GONE);
	}

	/**
	 * A target that is neither null, a Section nor a Room leaves the previous title text in place.
	 */
	public void updateTemperatureTitle() {
		if (temperatureTarget == null) {
			temperatureTitle.setText(R.string.home_lower_case);
		} else {
			if (temperatureTarget instanceof Section) {
				temperatureTitle.setText(((Section) temperatureTarget).getName());
			} else if (temperatureTarget instanceof Room) {
				temperatureTitle.setText(((Room) temperatureTarget).getName());
			}
		}
	}

	/**
	 * The temperature selector has a fourth range, ZONE, and starts with the mode buttons hidden,
	 * since they are shown only for zones with heating off.
	 */
	public void initLowerTemperatures() {
		if (zoneGroup == null) {
			zoneGroup = (ViewGroup) bottomItemContainer.findViewById(R.id.frameLowerToplistTemperatures);
		}
		if (temperatureSelector == null) {
			temperatureSelector = new DeviceRoomSectionZoneSelector(getMainActivity(), zoneGroup);
		}
		// Cleared before the initial selection for the same reason as in initLowerLights.
		temperatureSelector.setRangeListener(null);
		temperatureSelector.selectRange(ControlRange.DEVICE);
		hideTemperatureModeButtons();
		temperatureSelector.setRangeListener((range) -> {
			temperatureTarget = null;
			ControlListAdapter adapter = null;
			initUpperTemperatures();
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TOP_DIALOG, Analytics.AnalyticsAction.CHANGE_SECTION,range.name());
			if (ControlRange.DEVICE == range) {
				adapter = ControlListAdapter.forClimate();
			}
			if (ControlRange.ROOM == range) {
				adapter = ControlListAdapter.forClimateRooms();
			}
			if (ControlRange.SECTION == range) {
				adapter = ControlListAdapter.forClimateSections();
			}
			// Zone loading reports back through a callback. The progress bar is shown until it
			// arrives, and the manual and vacation buttons appear only when heatingEnabled is
			// false. Every other range hides both at once.
			if(ControlRange.ZONE == range){
				setProgressVisible(true);
				adapter = ControlListAdapter.forZones((heatingEnabled) -> {
					if(!heatingEnabled)
						showTemperatureModeButtons();
					setProgressVisible(false);
				});
			}
			else{
				hideTemperatureModeButtons();
				setProgressVisible(false);
			}
			setToplistAdapter(adapter, 1);
		});
	}

	private void showTemperatureModeButtons(){
		lowerTemperaturesGroup.findViewById(R.id.vacationModeButton).setVisibility(View.VISIBLE);
		lowerTemperaturesGroup.findViewById(R.id.manualModeButton).setVisibility(View.VISIBLE);
	}

	/**
	 * Only changes the save button's alpha (1.0 or 0.3); its click listener stays active either
	 * way.
	 */
	public void setSaveEnabled(boolean saveEnabled){
		if(saveEnabled)
			zoneGroup.findViewById(R.id.zoneSaveButton).setAlpha(1.0f);
		else
			zoneGroup.findViewById(R.id.zoneSaveButton).setAlpha(0.3f);
	}
	/**
	 * Same pattern as showLightsDevice, writing to slot 1 and using the climate adapters.
	 */
	public void showTemperatureDevice(Object selectedObject) {
		this.temperatureTarget = selectedObject;
		initUpperTemperatures();
		ControlListAdapter controlListAdapter = null;
		if (temperatureTarget instanceof Section) {
			controlListAdapter = ControlListAdapter.forClimateGroups((Section) temperatureTarget);
		}
		if (temperatureTarget instanceof Room) {
			controlListAdapter = ControlListAdapter.forClimateDevices((Room) temperatureTarget);
		}
		setToplistAdapter(controlListAdapter, 1);
		temperatureSelector.selectRange(ControlRange.NONE);
	}

	/**
	 * Assumes slot 1 already holds a ControlListAdapter; another adapter type there would fail the
	 * cast.
	 */
	public void refreshTemperatureAdapter() {
		ControlListAdapter adapter = (ControlListAdapter)adapters.get(1);
		adapter.refresh();
	}

	public void setProgressVisible(boolean isVisible) {
		View progressView = listsContainer.findViewById(R.id.heatingProgressBar);
		if(isVisible)
			progressView.setVisibility(View.VISIBLE);
		else
			progressView.setVisibility(View.GONE);
	}

	/**
	 * Same setup pattern as lights, writing to slot 2; the scenes handler updates only the title
	 * because there is no upper scenes control.
	 */
	private void initLowerScenes() {
		if (lowerScenesGroup == null) {
			lowerScenesGroup = (ViewGroup) bottomItemContainer.findViewById(R.id.frameLowerToplistScenes);
		}
		if (scenesSelector == null) {
			scenesSelector = new DeviceRoomSectionSelector(getMainActivity(), lowerScenesGroup);
		}
		scenesSelector.setRangeListener(null);
		scenesSelector.selectRange(ControlRange.DEVICE);
		scenesSelector.setRangeListener((range) -> {
			scenesTarget = null;
			updateScenesTitle();
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TOP_DIALOG, Analytics.AnalyticsAction.CHANGE_SECTION,range.name());
			ControlListAdapter adapter = null;
			if (ControlRange.DEVICE == range) {
				adapter = ControlListAdapter.forScenes();
			}
			if (ControlRange.ROOM == range) {
				adapter = ControlListAdapter.forSceneRooms();
			}
			if (ControlRange.SECTION == range) {
				adapter = ControlListAdapter.forSceneSections();
			}
			setToplistAdapter(adapter, 2);
		});
	}
	
	/**
	 * Sets the scenes target and title, then loads the groups of a Section or the scenes of a Room
	 * into slot 2.
	 */
	public void showScenesDevice(Object selectedObject) {
		this.scenesTarget = selectedObject;
		updateScenesTitle();
		ControlListAdapter adapter = null;
		if (this.scenesTarget instanceof Section) {
			adapter = ControlListAdapter.forSceneGroups((Section) this.scenesTarget);
		}
		if (this.scenesTarget instanceof Room) {
			adapter = ControlListAdapter.forSceneDevices((Room) this.scenesTarget);
		}
		setToplistAdapter(adapter, 2);
		scenesSelector.selectRange(ControlRange.NONE);
	}
	
	/**
	 * Lazily looks up the upper scenes views, then shows the home title for a null target or the
	 * name of the Section or Room.
	 */
	private void updateScenesTitle() {
		if (upperScenesGroup == null) {
			upperScenesGroup = (ViewGroup) topItemContainer.findViewById(R.id.frameUpperToplistScenes);
		}
		if (scenesTitle == null) {
			scenesTitle = (TextView) upperScenesGroup.findViewById(R.id.controlTitle);
		}
		if (this.scenesTarget == null) {
			scenesTitle.setText(R.string.home_lower_case);
		} else if (this.scenesTarget instanceof Section) {
			scenesTitle.setText(((Section) this.scenesTarget).getName());
		} else if (this.scenesTarget instanceof Room) {
			scenesTitle.setText(((Room) this.scenesTarget).getName());
		}
	}

	/**
	 * Same as lights but uses slot 4; the switch default covers NONE and ZONE and yields a null
	 * adapter, which setToplistAdapter ignores.
	 */
	private void initLowerBlinds() {
		if (lowerBlindsGroup == null) {
			lowerBlindsGroup = (ViewGroup) bottomItemContainer.findViewById(R.id.frameLowerToplistBlinds);
		}
		if (blindsSelector == null) {
			blindsSelector = new DeviceRoomSectionSelector(getMainActivity(), lowerBlindsGroup);
		}
		blindsSelector.setRangeListener(null);
		blindsSelector.selectRange(ControlRange.DEVICE);
		blindsSelector.setRangeListener((range) -> {
			blindsTarget = null;
			ControlListAdapter adapter = null;
			initUpperBlinds();
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TOP_DIALOG, Analytics.AnalyticsAction.CHANGE_SECTION,range.name());
			switch (range) {
			case DEVICE:
				adapter = ControlListAdapter.forBlinds();
				break;
			case ROOM:
				adapter = ControlListAdapter.forBlindRooms();
				break;
			case SECTION:
				adapter = ControlListAdapter.forBlindSections();
				break;
			default:
				break;
			}
			setToplistAdapter(adapter, 4);
		});
	}
	
	/**
	 * Stores the blinds target, rebuilds the upper blinds control for it and loads the matching
	 * list into slot 4.
	 */
	public void showBlindsDevice(Object selectedObject) {
		this.blindsTarget = selectedObject;
		initUpperBlinds();
		ControlListAdapter adapter = null;
		if (this.blindsTarget instanceof Section) {
			adapter = ControlListAdapter.forBlindGroups((Section) this.blindsTarget);
		}
		if (this.blindsTarget instanceof Room) {
			adapter = ControlListAdapter.forBlindDevices((Room) this.blindsTarget);
		}
		setToplistAdapter(adapter, 4);
		blindsSelector.selectRange(ControlRange.NONE);
	}
	
	/**
	 * Creates a new BlindsControlView for the current target on each call; other target types keep
	 * the previous control.
	 */
	public void initUpperBlinds() {
		if (upperBlindsGroup == null) {
			upperBlindsGroup = (ViewGroup) topItemContainer.findViewById(R.id.frameUpperToplistBlinds);
		}
		if (blindsTarget == null) {
			blindsControl = new BlindsControlView(getMainActivity(), upperBlindsGroup, topItemContainer, BaseControl.Placement.TOP);
		} else {
			if (blindsTarget instanceof Section) {
				blindsControl = new BlindsControlView(getMainActivity(), upperBlindsGroup, topItemContainer, (Section) blindsTarget,
						BaseControl.Placement.TOP);
			} else if (blindsTarget instanceof Room) {
				blindsControl = new BlindsControlView(getMainActivity(), upperBlindsGroup, topItemContainer, (Room) blindsTarget,
						BaseControl.Placement.TOP);
			}
		}
	}

	/**
	 * Unlike the other lower inits, this creates a new selector on every call and does not detach
	 * a handler before the DEVICE selection.
	 */
	private void initLowerAlarms() {
		ViewGroup alarmGroup = (ViewGroup) bottomItemContainer.findViewById(R.id.frameLowerToplistAlarms);
		alarmsHelper = new DeviceRoomSectionSelector(getMainActivity(), alarmGroup);
		alarmsHelper.selectRange(ControlRange.DEVICE);
		alarmsHelper.setRangeListener((range) -> {
			alarmsTarget = null;
			ControlListAdapter adapter = null;
			initUpperAlarms();
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.TOP_DIALOG, Analytics.AnalyticsAction.CHANGE_SECTION,range.name());
			switch (range) {
				case DEVICE:
					adapter = ControlListAdapter.forAlarms();
					break;
				case ROOM:
					adapter = ControlListAdapter.forAlarmRooms();
					break;
				case SECTION:
					adapter = ControlListAdapter.forAlarmSections();
					break;
				default:
					break;
			}
			// Slot 5; a null adapter from the default branch leaves the current alarm list in
			// place.
			setToplistAdapter(adapter, 5);
		});
		AlarmBottomControl alarmBottom = (AlarmBottomControl) alarmGroup.findViewById(R.id.frameLowerToplistAlarmsAlarmBottom);
		// The ArmDisarmSelector is stored on the main activity and also set as the alarm bottom
		// control's listener, so each call replaces the activity's instance.
		getMainActivity().armDisarmSelector = new ArmDisarmSelector(getMainActivity(),alarmBottom);
		alarmBottom.setListener(getMainActivity().armDisarmSelector);
	}

	/**
	 * Stores the alarms target, rebuilds the upper alarm control and loads the Section groups or
	 * Room devices into slot 5.
	 */
	public void showAlarmsDevice(Object selectedObject) {
		this.alarmsTarget = selectedObject;
		initUpperAlarms();
		ControlListAdapter adapter = null;
		if (this.alarmsTarget instanceof Section) {
			adapter = ControlListAdapter.forAlarmGroups((Section) this.alarmsTarget);
		}
		if (this.alarmsTarget instanceof Room) {
			adapter = ControlListAdapter.forAlarmDevices((Room) this.alarmsTarget);
		}
		setToplistAdapter(adapter, 5);
		alarmsHelper.selectRange(ControlRange.NONE);
	}

	/**
	 * Same target rules as initUpperBlinds, building a ToplistAlarmControl.
	 */
	private void initUpperAlarms() {
		if (upperAlarmsGroup == null) {
			upperAlarmsGroup = (ViewGroup) topItemContainer.findViewById(R.id.frameUpperToplistAlarms);
		}
		if (alarmsTarget == null) {
			alarmsControl = new ToplistAlarmControl(getMainActivity(), upperAlarmsGroup, topItemContainer, BaseControl.Placement.TOP);
		} else {
			if (alarmsTarget instanceof Section) {
				alarmsControl = new ToplistAlarmControl(getMainActivity(), upperAlarmsGroup, topItemContainer, (Section) alarmsTarget,
						BaseControl.Placement.TOP);
			} else if (alarmsTarget instanceof Room) {
				alarmsControl = new ToplistAlarmControl(getMainActivity(), upperAlarmsGroup, topItemContainer, (Room) alarmsTarget,
						BaseControl.Placement.TOP);
			}
		}
	}

	/**
	 * The ids only reach the superclass; here each upper control is refreshed in full, and null
	 * checks cover calls made before the controls exist.
	 */
	@Override
	public void onDevicesUpdated(List<Integer> ids) {
		super.onDevicesUpdated(ids);
		if (upperLightsControl != null) {
			upperLightsControl.update();
		}
		if (blindsControl != null) {
			blindsControl.update();
		}
		if (alarmsControl != null) {
			alarmsControl.update();
		}
	}

	/**
	 * Rebuilds the settings entry so its badge matches the session, then lets each main-menu
	 * adapter refresh its own badges.
	 */
	public void refreshBadges() {
		Logger.i("update checked, setting badges updateSettingsIcon "
				+ ServiceLocator.getInstance().getHcSession().isUpdateAvailable());

		initHomeItem();
		for (BaseAdapter adapter : adapters) {
			if (adapter instanceof MainMenuAdapter) {
				((MainMenuAdapter) adapter).refreshBadges();
			}
		}
	}

	/**
	 * Fills the bottom entry as a settings item (icon, title, description, badge); the click
	 * listener is replaced on each call, so repeated calls do not stack handlers.
	 */
	private void initHomeItem() {
		Logger.i("update checked, setting badges initLowerHome "
				+ ServiceLocator.getInstance().getHcSession().isUpdateAvailable());

		if (lowerHomeGroup == null) {
			lowerHomeGroup = (ViewGroup) bottomItemContainer.findViewById(R.id.frameLowerToplistHome);
		}
		ImageView imgItem = (ImageView) lowerHomeGroup.findViewById(R.id.leftImg);
		TextView nameItem = (TextView) lowerHomeGroup.findViewById(R.id.itemName);
		TextView badgeItem = (TextView) lowerHomeGroup.findViewById(R.id.settingsBadge);
		TextView descriptionItem = (TextView) lowerHomeGroup.findViewById(R.id.description);

		updateSettingsBadge(badgeItem);
		imgItem.setImageResource(R.drawable.settings_icon6_80);
		nameItem.setText(R.string.settings_title);
		descriptionItem.setText(R.string.customize_interface);

		lowerHomeGroup.setOnClickListener((v)->onSettingsClick(v));

	}

	/**
	 * The Handler is created on the calling thread; for a click callback that is the UI thread, so
	 * openSettings runs there after the toplist has been asked to close.
	 */
	private void onSettingsClick(View v){
		TopNavigationFragment.tryHideFloating(getMainActivity());
		// open the settings dialog only after a short delay
		new Handler().postDelayed(()-> openSettings(), 300L);

	}

	private void openSettings(){
		getMainActivity().dialogsManager.showSettings(SettingsDialog.DialogPage.MAIN);
	}
	
	/**
	 * The badge is shown only while the session reports an available update, and removed from
	 * layout otherwise.
	 */
	private void updateSettingsBadge(TextView settingsBadge) {
		Logger.i("setSettingsBadge: " + ServiceLocator.getInstance().getHcSession().isUpdateAvailable());
		settingsBadge.setVisibility(ServiceLocator.getInstance().getHcSession().isUpdateAvailable() ? View.VISIBLE
				: View.GONE);
	}

	public void onBackFromZone(){
		hideZoneFragment();
	}

	/**
	 * Opens the thermostat editor for the event's device in the zone panel. Save submits the
	 * settings and, once that completes, closes the panel and refreshes the upper controls.
	 */
	public void onEventMainThread(EventTypes.ThermostatEvent thermostatLabelChange) {
		ThermostatTopBarFragment thermostatTopBarFragment = new ThermostatTopBarFragment();
		Device thermostat = thermostatLabelChange.device;
		thermostatTopBarFragment.setThermostat((Thermostat) thermostat);
		showZoneFragment(thermostatTopBarFragment);
		bindZoneCancel();
		zoneGroup.findViewById(R.id.zoneSaveButton).setOnClickListener((v) ->{
			thermostatTopBarFragment.submitSettings(() -> {
				showSelectedDevice(thermostat);
			});
		});
		temperatureTitle.setText(thermostat.getName());
		// Restores full save-button alpha, since earlier screens may have dimmed it with
		// setSaveEnabled(false).
		setSaveEnabled(true);
		ImageView thermostatIcon = (ImageView) lowerTemperaturesGroup.findViewById(R.id.controlImage);
		// The device icon is cast to CustomIcon to get its drawable; any other icon type would
		// throw here.
		thermostatIcon.setImageDrawable(thermostat.getIcon().getDrawable());
	}

	/**
	 * Closes the zone panel, then runs onDevicesUpdated so the upper lights, blinds and alarm
	 * controls re-read their state.
	 */
	private void showSelectedDevice(Device selectedDevice){
		hideZoneFragment();
		List<Integer> devicesList = new ArrayList<Integer>(){{
			add(selectedDevice.getId());
		}};
		onDevicesUpdated(devicesList);
	}


}
