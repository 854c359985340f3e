/*
 * Builds a dial from a layout holding a background image, a CircularSliderRange and two thumb
 * images for the current and desired values, configured from XML attributes. Each thumb's rotation
 * is kept equal to the range view's canvas angle for its value. Every value change therefore goes
 * through the range view first and then rotates the matching ImageView. Drag events from the range
 * view come back through an adapter that rotates the desired thumb before calling the outer
 * listener.
 */
package com.ralmefen.circularslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralmefen.tablet.R;

public class RalmefenCircularSlider extends FrameLayout {

    private CircularSliderRange slider;
    private ImageView backgroundImage;
    private ImageView desiredValuePointerImage;
    private ImageView currentValuePointerImage;

    /**
     * When false, no current-value pointer image is set, and the wedge is drawn with the
     * background image instead of the progress arc image.
     */
    private boolean showCurrent;

    public RalmefenCircularSlider(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context, attrs, 0);
    }


    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_ralmefen_circular_slider, this, true);

        backgroundImage = (ImageView) findViewById(R.id.background);
        slider = (CircularSliderRange) findViewById(R.id.circularSlider);
        currentValuePointerImage = (ImageView) findViewById(R.id.currentThumb);
        desiredValuePointerImage = (ImageView) findViewById(R.id.desiredThumb);

        // Defaults when an attribute is absent: range 0..100, current and desired 20, padding 0,
        // showCurrent true, and resource ids 0.
        final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.RalmefenCircularSlider, defStyle, 0);
        int bgResID = styled.getResourceId(R.styleable.RalmefenCircularSlider_background_image, 0);
        int currValuePResID = styled.getResourceId(R.styleable.RalmefenCircularSlider_current_value_pointer_image, 0);
        int desValuePResID = styled.getResourceId(R.styleable.RalmefenCircularSlider_desired_value_pointer_image, 0);
        int progressArcResID = styled.getResourceId(R.styleable.RalmefenCircularSlider_progress_arc_image, 0);
        float minValue = styled.getFloat(R.styleable.RalmefenCircularSlider_min_value, 0);
        float maxValue = styled.getFloat(R.styleable.RalmefenCircularSlider_max_value, 100);
        float currentValue = styled.getFloat(R.styleable.RalmefenCircularSlider_current_value, 20);
        float desiredValue = styled.getFloat(R.styleable.RalmefenCircularSlider_desired_value, 20);
        int padding = styled.getDimensionPixelSize(R.styleable.RalmefenCircularSlider_padding_margin, 0);
        showCurrent = styled.getBoolean(R.styleable.RalmefenCircularSlider_show_current, true);
        styled.recycle();

        // Min and max are set before the current and desired values so that their percents and
        // angles use this range.
        slider.setMinValue(minValue);
        slider.setMaxValue(maxValue);

        if (showCurrent) {
            currentValuePointerImage.setImageResource(currValuePResID);

            slider.setCurrentValueRadiansAngleByValue(currentValue);

            this.getCurrentValuePointer().setRotation(this.getCurrentValueDrawingAngle());

            slider.setProgressArcImage(progressArcResID);
        } else {
            slider.setProgressArcImage(bgResID);
        }

        // The padding must reach the range view before its first onSizeChanged, which derives the
        // radius from it; it replaces the value averaged from the view's own paddings.
        setPaddingMargin(padding);

        backgroundImage.setImageResource(bgResID);
        desiredValuePointerImage.setImageResource(desValuePResID);
        // The float argument selects the value-based overload, so the value is clamped and
        // converted to a percent and an angle.
        slider.setDesiredValueRadiansAngle(desiredValue);

        this.getDesiredValuePointer().setRotation(this.getDesiredValueDrawingAngle());
    }

    /**
     * The same inset goes to the arc radius and, as margins on every side, to the three images, so
     * the images and the wedge share one circle.
     */
    private void setPaddingMargin(int padding) {
        slider.setPadding(padding);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(padding, padding, padding, padding);
        backgroundImage.setLayoutParams(params);
        currentValuePointerImage.setLayoutParams(params);
        desiredValuePointerImage.setLayoutParams(params);
    }

    /**
     * The degree string becomes the suffix of the drag label.
     */
    public void setCurrentValueWithDegree(float val, String degree) {
        slider.setCurrentValueRadiansAngleByValue(val);
        currentValuePointerImage.setRotation(slider.getCurrentValueDrawingAngle());
        slider.setDegree(degree);
    }

    public void setCurrentValue(float val) {
        slider.setCurrentValueRadiansAngleByValue(val);
        currentValuePointerImage.setRotation(slider.getCurrentValueDrawingAngle());
    }

    /**
     * Changing the range does not move either thumb; set the values again afterwards to re-place
     * them.
     */
    public void setMinValue(float value) {
        slider.setMinValue(value);
    }

    public void setMaxValue(float value) {
        slider.setMaxValue(value);
    }

    public float getCurrentValueDrawingAngle() {
        return slider.getCurrentValueDrawingAngle();
    }

    public void syncCurrentWithDesired() {
        slider.setCurrentValueRadiansAngleByValue((float) slider.getDesiredValueRadiansAngle());
        currentValuePointerImage.setRotation(slider.getDesiredValueDrawingAngle());
    }

    public float getDesiredValueDrawingAngle() {
        return slider.getDesiredValueDrawingAngle();
    }

    public ImageView getCurrentValuePointer() {
        return currentValuePointerImage;
    }

    public ImageView getDesiredValuePointer() {
        return desiredValuePointerImage;
    }

    public int getDesiredValue() {
        return slider.getDesiredValue();
    }

    public String getDesiredValueFormatted() {
        return slider.getDesiredValueFormatted();
    }

    /**
     * The float argument selects CircularSliderRange's value-based overload, so the value is
     * clamped to the range; mode becomes VALUE even when the value sits at min or max.
     */
    public void setDesiredValue(float angle) {
        slider.setDesiredValueRadiansAngle(angle);

        desiredValuePointerImage.setRotation(slider.getDesiredValueDrawingAngle());

        slider.setMode(CircularSliderRange.Mode.VALUE);
    }

    public void setDesiredToMax() {
        // Passing the stored max (configured max + 0.5) gives 100% and 34°, and mode MAX then
        // shows maxValueText.
        slider.setDesiredValueRadiansAngle(slider.getMaxValue());

        desiredValuePointerImage.setRotation(slider.getDesiredValueDrawingAngle());

        slider.setMode(CircularSliderRange.Mode.MAX);
    }
    public void setDesiredToMin() {
        // minValue gives 0% and 145°, and mode MIN then shows minValueText.
        slider.setDesiredValueRadiansAngle(slider.getMinValue());

        desiredValuePointerImage.setRotation(slider.getDesiredValueDrawingAngle());

        slider.setMode(CircularSliderRange.Mode.MIN);
    }

    public void setHasDecimalValues(boolean has) {
        slider.setHasDecimalValues(has);
    }

    public void setMinValueText(String minValueText) {
        slider.setMinValueText(minValueText);
    }

    public void setMaxValueText(String maxValueText) {
        slider.setMaxValueText(maxValueText);
    }

    public CircularSliderRange.Mode getMode() {
        if (slider.getMode() == CircularSliderRange.Mode.MAX)
            return CircularSliderRange.Mode.MAX;
        else if (slider.getMode() == CircularSliderRange.Mode.MIN)
            return CircularSliderRange.Mode.MIN;
        else
            return CircularSliderRange.Mode.VALUE;
    }

    public boolean isDragging() {
        return slider.isDragging();
    }


    public interface OnSliderMovedListener {
        void onValueChanged(double val);
        void onSliderReleased();
    }

    private OnSliderMovedListener listener;

    /**
     * The adapter reads the listener field each time an event arrives. The outer listener receives
     * the thumb's canvas angle in degrees, not a value, after the desired pointer has been rotated
     * to that angle.
     */
    public void setOnSliderRangeMovedListener(final OnSliderMovedListener onSliderRangeMovedListener) {
        this.listener = onSliderRangeMovedListener;
        this.slider.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {

            @Override
            public void onValueChanged(double angle) {
                getDesiredValuePointer().setRotation((float) angle);

                listener.onValueChanged(angle);
            }

            @Override
            public void onSliderReleased() {
                listener.onSliderReleased();
            }
        });
    }

    @Override
    public void invalidate() {
        // The range view is a child, so it is also invalidated directly to redraw the wedge and
        // texts.
        super.invalidate();
        slider.invalidate();
    }
}
