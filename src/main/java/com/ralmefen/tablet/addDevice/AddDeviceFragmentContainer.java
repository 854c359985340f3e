/*
 * Places fragments in MainActivity's secondFragmentsContainer through its support FragmentManager,
 * under the tag TAG_FRAGMENT.
 */
package com.ralmefen.tablet.addDevice;

import com.ralmefen.backend.fragments.FragmentContainer;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class AddDeviceFragmentContainer extends FragmentContainer {
    public AddDeviceFragmentContainer(final MainActivity activity) {
        super(activity.getSupportFragmentManager(), "TAG_FRAGMENT", R.id.secondFragmentsContainer);
    }
}
