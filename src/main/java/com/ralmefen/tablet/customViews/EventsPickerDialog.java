/*
 * Title-less dialog showing the events picker layout on a transparent window background, set up
 * from the constructor.
 */
package com.ralmefen.tablet.customViews;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ralmefen.tablet.R;

public class EventsPickerDialog extends Dialog {
	
	public void setupWindow() {
		// Must come before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.events_picker);
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);		
	}
	
	public EventsPickerDialog(Context context, int themeResId) {
		super(context, themeResId);
		setupWindow();
	}

}
