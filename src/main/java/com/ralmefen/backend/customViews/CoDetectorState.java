/*
 * Maps the numeric CO detector value from JSON to a display state, each carrying a string resource
 * and a color.
 */
package com.ralmefen.backend.customViews;

import android.graphics.Color;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.helpers.JsonUtils;

public enum CoDetectorState {
	HEALTHY(AppResources.Strings.co_detector_healthy, Color.parseColor("#02E502")),
	CO_ALARM(AppResources.Strings.co_detector_alarm, Color.parseColor("#F13D20")),
	MODERATE(AppResources.Strings.co_detector_moderate,Color.parseColor("#ECCD02")),
	UNKNOWN(AppResources.Strings.dash, Color.WHITE);

	private int textRes;
	private int colorValue;

	private CoDetectorState(int textRes, int colorValue){
		this.textRes = textRes;
		this.colorValue = colorValue;
	}

	public static final Integer HEALTHY_CODE = 0;
	public static final Integer MODERATE_CODE = 1;
	public static final Integer ALARM_CODE = 2;

	/**
	 * Codes 0, 1 and 2 map to HEALTHY, MODERATE and CO_ALARM, and null or any other number gives
	 * UNKNOWN. The value is converted by JsonUtils.getInteger again for each comparison, so up to
	 * three conversions run.
	 */
	public static CoDetectorState fromValue(String jsonValue){
		if (jsonValue == null) {
			return CoDetectorState.UNKNOWN;
		}
		if (JsonUtils.getInteger(jsonValue).equals(HEALTHY_CODE)) {
			return CoDetectorState.HEALTHY;
		} else if (JsonUtils.getInteger(jsonValue).equals(MODERATE_CODE)) {
			return CoDetectorState.MODERATE;
		} else if (JsonUtils.getInteger(jsonValue).equals(ALARM_CODE)) {
			return CoDetectorState.CO_ALARM;
		} else{
			return CoDetectorState.UNKNOWN;
		}
	}

	public int getTextRes() {
		return textRes;
	}

	public int getColor() {
		return colorValue;
	}

}
