/*
 * Shows a device as a Profile, a property-driven model whose value, text, switch and action
 * properties decide which views appear. updateViews binds everything: name, room, icon, the
 * subclass's bindModel, and the visibility and listeners of the extra text, the action button and
 * the toggle. update then refreshes the gauge, the extra text and the toggle only when their
 * property key appears in the profile's changedProperties, on the first update, or when kind is
 * Placement.OTHER. It then clears that list. The device must be a Profile, since every method
 * casts it.
 */
package com.ralmefen.backend.baseControls;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.customViews.ToggleButtonUiChangable;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.backend.model.Room;

import java.util.ArrayList;

public abstract class ThermostatControl extends BaseControl {
	public ThermostatControl(App2 app, Device device) {
		super(app);

		this.app = app;
		this.device = device;

		needsRefresh = true;
	}

	protected Placement kind;
	protected App2 app;
	protected Device device;
	// forces the first update to refresh every view
	protected boolean needsRefresh = true;

	protected TextView nameText;
	protected TextView valueText;
	protected TextView roomText;
	protected TextView extraText;
	protected ImageView icon;
	protected CallbackContracts.ProgressControl valueGauge;
	protected Button actionButton;
	protected ToggleButtonUiChangable toggle;
	protected ViewGroup container;
	protected Drawable toggleBackground;

	@Override
	public int getItemId() {
		return device.getId();
	}

	@Override
	protected void bindViews(ViewGroup container) {
		super.bindViews(container);
		convertView.setOnClickListener(this::onItemClick);
	}

	protected abstract void onItemClick(View view);

	protected abstract void bindModel(Profile profile);

	@Override
	public void update() {
		Device item = device;
		Profile profile = (Profile)item;

		if (profile.valueProperty != null) {
			final String key = Profile.getValueKey(profile.valueProperty);
			float temp = profile.getFloat(profile.valueProperty, true);

			// The gauge moves only under the three conditions above, while the value text below is
			// rewritten on every call.
			if (containsAny(profile.changedProperties, key) || needsRefresh || kind == Placement.OTHER) {
				valueGauge.setValue(temp);
			}

			setValueText(temp);
		}

		if (hasExtraText()) {
			extraText.setText(profile.getText(profile.textProperty, true));
		}

		if (profile.switchProperty != null) {
			final String key = Profile.getKey(profile.switchProperty);

			if (containsAny(profile.changedProperties, key) || needsRefresh || kind == Placement.OTHER) {
				// The toggle is set from the profile's switch boolean under the same three
				// conditions as the gauge.
				toggle.setCheckedFromCode(profile.getBoolean(profile.switchProperty, true));
			}
		}

		// Clearing the list after reading means each change is applied once. A later update with
		// no new changes skips the gauge, extra text and toggle unless kind is OTHER.
		profile.changedProperties.clear();
		needsRefresh = false;
	}

	protected void setValueText(float temp) {
		if (this.valueText != null) {
			valueText.setText(String.valueOf(temp));
		}
	}

	protected boolean hasExtraText() {
		Profile profile = (Profile) this.device;

		if(profile.textProperty != null){
			final String key = Profile.getKey(profile.textProperty);
			// Uses the same rule as the gauge: a changed key, the first refresh, or
			// Placement.OTHER.
			return containsAny(profile.changedProperties, key) || needsRefresh || kind == Placement.OTHER;
		}

		return false;
	}

	private boolean containsAny(ArrayList<String> where, String what) {
		for (String item : where) {
			// Matches by substring, so any changed entry whose text contains the key counts, not
			// only an equal one.
			if (item.contains(what)) {
				return true;
			}
		}

		return false;
	}

	public void updateViews() {
		Profile wrapper = (Profile) device;

		nameText.setText(wrapper.getName());

		if (roomText != null) {
			int groupId = device.getRoomId();
			// A room id with no entry in the groups map leaves the label empty.
			Room room = HomeCenterState.getInstance().getGroupsById().get(groupId);
			roomText.setText(room != null ? room.getName() : "");
		}

		IconDevice.setIconFor(device, wrapper.getIconSet(), device.getSubType(), device.getValue(), icon, app, false);

		bindModel(wrapper);

		if (wrapper.textProperty != null) {
			extraText.setVisibility(View.VISIBLE);
			extraText.setText(wrapper.getText(wrapper.textProperty, true));

		} else {
			extraText.setVisibility(View.GONE);
		}

		if (wrapper.actionProperty != null) {
			actionButton.setVisibility(View.VISIBLE);
			// The lambda captures this wrapper. Calling updateViews again replaces the listener
			// with one for the current profile.
			actionButton.setOnClickListener((view) -> {
				this.onActionClick(wrapper, view);
			});

		} else {
			actionButton.setVisibility(View.GONE);
		}

		if (wrapper.switchProperty != null) {
			toggle.setBackgroundDrawable(toggleBackground);
			toggle.setTextOn("");
			toggle.setTextOff("");
			toggle.setVisibility(View.VISIBLE);

			toggle.setOnCheckedChangeListener((view, isChecked) -> {
				onToggleChanged(wrapper, view, isChecked);
			});

		} else {
			toggle.setVisibility(View.GONE);
		}
	}

	private void onActionClick(Profile wrapper, View view) {
		// The action runs only while app is set; the constructor assigns it.
		if(this.app != null) {
			wrapper.runAction(wrapper.actionProperty);
		}
	}

	private static void onToggleChanged(Profile wrapper, CompoundButton view, boolean isChecked) {
		// Writes the new checked state straight into the profile's switch property. The views are
		// not refreshed here.
		wrapper.setBoolean(wrapper.switchProperty, isChecked);
	}
}
