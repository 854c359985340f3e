/*
 * A ToggleButton whose state can also be set from code without reporting it: setCheckedFromCode
 * moves the button to a new state while its OnCheckedChangeListener stays silent, so a redraw from
 * the device does not send the same state back.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class ToggleButtonUiChangable extends ToggleButton {
    private CompoundButton.OnCheckedChangeListener listener;

    public ToggleButtonUiChangable(Context context) {
        super(context);
    }

    public ToggleButtonUiChangable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonUiChangable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedFromCode(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
