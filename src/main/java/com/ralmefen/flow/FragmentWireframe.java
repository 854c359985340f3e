/*
 * Drives fragment navigation inside one container view. show replaces what the container holds and
 * records each fragment on the back stack under its class name. onBackPressed decides whether
 * back is consumed by a handler, by a sub-flow screen or by popping the stack. All methods share
 * one FragmentManager and containerId. Popped fragments are reported to a FragmentListener, which
 * defaults to a no-op.
 */
package com.ralmefen.flow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralmefen.logging.Logger;

public class FragmentWireframe {
    private BackHandler backHandler;
    private FragmentManager fragmentManager;
    private FragmentListener listener;
    private int containerId;
    /**
     * Animation resource ids, all zero until setAnimations is called.
     */
    private int enterAnim;
    private int exitAnim;
    private int popExitAnim;
    private int popEnterAnim;

    public FragmentWireframe(FragmentManager fragmentManager, BackHandler backHandler, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.backHandler = backHandler;
    }

    public void setAnimations(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
    }

    public void show(Fragment fragment) {
        if (fragment == null) {
            Logger.log("FragmentWireframe: NULL returning");
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first fragment gets no animations, so the initial screen appears without a
        // transition.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Logger.log("FragmentWireframe: 0 fragments on stack - show without animations");
            transaction.setCustomAnimations(0, 0);
        } else {
            Logger.log("FragmentWireframe: show with animations, size: " + fragmentManager.getBackStackEntryCount());
            transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        }
        Logger.log("FragmentWireframe: adding fragment to stack: " + fragment.getClass().getName());
        // If the first fragment the manager holds is detached, this returns without committing, so
        // the transaction already begun is dropped and nothing is shown.
        if (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.getFragments().size() > 0) {
            Fragment top = fragmentManager.getFragments().get(0);
            if (top != null && top.isDetached()) {
                Logger.log(top.isResumed() + " " + top.isDetached());
                return;
            }
        }
        // The class name serves as both back stack name and tag, so onBackPressed can pop back by
        // that name and notifyFragmentPopped can find the fragment; two instances of one class
        // share a name.
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.replace(containerId, fragment, fragment.getClass().getName());
        // A state-loss commit lets this run after the host saved its state, but the change may be
        // lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true when back was consumed here, and false with one stack entry or none, leaving
     * the caller to handle back. The BackHandler is asked first, then a sub-flow fragment on top
     * swallows the event without any pop.
     */
    public boolean onBackPressed(String fragmentTag) {
        if(backHandler != null && backHandler.handleBack()) {
            return true;
        }
        int fragmentsInStack = fragmentManager.getBackStackEntryCount();
        Logger.log("FragmentWireframe: onBackPressed(), fragments on Stack: " + fragmentsInStack);
        Fragment top = fragmentManager.findFragmentById(containerId);
        if (top instanceof SubFlow && ((SubFlow) top).isSubflow()) {
            Logger.log("FragmentWireframe: onBackPressed(), subflow detected");
            return true;
        }
        if (fragmentsInStack > 1) {
            if (fragmentTag != null) {
                notifyFragmentPopped(fragmentTag);
                // Flag 0 pops only the entries above the named one, leaving it on top.
                fragmentManager.popBackStackImmediate(fragmentTag, 0);
            } else {
                // The entry just below the top becomes visible after the pop; e.g. with 3 entries,
                // index 1 is reported and index 2 is removed. The listener is told before the pop.
                int index = fragmentsInStack - 2;
                notifyFragmentPopped(fragmentManager.getBackStackEntryAt(index).getName());
                fragmentManager.popBackStackImmediate();
            }
            return true;
        }
        return false;
    }

    /**
     * Looks the fragment up by tag, which show set to its class name; if no fragment has that tag,
     * the listener receives null.
     */
    private void notifyFragmentPopped(String poppedFragmentTag) {
        Fragment fragment = fragmentManager.findFragmentByTag(poppedFragmentTag);
        getListener().onFragmentChanged(fragment);
    }

    /**
     * Lazily installs a no-op listener, so notifyFragmentPopped never needs a null check.
     */
    public FragmentListener getListener() {
        if (listener == null) {
            listener = new FragmentListener() {
                @Override
                public void onFragmentChanged(Fragment fragment) {
                }
            };
        }
        return listener;
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the current fragment at once, then schedules clearing the whole back stack;
     * popBackStack is asynchronous, so the stack empties only when pending operations run.
     */
    public void removeCurrent() {
        Fragment currentFragment = fragmentManager.findFragmentById(containerId);
        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(currentFragment).commitNowAllowingStateLoss();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public boolean hasBackStack() {
        return fragmentManager.getBackStackEntryCount() > 0;
    }

    public interface FragmentListener {

        void onFragmentChanged(Fragment fragment);

    }
}
