/*
 * Draws a circular dial whose usable arc runs clockwise from 145° through 0° to 34° in canvas
 * degrees, where 0° is at 3 o'clock and angles grow clockwise. The 35°–145° gap at the bottom
 * stays empty. Two positions are kept in standard counter-clockwise radians: the current value,
 * set only from code, and the desired value, set from code or by dragging its thumb. Touches go
 * through updateFromTouch, which turns a finger position into an angle and a percentage, sets the
 * mode and notifies the listener. onDraw then fills the wedge between the two angles with a padded
 * bitmap shader and prints the desired value, or the min/max text, in the centre.
 */
package com.ralmefen.circularslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralmefen.tablet.R;

public class CircularSliderRange extends View {
    /**
     * Screen-pixel positions of the two values on the circle, refreshed by updatePointPositions on
     * every draw; desiredValuePoint is the hit target checked on ACTION_DOWN.
     */
    private Point currentValuePoint = new Point();
    private Point desiredValuePoint = new Point();

    // param
    private int padding;
    private float minValue;

    /**
     * Stored as the given maximum plus 0.5.
     */
    private float maxValue;
    /**
     * Shown in place of the number while mode is MAX or MIN, both in the centre and in the drag
     * label.
     */
    private String maxValueText = "MAX";
    private String minValueText = "OFF";


    /**
     * Centre of the largest square that fits in the view, and the circle radius inside it minus
     * padding; both are set in onSizeChanged.
     */
    private Point center = new Point();
    private int radius;
    /**
     * Half the side of the square hit box around the desired thumb, set to width/10 on the first
     * draw; it is zero before that, so no drag can start until the view has drawn once.
     */
    private int touchRadius;

    /**
     * Standard radians, counter-clockwise with y up. Values set from code are stored negative,
     * roughly -2π..0, while touches store -π..π; radiansToDrawingAngle maps both to 0..360 canvas
     * degrees.
     */
    private double currentValueRadiansAngle = 0;
    private double desiredValueRadiansAngle = 0.;

    /**
     * Position of the desired value as 0..100 of minValue..maxValue, a float when set from code
     * and a whole number when set by touch; every desired-value getter derives from it rather than
     * from the angle.
     */
    private float desiredValuePercent;

    // state
    private boolean dragging = false;

    /**
     * Clamps the value, rounds it to a whole percent, then maps 0..86% to 145°..359° and 87..100%
     * to 1°..34°, wrapping past 0°. The arithmetic is integer, so the angle moves in whole
     * degrees. Example: min 0, setMaxValue(100) stores 100.5; value 50 gives percent round(49.75)
     * = 50, then 50*249/100 = 124, then 124 + 145 = 269°.
     */
    protected void setCurrentValueRadiansAngleByValue(final float aValue) {
        float value;
        value = aValue;
        if (aValue > maxValue) value = maxValue;
        else if (aValue < minValue) value = minValue;
        int percent = roundToInt((value - minValue) * 100 / (maxValue - minValue));
        if (percent >= 0 && percent <= 86)
            currentValueRadiansAngle = drawingAngleToRadians(percent * 249 / 100 + 145);
        else
            currentValueRadiansAngle = drawingAngleToRadians(percent * 249 / 100 - 215);
    }

    /**
     * Same mapping as setCurrentValueRadiansAngleByValue, but the percent stays a float in
     * desiredValuePercent and the angle is computed in float, with no whole-degree steps. This
     * float overload takes a value, whereas the double overload further down stores a raw radian
     * angle.
     */
    protected void setDesiredValueRadiansAngle(final float aValue) {
        float value;
        value = aValue;
        if (aValue > maxValue) value = maxValue;
        else if (aValue < minValue) value = minValue;
        desiredValuePercent = (value - minValue) * 100 / (maxValue - minValue);

        if (desiredValuePercent >= 0 && desiredValuePercent <= 86)
            desiredValueRadiansAngle = drawingAngleToRadians(desiredValuePercent * 249 / 100 + 145);
        else
            desiredValueRadiansAngle = drawingAngleToRadians(desiredValuePercent * 249 / 100 - 215);
    }

