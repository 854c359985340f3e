/*
 * Shows one room's dashboard screen, where a central area switches between camera, climate,
 * security, energy and device views as menu buttons are pressed, with cross-faded backgrounds and
 * optional looping videos. onCreateView finds the room from the host's id, inflates the layout
 * once, and initViews wires every sub-view before applying the light-button mode without
 * animation. Later clicks go through a queue, so only the newest click is applied once the running
 * switch's 660 ms lock expires. onResume registers for device, heating-zone and resume events and
 * runs the staged loading once. onPause unregisters those listeners and stops the periodic camera
 * and widget refresh.
 */
package com.ralmefen.tablet.home;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.ListViewStopper;
import com.ralmefen.backend.api.ApiListener;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.api.connection.ConnectionState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.BlockableViewPager;
import com.ralmefen.backend.customViews.CrossFadeDrawable;
import com.ralmefen.backend.customViews.HorizontalListView;
import com.ralmefen.backend.customViews.VideoController;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.DeviceLookup;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.icons.device.IconItem;
import com.ralmefen.backend.model.SecurityDevice;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.apkExpansion.ApkExpansionUtils;
import com.ralmefen.tablet.customViews.CameraViewController;
import com.ralmefen.tablet.customViews.ChartWebView;
import com.ralmefen.tablet.customViews.DeviceListController;
import com.ralmefen.tablet.customViews.HomeEnergyPanel;
import com.ralmefen.tablet.customViews.SensorListView;
import com.ralmefen.tablet.customViews.SpecificRoomHeatingZoneControl;
import com.ralmefen.tablet.widgets.WidgetPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoomFragment extends BaseFragment implements DeviceUpdateListener, com.ralmefen.backend.api.ApiListener, ChangeNotifier.ChangeListener, Contracts.MarkerReceiver, Contracts.ResumeListener, Contracts.ModelCallback
{
	/**
	 * Must be given through setMarker before onCreateView, because onCreateView reads host.roomId to
	 * look up the room.
	 */
	public RoomHost host = null;
	/**
	 * Null until onCreateView finds it; nearly every later method dereferences it.
	 */
	public Room room = null;

	/**
	 * Makes startLoading run once per fragment instance, although onResume runs on every resume.
	 */
	boolean dataLoaded = false;
	Handler handler = new Handler();

	private DeviceListController devicesAdapter;
	boolean isBigScreen = false;

	private ImageButton lightMenuButton;
	private ImageButton climateMenuButton;
	private ImageButton energyMenuButton;
	private ImageButton cameraMenuButton;

	/**
	 * Makes the offline toast for the energy view appear at most once per instance.
	 */
	boolean showUnavailableHint = true;

	/**
	 * Mode number applied by the last switchMode call, or -1 before the first call. Because of -1,
	 * the first call always counts as a mode change. onResume and finishChartLoad reuse it to
	 * restart the matching video.
	 */
	int lastMode = -1;
	private ViewGroup centerContainer;
	private ViewGroup topContainer;
	private ViewGroup bottomContainer;
	private ImageView centerBackground;

	/**
	 * Resource ids of the backgrounds now shown; the next switchMode cross-fades from these to the
	 * new ones.
	 */
	int centerBackgroundRes = R.drawable.room_bg_10i_blue;
	int edgeBackgroundRes = R.drawable.room_bg_10i_blue_ex;

	private View topRightFill;
	private View topLeftFill;

	private ListViewStopper rightList;
	private HorizontalListView bottomList;

	private ViewGroup cameraSideButtons;
	private ViewGroup cameraContainer;
	private ViewGroup cameraOverlay;
	private TextView temperatureText;
	private TextView humidityText;

	private ChartWebView energyWebView;
	private ViewGroup energyProgressContainer;
	private ViewGroup deviceInfoContainer;
	private ImageView deviceInfoImage;
	private TextView deviceInfoTitle;
	private TextView deviceInfoSubtitle;

	private ImageView climateRoofImage;
	private SpecificRoomHeatingZoneControl heatingZoneControl;

	/**
	 * Button ids clicked while a switch is still running; processQueue applies only the last one.
	 */
	ArrayList<Integer> modeQueue = new ArrayList<Integer>();
	/**
	 * True from the moment processQueue dequeues until switchModeRunnable fires, which blocks
	 * further switches in that time.
	 */
	boolean switching = false;

	double lastValue = Double.MIN_VALUE;

	/**
	 * Releases the lock and at once applies any click that was queued during the transition.
	 */
	private void resetSwitching()
	{
		switching = false;
		processQueue();
	}

	/**
	 * Posted by animated switchMode calls; each call removes the pending copy first, so at most
	 * one is waiting.
	 */
	Runnable switchModeRunnable = () ->{
		resetSwitching();
	};

	private float density;
	private HomeEnergyPanel chartWrapper;
	private View cameraVideoGateButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b)
	{
		// Runs before the cached-container check, so room is looked up again on every call;
		// get(id, null) yields null for an unknown id.
		room = HomeCenterState.getInstance().getGroupsById().get(host.roomId, null);
		BaseApplication.logDebug("current room: " + room);
		// When a container from an earlier call exists, it is returned unchanged, so initViews
		// runs only once per instance.
		if (container != null)
			return container;
		if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG)
			isBigScreen = true;

		// Pixels per dp; loadEnergyChart uses it to send chart sizes in dp and to scale the web
		// view.
		density = getMainActivity().getResources().getDisplayMetrics().density;
		container = (ViewGroup) inflater.inflate(R.layout.fragment_specific_room_big, parent, false);
		initViews();

		return container;
	}

	/**
	 * Order matters here: the URI provider must exist before any video plays, thermometerDrawable
	 * must be set before setDeviceInfoImage uses it as the first fade layer, and switchMode comes
	 * last because it touches every view and both pagers.
	 */
	void initViews()
	{
		initExpansion();

		// First "previous" layer for the cross-fade in setDeviceInfoImage.
		thermometerDrawable = getResources().getDrawable(R.drawable.termometr_big);

		centerContainer = (ViewGroup) findViewInContainer(R.id.roomCenterContainer);
		topContainer = (ViewGroup) findViewInContainer(R.id.roomCenterTopContainer);
		bottomContainer = (ViewGroup) findViewInContainer(R.id.roomCenterBottomContainer);
		centerBackground = (ImageView) findViewInContainer(R.id.roomCenterBackground);

		topLeftFill = findViewInContainer(R.id.roomTopBackgroundLeftFill);
		topRightFill = findViewInContainer(R.id.roomTopBackgroundRightFill);

		rightList = (ListViewStopper) findViewInContainer(R.id.roomRightListView);
		bottomList = (HorizontalListView) findViewInContainer(R.id.roomBottomListView);

		cameraSideButtons = (ViewGroup) findViewInContainer(R.id.roomCameraSideButtons);
		cameraVideoGateButton = findViewInContainer(R.id.cameraVideoGateButton);

		cameraContainer = (ViewGroup) findViewInContainer(R.id.roomCameraContainer);
		cameraOverlay = (ViewGroup) findViewInContainer(R.id.roomCameraOverlay);
		temperatureText = (TextView) findViewInContainer(R.id.roomCameraTemperature);
		humidityText = (TextView) findViewInContainer(R.id.roomCameraHumidity);

		energyWebView = (ChartWebView) findViewInContainer(R.id.roomEnergyWebView);
		energyProgressContainer = (ViewGroup) findViewInContainer(R.id.roomEnergyWebViewProgressBarContainer);

		deviceInfoContainer = (ViewGroup) findViewInContainer(R.id.deviceInfo);
		deviceInfoImage = (ImageView) findViewInContainer(R.id.deviceInfoImageView);
		deviceInfoTitle = (TextView) findViewInContainer(R.id.deviceInfoTitle);
		deviceInfoSubtitle = (TextView) findViewInContainer(R.id.deviceInfoSubtitle);
		climateRoofImage = (ImageView) findViewInContainer(R.id.climateRoofImage);
		heatingZoneControl = (SpecificRoomHeatingZoneControl) findViewInContainer(R.id.heatingZoneBottomContainer);

		energyChartContainer = (ViewGroup) container.findViewById(R.id.roomEnergyChartContainer);

		if (isBigScreen)
		{
			// Created only on big screens; every later use checks it for null.
			chartWrapper = new HomeEnergyPanel(getMainActivity(), (ViewGroup) container.findViewById(R.id.roomEnergyChartContainer));
		}

		// Without local access the heating-zone buttons are disabled, though the zone is still
		// bound and shown.
		if(ServiceLocator.getInstance().getNotifier().getConnectionMode() != ConnectionState.ConnectionMode.LOCAL){
			heatingZoneControl.disableButtons();
		}

		ViewGroup listContainer = (ViewGroup) findViewInContainer(R.id.devicesListContainer);
		// The list view comes from the activity's floating dialogs; devicesAdapter fills it and
		// later receives device changes from onDevicesUpdated.
		ListView listview = getMainActivity().floatingDialogs.createListView();
		listContainer.addView(listview);

		devicesAdapter = new DeviceListController(MainActivity.getInstance(), listview);
		devicesAdapter.setRoom(room);

		setupMenuButtons();

		updateTemperatureText();

		// The web view starts VISIBLE but fully transparent. The first switchMode sets it to GONE
		// unless the mode is 4; in mode 4 it stays transparent until a loaded chart fades in.
		energyWebView.setClearCacheOnLoad(false);
		energyWebView.setFadeInOnLoad(true);
		energyWebView.setVisibility(View.VISIBLE);
		energyWebView.setAlpha(0);

		energyWebView.setProgressBar((ProgressBar) findViewInContainer(R.id.roomEnergyWebViewProgressBar));

		// A one-shot listener that measures the top container once it has a real size, then stores
		// the chart dimensions and sizes the web view. It removes itself first, so later layout
		// passes don't resize anything. loadEnergyChart keeps retrying until chartWidth is
		// non-zero.
		topContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout()
			{
				topContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				int parentHeight = container.getHeight();

				// Position of topContainer inside its grandparent; it sets the web view's left
				// margin below.
				Point pos = UiUtils.getPositionDiff(topContainer, (View) topContainer.getParent().getParent());
				int abonamentHeight = UiUtils.dpToPx(getMainActivity(), 20);
				// On small screens the reduction is negative, so the chart ends up 23 dp wider
				// than the top container.
				int abonamentWidthResduction = UiUtils.dpToPx(getMainActivity(), isBigScreen ? 12 : -23);
				int abonamentXResduction = UiUtils.dpToPx(getMainActivity(), isBigScreen ? 10 : 26);
				chartWidth = topContainer.getWidth() - abonamentWidthResduction;
				chartHeight = topContainer.getHeight() - abonamentHeight;
				// Height left under the top container after a further 232 dp. Example: parent 1200
				// px, top 600 px, density 2 (232 dp = 464 px) gives 1200 - 1064 = 136 px.
				navigatorHeight = parentHeight - (topContainer.getHeight() + UiUtils.dpToPx(getMainActivity(), 232));

				if (isBigScreen)
				{
					// On big screens the nadKlocek view and the energy chart container are given
					// the navigator height.
					View lower = findViewInContainer(R.id.nadKlocek);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lower.getLayoutParams();
					lp.height = navigatorHeight;
					lower.setLayoutParams(lp);

					if (energyChartContainer != null)
					{
						lp = (RelativeLayout.LayoutParams) energyChartContainer.getLayoutParams();
						lp.height = navigatorHeight;
						energyChartContainer.setLayoutParams(lp);
					}
				}

				// The web view spans the chart plus the navigator. Its top margin is 20 dp + 15
				// dp; at density 2 that is 40 + 30 = 70 px.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) energyWebView.getLayoutParams();
				lp.topMargin = abonamentHeight + (int)(15 * density);
				lp.leftMargin = pos.x - abonamentXResduction + topContainer.getPaddingLeft();
				lp.width = chartWidth;
				lp.height = chartHeight + navigatorHeight;
				energyWebView.setLayoutParams(lp);
			}
		});

		roomDevicesPager = (BlockableViewPager) findViewInContainer(R.id.roomDevicesWidgetPager);
		devicesWidget = new WidgetPager(roomDevicesPager, UiUtils.WidgetType.ROOM_DEVICES, room);
		// Both pagers are display-only inside this screen.
		devicesWidget.setEditable(false);
		roomCamerasPager = (BlockableViewPager) findViewInContainer(R.id.roomCamerasWidgetPager);
		camerasWidget = new WidgetPager(roomCamerasPager, UiUtils.WidgetType.ROOM_CAMERAS, room);
		camerasWidget.setEditable(false);

		bindHeatingZone();

		// The camera spinner stays hidden until loadCameras fades it in.
		topContainer.findViewById(R.id.cameraProgressBar).setAlpha(0);

		// Applied directly rather than through queueMode, so no lock is taken and no unlock
		// runnable is posted.
		switchMode(R.id.lightMenuButton, false);
	}

	ApkExpansionUtils.UriProvider expansionHelper;

	/**
	 * Picks where background video URIs come from: the loop setting first, then expansion files,
	 * otherwise a NullUriProvider; playVideo asks it for each mode.
	 */
	void initExpansion()
	{
		if (ApkExpansionUtils.hasLoopSetting(getMainActivity()))
		{
			expansionHelper = new ApkExpansionUtils.ResourceUriProvider(getMainActivity());
		}
		else if (ApkExpansionUtils.hasExpansionFiles(getMainActivity()))
			expansionHelper = new ApkExpansionUtils.ZipUriProvider(getMainActivity());
		else
		{
			expansionHelper = new ApkExpansionUtils.NullUriProvider(getMainActivity());
		}
	}

	/**
	 * All four buttons share the same active background in a size variant; only the background's
	 * alpha marks the selection (255 for selected, 0 for the rest).
	 */
	public void setupMenuButtons()
	{
		lightMenuButton = (ImageButton) findViewInContainer(R.id.lightMenuButton);

		climateMenuButton = (ImageButton) findViewInContainer(R.id.climateMenuButton);
		energyMenuButton = (ImageButton) findViewInContainer(R.id.energyMenuButton);
		cameraMenuButton = (ImageButton) findViewInContainer(R.id.cameraMenuButton);

		lightMenuButton.setBackgroundResource(isBigScreen ? R.drawable.room_menu_active_10i : R.drawable.room_menu_active_7i);
		climateMenuButton.setBackgroundResource(isBigScreen ? R.drawable.room_menu_active_10i : R.drawable.room_menu_active_7i);

		energyMenuButton.setBackgroundResource(isBigScreen ? R.drawable.room_menu_active_10i : R.drawable.room_menu_active_7i);
		cameraMenuButton.setBackgroundResource(!isBigScreen ? R.drawable.room_menu_active_7i : R.drawable.room_menu_active_10i);

		Resources res = getMainActivity().getResources();

		lightMenuButton.setImageDrawable(res.getDrawable(isBigScreen ? R.drawable.room_menu_light_10i : R.drawable.room_menu_light_7i));
		climateMenuButton.setImageDrawable(res.getDrawable(isBigScreen ? R.drawable.room_menu_thermo_10i : R.drawable.room_menu_thermo_7i));

		energyMenuButton.setImageDrawable(res.getDrawable(isBigScreen ? R.drawable.room_menu_chart_10i : R.drawable.room_menu_chart_7i));
		cameraMenuButton.setImageDrawable(res.getDrawable(isBigScreen ? R.drawable.room_menu_cameras_10i : R.drawable.room_menu_cameras_7i));

		clearMenuBackgrounds();
		lightMenuButton.getBackground().mutate().setAlpha(255);

		View.OnClickListener l = v1 -> onMenuClick(v1);

		lightMenuButton.setOnClickListener(l);

		// Buttons for modes the room can't show get no click listener and are dimmed to 40%
		// opacity.
		if (hasHeatingZone())
		{
			climateMenuButton.setOnClickListener(l);
			climateMenuButton.setAlpha(1);
		}
		else
			climateMenuButton.setAlpha(0.4f);

		if (hasEnergy())
		{
			energyMenuButton.setOnClickListener(l);
		}
		else
			energyMenuButton.setAlpha(0.4f);

		if (hasDevices())
		{
			cameraMenuButton.setOnClickListener(l);
		}
		else
			cameraMenuButton.setAlpha(0.4f);
	}

	/**
	 * The highlight changes at once, but the switch itself waits in the queue.
	 */
	private void onMenuClick(View v)
	{
		clearMenuBackgrounds();
		v.getBackground().mutate().setAlpha(255);
		queueMode(v.getId());
	}

	/**
	 * Alpha is set on the background drawable, not the button, so the icons stay fully visible;
	 * mutate gives each button its own copy, as the four share one resource.
	 */
	public void clearMenuBackgrounds()
	{
		lightMenuButton.getBackground().mutate().setAlpha(0);
		climateMenuButton.getBackground().mutate().setAlpha(0);
		energyMenuButton.getBackground().mutate().setAlpha(0);
		cameraMenuButton.getBackground().mutate().setAlpha(0);
	}

	/**
	 * The same sensor list is used as cameras by loadCameras, and mode 1 is the camera mode.
	 */
	public boolean hasDevices()
	{
		return room.getSensors().size() > 0;
	}

	public boolean hasSecurityDevice()
	{
		return HomeCenterState.getInstance().getApiClient().findFirstControllable(room) != null;
	}

	public boolean hasEnergy()
	{
		return room.hasEnergyDevice();

	}

	/* 1=Cameras 2=Climate 3=Security 4=Energy 5=None */
	public int currentMode()
	{
		// Priority order used when the light button is pressed. Example: a room with no sensors
		// but with a heating zone and an energy device yields 2.
		if (hasDevices())
			return 1;
		else if (hasHeatingZone())
			return 2;
		else if (hasSecurityDevice())
			return 3;
		else if (hasEnergy())
			return 4;
		return 5;
	}

	/**
	 * Always enqueues first; the id is applied now only if no switch is running.
	 */
	public void queueMode(int id)
	{
		modeQueue.add(id);
		processQueue();
	}

	public void processQueue()
	{
		// Only the newest id is applied and older ones are dropped. Example: clicks on climate,
		// energy and camera during one transition lead to a single switch to camera.
		if (!switching && modeQueue.size() > 0)
		{
			BaseApplication.logDebug("dequeue switchMode");
			switching = true;
			int id = modeQueue.get(modeQueue.size() - 1);
			modeQueue.clear();
			switchMode(id, true);
		}
	}

	/**
	 * switchMode never calls this for the light button and uses currentMode instead; unknown ids
	 * map to 5.
	 */
	public int getMenuMode(int id)
	{
		if (id == R.id.cameraMenuButton)
			return 1;
		else if (id == R.id.climateMenuButton)
			return 2;
		else if (id == R.id.lightMenuButton)
			return 3;
		else if (id == R.id.energyMenuButton)
			return 4;
		return 5;
	}

	public void switchMode(int id, boolean animate)
	{
		// A duration of 0 makes every transition below finish at once.
		int duration = animate ? 300 : 0;
		// The light button means "pick automatically", so the mode comes from what the room has.
		int ongoingMode = (id == R.id.lightMenuButton) ? currentMode() : getMenuMode(id);

		int newCenterBgRes = -1;
		int newEdgeBgRes = R.drawable.room_bg_7i_blue_ex;

		// Modes 3 and 5 fall through to the plain blue backgrounds.
		if (ongoingMode == 1)
		{
			newCenterBgRes = isBigScreen ? R.drawable.room_bg_camera_10i_red : R.drawable.room_bg_camera_7i_red;
			newEdgeBgRes = isBigScreen ? R.drawable.room_bg_10i_red_ex : R.drawable.room_bg_7i_red_ex;
		} else if (ongoingMode == 4)
		{
			newCenterBgRes = isBigScreen ? R.drawable.room_bg_10i_blue_chart2 : R.drawable.room_bg_7i_blue_chart2;
			newEdgeBgRes = isBigScreen ? R.drawable.room_bg_10i_blue_ex : R.drawable.room_bg_7i_blue_ex;
		} else if (ongoingMode == 2)
		{
			newCenterBgRes = isBigScreen ? R.drawable.room_bg_10i_red : R.drawable.room_bg_7i_red;
			newEdgeBgRes = isBigScreen ? R.drawable.room_bg_10i_red_ex : R.drawable.room_bg_7i_red_ex;
		} else
		{
			newCenterBgRes = isBigScreen ? R.drawable.room_bg_10i_blue : R.drawable.room_bg_7i_blue;
			newEdgeBgRes = isBigScreen ? R.drawable.room_bg_10i_blue_ex : R.drawable.room_bg_7i_blue_ex;
		}

		final int finalCenterBgRes = newCenterBgRes;
		final int finalEdgeBgRes = newEdgeBgRes;

		// Each layer pair goes from the stored previous resource to the new one; the stored ids
		// are updated only after all fades have started.
		CrossFadeDrawable centerCrossFade = new CrossFadeDrawable(new Drawable[]{getResources().getDrawable(centerBackgroundRes),
				getResources().getDrawable(finalCenterBgRes)});
		centerCrossFade.setCrossFadeEnabled(false);
		centerBackground.setBackgroundDrawable(centerCrossFade);
        ((CrossFadeDrawable) centerBackground.getBackground()).startTransition(duration);

		// The left and right fills get separate drawable instances, since a Drawable reports to
		// only one view callback.
		CrossFadeDrawable leftCrossFade = new CrossFadeDrawable(new Drawable[]{getResources().getDrawable(edgeBackgroundRes),
				getResources().getDrawable(finalEdgeBgRes)});
		leftCrossFade.setCrossFadeEnabled(false);
		CrossFadeDrawable rightCrossFade = new CrossFadeDrawable(new Drawable[]{getResources().getDrawable(edgeBackgroundRes),
				getResources().getDrawable(finalEdgeBgRes)});
		rightCrossFade.setCrossFadeEnabled(false);

		topLeftFill.setBackgroundDrawable(leftCrossFade);
		topRightFill.setBackgroundDrawable(rightCrossFade);
        ((CrossFadeDrawable) topLeftFill.getBackground()).startTransition(duration);
        ((CrossFadeDrawable) topRightFill.getBackground()).startTransition(duration);

		centerBackgroundRes = newCenterBgRes;
		edgeBackgroundRes = newEdgeBgRes;

        // The center fade runs only on a real mode change. For modes 3 and 2 with an expansion
        // present, the mode's video starts when the fade-in ends, then the static background fades
        // out to reveal it.
        if (lastMode != ongoingMode)
		{
			if (ongoingMode == 3 || ongoingMode == 2)
			{
				centerBackground.animate().alpha(1).setDuration(duration).setListener(new AnimatorEndListener()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						if (ApkExpansionUtils.hasExpansion(getMainActivity()))
						{
							playVideo(ongoingMode);
							centerBackground.animate().alpha(0).setDuration(duration).setListener(new AnimatorEndListener()
							{
								@Override
								public void onAnimationEnd(Animator animation)
								{
								}
							});
						}
					}
				});
			} else
			{
				centerBackground.animate().alpha(1).setDuration(duration).setListener(new AnimatorEndListener()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
					}
				});
			}
		}

		// Visibility per mode: right list for 1, 2 and 3; bottom list and info bar for 2 and 3;
		// camera controls for 1; energy web view for 4.
		boolean animateSafetyRightList = ongoingMode == 3 || ongoingMode == 2 || ongoingMode == 1;
		animateVisibility(rightList, animateSafetyRightList, animate);

		boolean animateSafetyBottomList = ongoingMode == 3 || ongoingMode == 2;
		animateVisibility(bottomList, animateSafetyBottomList, animate);
		boolean animateSafetyInfoBar = ongoingMode == 3 || ongoingMode == 2;
		animateVisibility(deviceInfoContainer, animateSafetyInfoBar, animate);

		boolean animateCamerasBar = ongoingMode == 1;
		animateVisibility(cameraSideButtons, animateCamerasBar, animate);
		boolean animateCamopsRightList = ongoingMode == 1;
		animateVisibility(cameraContainer, animateCamopsRightList, animate);
		boolean animateCamerasLeftList = ongoingMode == 1;
		animateVisibility(cameraOverlay, animateCamerasLeftList, animate);

		boolean animateEnergy = ongoingMode == 4;
		animateVisibility(energyWebView, animateEnergy, animate);
		// When offline, the progress container is hidden instantly, and the toast appears only
		// when entering mode 4 for the first time.
		if (Connectivity.isConnected())
			animateVisibility(energyProgressContainer, animateEnergy, animate);
		else
		{
			if (animateEnergy && showUnavailableHint)
			{
				BaseApplication.getInstance().showToast(R.string.available_from_3_907).show();
				showUnavailableHint = false;
			}
			animateVisibility(energyProgressContainer, false, false);
		}

		// The devices pager shows for any light-button press, even one that resolves to mode 1,
		// while the cameras pager shows only after an explicit camera click.
		boolean animateDevices = id == R.id.lightMenuButton || ongoingMode == 4 || ongoingMode == 3;
		animateVisibility(roomDevicesPager, animateDevices, animate);
		boolean animateCameras = id != R.id.lightMenuButton && ongoingMode == 1;
		animateVisibility(roomCamerasPager, animateCameras, animate);

		// Kept in a field rather than a local.
		climateMode = id != R.id.lightMenuButton && ongoingMode == 2;
		animateVisibility(heatingZoneControl, climateMode, animate);
		animateVisibility(climateRoofImage, climateMode, animate);

		// The chart container only appears on big screens and never for the light button.
		boolean animateChart = id != R.id.lightMenuButton && (ongoingMode == 1 || ongoingMode == 2 || ongoingMode == 3) && isBigScreen;
		animateVisibility(energyChartContainer, animateChart, animate);

		updateDeviceInfo(duration, ongoingMode);

		if (animateEnergy)
		{
			loadEnergyChart();
		}

		// The lock is released after max(300 * 2.2, 660) = 660 ms, a little over twice the fade
		// time. Non-animated calls post nothing.
		getMainActivity().uiHandler.removeCallbacks(switchModeRunnable);
		if (animate)
		{
			getMainActivity().uiHandler.postDelayed(switchModeRunnable, (int)Math.max(300 * 2.2f, 660));
		}

		lastMode = ongoingMode;
	}

	/**
	 * Acts only when the state must change, hidden to shown or visible to hidden. The instant path
	 * hides pagers as INVISIBLE and other views as GONE. The animated path makes the view VISIBLE,
	 * fades its alpha, and sets the final visibility when the fade ends (GONE when hiding, for
	 * pagers too).
	 */
	public void animateVisibility(final View view, final boolean state, boolean animated)
	{
		int duration = animated ? 300 : 0;
		boolean animate = (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) && state;
		boolean fade = view.getVisibility() == View.VISIBLE && !state;
		if (animate || fade)
		{
			if (!animated)
			{
				if (view == roomDevicesPager || view == roomCamerasPager)
					view.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
				else
					view.setVisibility(state ? View.VISIBLE : View.GONE);
				view.setAlpha(state ? 1 : 0);
			} else
			{
				view.setVisibility(View.VISIBLE);
				view.animate().alpha(state ? 1 : 0).setDuration(duration).setListener(new AnimatorEndListener()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						view.setVisibility(state ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Sizes in pixels; they stay zero until the layout listener in initViews has run.
	 */
	protected int chartWidth;
	protected int chartHeight;
	protected int navigatorHeight;

	public void loadEnergyChart()
	{
		// Retries every 100 ms until the layout listener has measured the chart area.
		if (chartWidth == 0)
		{
			container.postDelayed(() -> loadEnergyChartLater(), 100);
			return;
		}

		// Builds a comma-separated list of devices that have energy info. Example: devices 12 and
		// 15 give "12,15" after the trailing comma is cut. With no such device nothing loads.
		String ids = "";

		for (int i = 0; i < room.devices.size(); i++)
		{
			Device device = room.devices.get(i);
			if (device.getEnergyInfo() != null)
				ids += device.getDeviceId() + ",";
		}
		if (ids.length() > 1)
			ids = ids.substring(0, ids.length() - 1);

		if (ids.length() == 0)
			return;

		BaseApplication.logDebug("roomId: " + room);
		BaseApplication.logDebug("lang: " + Locale.getDefault().getLanguage());
		BaseApplication.logDebug("lang: " + Locale.getDefault().getLanguage());

        // Sizes are sent in dp. Example: chartWidth 1200 px at density 2 gives width=600.
        String withNavigator = isBigScreen ? "&navigator=true" : "&navigator=false";
        String chartWidth = "&width=" + (int)(this.chartWidth / density );
        String chartHeight = "&height=" + (int)(this.chartHeight / density);
        String navigatorHeight = "&navigatorHeight=" + (int)(this.navigatorHeight / density);
        // The current time keeps each query string unique.
        String timestamp = "&ts=" + ChangeNotifier.now();
        String lang = "&lang=" + Locale.getDefault().getLanguage();

        String query = "?" + "id=" + ids + withNavigator + chartWidth + chartHeight + navigatorHeight + timestamp + lang + "&platform=android";
        // Scaling by density times 100 percent lets the page, laid out in dp, fill the view, which
        // is sized in pixels.
        energyWebView.setInitialScale((int) (100 * density));


		ChartWebView wv;

		wv = energyWebView;
        wv.loadChart("/ipad/energy/compare/devices.html", query);
	}

	private void loadEnergyChartLater()
	{
		loadEnergyChart();
	}

	private boolean climateMode;

	/**
	 * hasHeatingZone also caches the zone that is then applied here.
	 */
	public void bindHeatingZone()
	{
		if (hasHeatingZone())
		{
			heatingZoneControl.setupClickListeners(heatingZone, (App2) getActivity());
			heatingZoneControl.bindZone(heatingZone);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getMainActivity().getApiManager().addListener((DeviceUpdateListener) this);
		// The ApiListener role is registered only when a zone exists; onPause removes both roles
		// unconditionally.
		if (hasHeatingZone())
			getMainActivity().getApiManager().addListener((ApiListener) this);
		getMainActivity().changeNotifier.addListener(this);

		// Loading and video restarts wait for animationEnded; until then a resume only registers
		// listeners.
		if (animationEnded)
		{
			if (!dataLoaded)
			{
				dataLoaded = true;
				startLoading();
			}

			if (cameraWidget != null)
				cameraWidget.startRefreshTask();

			if (devicesWidget != null)
				devicesWidget.onResume();
			if (camerasWidget != null)
				camerasWidget.onResume();

			playVideo(lastMode);
		}
	}

	private CameraViewController cameraWidget;
	private SensorListView alarmsWidget;
	private SensorListView climateWidget;
	private HeatingZone heatingZone;
	private ViewGroup energyChartContainer;
	private BlockableViewPager roomDevicesPager;
	private BlockableViewPager roomCamerasPager;

	/**
	 * A found zone is cached; while none is found, every call asks the status tracker again.
	 */
	public boolean hasHeatingZone()
	{
		if (heatingZone != null) return true;
		heatingZone = ServiceLocator.getInstance().getStatusTracker().findHeatingZone(room.getRoomId());
		return heatingZone != null;
	}

	/**
	 * Spreads the work out: temperature, cameras and sensor lists now, widgets and chart bubble
	 * 300 ms later, and the energy chart refresh plus video 400 ms after that.
	 */
	private void startLoading()
	{
		updateTemperatureText();

		loadCameras();

		setupWidgets();

		handler.postDelayed(() -> loadDeferred(), 300);
	}

	private void loadDeferred()
	{
		refreshDevicesWidget();
		refreshChart();

		energyChartContainer.postDelayed(() -> finishChartLoad(), 400);
	}

	private void finishChartLoad()
	{
		if (chartWrapper != null)
			chartWrapper.refreshEnergyChart();

		// From here on playVideo loops videos instead of showing the single frame at position 1.
		videoFirstRun = false;
		playVideo(lastMode);
	}

	boolean videoFirstRun = true;

	/**
	 * Creates a new controller for the same VideoView on each call, with the source chosen by mode
	 * and screen size. Without an expansion the video view is hidden.
	 */
	public void playVideo(int mode)
	{
		VideoView videoView = (VideoView) findViewInContainer(R.id.displayVideo);

		if(!ApkExpansionUtils.hasExpansion(this.getMainActivity()))
		{
			videoView.setVisibility(View.GONE);
			return;
		}
		VideoController controller = new VideoController(videoView, () ->
		{
            logVideoError();
		});
		controller.setSource(expansionHelper.getUri(mode, isBigScreen));
		if (videoFirstRun)
			controller.seek(1);
		else
			controller.startLooping();
	}

    private static void logVideoError()
	{
        BaseApplication.ignoreAlarmLog("___________VIDEO ERROR");
    }

    /**
     * Only the first sensor gets a live view, with 640 passed as its minimum refresh interval.
     */
    private void loadCameras()
	{
		topContainer.findViewById(R.id.cameraProgressBar).animate().alpha(1);
        ArrayList<Camera> cameras = room.getSensors();
        if (cameras.size() > 0)
        {
            cameraWidget = new CameraViewController(getMainActivity(), topContainer, cameras.get(0));
            cameraWidget.setMinInterval(640);
            cameraWidget.startRefreshTask();
        }
		topContainer.findViewById(R.id.cameraProgressBar).animate().alpha(1);
	}

	/**
	 * On big screens the right list shows alarms and the bottom list shows climate; on small
	 * screens the right list shows climate and no alarms widget exists, which onChanged allows
	 * for. With more than two climate devices the right list is shortened by the bottom list's
	 * height. Both lists then fade in over 300 ms.
	 */
	public void setupWidgets()
	{
		if (isBigScreen)
		{
			alarmsWidget = new SensorListView(getMainActivity(), rightList, room, SensorListView.SensorListMode.ALARM, isBigScreen);

			climateWidget = new SensorListView(getMainActivity(), bottomList, room, SensorListView.SensorListMode.CLIMATE, isBigScreen);

			//reduce height
			if (climateWidget.getDevices().size() > 2)
			{
				ViewGroup.LayoutParams layoutParams = rightList.getLayoutParams();
				layoutParams.height -= bottomList.getLayoutParams().height;

				rightList.setLayoutParams(layoutParams);
			}
		} else
		{
			climateWidget = new SensorListView(getMainActivity(), rightList, room, SensorListView.SensorListMode.CLIMATE, isBigScreen);
		}

		rightList.setAlpha(0);
		bottomList.setAlpha(0);
		rightList.animate().alpha(1).setDuration(300);
		bottomList.animate().alpha(1).setDuration(300);
	}

	private WidgetPager devicesWidget;
	private WidgetPager camerasWidget;

	/**
	 * The cameras widget reloads 500 ms after the devices widget.
	 */
	private void refreshDevicesWidget()
	{
		devicesWidget.reset();

		handler.postDelayed(() -> refreshCamerasWidget(), 500);
	}

	private void refreshCamerasWidget()
	{
		camerasWidget.reset();
	}

	private void refreshChart()
	{
		if (chartWrapper != null)
		{
			chartWrapper.updateBubble();
			chartWrapper.updateBubbleVisibility();
		}
	}

	/**
	 * Mirrors onResume, so no update callbacks or refresh tasks run while the screen is paused.
	 */
	@Override
	public void onPause()
	{
		getMainActivity().getApiManager().removeListener((DeviceUpdateListener) this);
		getMainActivity().getApiManager().removeListener((ApiListener) this);
		getMainActivity().changeNotifier.removeListener(this);
		if (cameraWidget != null)
			cameraWidget.stopRefreshTask();

		if (devicesWidget != null)
			devicesWidget.onPause();
		if (camerasWidget != null)
            camerasWidget.onPause();

        super.onPause();
	}

	/**
	 * The info bar refreshes without animation for the current mode; updateDeviceInfo changes
	 * nothing outside modes 2 and 3.
	 */
	@Override
	public void onDevicesUpdated(List<Integer> changedIds)
	{
		devicesAdapter.onDevicesUpdated(changedIds);
		devicesWidget.onDevicesUpdated(changedIds);
		updateTemperatureText();
		updateDeviceInfo(0, lastMode);
		if (chartWrapper != null)
			chartWrapper.updateBubble();
	}

	/**
	 * An empty name leaves the label blank rather than showing just the prefix.
	 */
	public void updateTemperatureText()
	{
		String temperatureValue = room.getIconDeviceName();
		if(!temperatureValue.equals(""))
			temperatureValue = "Temp: " + temperatureValue;
		temperatureText.setText(temperatureValue);

		String humidityValue = room.getThermostatName();
		if(!humidityValue.equals(""))
			humidityValue = "Hum: " + humidityValue;
		humidityText.setText(humidityValue);
	}

	@Override
	public void onHeatingZonesUpdated(List<Integer> changedIds)
	{
		// Only a change to the cached zone triggers a reload; the loop stops at the first match
		// and the result arrives through setHeatingZone.
		for (Integer i : changedIds)
			if (i.intValue() == heatingZone.getId())
			{
				ServiceLocator.getInstance().getStatusTracker().loadHeatingZone(i.intValue(), result -> setHeatingZone(result));
				return;
			}
	}

	private void setHeatingZone(HeatingZone result)
	{
		heatingZone = result;
		heatingZoneControl.bindZone(heatingZone);
	}

	/**
	 * Called on each change-notifier tick: reloads alarms (big screens only) and rebinds the
	 * zone.
	 */
	@Override
	public void onTick()
	{
		if (alarmsWidget != null)
			alarmsWidget.refresh();
		if (hasHeatingZone())
			heatingZoneControl.bindZone(heatingZone);
	}

	@Override
	protected int getTitleText()
	{
		// Sets the activity title directly and returns 0 instead of a resource id.
		getMainActivity().setTitle(room.getName());
		return 0;
	}

	@Override
	public void setMarker(Contracts.EventMarker host)
	{
		this.host = (RoomHost) host;
	}

	/**
	 * Passes the updated camera to the live view, and if a gate device belongs to it, binds that
	 * gate's touch handling to the gate button.
	 */
	@Override
	public void onModelSelected(Camera camera)
	{
		cameraWidget.setDevice(camera);
		GateDevice gate = DeviceLookup.findGateForCamera(camera);
		if(gate != null)
			gate.bindTouch(cameraVideoGateButton);
	}

	@Override
	protected String getAnalyticsName()
	{
		return "Room";
	}

	/**
	 * Carries the room id handed over through setMarker; -1 until the constructor sets it.
	 */
	public static class RoomHost implements Contracts.EventMarker
	{
		int roomId = -1;

		public RoomHost(int roomId)
		{
			this.roomId = roomId;
		}
	}

	/**
	 * Mode 3: the title shows the "safe" string when lastBreachTime is 0, otherwise the elapsed
	 * time (e.g. breach 1000 and now 1600 give formatDuration(600)); it shows "-" when the alarm
	 * device isn't a SecurityDevice. Mode 2: the title is the room's icon device name, and the
	 * image is hidden when a video can play, otherwise it shows the thermometer.
	 */
	public void updateDeviceInfo(int duration, int mode)
	{
		if (mode == 3)
		{
			Device device = HomeCenterState.getInstance().getApiClient().findFirstControllable(room);

			SecurityDevice securityDevice = null;

			if (device instanceof SecurityDevice)
				securityDevice = (SecurityDevice) device;

			String infoTitle = securityDevice != null ? (securityDevice.getLastBreachTime() == 0 ? getMainActivity().getResources().getString(R.string.safe) : ChangeNotifier
					.formatDuration(ChangeNotifier.now() - securityDevice.getLastBreachTime())) : "-";

			deviceInfoTitle.setText(infoTitle);
			deviceInfoSubtitle.setText(securityDevice == null ? "-" : securityDevice.getDescription());

			Drawable deviceIcon = IconDevice.getDeviceIcon(device, device.getIconId(), device.getDeviceType(), device.getDeviceValue(), getMainActivity(), IconItem.IconSize.BIG);
			setDeviceInfoImage(deviceIcon, duration);
		} else if (mode == 2)
		{
			Device device = HomeCenterState.getInstance().getApiClient().getMainDevice(room);

			String roomName = room.getIconDeviceName();
			deviceInfoTitle.setText(roomName == null ? "-" : roomName);
			deviceInfoSubtitle.setText(device == null ? "-" : device.getDescription());
			if (ApkExpansionUtils.hasExpansion(getMainActivity()))
			{
				deviceInfoImage.animate().alpha(0);
			} else
				setDeviceInfoImage(getResources().getDrawable(R.drawable.termometr_big), duration);
		}
	}

	/**
	 * Holds the drawable now shown in the info image, used as the starting layer of the next
	 * cross-fade.
	 */
	Drawable thermometerDrawable;

	/**
	 * Fades from the previous drawable to the new one, stores the new one for the next call, and
	 * restores the alpha that mode 2 may have set to zero.
	 */
	void setDeviceInfoImage(Drawable drawable, int duration)
	{
		CrossFadeDrawable crossFade = new CrossFadeDrawable(new Drawable[]{thermometerDrawable, drawable});

		deviceInfoImage.setBackgroundDrawable(crossFade);
        ((CrossFadeDrawable) deviceInfoImage.getBackground()).startTransition(duration);

		thermometerDrawable = drawable;
		deviceInfoImage.animate().alpha(1);
	}
}
