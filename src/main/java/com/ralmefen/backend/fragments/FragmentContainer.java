/*
 * Shows one fragment at a time in a container view through a FragmentManager, under a fixed tag,
 * and takes it away again.
 */
package com.ralmefen.backend.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentContainer {

    private final FragmentManager fragmentManager;
    private final String tag;
    private final int containerId;

    public FragmentContainer(FragmentManager fragmentManager, String tag, int containerId) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.containerId = containerId;
    }

    /**
     * Replaces whatever the container shows with this fragment.
     */
    public void show(Fragment fragment) {
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Removes the fragment shown under the tag; does nothing when there is none.
     */
    public void remove() {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
