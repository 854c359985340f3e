/*
 * Full-screen dialog that streams one camera and shows controls for its kind: a nest toggle for IP
 * cameras, gate, door and screenshot buttons for intercoms, or a joystick and screenshot button
 * otherwise. show pauses the current fragment and opens the dialog. onCreate binds the views and
 * picks the controls, then attachCameraView registers for device updates and starts or resumes the
 * CameraStreamView. onBackPressed undoes this by detaching, resuming the fragment and clearing the
 * static instance. While the dialog is open, onDevicesUpdated keeps the nest toggle in step with
 * the device.
 */
package com.ralmefen.tablet.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.customViews.JoystickView;
import com.ralmefen.backend.customViews.CameraStreamView;
import com.ralmefen.backend.helpers.DeviceLookup;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.IpCameraDevice;
import com.ralmefen.backend.model.intercom.IntercomDevice;
import com.ralmefen.backend.model.intercom.IntercomGateControls;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.CamerasFragment;

import java.util.List;

public class FullscreenCameraDialog extends Dialog implements DeviceUpdateListener {

	private Camera device = null;
	private TextView titleText = null;
	private TextView roomNameText = null;
	private ImageView cameraImage = null;
	private ViewGroup cameraContainer = null;
	private ToggleButton nestButton = null;
	private JoystickView joystick = null;
	private ImageView makeScreenButton = null;
	private ImageView videoGateButton = null;
	private View intercomContainer = null;
    private CameraStreamView ipCameraView = null;

	/**
	 * The last dialog opened by show, used by dismissInstance; show overwrites it without
	 * dismissing an earlier one.
	 */
	private static FullscreenCameraDialog instance = null;
	
	public FullscreenCameraDialog(Context context, int themeResId, Camera device) {
		super(context, themeResId);
		this.device = device;
		
		// Must be requested before onCreate sets the content view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(0xFF232323);
	}
	
	public static void show(MainActivity mainActivity, Camera device) {
		instance = new FullscreenCameraDialog(mainActivity, R.style.FullscreenMjpeg, device);

		// Paired with the onResume call in onBackPressed and dismissInstance.
		mainActivity.getCurrentFragment().onPause();
		instance.show();
	}
	
	public static void dismissInstance() {
		if (instance != null) {
			instance.detachCameraView();
			// While the activity pauses, its own resume brings the page back.
			if (MainActivity.getInstance().isActive)
				MainActivity.getInstance().getCurrentFragment().onResume();
			instance.dismiss();
			instance = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_mjpeg);
		// Makes the window fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// bindViews must run first, because refreshViews, called from attachCameraView, uses the
		// fields it sets.
		bindViews();
		attachCameraView();
		Analytics.getInstance().trackScreen("Fullscreen camera");
	}
	
	private void bindViews() {
		this.cameraContainer = (ViewGroup) findViewById(R.id.cameraContainer);
		this.cameraImage = (ImageView) findViewById(R.id.cameraImage);
		this.titleText = (TextView) findViewById(R.id.cameraTitle);
		this.roomNameText = (TextView) findViewById(R.id.cameraRoomName);
		this.makeScreenButton = (ImageView) findViewById(R.id.cameraMakeScreenButton);
		this.videoGateButton = (ImageView) findViewById(R.id.cameraVideoGateButton);
		this.nestButton = (ToggleButton) findViewById(R.id.nestButton);
		this.joystick = (JoystickView) findViewById(R.id.cameraJoystick);
		this.intercomContainer = findViewById(R.id.intercomButtonsContainer);
		
		if (this.device instanceof IpCameraDevice) {
			setupIpCamera();
		} else if (this.device instanceof IntercomDevice) {
			setupIntercom();
		} else {
			setupDefaultCamera();
		}
	}
	
	public void attachCameraView() {
		// Registered even when device is null, so detachCameraView always has a listener to
		// remove.
		MainActivity.getInstance().getApiManager().addListener(this);
		
		if (device == null) 
			return;
		
		// A second attach resumes the existing stream instead of building a new one; the first
		// attach creates it inside cameraContainer, sized to the screen width.
		if (ipCameraView != null) {
			ipCameraView.onResume();
		} else {
			ipCameraView = new CameraStreamView(device, (ViewGroup) findViewById(R.id.cameraContainer), getScreenWidth());
		}
		
		refreshViews();
	}


