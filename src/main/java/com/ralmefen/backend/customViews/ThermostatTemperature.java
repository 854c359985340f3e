/*
 * Shows a thermostat reading either as one value or as a current and target pair with a heating or
 * cooling image. Each numeric setter stores its value and calls updateTemperatureState, which
 * picks the display from how the two values compare. The background, heating and cooling images
 * come from XML attributes. Both values start at 20, so a new view shows the single-value state.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.model.ControllerInfo;

public class ThermostatTemperature extends RelativeLayout {
    private double targetValue = 20, currentValue = 20;

    private TextView targetValueView, currentValueView, singleValueView;
    private ImageView tempImageView;

    /**
     * Resource ids read from styled attributes; each is 0 when its attribute is not set.
     */
    protected int thermostatBgRes;
    protected int heatingRes;
    protected int coolingRes;


    public ThermostatTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs, AppResources.Styleable.ThermostatTemperature, 0, 0);

        thermostatBgRes = a.getResourceId(AppResources.Styleable.ThermostatTemperature_thermostat_bg, 0);
        heatingRes = a.getResourceId(AppResources.Styleable.ThermostatTemperature_heating, 0);
        coolingRes = a.getResourceId(AppResources.Styleable.ThermostatTemperature_cooling, 0);

        // A TypedArray must be recycled once it has been read.
        a.recycle();

        initViews();
    }

    private void initViews() {
        inflate(getContext(), AppResources.Layout.thermostat_temp_value, this);
        currentValueView = (TextView) findViewById(AppResources.Ids.currentValueLevelText);
        targetValueView = (TextView) findViewById(AppResources.Ids.targetLevelText);
        singleValueView = (TextView) findViewById(AppResources.Ids.valueTextSingle);

        tempImageView = (ImageView) findViewById(AppResources.Ids.thermostatTempImage);
        // The views are looked up first because every display state writes to them.
        updateTemperatureState();
    }


    public double getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(double targetValue) {
        this.targetValue = targetValue;
        updateTemperatureState();
    }

    public double getCurrentValue() {
        return currentValue;
    }

    /**
     * Only sets the single-value text: currentValue, visibility and state stay as they are, and
     * the next numeric update overwrites this text when the single state is shown.
     */
    public void setCurrentValue(String temperature) {
        singleValueView.setText(temperature);
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
        updateTemperatureState();
    }

    public void removeEllipsize() {
        targetValueView.setEllipsize(null);
        currentValueView.setEllipsize(null);
    }

    private void updateTemperatureState() {
        // Example: current 21.5 and target 20 show cooling, current 18 and target 20 show heating,
        // and a target of 0 counts as no target and shows a single value.
        if (currentValue == targetValue || targetValue == 0) {
            showSingleValue();
        } else {
            if (currentValue > targetValue) {
                showCoolingState();
            } else if (currentValue < targetValue) {
                showHeatingState();
            }
        }
    }

    private void showHeatingState() {
        tempImageView.setImageResource(heatingRes);
        showTargetAndCurrent();
    }

    private void showCoolingState() {
        tempImageView.setImageResource(coolingRes);
        showTargetAndCurrent();
    }

    private void showTargetAndCurrent() {
        singleValueView.setVisibility(GONE);
        currentValueView.setVisibility(VISIBLE);
        targetValueView.setVisibility(VISIBLE);
        targetValueView.setText(formatTemperature(targetValue));
        currentValueView.setText(formatTemperature(currentValue));
    }

    /**
     * Joins the controller's number format, the degree sign and the controller's temperature unit.
     */
    private String formatTemperature(double value) {
        return ControllerInfo.getOneDecimalFormat().format(value) + Connectivity.getDegreeSign() + ControllerInfo.getTemperatureUnitSymbol();
    }

    /**
     * The single view shows the current value; the target is hidden.
     */
    private void showSingleValue() {
        tempImageView.setImageResource(thermostatBgRes);
        singleValueView.setText(formatTemperature(currentValue));
        singleValueView.setVisibility(VISIBLE);
        targetValueView.setVisibility(GONE);
        currentValueView.setVisibility(GONE);
    }
}
