/*
 * Shows a carbon monoxide detector's side panel: its icon, current status text and colour, current
 * reading, and the last time each level (healthy, warning, alarm) was detected. The views are
 * looked up once in setSideView, and loadDefaultRange fills them from the device. It runs again
 * whenever a device update names this dialog's device.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.CoDetectorDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.R;

import java.util.List;

public class CoDetectorDialog extends ChartDialog {

	private ImageView deviceImage;
	private TextView currentValueText;
	private TextView currentStateText;
	private TextView healthyBreakpointText;
	private TextView warningBreakpointText;
	private TextView alarmBreakpointText;

	@Override
	protected String getReadableName() {
		return "CO Detector Extended";
	}

	public CoDetectorDialog(App2 app, DialogController dialogController, Device d) {
		super(app, dialogController, d);
		// Fires once for each dialog built, with an empty label, so showing the dialog twice logs
		// two entries.
		Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, AnalyticsAction.CO_VIEW_ENTERED, "");
	}

	@Override
	public void setSideView(ViewGroup parent) {
		inflate(getContext(), R.layout.co_detector_side_view, parent);

		// INVISIBLE rather than GONE, so the default side view still takes up its space in the
		// parent layout.
		defaultSideView.setVisibility(View.INVISIBLE);

		currentValueText = (TextView) findViewById(R.id.currentValue);
		currentStateText = (TextView) findViewById(R.id.currentState);

		deviceImage = (ImageView) findViewById(R.id.deviceImage);
		healthyBreakpointText = (TextView) findViewById(R.id.healthyBreakpoint);
		warningBreakpointText = (TextView) findViewById(R.id.warningBreakpoint);
		alarmBreakpointText = (TextView) findViewById(R.id.alarmBreakpoint);

		// Must run after the findViewById calls above, because it writes into those view fields
		// and they are null before this point.
		loadDefaultRange();
	}

	
	/**
	 * Assumes the device is a CoDetectorDevice and its icon is a CustomIcon; any other type throws
	 * ClassCastException here.
	 */
	private void loadDefaultRange() {
		deviceImage.setImageDrawable(device.getIcon().getDrawable());
		currentStateText.setTextColor(((CoDetectorDevice) device).getStatus().getColor());
		currentStateText.setText(((CoDetectorDevice) device).getStatus().getTextRes());

		currentValueText.setText(device.getDisplayValue());

		healthyBreakpointText.setText(formatLastDetected(((CoDetectorDevice) device).getLastHealthyDetection()));
		warningBreakpointText.setText(formatLastDetected(((CoDetectorDevice) device).getLastWarningDetection()));
		alarmBreakpointText.setText(formatLastDetected(((CoDetectorDevice) device).getLastAlarmDetection()));
	}

	/**
	 * Multiplies a positive timestamp by 1000 before formatting, so 60 is passed on as 60000,
	 * which treats the stored value as seconds and hands milliseconds to the formatter; a zero or
	 * negative value shows the never-detected string instead.
	 */
	private String formatLastDetected(long timestamp) {
		String lastDetected;

		if (timestamp > 0) {
			lastDetected = ChangeNotifier.formatDate(timestamp * 1000L);
		} else {
			lastDetected = getResources().getString(R.string.alarm_never_detected);
		}
		return lastDetected;
	}

	@Override
	public void onDevicesUpdated(List<Integer> changedDevicesId) {
		// Updates for other devices are ignored; the whole panel is refilled only when this
		// device's id is in the list.
		if (changedDevicesId.contains(device.getId())) {
			loadDefaultRange();
		}
	}

	@Override
	public String getBaseUrl() {
		return "/ipad/codetector/device.html";
	}
}
