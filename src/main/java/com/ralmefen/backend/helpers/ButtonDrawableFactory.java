/*
 * Builds Android StateListDrawables for buttons, toggles and a progress bar from layered rounded
 * gradient shapes, optionally with tinted, corner-clipped bitmaps. The public builders pick colour
 * arrays by a style string and pass them, with shared fields, to the private state builders. Those
 * builders stack a full-size shape under an inset shape in a LayerDrawable, so the outer shape
 * shows as a border. Every shape comes from buildGradientShape and every bitmap from
 * renderRoundedBitmap. The fields are read on every call, and imageMode and checkedInsetPx are
 * also written while building, so one instance carries state between calls.
 */
package com.ralmefen.backend.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;

public abstract class ButtonDrawableFactory {

    /**
     * Two-stop gradients for the default button: primaryColors fill the normal state and
     * secondaryColors the pressed state, both over gradientPositions.
     */
    protected int[] primaryColors = {0xFF0083D4, 0xFF003A7D};
    protected int[] secondaryColors = {0xFF06468D, 0xFF0A1D41};
    /**
     * Outer ring colours of the default style: borderColors in the normal state and
     * disabledBorderColors in the pressed state.
     */
    protected int[] borderColors = {0xFF096DCA, 0xFF096DCA};
    protected int[] disabledBorderColors = {0xFF096DCA, 0xFF096DCA};
    protected float[] gradientPositions = {0f, 1f};

    /**
     * Four stops for the four-colour presets; the jump between 0.49 and 0.51 gives a near-hard
     * split at mid-height.
     */
    protected float[] gradientStops = {0f, 0.49f, 0.51f, 1f};
    /**
     * Three-colour ground gradient placed under image buttons, paired with checkedStops.
     */
    protected int[] checkedColors = {0xFF424242, 0xFF9B9B9B, 0xFF494949};
    protected float[] checkedStops = {0f, 0.5f, 1f};
    protected int[] disabledColors = {0xFF096DCA, 0xFF096DCA};


    /**
     * Fully transparent colours (alpha 00) for the toggle's middle ring, paired with
     * checkedStopsB.
     */
    protected int[] toggleColors = new int[]{0x00242424, 0x00575757};
    protected int[] activeColors = {0xFF0083D4, 0xFF003A7D};
    protected int[] activeSecondaryColors = {0xFF06468D, 0xFF0A1D41};
    /**
     * Toggle face inset as a fraction of the smaller view side; for a 60 px high toggle it gives
     * (int)(60 * 0.02) = 1 px.
     */
    protected float insetRatio = 0.02f;

    protected float[] toggleStops = {0f, 1f};
    /**
     * Zero means the builders substitute 1 dp at build time.
     */
    int insetPx = 0;
    float topRadius = 10f;
    float bottomRadius = 10f;
    float normalTint = 0xFF000000;
    float pressedTint = 0xFF242424;
    int tintPadding = 0;
    float checkedTopRadius = 10f;
    float checkedBottomRadius = 10f;


    //Presets for the static button styles
    float[] pressedStops = {0f, 0.49f, 0.52f, 1f};
    /**
     * In each preset the four fill colours match the four gradientStops and fill the normal state.
     * The BorderColors arrays are the pressed fill, and the two-colour edge arrays form the outer
     * ring in both states.
     */
    int[] redColors = {0xFFFC0000, 0xFFFC0000, 0xFFA61919, 0xFF6A0808};
    int[] redBorderColors = {0xFFA40505, 0xFFBB0505, 0xFF660D0D, 0xFF4B0606};
    int[] redEdgeColors = {0xFF424242, 0xFF424242};
    int[] greenColors = {0xFF3FD404, 0xFF4AE60C, 0xFF35AE05, 0xFF2D8809};
    int[] greenBorderColors = {0xFF309807, 0xFF3BB60A, 0xFF288105, 0xFF246D06};
    int[] greenEdgeColors = {0xFF424242, 0xFF424242};
    int[] blueColors = {0xFF254FDF, 0xFF063DF0, 0xFF0A32B5, 0xFF12339E};
    int[] blueBorderColors = {0xFF193DB8, 0xFF0432C9, 0xFF062484, 0xFF0E2778};
    int[] blueEdgeColors = {0xFF424242, 0xFF424242};
    int[] yellowColors = {0xFFFBC114, 0xFFEFC004, 0xFFED8D04, 0xFFE47702};
    int[] yellowBorderColors = {0xFFD69802, 0xFFD99A00, 0xFFC47505, 0xFFC46601};
    int[] yellowEdgeColors = {0xFF424242, 0xFF424242};

