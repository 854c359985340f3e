/*
 * Builds the ButtonStateHelper from a CommonsModule; get() delegates to the module each time.
 */
package com.ralmefen.commons.di.module;

import com.ralmefen.commons.views.ButtonStateHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ButtonStateHelperFactory implements Factory<ButtonStateHelper> {

    private final CommonsModule module;

    public ButtonStateHelperFactory(CommonsModule module) {
        this.module = module;
    }

    @Override
    public ButtonStateHelper get() {
        // If the module returns null, checkNotNull throws a NullPointerException with this message
        // rather than passing null on; CommonsModule builds a new helper per call, so each get
        // gives a fresh one.
        return Preconditions.checkNotNull(module.provideButtonStateHelper(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same as calling the constructor; the factory keeps the module for its whole life.
     */
    public static Factory<ButtonStateHelper> create(CommonsModule module) {
        return new ButtonStateHelperFactory(module);
    }
}
