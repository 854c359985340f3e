/*
 * One choice in a selection dialog or picker; its toString() is the label shown.
 */
package com.ralmefen.backend.customViews.dialogSelection;

public interface SelectionItem {
}
