/*
 * A network helper whose onSignalChanged ignores every signal state.
 */
package com.ralmefen.tablet.power;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.NetworkHelper;

public class NoOpHelper extends NetworkHelper {

    public NoOpHelper(App2 context) {
        super(context);
    }

    @Override
    public void onSignalChanged(int state) {
        // No-op
    }
}
