/*
 * Receives the item chosen in a single-choice (or two-column) selection dialog.
 */
package com.ralmefen.backend.customViews.dialogSelection;

public interface SelectionListener {
    void onResponse(SelectionItem selectedItem);
}
