/*
 * A fragment that can say whether it is the one currently shown.
 */
package com.ralmefen.backend.fragments;

public interface FragmentVisibility {
    boolean isFragmentVisible();
}