    float checkedTintA = 0xFF242424;
    float checkedTintB = 0xFF000000;
    float[] checkedStopsA = {0f, 1f};
    float[] checkedStopsB = {0f, 1f};
    int checkedPadding = 0;
    int checkedInsetPx = 0;
    /**
     * Set by the image style and cleared by buildStateDrawable, so it forces the bitmap path for
     * that one build only.
     */
    boolean imageMode = false;


    public StateListDrawable buildButtonDrawable(Context context, String buttonColor, Bitmap bitmap, int w, int h) {
        // A null style is treated as empty and falls to the default branch.
        if (buttonColor == null) buttonColor = "";
        switch (buttonColor) {
            case "com_ralmefen_default_ButtonRed":
            case "com_ralmefen_hack_ButtonIsRecording":
                return buildStateDrawable(redColors, redBorderColors, redEdgeColors, redEdgeColors, insetPx, topRadius, bottomRadius, context, gradientStops, bitmap, bitmap, w, h);
            case "com_ralmefen_default_ButtonGreen":
                return buildStateDrawable(greenColors, greenBorderColors, greenEdgeColors, greenEdgeColors, insetPx, topRadius, bottomRadius, context, gradientStops, bitmap, bitmap, w, h);
            case "com_ralmefen_default_ButtonBlue":
                return buildStateDrawable(blueColors, blueBorderColors, blueEdgeColors, blueEdgeColors, insetPx, topRadius, bottomRadius, context, gradientStops, bitmap, bitmap, w, h);
            case "com_ralmefen_default_ButtonYellow":
                return buildStateDrawable(yellowColors, yellowBorderColors, yellowEdgeColors, yellowEdgeColors, insetPx, topRadius, bottomRadius, context, gradientStops, bitmap, bitmap, w, h);
            // No break: the image style sets imageMode and then runs the default build, so the
            // bitmap path is taken even when bitmap is null.
            case "com_ralmefen_default_ButtonImage":
                imageMode = true;
            default:
                return buildStateDrawable(primaryColors, secondaryColors, borderColors, disabledBorderColors, insetPx, topRadius, bottomRadius, context,
                        gradientPositions, bitmap, bitmap, w, h);
        }
    }

