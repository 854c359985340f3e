/*
 * Finds the gate device whose linked Home Center id equals the camera's id by scanning the API
 * client's controlled devices. The first match wins, and null means no gate matched.
 * asGateDevice narrows a device looked up by id to a gate.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.GateDevice;

import java.util.List;

public class DeviceLookup {

	public static GateDevice findGateForCamera(Camera camera) {

		List<GateDevice> gateList = HomeCenterState.getInstance().getApiClient().getControlledDevices();

		if (gateList.isEmpty()) {
			return null;
		}

		String cameraHcId = camera.getHcId();
		GateDevice gateDevice = null;

		for (GateDevice gate : gateList) {
			if (gate.getLinkedHcId().equals(cameraHcId)) {
				gateDevice = gate;
				break;
			}
		}
		return gateDevice;
	}

	/**
	 * The device as a gate, or null when it is missing or not a gate.
	 */
	public static GateDevice asGateDevice(Device device) {
		return device instanceof GateDevice ? (GateDevice) device : null;
	}

}
