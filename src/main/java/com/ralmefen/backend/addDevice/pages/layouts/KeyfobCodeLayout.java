/*
 * The key fob code page: its layouts and the ids of the code view and of the six symbol buttons.
 */
package com.ralmefen.backend.addDevice.pages.layouts;

public interface KeyfobCodeLayout extends PageLayout {
    int getCodeViewId();

    int getCircleId();

    int getCrossId();

    int getSquareId();

    int getMinusId();

    int getPlusId();

    int getTriangleId();
}
