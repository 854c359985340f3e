/*
 * One column of a two-column selection dialog: its title, its items and the item selected when
 * the dialog opens.
 */
package com.ralmefen.backend.customViews.dialogSelection.combined;

import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;

import java.util.List;

public class SelectionColumn {
    private final int titleResId;
    private final List<SelectionItem> items;
    private final int selectedIndex;

    public SelectionColumn(int titleResId, List<SelectionItem> items, int selectedIndex) {
        this.titleResId = titleResId;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public List<SelectionItem> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
