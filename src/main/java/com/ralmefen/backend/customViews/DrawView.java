/*
 * Draws an RGBW program as a horizontal strip of its step colours, each step as wide as its share
 * of the program's total duration (all steps equally wide when no step has a duration). The white
 * channel lightens the colour.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.ColorStep;
import com.ralmefen.backend.model.RgbwColor;

public class DrawView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPreset preset;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradient(ColorPreset preset) {
        this.preset = preset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (preset == null || preset.steps == null || preset.steps.isEmpty()) return;

        long total = 0;
        for (ColorStep step : preset.steps) {
            total += Math.max(0, step.duration);
        }

        float x = 0;
        int width = getWidth();
        for (ColorStep step : preset.steps) {
            float share = total > 0 ? Math.max(0, step.duration) / (float) total : 1f / preset.steps.size();
            float stepWidth = share * width;
            paint.setColor(toArgb(step.color));
            canvas.drawRect(x, 0, x + stepWidth, getHeight(), paint);
            x += stepWidth;
        }
    }

    static int toArgb(RgbwColor color) {
        if (color == null) return Color.BLACK;
        int white = clamp(color.white);
        return Color.rgb(Math.max(clamp(color.red), white), Math.max(clamp(color.green), white), Math.max(clamp(color.blue), white));
    }

    private static int clamp(Integer channel) {
        return channel == null ? 0 : Math.max(0, Math.min(255, channel));
    }
}
