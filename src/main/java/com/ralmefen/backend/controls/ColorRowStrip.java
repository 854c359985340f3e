/*
 * Builds a horizontal strip of color swatches, one ColorRow for each indexed color in the shared
 * state's getAlerts list. Each row is inflated against the scroll view and added to a new
 * LinearLayout, which is then placed in the scroll view. Tapping a swatch sends that color to the
 * given device.
 */
package com.ralmefen.backend.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.IndexedColor;
import com.ralmefen.backend.model.RgbwDevice;

public class ColorRowStrip {
    BaseApplication app;
    HorizontalScrollView scrollView;
    @SuppressWarnings("unused")
    LayoutInflater inflater;

    public ColorRowStrip(Context context, HorizontalScrollView scrollView, RgbwDevice device) {

        this.scrollView = scrollView;
        this.app = BaseApplication.getInstance();
        inflater = (LayoutInflater) this.app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout ll = new LinearLayout(this.app);
        ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Passing null as the row view makes ColorRow inflate a fresh row from its layout.
        for (IndexedColor color : HomeCenterState.getInstance().getAlerts()) {
            ColorRow colorRow = new ColorRow(null, scrollView, color, device);
            ll.addView(colorRow.getRowView());
        }
        this.scrollView.addView(ll);
    }


}
