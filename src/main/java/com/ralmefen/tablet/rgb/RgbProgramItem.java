/*
 * One row of the RGB program list for a single device and color preset. It inflates rgb_program
 * and binds the on/off slide, the name, the time and the drawing canvas to the fields that the
 * base control row works with.
 */
package com.ralmefen.tablet.rgb;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.controls.BaseControlRow;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.DrawView;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.tablet.R;

public class RgbProgramItem extends BaseControlRow{


    public RgbProgramItem(ViewGroup viewGroup, RgbwDevice device, ColorPreset colorPreset) {
        super(viewGroup, device, colorPreset);
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout params, and the adapter
     * returns the view as its row.
     */
    public static ViewGroup inflate(ViewGroup parent) {
        return (ViewGroup) App2.getInstance().layoutInflater.inflate(R.layout.rgb_program, parent, false);
    }

    @Override
    protected void initViews() {

        slideView = (ControlBinarySlide) container.findViewById(R.id.programOnOff);
        titleView = (TextView) container.findViewById(R.id.programName);
        titleView = (TextView) container.findViewById(R.id.programName);
        // The program time label is stored as the row's subtitle view.
        subtitleView = (TextView) container.findViewById(R.id.programTime);
        drawView = (DrawView) container.findViewById(R.id.programCanvas);

    }

    /**
     * Returns the same layout that inflate uses, so the adapter can pass it to ArrayAdapter.
     */
    public static int getLayoutId() {
        return R.layout.rgb_program;
    }

}