    protected void setMinValue(final float minValue) {
        this.minValue = minValue;
    }

    /**
     * Example: setMaxValue(30) stores 30.5, getMaxValue then returns 30.5, and
     * getDesiredValueFormatted subtracts the 0.5 to get back 30.
     */
    protected void setMaxValue(final float aValue) {
        maxValue = aValue + 0.5f;
    }

    protected float getMinValue() {
        return minValue;
    }

    protected float getMaxValue() {
        return maxValue;
    }

    protected Mode getMode() {
        return mode;
    }

    private String degree;

    public void setDegree(final String degree) {
        this.degree = degree;
    }

    public void setMaxValueText(final String maxValueText) {
        this.maxValueText = maxValueText;
    }

    public void setMinValueText(final String minValueText) {
        this.minValueText = minValueText;
    }

    protected float getCurrentValueDrawingAngle() {
        return radiansToDrawingAngle(currentValueRadiansAngle);
    }

    protected float getDesiredValueDrawingAngle() {
        return radiansToDrawingAngle(desiredValueRadiansAngle);
    }

    public double getDesiredValueRadiansAngle() {
        return desiredValueRadiansAngle;
    }

    /**
     * Stores the angle as given, with no clamping, percent update or mode change, so
     * desiredValuePercent and the displayed number keep their old state.
     */
    public void setDesiredValueRadiansAngle(double angle) {
        this.desiredValueRadiansAngle = angle;
    }

    protected void setHasDecimalValues(boolean has) {
        hasDecimalValues = has;
    }

    protected boolean getHasDecimalValues() {
        return hasDecimalValues;
    }

    /**
     * @return desired value as an integer, truncated when decimal values are shown and rounded otherwise
     */
    protected int getDesiredValue() {
        // Converts the percent back into a value in minValue..maxValue. Example with range
        // 0..30.5: 50% gives 15.25, which becomes 15 either way; 51.5% gives 15.7075, which
        // truncates to 15 but rounds to 16.
        if (hasDecimalValues)
            return (int) getDesiredValueFloat();
        else
            return roundToInt(getDesiredValueFloat());
    }

    /**
     * To a thousandth, so that a value set survives the trip through the percent: 22.5 gives
     * 22.5, not 22.499998, which would truncate to 22.
     */
    protected float getDesiredValueFloat() {
        return Math.round((desiredValuePercent * (maxValue - minValue) / 100 + minValue) * 1000) / 1000f;
    }

    protected String getDesiredValueFormatted() {
        // Above the configured max (stored max minus 0.5), the configured max is shown, e.g.
        // "30.0". Otherwise the value is shown in half steps when decimals are on: 15.7 truncates
        // to 15 and rounds to 16, and because they differ 0.5 is added, giving "15.5"; 15.3 gives
        // "15.0". The int is added to a float, so the text always carries ".0" or ".5".
        if (getDesiredValueFloat() > getMaxValue() - 0.5f)
            return String.valueOf(getMaxValue() - 0.5f);
        else
            return String.valueOf(getDesiredValue() + (hasDecimalValues && roundToInt(getDesiredValueFloat()) != getDesiredValue() ? 0.5f : 0f));
    }

    /**
     * Rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
     */
    private static int roundToInt(final float aValue) {
        return (int) Math.floor(aValue + 0.5f);
    }


