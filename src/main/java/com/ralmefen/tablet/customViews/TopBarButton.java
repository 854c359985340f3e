/*
 * Fills one top bar button's label and icon from home state, choosing what to show by the view's
 * id. refresh runs once from the constructor and again on every device update, reading counts and
 * averages through DeviceQuery. Until the activity has loaded data, it shows fixed default icons
 * instead. The icon is reset only when its drawable id changes.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.helpers.StorageHelper;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class TopBarButton implements DeviceUpdateListener {
	private TextView label;
	private ImageView icon;
	private int viewId = 0;
	private final View view;
	/**
	 * Drawable id last applied; -1 means none yet. refresh compares against it to skip redundant
	 * setBackgroundResource calls, and an id that matches no branch also leaves icon at -1, so
	 * such a button never gets a background.
	 */
	private int currentIcon = -1;
	private MainActivity activity;

	public TopBarButton(MainActivity activity, View view) {
		this.activity = activity;
		this.view = view;
		viewId = this.view.getId();

		label = (TextView) view.findViewById(R.id.topBarButtonTextView);
		icon = (ImageView) view.findViewById(R.id.topBarButtonImageView);

		refresh();
	}

	public void refresh() {

		// Default label; it stays "0" when a branch does not replace it, for example for the
		// temperature button when no device id is set (-1).
		String s = "0";
		int icon = -1;
		DeviceQuery query = HomeCenterState.getInstance().getApiClient();

		if (query != null && this.activity.appReady) {

			if (viewId == R.id.topBarLightsButton) {
				s = String.valueOf(query.countMatchingDevices(1, true));

				Boolean anyActive = query.anyActive(1,true);

				// A null from anyActive counts as inactive.
				if (anyActive != null && anyActive)
					icon = R.drawable.top_menu_light_100;
				else
					icon = R.drawable.top_menu_light_0;

			} else if (viewId == R.id.topBarTemperatureButton) {
				int id = HomeCenterState.getInstance().getLocationState().getTemperature();
				if (id != -1) {
					Device climate = HomeCenterState.getInstance().getPluginsById().get(id);
					if (climate != null) {
						s = climate.getTemperature();
					} else {
						s = "-";
					}
				}
				icon = R.drawable.top_menu_termo;

			} else if (viewId == R.id.topBarScenesButton) {
				s = String.valueOf(HomeCenterState.getInstance().getSectionsById().size());
				icon = R.drawable.top_menu_scene;

			} else if (viewId == R.id.topBarBlindsButton) {
				s = String.valueOf(query.countMatchingDevices(4, true));
				// Rounds the average up to the next multiple of ten before inverting it: an
				// average of 37 gives ((37 - 1) / 10 + 1) * 10 = 40, so percent is 60 and the
				// drawable is top_menu_blind_60. An average of 0 stays 0 and selects
				// top_menu_blind_100.
				int val = DeviceQuery.averageValue((List) query.filterByType(HomeCenterState.getInstance().getPluginsById(), 4));
				val = (val == 0) ? 0 : (((val - 1) / 10 + 1) * 10);
				int percent = 100 - val;

				icon = StorageHelper.getDrawableId(this.activity, "top_menu_blind_" + percent);

			} else if (viewId == R.id.topBarAlarmsButton) {
				DeviceQuery.DeviceStatus status = query.summarizeDevices(HomeCenterState.getInstance().getPluginsById());
				// flagged takes precedence over the armed level, and only a level other than ALL
				// or SOME shows the disarmed state.
				if (status.flagged) {
					icon = R.drawable.top_menu_alarm;
					s = "Arm";
				} else {
					switch (status.level) {
						case ALL:
							icon = R.drawable.top_menu_arm;
							s = "Arm";
							break;

						case SOME:
							icon = R.drawable.top_menu_halfarm;
							s = "Arm";
							break;

						default:
							icon = R.drawable.top_menu_disarm;
							s = "Dis";
							break;
					}
				}

			} else if (viewId == R.id.topBarMainMenuBlueButton) {
				// The main menu button returns before its label or icon is touched.
				return;
			}

		} else {
			if (viewId == R.id.topBarLightsButton) {
				icon = R.drawable.top_menu_light_0;

			} else if (viewId == R.id.topBarTemperatureButton) {
				icon = R.drawable.top_menu_termo;

			} else if (viewId == R.id.topBarScenesButton) {
				icon = R.drawable.top_menu_scene;

			} else if (viewId == R.id.topBarBlindsButton) {
				icon = R.drawable.top_menu_blind_100;

			} else if (viewId == R.id.topBarAlarmsButton) {
				icon = R.drawable.top_menu_arm;
				s = "Arm";

			} else if (viewId == R.id.topBarMainMenuBlueButton) {
				return;
			}

		}

		this.label.setText(s);

		if (this.currentIcon != icon) {
			this.icon.setBackgroundResource(icon);
			this.currentIcon = icon;
		}
	}

	/**
	 * Passes the same ids to every button; each refresh ignores them and recomputes everything.
	 */
	public static void refreshAll(List<Integer> updateIds, ArrayList<TopBarButton> topBarButtons) {
		for (int i = 0; i < topBarButtons.size(); i++) {
			TopBarButton button = topBarButtons.get(i);
			button.onDevicesUpdated(updateIds);
		}
	}

	@Override
	public void onDevicesUpdated(List<Integer> updateIds) {
		this.refresh();
	}

}
