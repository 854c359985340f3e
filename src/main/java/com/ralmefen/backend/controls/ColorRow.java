/*
 * Binds one color swatch row. If no row was given it inflates one, hides the add-white image, and
 * tints a circle drawable with the color's red, green and blue plus an alpha derived from them.
 * When a device is present, tapping the row sends the full RGBW color to it. inflateRow is static,
 * so callers can create a row view without a ColorRow.
 */
package com.ralmefen.backend.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.ColorSceneParser;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.RgbwAction;
import com.ralmefen.backend.model.IndexedColor;
import com.ralmefen.backend.model.RgbwDevice;

public class ColorRow {

    private BaseApplication app;
    private IndexedColor color;
    private RgbwDevice device;
    private ViewGroup rowView;
    private ViewGroup parentView;

    public ColorRow(ViewGroup rowView, ViewGroup parentView, IndexedColor item, RgbwDevice device) {
        this.rowView = rowView;
        this.app = BaseApplication.getInstance();
        this.color = item;
        this.device = device;
        this.parentView = parentView;
        bindView();
    }

    /**
     * rowView is null when the caller wants a new row; parentView then only supplies layout
     * params, and the inflated row is not attached to it.
     */
    void bindView() {
        if (rowView == null)
            rowView = inflateRow(parentView);

        ImageView imgColor = (ImageView) rowView.findViewById(R.id.imgColor);
        ImageView imgAddWhite = (ImageView) rowView.findViewById(R.id.imgAddWhite);
        imgAddWhite.setVisibility(View.GONE);
        Drawable drawable = app.getResources().getDrawable(R.drawable.color_cirlce);
        // clampMax gets the three channels and a white value of 0, and its result is scaled
        // from 0–255 to 0–1 for applyColorFilter. For example, 255 gives full opacity and 128 about 0.5.
        // The preview ignores color.white, although a tap sends it.
        int white = ColorSceneParser.clampMax(color.red, color.green, color.blue, 0);
        ColorSceneParser.applyColorFilter(drawable, color.red, color.green, color.blue, (float) white / 255);
        imgColor.setImageDrawable(drawable);

        // With a null device the row is only a preview and gets no click listener.
        if (device != null) {
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.FAVOURITE_COLOR_SET, "");
                    BaseApplication.ignoreHcLog("ON CLICK" + color.red);
                    device.sendColor(color.red, color.green, color.blue, color.white);
                }
            });
        }

    }

    public static ViewGroup inflateRow(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false leaves the row unattached; the caller adds it, as ColorRowStrip does.
        ViewGroup rowView = (ViewGroup) (inflater.inflate(R.layout.color_layout_row, parent, false));
        return rowView;
    }

    public ViewGroup getRowView() {
        return rowView;
    }


}
