/*
 * Fills the view fields declared by AlarmBottomControl from the tablet alarm_fragment_bottom
 * layout, which setLayout inflates with this control as parent. setHeight is overridden with an
 * empty body, so height requests made through it leave this view as laid out.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmefen.backend.baseControls.AlarmBottomControl;
import com.ralmefen.backend.customViews.AlarmControl;
import com.ralmefen.tablet.R;

public class AlarmBottom extends AlarmBottomControl {

    public AlarmBottom(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setLayout(LayoutInflater inflater) {
		// Passing this as the root attaches the layout to this control, and inflate then returns
		// this control itself, so the lookups below search its new children.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.alarm_fragment_bottom, this);
		defaultLayout = (LinearLayout)view.findViewById(R.id.alarmSetView);
		controlsLayout = (LinearLayout)view.findViewById(R.id.alarmSelectingView);
        secondaryLayout = (LinearLayout)view.findViewById(R.id.alarmSelectingLeftView);
		label = (TextView)view.findViewById(R.id.alarmSelectingText);
		cancelButton = (Button)view.findViewById(R.id.alarmCancelButton);
		editButton = (Button)view.findViewById(R.id.alarmSetButton);
        alarmControl = (AlarmControl) view.findViewById(R.id.alarmSelectingControl);
    }

    @Override
    protected void setHeight(int height) {
    }

}
