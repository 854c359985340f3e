/*
 * Drives a light control that acts on one device, or on every matching device of a room, a section
 * or the whole home. Each constructor fills BaseControl's device list and sets range. update then
 * refreshes the labels for whichever of device, room or section is non-null and passes the
 * averaged device value to setLevel, which moves the slider, the binary switch and the on/off
 * icon. Input from the slider, buttons, switch or icon goes back through the API client for the
 * whole device list and is logged to Analytics by trackControl. Subclasses must set onIconRes and
 * offIconRes and assign the views they use before onSetup.
 */
package com.ralmefen.backend.baseControls;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract.SeekBarListener;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract.SeekBarView;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.CommandOrigin;
import com.ralmefen.backend.helpers.analytics.Analytics.DeviceCategory;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.DeviceBase;
import com.ralmefen.backend.model.PlugDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

public abstract class LightControl extends BaseControl {

	protected Placement kind;

	protected ControlRange range;

	protected Room room;
	protected Section section;
	protected Device device;

	protected boolean fromDevice;

	/**
	 * Drawable ids for the off and on pictures. onSetup throws UnsupportedOperationException while
	 * either one is still 0.
	 */
	protected int offIconRes = 0;
	protected int onIconRes = 0;
	/**
	 * Last level passed to setLevel, from 0 (turnOff) to 100 (turnOn). setLevel's room, section
	 * and home branches compare it with 0.
	 */
	protected int value;
	/**
	 * Icon step that setLevel last drew. update resets it to -1, which levelToStep never returns,
	 * so the first setLevel after an update always redraws the icon.
	 */
	protected int lastStep;

	protected TextView nameText;
	protected TextView roomText;
	protected SeekBarView slider;
	protected ImageView icon;
	protected ImageView altIcon;
	protected Button onButton;
	protected Button offButton;
	protected ControlBinarySlide binarySwitch;
	protected ViewGroup leftGroup;
	protected ViewGroup rightGroup;

	public LightControl(App2 app) {
		super(app);
		// Home range: the device list is whatever the API client's filterByType with 1 returns
		// from the plugins map.
		setDevices(HomeCenterState.getInstance().getApiClient().filterByType(HomeCenterState.getInstance().getPluginsById(), 1));
		range = ControlRange.HOME;
	}

	public LightControl(App2 app, Room room) {
		super(app);
		this.room = room;
		setDevices(HomeCenterState.getInstance().getApiClient().filterByType(room, 1));
		range = ControlRange.ROOM;
	}

	public LightControl(App2 app, Section section) {
		super(app);
		this.section = section;
		setDevices(HomeCenterState.getInstance().getApiClient().filterByType(section, 1));
		range = ControlRange.SECTION;
	}

	public LightControl(App2 app, Device device, boolean fromDevice) {
		super(app);
		this.fromDevice = fromDevice;
		this.device = device;
		setDevice(this.device);
		range = ControlRange.DEVICE;
	}

