/*
 * Drives one camera tile: it binds the title, room, screenshot, gate and joystick views and shows
 * polled snapshots with fades. A CameraRefreshTask on the activity's executor loads bitmaps into
 * the shared ImageLoader and posts refreshImage to the UI thread. When a cached frame exists,
 * refreshImage shows it or a placeholder and fades the progress bar out once per switch. When
 * nothing is cached, it clears the image and fades the progress bar in once per switch. resetFlags
 * re-arms both fades whenever the device changes, and startRefreshTask and stopRefreshTask bound
 * the polling.
 */
package com.ralmefen.tablet.customViews;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmefen.backend.FrameLayoutStopper;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.JoystickView;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.DeviceLookup;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.imagecache.ImageLoader;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.CamerasFragment;

import java.util.Random;

public class CameraViewController {
	private Camera device = null;
	private ImageView cameraImage = null;
	private ProgressBar progressBar = null;
	private TextView titleText = null;
	private TextView roomNameText = null;
	private ImageView makeScreenButton = null;
	private JoystickView joystick = null;
	private View videoGateView = null;
	private ViewGroup parentLayout = null;
	
	private FrameLayoutStopper stopperContainer = null;
	
	/**
	 * Seeds the jitter that nextRefreshDelay adds.
	 */
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Passed to the image cache as the interval for both the cache check and the load.
	 */
	private int minInterval = 200;
	private int maxInterval = 1000; // ms
	
	private MainActivity mainActivity = null;
	private CameraRefreshTask refreshTask = null;
	
	private boolean fullscreenMode = false;

	/**
	 * This flag and fadeOutPending each let their fade run once until the other fade re-arms it;
	 * resetFlags sets both back to true.
	 */
	private boolean fadeInPending;

	private boolean fadeOutPending;

	private int placeholderResId = 0;

	public CameraViewController(MainActivity mainActivity, ViewGroup parentLayout, Camera device) {
		this.mainActivity = mainActivity;
		this.parentLayout = parentLayout;
		this.device = device;
			
		resetFlags();		
		bindViews();
		setupViews();
		refreshImage();
	}
	
	/**
	 * For callers that own the image and progress views; title, buttons, joystick and
	 * stopperContainer stay null and are skipped.
	 */
	public CameraViewController(MainActivity mainActivity, Camera device, ImageView imageView, ProgressBar progressBar) {
		this.mainActivity = mainActivity;
		this.device = device;
		cameraImage = imageView;
		this.progressBar = progressBar;
			
		resetFlags();		
		setupViews();
		refreshImage();
	}

	public void resetFlags() {
		fadeInPending = true;
		fadeOutPending = true;
	}
	
	protected void bindViews() {
		cameraImage = (ImageView) parentLayout.findViewById(R.id.cameraImage);
		progressBar = (ProgressBar) parentLayout.findViewById(R.id.cameraProgressBar); 
		titleText = (TextView) parentLayout.findViewById(R.id.cameraTitle);
		roomNameText = (TextView) parentLayout.findViewById(R.id.cameraRoomName);
		makeScreenButton = (ImageView) parentLayout.findViewById(R.id.cameraMakeScreenButton);
		videoGateView = parentLayout.findViewById(R.id.cameraVideoGateButton);
		joystick = (JoystickView) parentLayout.findViewById(R.id.cameraJoystick);
		ViewGroup imageContainer = (ViewGroup) parentLayout.findViewById(R.id.cameraImageContainer);
		// Only a FrameLayoutStopper container is kept, for pauseStopper.
		if (imageContainer instanceof FrameLayoutStopper) {
			stopperContainer = (FrameLayoutStopper) imageContainer;	
		}
	}
	