    /**
     * Takes the first digit after the decimal point of the value's float text: index 2 for one
     * integer digit ("7.3" gives "3") and index 3 for two ("15.6" gives "6"). roundToInt leaves
     * that digit unchanged.
     */
    private String getDesiredValueAfterComa() {
        float desiredValue = getDesiredValueFloat();
        return String.valueOf(roundToInt(Character.getNumericValue(String.valueOf(desiredValue).charAt(desiredValue < 10 ? 2 : 3))));
    }
    // paint
    private Paint draggingTextPaint = new Paint();
    /**
     * Text paints get their colours and sizes in initPaints on the first draw; arcPaint carries
     * the bitmap shader that colours the progress wedge.
     */
    private Paint valuePaint = new Paint();
    private Paint modeTextPaint = new Paint();
    private Paint decimalPaint = new Paint();
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Working rectangle for the wedge, the decoded progress image, its scaled and padded copy, and
     * the shader over it; the last two are built once, on the first draw, and kept afterwards.
     */
    private Rect arcRect = new Rect();
    private RectF arcRectF = new RectF();
    private Bitmap progressArcImage = null;
    private Bitmap scaledProgressArcImage = null;
    private Shader shader = null;


    /**
     * MAX and MIN replace the number with the configured texts; touches set them at 100% and 0%,
     * and the wrapper sets them directly.
     */
    private Mode mode = Mode.VALUE;

    private boolean hasDecimalValues = true;

    public CircularSliderRange(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSliderRange(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initPadding();
    }

    /**
     * Averages the XML paddings into one inset; on API 17+ the start and end paddings count as two
     * extra sides. Example before API 17: left 8, right 8, top 0, bottom 0 gives 16/4 = 4. The
     * one-argument setPadding below only stores the value.
     */
    private void initPadding() {
        int value;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = (getPaddingLeft() + getPaddingRight() + getPaddingBottom() + getPaddingTop() + getPaddingEnd() + getPaddingStart()) / 6;
        } else {
            value = (getPaddingLeft() + getPaddingRight() + getPaddingBottom() + getPaddingTop()) / 4;
        }

        setPadding(value);
    }

    private void updateTouchRadius() {
        touchRadius = getWidth() / 10;
    }

    protected void setProgressArcImage(int progressArc) {
        progressArcImage = BitmapFactory.decodeResource(getResources(), progressArc);
    }

