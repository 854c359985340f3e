/*
 * Turns a JSON array string into Popup objects using the shared Gson from JsonMapper, and drops
 * entries that fail to parse. Unless constructed with keepCallPopups, it strips buttons whose type
 * is CALL_112 from each popup.
 */
package com.ralmefen.backend.homeNotifications;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.commons.json.JsonMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopupParser {

	private final boolean keepCallPopups;

	public PopupParser(boolean keepCallPopups) {
		this.keepCallPopups = keepCallPopups;
	}

	public List<Popup> parseList(String data) {
		try {
			List<Popup> result = new ArrayList<>();
			JsonArray array = parseJsonArray(data);
			for (JsonElement popupJson : array) {
				Popup popup = parsePopup(popupJson.toString());
				// An element that fails in parsePopup comes back as null and is skipped, so one
				// bad entry does not fail the whole list.
				if (popup != null) result.add(popup);	
			}
			BaseApplication.logCustom("popup", "++ LIST size: " + result.size());
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			BaseApplication.logCustom("popup", "list parsing error");
		}
		return new ArrayList<>();
	}

	private JsonArray parseJsonArray(String data) {
		return new JsonParser().parse(data).getAsJsonArray();
	}
	
	public Popup parsePopup(String buffer) {
		Gson gson = JsonMapper.getInstance();
		try {
			Popup popup = gson.fromJson(buffer, Popup.class);
			if (!keepCallPopups) removeCallButtons(popup);
			return popup;
		}
		catch (Exception ex) {
			BaseApplication.logException(ex);
		}
		return null;
	}

	private void removeCallButtons(Popup popup) {
		// Removal goes through the iterator, so the button list can be changed while it is being
		// walked.
		Iterator<PopupButton> iterator = popup.buttons.iterator();
		while (iterator.hasNext()) {
			PopupButton button = iterator.next();
			if (button.getType().equals("CALL_112")) {
				iterator.remove();
			}
		}
	}
}
