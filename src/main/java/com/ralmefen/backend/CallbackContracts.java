/*
 * Gathers small callback and helper interfaces as nested types of one holder class, which has no
 * members of its own.
 */
package com.ralmefen.backend;

import android.widget.Toast;

import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

import java.util.List;

import org.json.JSONObject;

public class CallbackContracts {
	public interface GroupsListener {
		void onGroupsLoaded(List<Room> groups);
	}

	public interface ItemStateListener {
		void onRoomChanged(boolean roomAdded, Section room);

		void onGroupChanged(boolean groupAdded, Room group);
	}

	/**
	 * Declares no methods, so it can only tag a type.
	 */
	public interface Marker{}

	public interface StringProvider {
		/**
		 * The public modifiers on these interface methods are implicit and change nothing.
		 */
		public String getString(int stringResourceId);
		public String getString(int stringResourceId, Object... formatArgs);
	}

	public interface ToastFactory {
		public Toast makeToast(String text, int duration);
	}

	public interface JsonCallback {
		public void onResult(JSONObject json);
	}

	/**
	 * The static keyword is redundant here, because member interfaces are always implicitly static
	 * in Java.
	 */
	public static interface ProgressControl {
		void setOnProgressChangedListener(SlideCallbacks.ProgressChangedListener listener);

		void setValue(float progress);
	}

	public interface ValueChangeListener {
		public void onValueChange(boolean newValue);
	}
}
