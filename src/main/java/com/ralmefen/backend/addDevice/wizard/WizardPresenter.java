/*
 * One page of the add-device wizard as its host view sees it: it builds itself into the host's
 * view, follows the host's lifecycle and hears about the soft keyboard.
 */
package com.ralmefen.backend.addDevice.wizard;

import android.view.ViewGroup;

public interface WizardPresenter {
    void attachView(ViewGroup root, ViewGroup dialogsContainer);

    void onResume();

    void onPause();

    void onKeyboardShown();

    void onKeyboardHidden();

    /**
     * The class of the page shown, also when this presenter wraps it.
     */
    Class<?> getPageClass();
}
