/*
 * Binds the tablet RGBW picker layout to the fields that RgbwPicker works with. The layout has two
 * faces. Container rgb1 holds the color drop, its touch area and marker, and one brightness
 * slider. Container rgb2 holds a second brightness slider and separate red, green, blue and white
 * sliders. Each face has its own color image, white marker, program icon, name and time views, and
 * the Alt fields always point to the rgb2 copies. This class only finds views and loads drawables;
 * all behavior stays in the base class.
 */
package com.ralmefen.tablet.rgb;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.controls.RgbwPicker;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.tablet.R;

public class RgbItemViewHolder extends RgbwPicker {

    public RgbItemViewHolder(RgbwDevice device, ViewGroup container) {
        super(device, container);
    }

    /**
     * Relies on rootView and resources already being set by the base class, because every lookup
     * and drawable load goes through them.
     */
    @Override
    public void setupLayout(){
        // Both faces contain children with the ids imgColor and imgAddWhite. Those views are
        // looked up inside each face's container, because a lookup from rootView would return only
        // the first match.
        labelContainer = (ViewGroup) rootView.findViewById(R.id.rgb1ColorView);
        mainDropImage = (ImageView) labelContainer.findViewById(R.id.imgColor);
        whiteImage = (ImageView) labelContainer.findViewById(R.id.imgAddWhite);
        programIcon = (ImageView) labelContainer.findViewById(R.id.rgb1ColorViewPlayIcon);

        labelContainerAlt = (ViewGroup) rootView.findViewById(R.id.rgb2ColorView);
        sliderDropImage = (ImageView) labelContainerAlt.findViewById(R.id.imgColor);
        whiteImageAlt = (ImageView) labelContainerAlt.findViewById(R.id.imgAddWhite);
        programIconAlt = (ImageView) labelContainerAlt.findViewById(R.id.rgb2ColorViewPlayIcon);

        // The hexColorView fields hold the rgbNProgramName views, and the programNameView fields
        // below hold the rgbNProgramTime views.
        hexColorView = (TextView) rootView.findViewById(R.id.rgb1ProgramName);
        hexColorViewAlt = (TextView) rootView.findViewById(R.id.rgb2ProgramName);

        programNameView = (TextView) rootView.findViewById(R.id.rgb1ProgramTime);
        programNameViewAlt = (TextView) rootView.findViewById(R.id.rgb2ProgramTime);
        // Each face gets its own drawable object, both loaded from the same color_cirlce resource.
        mainDrawable = resources.getDrawable(R.drawable.color_cirlce);
        sliderDrawable = resources.getDrawable(R.drawable.color_cirlce);

        pickerMarker = (ImageView) rootView.findViewById(R.id.indicator);
        touchArea = (ViewGroup) rootView.findViewById(R.id.rgbDropContainer);
        // The cast needs rgb_oval to be a bitmap resource. Only its Bitmap is kept, in dropBitmap.
        dropBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.rgb_oval)).getBitmap();

        brightnessSlider = (SeekBar) rootView.findViewById(R.id.rgb1BrightnessSeek);
        brightnessSliderAlt = (SeekBar) rootView.findViewById(R.id.rgb2BrightnessSeek);
        redSlider = (SeekBar) rootView.findViewById(R.id.redSeek);
        greenSlider = (SeekBar) rootView.findViewById(R.id.greenSeek);
        blueSlider = (SeekBar) rootView.findViewById(R.id.blueSeek);
        whiteSlider = (SeekBar) rootView.findViewById(R.id.whiteSeek);
        whiteSliderContainer = (ViewGroup) rootView.findViewById(R.id.rgb2WhiteContainer);

        mainDropContainer = (ViewGroup) rootView.findViewById(R.id.rgb1);
        sliderDropContainer = (ViewGroup) rootView.findViewById(R.id.rgb2);
        rgbDropVisibleImage = (ImageView) mainDropContainer.findViewById(R.id.rgbDropVisibleImage);
        mainFlipButton = (ImageView) rootView.findViewById(R.id.rgb1Sliders);
        sliderFlipButton = (ImageView) rootView.findViewById(R.id.rgb2Back);

        // Turns on the base class's showPercentages flag for this layout.
        showPercentages = true;

        brightnessLabel = (TextView) rootView.findViewById(R.id.rgb1BrightnessText);
        brightnessLabelAlt = (TextView) rootView.findViewById(R.id.rgb2BrightnessText);

        // These labels pair one to one with the red, green, blue and white sliders found above.
        redLabel = (TextView) rootView.findViewById(R.id.redSeekText);
        greenLabel = (TextView) rootView.findViewById(R.id.greenSeekText);
        blueLabel = (TextView) rootView.findViewById(R.id.blueSeekText);
        whiteLabel = (TextView) rootView.findViewById(R.id.whiteSeekText);
    }
}
