/*
 * Receives the checked items of a multi-choice selection dialog and their positions in the list.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import java.util.List;

public interface MultiSelectionListener {
    void onResponse(List<SelectionItem> selectedItems, List<Integer> selectedPositions);
}