	private void setupIpCamera() {
		nestButton.setVisibility(View.VISIBLE);
		joystick.setVisibility(View.GONE);
		makeScreenButton.setVisibility(View.GONE);
		syncNestButton();
		nestButton.setOnClickListener(this::onNestToggled);
	}
	
	/**
	 * Writes the toggle's new state to the device; wired only for an IpCameraDevice, so the cast
	 * holds.
	 */
	private void onNestToggled(View unused) {
		((IpCameraDevice)device).setNestOn(nestButton.isChecked());
	}
	
	private void setupIntercom() {
		joystick.setVisibility(View.INVISIBLE);
		nestButton.setVisibility(View.GONE);
		makeScreenButton.setVisibility(View.GONE);
		videoGateButton.setVisibility(View.GONE);
		intercomContainer.setVisibility(View.VISIBLE);
		findViewById(R.id.intercomMakeScreenButton).setOnClickListener(this::onIntercomMakeScreen);
		// Gate and door buttons are bound only when a gate is found for this intercom.
		GateDevice gateDevice = DeviceLookup.findGateForCamera(device);
		if (gateDevice != null) {
			IntercomGateControls videoGate = new IntercomGateControls(gateDevice);
			videoGate.bindGateButton(findViewById(R.id.intercomOpenGateButton));
			videoGate.bindDoorButton(findViewById(R.id.intercomOpenDoorButton));
		}
	}

	private void onIntercomMakeScreen(View unused) {
		CamerasFragment.makeScreenshot(device);
	}

	private void setupDefaultCamera() {
		joystick.setVisibility(View.VISIBLE);
		makeScreenButton.setVisibility(View.VISIBLE);
		nestButton.setVisibility(View.GONE);
	}

	private int getScreenWidth() {
		return UiUtils.getScreenSize().x;
	}

	protected void refreshViews() {
		if (titleText != null) {
			titleText.setText(device.getName());
		}
		
		if (roomNameText != null) {
			Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId().intValue());
			roomNameText.setText(room.getName());
		}
		
		if (makeScreenButton != null) {
			makeScreenButton.setOnClickListener(this::onMakeScreenClicked);
		}
		
		if (videoGateButton != null) {
			// Intercoms skip this single gate button, because setupIntercom binds their gate
			// through IntercomGateControls.
			if (!(device instanceof IntercomDevice)) {
				GateDevice gate = DeviceLookup.findGateForCamera(device);
				
				if (gate != null) {
					gate.bindTouch(videoGateButton);
				}
			}
		}
		
		// The joystick gets the device in every mode, including when it is hidden.
		joystick.setDeviceIpCamera(device);
		
		if (device instanceof IpCameraDevice) {
			syncNestButton();
		}
	}

	private void onMakeScreenClicked(View unused) {
		CamerasFragment.makeScreenshot(device);
	}
	
	@Override
	public void onBackPressed() {
		// Detaches before the dialog closes, so device updates and stream work stop with it.
		detachCameraView();
		MainActivity.getInstance().getCurrentFragment().onResume();
		super.onBackPressed();
		
		// Cleared so that a later dismissInstance does nothing for this closed dialog.
		instance = null;
	}

	public void detachCameraView() {
		MainActivity.getInstance().getApiManager().removeListener(this);
		if (ipCameraView != null) {
			ipCameraView.onPause();
		}
	}
	
	@Override
	public void onDevicesUpdated(List<Integer> idList) {
		if (this.device != null) {
			// Only updates for this camera matter, and the only view that follows device state is
			// the nest toggle.
			if (idList.contains(device.getId())) {
				if (device instanceof IpCameraDevice) {
					syncNestButton();
				}
			}
		}
	}

	private void syncNestButton() {
		// Assumes an IpCameraDevice; every caller checks the type first.
		nestButton.setChecked(((IpCameraDevice)device).isNestOn());
	}

}
