/*
 * A parent layout that wants to hear when a gesture on one of its scrolling children ends, so it
 * can take up its own touch handling again.
 */
package com.ralmefen.backend.customViews;

import android.view.MotionEvent;

public interface TouchForwardingLayout {
    void dispatchTouchEnd(MotionEvent event);
}
