/*
 * Callbacks a control fires: onRefresh from refresh() and onUpdate from the default update().
 */
package com.ralmefen.backend.baseControls;

public interface BaseControlCallback {
    void onRefresh();

    void onUpdate();
}
