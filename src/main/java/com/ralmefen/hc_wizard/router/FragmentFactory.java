/*
 * Builds a fragment from a router's fragment name; an implementation may return null.
 */
package com.ralmefen.hc_wizard.router;

import android.support.v4.app.Fragment;

public interface FragmentFactory {

    Fragment createFragment(String fragmentClassName);
}
