/*
 * The answer of a two-column selection dialog: the item chosen in the first column and the one
 * chosen in the second.
 */
package com.ralmefen.backend.customViews.dialogSelection.combined;

import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;

public class CombinedSelectionItem implements SelectionItem {
    private final SelectionItem first;
    private final SelectionItem second;

    public CombinedSelectionItem(SelectionItem first, SelectionItem second) {
        this.first = first;
        this.second = second;
    }

    public SelectionItem getFirst() {
        return first;
    }

    public SelectionItem getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return first + " " + second;
    }
}
