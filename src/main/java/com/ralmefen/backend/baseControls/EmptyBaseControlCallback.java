/*
 * Do-nothing BaseControlCallback, the default a control calls when no other callback is set.
 */
package com.ralmefen.backend.baseControls;

public class EmptyBaseControlCallback implements BaseControlCallback {
    @Override
    public void onRefresh() {

    }

    @Override
    public void onUpdate() {

    }
}
