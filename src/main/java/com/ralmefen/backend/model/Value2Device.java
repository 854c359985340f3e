/*
 * Models a device with a second integer value. parseProperties reads value2 from the string
 * property of that name and does not call the parent's parsing, so only value2 is refreshed here.
 * sendValue2 issues a setValue2 command with the new value.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.helpers.JsonUtils;
import com.ralmefen.dispatch.requests.DeviceCommand;

public class Value2Device extends SimpleDevice {
	

	protected Integer value2;

	public Integer getValue2() {
		return value2;
	}

	
	@Override
	public void parseProperties(JSONObject results) throws JSONException {
		JSONObject properties = results.getJSONObject("properties");
		// getString throws JSONException if value2 is absent.
		value2 = JsonUtils.getInteger(properties.getString("value2"));
	}
	
	private static final String SET_VALUE2 = "setValue2";

	public void sendValue2(int value) {
		hcCommunication.execute(new DeviceCommand(id, SET_VALUE2, String.valueOf(value)));
	}

}