    protected void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        // Example: w=400, h=300 gives a square of 300 with left 50, top 0, right 350 and bottom
        // 300, so the centre is (175+25, 150+0) = (200,150) and the radius is 150 - padding.
        int mLargestCenteredSquareSize = w > h ? h : w;
        int mTop = (h - mLargestCenteredSquareSize) / 2;
        int mLeft = (w - mLargestCenteredSquareSize) / 2;
        int mBottom = mTop + mLargestCenteredSquareSize;
        int mRight = mLeft + mLargestCenteredSquareSize;
        center.set(mRight / 2 + (w - mRight) / 2, mBottom / 2 + (h - mBottom) / 2);
        radius = mLargestCenteredSquareSize / 2 - padding;
        super.onSizeChanged(w, h, oldW, oldH);
    }

    /**
     * Builds a bitmap padding pixels larger in each direction, cleared to full transparency, and
     * draws the image at (padding, padding). BitmapShader samples in view coordinates from the
     * origin, so this offset puts the image's top-left on the wedge rectangle, which starts
     * padding pixels in on a square view.
     */
    private Bitmap addPadding(Bitmap progressArc) {
        Bitmap resultBitmap = Bitmap.createBitmap(progressArc.getWidth() + padding, progressArc.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawARGB(0, 255, 255, 255);
        canvas.drawBitmap(progressArc, padding, padding, null);
        return resultBitmap;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Points and the rectangle are recomputed on each draw from center and radius, which
        // onSizeChanged may have changed.
        updatePointPositions();
        updateArcRect();

        float drawingCurrentValue = radiansToDrawingAngle(currentValueRadiansAngle);
        float drawingDesiredValue = radiansToDrawingAngle(desiredValueRadiansAngle);

        // Runs only once, so the paints, the touch radius and the scaled image keep the width and
        // radius seen at the first draw. progressArcImage must already be set by then;
        // RalmefenCircularSlider does this during inflation.
        if (scaledProgressArcImage == null) {
            initPaints();
            updateTouchRadius();

            scaledProgressArcImage = Bitmap.createScaledBitmap(progressArcImage, radius * 2, radius * 2, true);
            scaledProgressArcImage = addPadding(scaledProgressArcImage);
        }
        if (shader == null) {
            shader = new BitmapShader(scaledProgressArcImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            arcPaint.setShader(shader);
        }

        // drawArc with useCenter true fills a pie wedge through the centre, coloured by the
        // shader. Each branch picks its start angle so the sweep runs clockwise from the lower
        // value to the higher one along the dial, and % 360 handles the wrap past 0°. Equal angles
        // give a zero sweep.
        if (drawingDesiredValue == drawingCurrentValue) {
            canvas.drawArc(arcRectF, drawingDesiredValue, 0, true, arcPaint);
        } else if ((drawingDesiredValue >= 145 && drawingCurrentValue >= 145) && (drawingDesiredValue < drawingCurrentValue)) {
            canvas.drawArc(arcRectF, drawingDesiredValue, (drawingCurrentValue + 360 - drawingDesiredValue) % 360, true, arcPaint);
        } else if ((drawingDesiredValue < 145) && (drawingDesiredValue > 35)) {
            return;
        } else if (drawingCurrentValue < 35 && drawingDesiredValue < 35) {
            if (drawingCurrentValue < drawingDesiredValue) {
                canvas.drawArc(arcRectF, drawingCurrentValue, (drawingDesiredValue + 360 - drawingCurrentValue) % 360, true, arcPaint);
            } else {
                canvas.drawArc(arcRectF, drawingDesiredValue, (drawingCurrentValue + 360 - drawingDesiredValue) % 360, true, arcPaint);
            }
        } else {
            // The angles sit on opposite sides of 0°, or both are on the upper stretch with
            // desired above current. Example: current 200° and desired 10° give start 200° and
            // sweep (10+360-200)%360 = 170°.
            if (drawingCurrentValue < 35) {
                canvas.drawArc(arcRectF, drawingDesiredValue, (drawingCurrentValue + 360 - drawingDesiredValue) % 360, true, arcPaint);
            } else {
                canvas.drawArc(arcRectF, drawingCurrentValue, (drawingDesiredValue + 360 - drawingCurrentValue) % 360, true, arcPaint);
            }
        }

        if (getMode() == Mode.MAX) {
            // Shifts the text left by a fraction of valuePaint's size as an estimate of half its
            // width; the text itself is drawn with modeTextPaint.
            float textHalfWidth = 85 * valuePaint.getTextSize() / 100;
            canvas.drawText(maxValueText, center.x - textHalfWidth, center.y, modeTextPaint);
        } else if (getMode() == Mode.MIN) {
            float textHalfWidth = 75 * valuePaint.getTextSize() / 100;
            canvas.drawText(minValueText, center.x - textHalfWidth, center.y, modeTextPaint);
        } else {
            // With decimals, the integer part is padded to two digits and drawn left of centre,
            // and the single digit from getDesiredValueAfterComa is drawn right of centre in the
            // smaller decimalPaint; for example, 7.3 shows "07" and "3".
            if (hasDecimalValues) {
                float textHalfWidth = 2 * valuePaint.getTextSize() / 3;
                canvas.drawText(String.valueOf(getDesiredValue() < 10 ? "0" + getDesiredValue() : getDesiredValue()), center.x - textHalfWidth, center.y, valuePaint);
                textHalfWidth = valuePaint.getTextSize() / 2;
                canvas.drawText(getDesiredValueAfterComa(), center.x + textHalfWidth, center.y, decimalPaint);
            } else {
                float textHalfWidth = valuePaint.getTextSize() / 2;
                canvas.drawText(String.valueOf(getDesiredValue() < 10 ? "0" + getDesiredValue() : getDesiredValue()), center.x - textHalfWidth, center.y, valuePaint);
            }
        }

        // The drag label sits outside the circle on an ellipse, 1.18r across and 1.05r down, at
        // the desired angle, and appears only while dragging. In VALUE mode it shows the formatted
        // value followed by the degree suffix.
        Point p = getPointOnArc(radius * 1.18f, radius * 1.05f, desiredValueRadiansAngle);
        if (isDragging()) {
            if (getMode() == Mode.MAX) {
                canvas.drawText(maxValueText, p.x, p.y, draggingTextPaint);
            } else if (getMode() == Mode.MIN) {
                canvas.drawText(minValueText, p.x, p.y, draggingTextPaint);
            } else {
                canvas.drawText(getDesiredValueFormatted() + degree, p.x, p.y, draggingTextPaint);
            }
        }
    }

    /**
     * Since cos(-a) = cos(a) and sin(-a) = -sin(a), this is the usual screen mapping with y
     * growing downward. x is moved left by 1.5 text sizes so the label starts before the point.
     */
    private Point getPointOnArc(final float majorRadius, final float minorRadius, final double angleRad) {
        final Point result = new Point();
        result.set(
                (int) (center.x + majorRadius * Math.cos(-angleRad) - 3 * draggingTextPaint.getTextSize() / 2),
                (int) (center.y + minorRadius * Math.sin(-angleRad))
        );

        return result;
    }

    private void updatePointPositions() {
        // y is subtracted because the stored angles count counter-clockwise with y up, while
        // screen y grows downward.
        currentValuePoint.set((int) (center.x + radius * Math.cos(currentValueRadiansAngle)), (int) (center.y - radius * Math.sin(currentValueRadiansAngle)));
        desiredValuePoint.set((int) (center.x + radius * Math.cos(desiredValueRadiansAngle)), (int) (center.y - radius * Math.sin(desiredValueRadiansAngle)));
    }

    private void updateArcRect() {
        // The vertical bounds are passed with top greater than bottom; sort() swaps them so
        // drawArc gets a valid rectangle.
        arcRect.set(center.x - radius, center.y + radius, center.x + radius, center.y - radius);
        arcRectF.set(arcRect);
        arcRectF.sort();
    }

    private void initPaints() {

        // Sizes scale with the view width at the first draw: the drag label is 1/30 of it, the
        // main number 1/4, the decimal digit 1/8 and the MIN/MAX text 1/5.
        draggingTextPaint.setColor(getResources().getColor(R.color.smallDesiredValueColor));
        draggingTextPaint.setTextSize(getWidth() / 30);

        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(getWidth() / 4);

        decimalPaint.setColor(Color.WHITE);
        decimalPaint.setTextSize(getWidth() / 8);

        modeTextPaint.setColor(Color.WHITE);
        modeTextPaint.setTextSize(getWidth() / 5);
    }

    private int snapToStep(final int val) {
        int v;

        if (val < 5) {
            v = 0;
        } else {
            v = 5;
        }

        return v;
    }

    private void updateFromTouch(final int x, final int y) {
        // Builds the vector from the centre to the touch with y pointing up. acos of its
        // normalised x gives 0..π, and a touch below the centre (negative yd) negates it, so angle
        // covers -π..π in standard orientation.
        final int xd = x - center.x;
        final int yd = center.y - y;
        if (xd == 0 && yd == 0) {
            return;
        }

        double angle = Math.acos(xd / Math.sqrt(Math.pow(xd, 2) + Math.pow(yd, 2)));
        if (yd < 0) {
            angle = -angle;
        }

        final float drawingAngle = radiansToDrawingAngle(angle);

        // ignore touches in the gap at the bottom of the dial and jumps of more than 90 degrees
        if (!(drawingAngle >= 35 && drawingAngle <= 145)) {
            // Away from the 0°/360° seam (10°..350°), a move more than 90° from the current
            // desired angle is dropped. Near the seam the difference would mislead, so any move is
            // taken.
            if (radiansToDrawingAngle(desiredValueRadiansAngle) < 350 && radiansToDrawingAngle(desiredValueRadiansAngle) > 10) {
                if (!(Math.abs(drawingAngle - radiansToDrawingAngle(desiredValueRadiansAngle)) > 90)) {
                    // Percent along the 249° dial: angles from 145° to 359° count from the start,
                    // and angles from 0° to 34° add the 215° already covered. Examples: 269° gives
                    // 124*100/249 = 49.8, so 50; 20° gives 235*100/249 = 94.4, so 94; 34° gives
                    // 100 and MAX mode.
                    if (drawingAngle > 145 && drawingAngle < 360) {
                        desiredValuePercent = roundToInt((drawingAngle - 145) * 100 / 249f);
                    } else {
                        desiredValuePercent = roundToInt((215 + drawingAngle) * 100 / 249f);
                    }
                    if (desiredValuePercent == 100f)
                        setMode(Mode.MAX);
                    else if (desiredValuePercent == 0f)
                        setMode(Mode.MIN);
                    else
                        setMode(Mode.VALUE);
                    // Keeps the raw touch angle rather than one rebuilt from the rounded percent,
                    // so the thumb follows the finger while the value moves in whole percents. The
                    // listener receives the drawing angle in degrees, not a value.
                    desiredValueRadiansAngle = angle;
                    if (onSliderRangeMovedListener != null) {
                        onSliderRangeMovedListener.onValueChanged(drawingAngle);
                    }
                }
            } else {
                if (drawingAngle > 145 && drawingAngle < 360) {
                    desiredValuePercent = roundToInt((drawingAngle - 145) * 100 / 249f);
                } else {
                    desiredValuePercent = roundToInt((215 + drawingAngle) * 100 / 249f);
                }
                if (desiredValuePercent == 100f)
                    setMode(Mode.MAX);
                else if (desiredValuePercent == 0f)
                    setMode(Mode.MIN);
                else
                    setMode(Mode.VALUE);
                desiredValueRadiansAngle = angle;
                if (onSliderRangeMovedListener != null) {
                    onSliderRangeMovedListener.onValueChanged(drawingAngle);
                }
            }
        }
    }

    /**
     * Positive angles become 360 - deg and zero or negative ones become -deg, giving clockwise
     * canvas degrees. Examples: π/2 gives 270, -π/2 gives 90, and -6.265 gives 359.
     */
    private float radiansToDrawingAngle(final double angle) {
        double deg = Math.toDegrees(angle);
        float a;

        if (angle > 0) {
            a = (float) (360 - deg);
        } else {
            a = (float) -deg;
        }

        return a;
    }

    /**
     * convert angle to standard mathematical angle
     *
     * @param angle drawing angle in degrees
     * @return return value in radians
     */
    private double drawingAngleToRadians(final double angle) {
        // The sign flip turns clockwise canvas degrees into counter-clockwise radians, so 90
        // becomes -π/2.
        return -Math.toRadians(angle);
    }

    /**
     * onValueChanged receives the dragged thumb's canvas angle in degrees; onSliderReleased fires
     * on ACTION_UP or ACTION_CANCEL only if a drag was active.
     */
    public interface OnSliderRangeMovedListener {
        void onValueChanged(double angle);

        void onSliderReleased();
    }

    private OnSliderRangeMovedListener onSliderRangeMovedListener;

    public void setOnSliderRangeMovedListener(OnSliderRangeMovedListener onSliderRangeMovedListener) {
        this.onSliderRangeMovedListener = onSliderRangeMovedListener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every event returns true so the view keeps receiving the gesture, and invalidate redraws
        // the wedge and label.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    updateFromTouch(x, y);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();

                // A drag starts only when the finger lands inside the square of side 2·touchRadius
                // around the desired thumb as placed on the last draw; a touch elsewhere does
                // nothing until the next down.
                boolean t = (x < desiredValuePoint.x + touchRadius) && (x > desiredValuePoint.x - touchRadius) && (y < desiredValuePoint.y + touchRadius) && (y > desiredValuePoint.y - touchRadius);
                if (t) {
                    dragging = true;
                    updateFromTouch(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (onSliderRangeMovedListener != null) {
                        onSliderRangeMovedListener.onSliderReleased();
                    }
                }
                break;
            default:
                break;
        }

        invalidate();

        return true;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isDragging() {
        return dragging;
    }

    public enum Mode {
        MIN, VALUE, MAX
    }
}
