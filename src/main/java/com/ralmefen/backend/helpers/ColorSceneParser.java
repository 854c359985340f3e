/*
 * Turns JSON arrays into IndexedColor and ColorPreset models and provides small color helpers for
 * drawables and image views. The parsers throw JSONException only when a structural element or
 * nested object is missing. Every scalar is read with an opt getter and falls back to 0 or an
 * empty string. findPresetById searches the presets already held by HomeCenterState.
 */
package com.ralmefen.backend.helpers;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.RgbwColor;
import com.ralmefen.backend.model.IndexedColor;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.ColorStep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorSceneParser {
    /**
     * Each element must be a JSON object. "id" maps to index and r, g, b and w map to the
     * channels, each defaulting to 0 when absent.
     */
    public static List<IndexedColor> parseColors(JSONArray colorsJson) throws JSONException {
        List<IndexedColor> colors = new ArrayList<>();
        for (int i = 0; i < colorsJson.length(); i++) {
            JSONObject indexedColorJson = colorsJson.getJSONObject(i);
            IndexedColor indexedColor = new IndexedColor();
            indexedColor.index = indexedColorJson.optInt("id");
            indexedColor.red = indexedColorJson.optInt("r");
            indexedColor.green = indexedColorJson.optInt("g");
            indexedColor.blue = indexedColorJson.optInt("b");
            indexedColor.white = indexedColorJson.optInt("w");
            colors.add(indexedColor);
        }
        return colors;
    }

    /**
     * Each preset needs a "steps" array and each step a "color" object, otherwise JSONException is
     * thrown. totalDurationTime is stored in count; in each step, "duration" goes to startTime and
     * "transitionTime" goes to duration.
     */
    public static List<ColorPreset> parseColorPresets(JSONArray statusMessagesJson) throws JSONException {
        List<ColorPreset> statusMessageList = new ArrayList<>();
        for (int i = 0; i < statusMessagesJson.length(); i++) {
            JSONObject colorPresetJson = statusMessagesJson.getJSONObject(i);
            ColorPreset colorPreset = new ColorPreset();
            colorPreset.id = colorPresetJson.optInt("id");
            colorPreset.name = colorPresetJson.optString("name");
            colorPreset.count = colorPresetJson.optInt("totalDurationTime");
            List<ColorStep> steps = new ArrayList<>();
            JSONArray stepsJSON = colorPresetJson.getJSONArray("steps");
            for (int j = 0; j < stepsJSON.length(); j++) {
                JSONObject colorStep = stepsJSON.getJSONObject(j);
                ColorStep step = new ColorStep();
                step.startTime = colorStep.optInt("duration");
                step.duration = colorStep.optInt("transitionTime");
                JSONObject colorJson = colorStep.getJSONObject("color");
                RgbwColor color = new RgbwColor();
                color.red = colorJson.optInt("r");
                color.green = colorJson.optInt("g");
                color.blue = colorJson.optInt("b");
                color.white = colorJson.optInt("w");
                step.color = color;
                steps.add(step);
            }
            colorPreset.steps = steps;
            statusMessageList.add(colorPreset);
        }
        return statusMessageList;
    }

    /**
     * Maps a 0 to 255 alpha to a fraction and then quarters it, so 255 gives 0.25 and 128 gives
     * about 0.125. A zero-length AlphaAnimation with fillAfter holds that level on the view
     * without changing its alpha property.
     */
    public static void setViewAlpha(ImageView view, int alpha) {
        float fraction = alpha / 255f;
        float quarter = fraction / 4;
        AlphaAnimation alphaAnim = new AlphaAnimation(quarter, quarter);
        alphaAnim.setDuration(0);
        alphaAnim.setFillAfter(true);
        view.startAnimation(alphaAnim);
    }

    /**
     * Builds a matrix that multiplies each source channel by the given color's share of 255 and
     * multiplies the source alpha by alpha, which tints the drawable. For r=255, g=128, b=0 the
     * scales are 1.0, about 0.502 and 0, so blue is removed entirely.
     */
    public static void applyColorFilter(Drawable drawable, int r, int g, int b, float alpha) {
        int COLOR = Color.rgb(r, g, b);
        BaseApplication.ignoreHcLog("__ __ __ __ __ __ __ COLOR: "+COLOR+" "+r+" "+g+" "+b);
        float colorRatioR = ((float) Color.red(COLOR)) / 255;
        float colorRatioG = ((float) Color.green(COLOR)) / 255;
        float colorRatioB = ((float) Color.blue(COLOR)) / 255;

        ColorMatrix matrix = new ColorMatrix(new float[]{//Matrix
                colorRatioR, 0, 0, 0, 0,//R
                0, colorRatioG, 0, 0, 0,//G
                0, 0, colorRatioB, 0, 0,//B
                0, 0, 0, alpha, 0//A
        });

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);
    }

    /**
     * Returns the first preset with a matching id, or a new empty ColorPreset when none matches,
     * so callers never get null.
     */
    public static ColorPreset findPresetById(int presetId) {

        List<ColorPreset> statusMessages = HomeCenterState.getInstance().getStatusMessages();

        for (ColorPreset preset : statusMessages) {
            if (preset.id == presetId) {
                return preset;
            }
        }

        return new ColorPreset();
    }

    /**
     * Rescales value from 0..max to 0..255 with truncation, so value 50 with max 100 gives 127. A
     * max of 0 divides by zero in float, and the int cast turns the resulting infinity or NaN into
     * Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
     */
    public static int scaleToByte(int value, int max) {
        return (int) (255f * (float) value / (float) max);
    }

    /**
     * Returns the largest of the four values, with a floored at 0 first, so the result is never
     * negative: (-5, -3, -1, -2) gives 0 and (10, 40, 20, 30) gives 40.
     */
    public static int clampMax(int a, int b, int c, int d) {
        int out = a > 0 ? a : 0;
        if (b > out) out = b;
        if (c > out) out = c;
        if (d > out) out = d;
        return out;
    }
}
