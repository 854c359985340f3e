/*
 * The small contracts between MainActivity, its pages and its dialogs, as nested types of one
 * holder class, which has no members of its own.
 */
package com.ralmefen.tablet;

import com.ralmefen.backend.model.Camera;
import com.ralmefen.tablet.dialogs.PopupSettings;

public class Contracts {

	/**
	 * What showFragment hands to a page along with it (e.g. the room a RoomFragment shows); it
	 * declares no methods, so it only tags a type.
	 */
	public interface EventMarker {}

	/**
	 * A page that takes the marker it is shown with.
	 */
	public interface MarkerReceiver {
		void setMarker(EventMarker marker);
	}

	/**
	 * A page that has a widget edit mode: the two-key gesture enters it, and isFragmentBusy leaves
	 * it, returning true when the page was in it (so the home button does nothing more).
	 */
	public interface StateQuery {
		boolean onTwoKeyGesture();

		boolean isFragmentBusy();
	}

	/**
	 * A page whose onResume loads its data only once its entry animation has ended; BaseFragment
	 * calls onResume again at the end of that animation.
	 */
	public interface ResumeListener {}

	/**
	 * A page that shows a camera chosen in a camera view itself, instead of the full-screen dialog.
	 */
	public interface ModelCallback {
		void onModelSelected(Camera camera);
	}

	/**
	 * A dialog (a view added by DialogController) or its presenter.
	 */
	public interface ScreenController {
		PopupSettings getSettings();

		boolean isBeingClosed();

		void setIsBeingClosed(boolean isBeingClosed);

		void onShown();

		void close();

		void hide();

		void onBackPressed();
	}
}
