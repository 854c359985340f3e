/*
 * Watches a view's layout passes to tell when the soft keyboard covers part of its window: the
 * keyboard counts as shown while the window's visible frame leaves more than a quarter of the
 * root view's height uncovered at the bottom. Only changes are reported, to the listener set with
 * setListener. release stops the watching.
 */
package com.ralmefen.commons.layout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;
    private LayoutListener listener;
    private boolean keyboardShown;

    public LayoutHelper(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public void release() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int rootHeight = view.getRootView().getHeight();
        int keyboardHeight = rootHeight - visible.bottom;
        boolean shown = rootHeight > 0 && keyboardHeight > rootHeight / 4;
        if (shown == keyboardShown || listener == null) {
            return;
        }
        keyboardShown = shown;
        if (shown) {
            listener.onKeyboardShown(keyboardHeight);
        } else {
            listener.onKeyboardHidden();
        }
    }
}