    /**
     * Builds a pressed/normal state drawable.
     * If a bitmap is given or image mode is set, the bitmaps are rendered over the checked colors,
     * otherwise gradient layers are used.
     */
    private StateListDrawable buildStateDrawable(int[] colorA, int[] colorB, int[] noPressedColor, final int[] disablePressedColor, int inset, float topRadius, float bottomRadius, Context context, float[] gradientStop, Bitmap pressedBitmap, Bitmap noPressedBitmap, int w, int h) {
        Drawable dPressedA;
        Drawable dPressedB;
        Drawable dA;
        Drawable dB;


        // Bitmap path: a checkedColors ground fills the bounds, and the rounded bitmap sits 1 dp
        // inside it, tinted with normalTint in the normal state and pressedTint when pressed.
        // buildButtonDrawable passes the same bitmap for both states.
        if (pressedBitmap != null || noPressedBitmap != null || imageMode) {
            imageMode = false;
            dPressedA = buildGradientShape(bottomRadius, checkedColors, checkedStops);
            dA = buildGradientShape(bottomRadius, checkedColors, checkedStops);
            dB = new BitmapDrawable(context.getResources(), renderRoundedBitmap(noPressedBitmap, context, normalTint, w, h, bottomRadius));
            dPressedB = new BitmapDrawable(context.getResources(), renderRoundedBitmap(pressedBitmap, context, pressedTint, w, h, bottomRadius));

            // Only the local copy changes, not insetPx, so the 1 dp default is recomputed on every
            // call.
            if (inset == 0) {
                inset = UiUtils.dpToPx(context, 1);
            }

            // LayerDrawable draws index 0 first; index 1 is inset on all sides, leaving a ring of
            // layer 0 visible as the border.
            LayerDrawable normal = new LayerDrawable(new Drawable[]{dA, dB});
            normal.setLayerInset(0, 0, 0, 0, 0);
            normal.setLayerInset(1, inset, inset, inset, inset);

            LayerDrawable pressed = new LayerDrawable(new Drawable[]{dPressedA, dPressedB});
            pressed.setLayerInset(0, 0, 0, 0, 0);
            pressed.setLayerInset(1, inset, inset, inset, inset);

            StateListDrawable stateDrawable = new StateListDrawable();
            // Pressed must be added before the empty state set, because StateListDrawable uses the
            // first matching entry and an empty set matches every state.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);

            stateDrawable.addState(new int[]{}, normal);


            return stateDrawable;
        } else {
            // Gradient path: the rings use a fixed 0-to-1 gradient, and the fills use the caller's
            // stops, which must have as many entries as colorA and colorB.
            Drawable toplayerA = buildGradientShape(bottomRadius, noPressedColor, new float[]{0f, 1f});
            Drawable topLayerB = buildGradientShape(bottomRadius, disablePressedColor, new float[]{0f, 1f});

            // The fills take topRadius and the rings bottomRadius; both default to 10 px.
            Drawable bottomLayerA = buildGradientShape(topRadius, colorA, gradientStop);
            Drawable bottomLayerB = buildGradientShape(topRadius, colorB, gradientStop);

            if (inset == 0) {
                inset = UiUtils.dpToPx(context, 1);
            }


            LayerDrawable normal = new LayerDrawable(new Drawable[]{toplayerA, bottomLayerA});
            normal.setLayerInset(0, 0, 0, 0, 0);
            normal.setLayerInset(1, inset, inset, inset, inset);

            LayerDrawable pressed = new LayerDrawable(new Drawable[]{topLayerB, bottomLayerB});
            pressed.setLayerInset(0, 0, 0, 0, 0);
            pressed.setLayerInset(1, inset, inset, inset, inset);

            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            stateDrawable.addState(new int[]{}, normal);


            return stateDrawable;
        }
    }