	protected void onSetup() {
		if (offIconRes == 0 || onIconRes == 0) {
			throw new UnsupportedOperationException();
		}

		// Every view is optional; a listener is attached only to the views the subclass assigned.
		// Buttons are wired only as a pair.
		if (slider != null) {
			slider.setOnSeekBarChangeListener(seekListener);
		}
		if (onButton != null && offButton != null) {
			onButton.setOnClickListener(turnOnListener);
			offButton.setOnClickListener(turnOffListener);
		}

		if (binarySwitch != null) {
			binarySwitch.setOnCheckedChangeListener(checkedListener);
		}

		if (icon != null) {
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					trackControl();
					// Tapping the icon toggles only the single device, and only when it is a
					// DeviceBase. In room, section or home range device is null, so the tap is
					// tracked but changes nothing.
					if (device instanceof DeviceBase)
						((DeviceBase) device).toggle();
				}
			});
		}
	}

	protected SeekBarListener seekListener = new SeekBarListener() {

		@Override
		public void onStopTrackingTouch(SeekBarView seekBar) {
			// The value goes to the devices only when the user releases the slider, and it is
			// applied to every device in the list at once.
			HomeCenterState.getInstance().getApiClient().applyValueToAll(devices, seekBar.getProgress());
			trackControl();
		}

		@Override
		public void onStartTrackingTouch(SeekBarView seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBarView seekBar, int progress, boolean fromUser) {
			// Passing onlyVisual as true keeps setLevel from pushing the progress back into the
			// slider the user is dragging.
			setLevel(progress, true);
		}
	};

	protected View.OnClickListener turnOnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			trackControl();
			turnOn();
		}
	};

	protected View.OnClickListener turnOffListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			trackControl();
			turnOff();
		}
	};

	protected SlideCallbacks.CheckedChangeListener checkedListener = new SlideCallbacks.CheckedChangeListener() {

		@Override
		public void onCheckedChange(Boolean isChecked) {
			BaseApplication.ignoreHcLog("BaseControlLight ON CHECKED CHANGE");
			trackControl();
			if (isChecked) {
				turnOn();
			} else {
				turnOff();
			}
		}
	};

	private void trackControl() {
		// kind may be unset. Then both events go out without a placement name.
		if (kind != null) {
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.UNSPECIFIC_DEVICE_CONTROL, CommandOrigin.FROM_APP, kind.name());
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.SPECIFIC_DEVICE_CONTROL, DeviceCategory.DIMMABLE, DeviceCategory.DIMMABLE_LABEL + " " + kind.name());
		} else {
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.UNSPECIFIC_DEVICE_CONTROL, CommandOrigin.FROM_APP, "");
			Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.SPECIFIC_DEVICE_CONTROL, DeviceCategory.DIMMABLE, DeviceCategory.DIMMABLE_LABEL);
		}
	}

	@Override
	public void update() {
		super.update();
		lastStep = -1;
		// The branch is chosen by which field is non-null, not by range, so a set device wins over
		// room and section.
		if (device != null) {
			updateDevice();
		} else if (room != null) {
			updateRoom();
		} else if (section != null) {
			updateSection();
		} else {
			updateHome();
		}
		// The result of DeviceQuery.averageValue over the device list is applied with onlyVisual
		// false, so the slider follows it unless the user is dragging.
		setLevel(DeviceQuery.averageValue(devices), false);
	}

	protected void updateDevice() {
		BaseApplication.ignoreHcLog("U P D A T E DEVICE " + "BaseControlLight " + device.getValue());
		super.updateDevice(device);
		nameText.setText(device.getName());

		if (roomText != null) {
			SparseArray<Room> rooms = HomeCenterState.getInstance().getGroupsById();
			Room room = rooms.get(device.getRoomId());
			if (room == null) {
				App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlLight updateDevice room == null, rooms size: " + rooms.size()));
			} else {
				roomText.setText(room.getName());
			}
		}
	}

	protected void updateRoom() {
		BaseApplication.ignoreHcLog("U P D A T E ROOM " + "BaseControlLight " + room.getName());

		nameText.setText(room.getName());
		if (roomText != null) {
			roomText.setText(HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId()).getName());
		}

		if (icon != null) {
			Icon.setRoomIcon(room.getIcon(), icon, activity);
			// Boolean.TRUE.equals treats a null answer from anyActive as false, which shows the
			// off picture. When an altIcon exists it carries the on/off state, and icon keeps the
			// room icon set just above.
			if (Boolean.TRUE.equals(HomeCenterState.getInstance().getApiClient().anyActive(room, 1, false))) {
				if (altIcon != null) {
					altIcon.setImageResource(onIconRes);
				} else {
					icon.setImageResource(onIconRes);
				}
			} else {
				if (altIcon != null) {
					altIcon.setImageResource(offIconRes);
				} else {
					icon.setImageResource(offIconRes);
				}
			}
		}
	}

	protected void updateSection() {
		BaseApplication.ignoreHcLog("U P D A T E SECTION " + "BaseControlLight " + section.getName());

		nameText.setText(section.getName());

		if (icon != null) {
			if (Boolean.TRUE.equals(HomeCenterState.getInstance().getApiClient().anyActive(section, 1, false))) {
				icon.setImageResource(onIconRes);
			} else {
				icon.setImageResource(offIconRes);
			}
		}
	}

	protected void updateHome() {
		BaseApplication.ignoreHcLog("U P D A T E HOME " + "BaseControlLight ");

		nameText.setText(AppResources.StringRes.home_lower_case);

		if (icon != null) {
			Boolean isOn = HomeCenterState.getInstance().getApiClient().anyActive(1, true);

			if (Boolean.TRUE.equals(isOn)) {
				icon.setImageResource(onIconRes);
			} else {
				icon.setImageResource(offIconRes);
			}
		}

		// The on and off buttons are enabled only while at least one device in the list is not
		// disabled.
		if (DeviceQuery.withoutDisabled(devices).size() > 0) {
			if (onButton != null && offButton != null) {
				onButton.setEnabled(true);
				offButton.setEnabled(true);
			}
		} else {
			if (onButton != null && offButton != null) {
				onButton.setEnabled(false);
				offButton.setEnabled(false);
			}
		}
	}

	protected void setLevel(int level, Boolean onlyVisual) {
		value = level;
		if (!onlyVisual) {
			// A slider still being dragged is left alone, so a refresh does not jump it away from
			// the user's finger.
			if (slider != null && !slider.isTouching()) {
				slider.setProgress(value);
			}
		}

		BaseApplication.ignoreHcLog("BaseControlLight ");
		if (binarySwitch != null) {
			BaseApplication.ignoreHcLog("BaseControlLight != null");
			// Any level above 0 counts as checked.
			binarySwitch.setChecked(level > 0);
		}

		// RGB and plug devices keep a fixed or custom icon whatever the level. Only other lights
		// go through the step logic below.
		if (icon != null && device != null && device.isRgb()) {
			icon.setImageResource(AppResources.Drawables.rgb_circus);
		} else if (icon != null && device != null && (device.isPlug())) {

			if (device.getIcon() instanceof CustomIcon) {
				Drawable drawable = device.getIcon().getDrawable();
				icon.setImageDrawable(drawable);

			} else {
				IconDevice.setPlugIcon(activity, (PlugDevice) device, icon);
			}

		} else {

			// Example: levels 35 and 40 both give step 4, so moving from 35 to 40 skips the
			// redraw, while 41 gives step 5 and redraws.
			int step = levelToStep(level);

			// When icon is null, lastStep is not updated, so nothing is cached for a missing view.
			if (lastStep != step && icon != null) {
				lastStep = step;
				// A single device takes its picture from its icon set and the exact level. The
				// other ranges only switch between the on and off resources, depending on whether
				// value is 0.
				if (device != null) {
					IconDevice.setIcon(
							device.getIconSet(),
							device.getItemType(),
							level,
							icon,
							activity,
							false);

				} else if (room != null) {
					if (value == 0) {
						if (altIcon != null) {
							altIcon.setImageResource(offIconRes);
						} else {
							icon.setImageResource(offIconRes);
						}
					} else {
						if (altIcon != null) {
							altIcon.setImageResource(onIconRes);
						} else {
							icon.setImageResource(onIconRes);
						}
					}

				} else if (section != null) {
					if (value == 0) {
						icon.setImageResource(offIconRes);
					} else {
						icon.setImageResource(onIconRes);
					}

				} else if (devices.size() > 0) {
					if (value == 0) {
						if (altIcon != null) {
							altIcon.setImageResource(offIconRes);
						} else {
							icon.setImageResource(offIconRes);
						}
					} else {
						if (altIcon != null) {
							altIcon.setImageResource(onIconRes);
						} else {
							icon.setImageResource(onIconRes);
						}
					}
				}
			}
		}
	}

	// 0 stays 0, every other level maps to a step of ten (1-10 -> 1, 11-20 -> 2, ...)
	protected int levelToStep(int level) {
		if (level == 0) {
			return 0;
		} else {
			return (level - 1) / 10 + 1;
		}
	}

	protected void turnOn() {
		BaseApplication.ignoreHcLog("BaseControlLight " + "TURN ON");
		// Sends the API client command for the whole device list, then shows level 100 at once
		// instead of waiting for the next update.
		HomeCenterState.getInstance().getApiClient().applyValueToAll(devices, 100);
		setLevel(100, false);
	}

	protected void turnOff() {
		BaseApplication.ignoreHcLog("BaseControlLight " + "TURN OFF");
		// Same pattern for off: level 0 unchecks the switch and leads to the off picture.
		HomeCenterState.getInstance().getApiClient().resetAll(devices);
		setLevel(0, false);
	}

	@Override
	public int getItemId() {
		return device != null ? device.getId() : View.NO_ID;
	}

	/**
	 * Plain holder for the view references a subclass may cache and copy into the protected
	 * fields.
	 */
	public static class LightViewHolder {
		public TextView nameText;
		public TextView roomText;
		public SeekBarView slider;
		public ImageView icon;
		public ImageView altIcon;
		public Button onButton;
		public Button offButton;
		public ControlBinarySlide binarySwitch;
		public ViewGroup leftGroup;
		public ViewGroup rightGroup;
	}
}
