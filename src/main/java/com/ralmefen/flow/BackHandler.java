/*
 * Lets a screen intercept back; returning true stops FragmentWireframe from popping.
 */
package com.ralmefen.flow;

public interface BackHandler {
    boolean handleBack();
}