    /**
     * Makes a rounded rectangle with the same x and y radius on all four corners. Its shader is
     * rebuilt on each resize as a top-to-bottom LinearGradient spanning the drawable's height.
     * colors and positions must be the same length, or LinearGradient throws.
     */
    private ShapeDrawable buildGradientShape(float radius, final int[] colors, final float[] positions) {
        RoundRectShape shape = new RoundRectShape(new float[]{
                radius, radius,//tl
                radius, radius,//tr
                radius, radius,//br
                radius, radius,//bl
        }, null, null);

        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.REPEAT);
            }
        });
        return drawable;
    }

    /**
     * Renders a w by h ARGB bitmap: first a rounded rectangle in the tint colour, then the source
     * drawn with SRC_ATOP. SRC_ATOP draws the source only where the rectangle is already opaque,
     * which clips it to the rounded corners. w and h must be positive for Bitmap.createBitmap.
     */
    private Bitmap renderRoundedBitmap(Bitmap bitmap, Context context, float topLayerColor, int w, int h, float topLayerRadius) {

        //Prepare canvas and rect
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);

        // A positive radius is used as is; otherwise it is half the smaller side in integer
        // division, for example w 200 and h 81 give 40, a pill shape.
        final float generatedRoundness = (topLayerRadius > 0) ? topLayerRadius : (w > h) ? h / 2 : w / 2;

        //Render colored background with mask
        paint.setAntiAlias(true);
        // Clears the bitmap to transparent so the corners outside the rectangle stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor((int) topLayerColor);
        canvas.drawRoundRect(rectF, generatedRoundness, generatedRoundness, paint);

        //Set mode for overlaying bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        //Draw final bitmap as roundedBitmap
        if (bitmap == null) {
            canvas.drawBitmap(output, rect, rect, paint);
        } else {
            // Source and destination rects are equal, so the source's 0..w by 0..h region maps
            // onto the output at 1:1.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }

        return output;
    }

    /**
     * Every colour name, as well as null or any other string, leads to the same call with the
     * active colour set, so the toggle's look does not depend on buttonColor.
     */
    public StateListDrawable buildToggleDrawable(final Context context, String buttonColor, Bitmap pressedBitmap, Bitmap noPressedBitmap, int w, int h) {
        if (buttonColor == null) buttonColor = "";
        switch (buttonColor) {
            case "red":
                return buildCheckableDrawable(activeColors, activeSecondaryColors,
                        disabledColors, toggleColors, insetRatio, toggleStops,
                        checkedStopsA, checkedStopsB, checkedPadding, context, pressedBitmap, noPressedBitmap, w, h);
            case "green":
                return buildCheckableDrawable(activeColors, activeSecondaryColors,
                        disabledColors, toggleColors, insetRatio, toggleStops,
                        checkedStopsA, checkedStopsB, checkedPadding, context, pressedBitmap, noPressedBitmap, w, h);
            case "blue":
                return buildCheckableDrawable(activeColors, activeSecondaryColors,
                        disabledColors, toggleColors, insetRatio, toggleStops,
                        checkedStopsA, checkedStopsB, checkedPadding, context, pressedBitmap, noPressedBitmap, w, h);
            case "yellow":
                return buildCheckableDrawable(activeColors, activeSecondaryColors,
                        disabledColors, toggleColors, insetRatio, toggleStops,
                        checkedStopsA, checkedStopsB, checkedPadding, context, pressedBitmap, noPressedBitmap, w, h);
            default:
                return buildCheckableDrawable(activeColors, activeSecondaryColors,
                        disabledColors, toggleColors, insetRatio, toggleStops,
                        checkedStopsA, checkedStopsB, checkedPadding, context, pressedBitmap, noPressedBitmap, w, h);
        }
    }

    /**
     * Builds a toggle drawable whose alternate look appears in the checked state rather than the
     * pressed state, using the same layering as the button builder.
     */
    private StateListDrawable buildCheckableDrawable(int[] colorA, int[] colorB, int[] disablesColor, int[] checkeColor, final float ratio, float[] layerStops, float[] groundLayerStops, float[] checkedLayerStops, int padding, Context context, Bitmap pressedBitmap, Bitmap noPressedBitmap, int w, int h) {
        ShapeDrawable topLayerS;
        ShapeDrawable gProvider;
        Drawable dB;
        Drawable dA;

        // Half the smaller side gives pill-shaped ends; for example 120 by 60 gives 30.
        final float minViewDimension = (w > h) ? h / 2 : w / 2;

        if (pressedBitmap != null || noPressedBitmap != null) {
            // The ground uses the field checkedStopsA rather than a parameter, and the same
            // topLayerS instance is shared by both states.
            topLayerS = buildGradientShape(minViewDimension, disablesColor, checkedStopsA);
            dA = new BitmapDrawable(context.getResources(), renderRoundedBitmap(noPressedBitmap, context, checkedTintA, w, h, minViewDimension));
            dB = new BitmapDrawable(context.getResources(), renderRoundedBitmap(pressedBitmap, context, checkedTintB, w, h, minViewDimension));

            // Unlike insetPx, the computed 1 dp is stored in the field, so later calls reuse it.
            if (checkedInsetPx == 0) checkedInsetPx = UiUtils.dpToPx(context, 1);

            LayerDrawable normal = new LayerDrawable(new Drawable[]{topLayerS, dA});
            normal.setLayerInset(0, 0, 0, 0, 0);
            normal.setLayerInset(1, checkedInsetPx, checkedInsetPx, checkedInsetPx, checkedInsetPx);

            LayerDrawable pressed = new LayerDrawable(new Drawable[]{topLayerS, dB});
            pressed.setLayerInset(0, 0, 0, 0, 0);
            pressed.setLayerInset(1, checkedInsetPx, checkedInsetPx, checkedInsetPx, checkedInsetPx);

            StateListDrawable stateDrawable = new StateListDrawable();
            // state_checked only changes on views that report a checked state. It is listed before
            // the empty set for the same first-match reason as in the button builder.
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, pressed);
            stateDrawable.addState(new int[]{}, normal);
            return stateDrawable;

        } else {
            // The face inset scales with the smaller side: h 60 with ratio 0.02 gives 1 px after
            // the int cast, while h 40 gives 0.
            int inset = (w > h) ? (int) (h * ratio) : (int) (w * ratio);
            int borderSize = padding;
            if (borderSize == 0) {
                borderSize = UiUtils.dpToPx(context, 1);
            }

            // Three layers: a full-size ground, a middle ring inset by borderSize with a radius
            // one less, and the face inset by inset with its radius reduced to match. Only the
            // face differs between states, colorA when normal and colorB when checked.
            Drawable bottomLayer = buildGradientShape(minViewDimension, disablesColor, groundLayerStops);

            gProvider = buildGradientShape(minViewDimension - 1, checkeColor, checkedLayerStops);


            Drawable topLayer = buildGradientShape(minViewDimension - inset, colorA, layerStops);
            topLayerS = buildGradientShape(minViewDimension - inset, colorB, layerStops);


            LayerDrawable normal = new LayerDrawable(new Drawable[]{bottomLayer, gProvider, topLayer});
            normal.setLayerInset(0, 0, 0, 0, 0);
            normal.setLayerInset(1, borderSize, borderSize, borderSize, borderSize);
            normal.setLayerInset(2, inset, inset, inset, inset);

            LayerDrawable pressed = new LayerDrawable(new Drawable[]{bottomLayer, gProvider, topLayerS});
            pressed.setLayerInset(0, 0, 0, 0, 0);
            pressed.setLayerInset(1, borderSize, borderSize, borderSize, borderSize);
            pressed.setLayerInset(2, inset, inset, inset, inset);

            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, pressed);
            stateDrawable.addState(new int[]{}, normal);
            return stateDrawable;
        }
    }

    /**
     * Builds a two-layer progress bar: a grey track under a blue fill. The fill is wrapped in a
     * left-anchored horizontal ClipDrawable, so its width follows the drawable's level from 0 to
     * 10000; level 5000 shows the left half.
     */
    public Drawable buildProgressDrawable(Context context) {
        // The corner radius is half of 12 dp in pixels, with integer division; for example 24 px
        // at 2x density gives 12.
        float topLayerPercentageRadius = UiUtils.dpToPx(context, 12) / 2;

        RoundRectShape shape = new RoundRectShape(new float[]{
                topLayerPercentageRadius, topLayerPercentageRadius,//tl
                topLayerPercentageRadius, topLayerPercentageRadius,//tr
                topLayerPercentageRadius, topLayerPercentageRadius,//br
                topLayerPercentageRadius, topLayerPercentageRadius,//bl
        }, null, null);


        ShapeDrawable layerAP = new ShapeDrawable(shape);
        Drawable layerA = new ClipDrawable(layerAP, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layerAP.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                final int colors[] = new int[]{0xFFC5D7F0, 0xFF7DACF0, 0xFF306EC3, 0xFF3592E5};
                // The repeated 0.5 stop makes a hard colour change at mid-height, splitting the
                // fill into two bands.
                final float positions[] = new float[]{0f, 0.5f, 0.5f, 1f};
                return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.REPEAT);
            }
        });


        ShapeDrawable layerB = new ShapeDrawable(shape);
        layerB.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                final int colors[] = new int[]{0xFFD9D9D9, 0xFFA9A9A9, 0xFFA7A7A7, 0xFFCACACA, 0xFFFFFFFF, 0xFFFFFFFF};
                final float positions[] = new float[]{0f, 0.25f, 0.39f, 0.5f, 0.52f, 1f};

                return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.REPEAT);
            }
        });

        // The track is listed first so the clipped fill draws over it.
        return new LayerDrawable(new Drawable[]{layerB, layerA});
    }
}