	protected void setupViews() {
		cameraImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// One-shot: the placeholder is chosen from the first measured width. Below 400 px
				// the centered image is used and below 1000 the list image; at 1000 or more
				// placeholderResId stays 0 and updateImage shows no placeholder.
				cameraImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				BaseApplication.ignoreAlarmLog("IMAGE: " + cameraImage.getMeasuredWidth());
				if (cameraImage.getMeasuredWidth() < 400) {
					placeholderResId = R.drawable.novideo_centered;
				} else if (cameraImage.getMeasuredWidth() < 1000) {
					placeholderResId = R.drawable.no_video_7_list;
				}
			}			
		});
		
		cameraImage.setOnClickListener(this::onCameraClick);
		
		if (titleText != null) {
			titleText.setText(device.getName());
		}
		
		if (roomNameText != null) {
			Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId().intValue());
			roomNameText.setText(room.getName());
		}
		
		if (makeScreenButton != null) {
			makeScreenButton.setOnClickListener(this::onMakeScreenClick);
		}
		
		if (videoGateView != null) {
			GateDevice gate = DeviceLookup.findGateForCamera(device);
			
			if (gate != null) {
				gate.bindTouch(videoGateView);
			}
		}
		
		if (joystick != null) {
			joystick.setDeviceIpCamera(device);
		}
		
		// Starts invisible; updateImage fades it in once a cached frame exists.
		cameraImage.setAlpha(0.0f);
	}
	
	private void onCameraClick(View v) {
		BaseApplication.ignoreNetLog("CAMERA CLICK MCV!!!");
		Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CAMERA, Analytics.AnalyticsAction.FULL_SCREEN, "");
		Fragment fragment = mainActivity.getCurrentFragment();
		// The camera goes to the fragment only in fullscreen mode and only when the fragment
		// implements ModelCallback; otherwise the full-screen dialog opens.
		if (fragment instanceof Contracts.ModelCallback && fullscreenMode) {
			((Contracts.ModelCallback)fragment).onModelSelected(device);
		} else {
			FullscreenCameraDialog.show(mainActivity, device);
		}
	}
	
	private void onMakeScreenClick(View v) {
		CamerasFragment.makeScreenshot(device);
	}
	
	public void refreshImage() {
		// Swallows any failure, so a bad frame does not end the callback posted by the background
		// task.
		try {
			updateImage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateImage() {
		// Skips all view work while the activity is missing or not active.
		if (mainActivity == null || !mainActivity.isActive)
			return;
		
		ImageLoader cache = mainActivity.imageLoader;
		if (cache.isCached(device, getMinInterval())) {
			Bitmap imageBitmap = cache.getCachedBitmap(device, getMinInterval());
		
			if (imageBitmap == null) {
				// A cache hit with no bitmap shows the placeholder, or keeps the current image
				// when placeholderResId is 0.
				if (placeholderResId != 0)
					cameraImage.setImageResource(placeholderResId);
			} else { 
                cameraImage.setImageBitmap(imageBitmap);
			}
			
			if (fadeInPending) {
                // In fullscreen mode both fades wait 4500 ms before starting; elsewhere they start
                // at once.
                cameraImage.animate().alpha(1).setDuration(300).setStartDelay(fullscreenMode ? 4500 : 0);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.animate().alpha(0).setDuration(300).setStartDelay(fullscreenMode ? 4500 : 0).setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
				fadeInPending = false;
				fadeOutPending = true;
			}
		} else {
			// With nothing cached, the image is cleared on every call, but the fade to the
			// progress bar happens only once per switch.
			cameraImage.setImageBitmap(null);
            
			if (fadeOutPending) {
                cameraImage.animate().alpha(0).setDuration(300);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.animate().alpha(1).setDuration(300).setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						progressBar.setVisibility(View.VISIBLE);
					}
				});
				fadeOutPending = false;
				fadeInPending = true;
			}
		}
	}
	
	public int getMinInterval() {
		return minInterval;
	}
	
	public void setMinInterval(int minInterval) {
		this.minInterval = minInterval;
	}
	
	public Camera getDevice() {
		return device;
	}
	
	public int nextRefreshDelay() {
		// With the default 1000 this gives 1000 - 100 + a random 0 to 199, so 900 to 1099 ms,
		// which keeps tiles polling together from staying in step.
		return maxInterval - maxInterval/10 + random.nextInt(maxInterval/5);
	}
	
	public class CameraRefreshTask implements Runnable {
		/**
		 * True means stopped: stop sets it and the loop runs while it is false. Volatile so that a
		 * stop from the UI thread is seen by the worker thread.
		 */
		private volatile boolean running = false;
		
		public void stop() {
			running = true;
		}

		@Override
		public void run() {
			while (!running) {
				if (device != null) {
					try {
						// Loading stays on this background thread; only the view update is posted
						// to the UI thread.
						getImageCache().loadAndCacheBitmap(device, getMinInterval());
						refreshOnUiThread();
					} catch (Exception ex) {
						// Failures are logged and polling carries on.
						ex.printStackTrace();
					}
				}
				
				sleepForInterval();
			}			
		}

		private void refreshOnUiThread() {
			mainActivity.runOnUiThread(() -> {
				refreshImage();
			} );			
		}

		private ImageLoader getImageCache() {
			return mainActivity.imageLoader;
		}
		
		private void sleepForInterval() {
			try {
				Thread.sleep(nextRefreshDelay());
			} catch (InterruptedException ex) {
				// An interrupt only cuts this sleep short; the loop keeps running until stop is
				// called.
				ex.printStackTrace();
			}
		}
	}

	public void setFullscreenMode() {
		fullscreenMode = true;
	}
	
	public void setDevice(Camera device) {
		this.device = device;
		// Re-arms both fades and rebinds the views for the new camera before refreshing.
		resetFlags();
		setupViews();
		refreshImage();
	}

	public void startRefreshTask() {
		// A new task starts only when none exists or the current one has been told to stop, so
		// repeated calls do not start a second poller.
		if (refreshTask == null || refreshTask.running) {
			refreshTask = new CameraRefreshTask();
			mainActivity.executor.execute(refreshTask);
		}
	}
	
	public void stopRefreshTask() {
		if (refreshTask != null) {
			// Stopping is cooperative: the worker exits after its current load and sleep finish.
			refreshTask.stop();
			refreshTask = null;
		}
	}

	public void pauseStopper() {
		if (stopperContainer != null)
			stopperContainer.forceRequestLayout();
	}
	
}
