/*
 * Tablet variant of the hub naming step: it supplies NameStep with its layout, input, button,
 * background and icon resources, and hides the footer while the keyboard is open.
 */
package com.ralmefen.tablet.hc_wizard.name;

import android.view.View;

import com.ralmefen.hc_wizard.name.NameStep;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class HcNameStep extends NameStep {

	@Override
	public void onKeyboardShown(int height) {
		super.onKeyboardShown(height);

		// The footer is removed from layout while typing and restored in onKeyboardClosed.
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onKeyboardClosed() {
		super.onKeyboardClosed();

		footerView.setVisibility(View.VISIBLE);
	}

	@Override
	public String getNextFragmentName() {
		// For this top-level class the canonical name is the same as getName.
		return ConfigurationStatusFragment.class.getCanonicalName();
	}

	@Override
	public int getLayoutId() {
		return R.layout.body_hc_name;
	}

	@Override
	public int getBackgroundResId() {
		return R.drawable.wizard_bg_2;
	}

	@Override
	public int getConfigureButtonId() {
		// NameStep looks these ids up in the layout returned by getLayoutId, so they must exist in
		// body_hc_name.
		return R.id.next;
	}

	@Override
	public int getInputId() {
		return R.id.hcName;
	}

	@Override
	public int getDoneIconResId() {
		return R.drawable.wizard_hc2_update_2;
	}

	@Override
	public int getLiteIconResId() {
		return R.drawable.wizard_hclite_name;
	}
}
