/*
 * Supplies the shared view helpers of the commons package to the app's component.
 */
package com.ralmefen.commons.di.module;

import com.ralmefen.commons.views.ButtonStateHelper;

public class CommonsModule {

    public ButtonStateHelper provideButtonStateHelper() {
        return new ButtonStateHelper();
    }
}
