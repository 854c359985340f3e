/*
 * Told when SceneLoader could not build the scene list: a request failed or building threw.
 */
package com.ralmefen.backend.widgets.scene;

public interface ErrorHandler {

    void onError();
}
