/*
 * Camera joystick for the tablet that takes its default, pressed, disabled, hover and background
 * icons from the CameraJoystick styled attributes and starts at 30% opacity.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import com.ralmefen.tablet.R;
import com.ralmefen.backend.customViews.JoystickView;

public class TabletCameraJoystick extends JoystickView {

    public TabletCameraJoystick(Context context, AttributeSet attr) {
        super(context, attr);

        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.CameraJoystick, 0, 0);

        // Indexes follow the CameraJoystick styleable: 0 default, 1 pressed, 3 disabled, 4 hover,
        // 2 background. An attribute that is not set yields 0.
        defaultIcon  = a.getResourceId(0, 0);
        pressedIcon = a.getResourceId(1, 0);
        disabledIcon  = a.getResourceId(3, 0);
        hoverIcon = a.getResourceId(4, 0);
        backgroundIcon = a.getResourceId(2,0);
        currentIcon = defaultIcon;
        a.recycle();
    }

    @Override
    protected void initListeners() {
        // View.setAlpha exists only from API level 11, so on older systems the joystick stays
        // fully opaque.
        if (Build.VERSION.SDK_INT >= 11) {
            setAlpha(0.3F);
        }
        this.setOnTouchListener(this.touchListener);
    }


}
