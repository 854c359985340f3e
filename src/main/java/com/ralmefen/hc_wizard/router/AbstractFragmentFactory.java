/*
 * Builds fragments by looking up the class registered for a name and instantiating it with
 * Fragment.instantiate and the stored Context. Subclasses fill the name-to-class map through
 * registerFragments before routers call createFragment.
 */
package com.ralmefen.hc_wizard.router;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractFragmentFactory implements FragmentFactory {

    private Map<String, Class<? extends Fragment>> fragmentClasses;
    private Context context;

    public AbstractFragmentFactory(Context context) {
        fragmentClasses = new LinkedHashMap<>();
        this.context = context;
    }

    @Override
    public Fragment createFragment(String fragmentClassName) {
        Fragment ret = null;
        Class<? extends Fragment> clazz = fragmentClasses.get(fragmentClassName);
        // An unregistered name, or null, finds no class and yields null instead of throwing.
        if (clazz != null) {
            ret = Fragment.instantiate(context, clazz.getName());
        }
        return ret;
    }

    public void registerFragments(Map<String, Class<? extends Fragment>> map) {
        // A name registered twice keeps the later class.
        fragmentClasses.putAll(map);
    }
}
