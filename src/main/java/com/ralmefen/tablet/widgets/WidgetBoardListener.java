/*
 * Contract between a widget board and its host: edit mode on and off, drag start and end, saving,
 * slot counting, alpha, editability and change notices, on top of the backend lifecycle.
 */
package com.ralmefen.tablet.widgets;

import com.ralmefen.backend.App2;

public interface WidgetBoardListener extends App2.BackendLifecycle {
    public void reset();

    public void saveWidgets();

    public void enterEditMode(boolean animate);

    public void exitEditMode(boolean animate);

    public void onDragStart();

    public void onDragEnd();

    public void setAlpha(float alpha);

    public int countSlots(boolean skipEmpty);

    void destroy();

    public boolean isEditMode();

    void setEditable(boolean editable);

    void notifyChanged();
}
