/*
 * Base of the pages MainActivity shows in its page container. A page keeps its inflated root in
 * container, names its title and analytics screen, and slides in when shown: from the right, or
 * from the left when MainActivity marked the change as going back, after animationOffset ms. Until
 * that entry animation has ended animationEnded is false; pages that load their data only then
 * (Contracts.ResumeListener) get onResume again at its end. skipAnimationCount entries are shown
 * without animation (the first page at start). The list height is the room below the top bar,
 * measured by MainActivity once its layout is done.
 */
package com.ralmefen.tablet;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;

public abstract class BaseFragment extends Fragment {

    private static final long ANIMATION_DURATION = 300;

    /**
     * Start delay of the next entry animation, in ms; MainActivity sets it before each page change.
     */
    public static int animationOffset = 0;
    /**
     * Number of coming entry animations that are skipped.
     */
    public static int skipAnimationCount = 0;
    private static boolean goingBack = false;
    private static int listHeight = 0;

    protected ViewGroup container;
    /**
     * True once the entry animation of this page has played (or was skipped) once.
     */
    public boolean animationPlayed = false;
    protected boolean animationEnded = false;
    protected boolean resumed = false;
    /**
     * The autoconnect settings the start and server pages read.
     */
    protected AutoconnectSettings services = new AutoconnectSettings();

    protected abstract int getTitleText();

    protected abstract String getAnalyticsName();

    public boolean onBackPressed() {
        return false;
    }

    public static void setGoingBack(boolean back) {
        goingBack = back;
    }

    public static void setListHeight(int height) {
        listHeight = height;
    }

    public static int getListHeight() {
        return listHeight;
    }

    public static int getScreenHeight() {
        return UiUtils.getScreenSize().y;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public String getScreenName() {
        return getAnalyticsName();
    }

    public View findViewInContainer(int id) {
        return container.findViewById(id);
    }

    /**
     * The activity title follows the page; a page without a title gives 0, which MainActivity
     * ignores.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        getActivity().setTitle(getTitleText());
        Analytics.getInstance().trackScreen(getScreenName());
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return callDefaultAnimation(transit, enter, nextAnim);
    }

    /**
     * The page animation: on enter a slide over the width with a fade in, on exit a short fade out.
     */
    protected Animation callDefaultAnimation(int transit, boolean enter, int nextAnim) {
        if (!enter) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(ANIMATION_DURATION / 2);
            return fadeOut;
        }
        animationEnded = false;
        if (skipAnimationCount > 0) {
            skipAnimationCount--;
            onEntryAnimationEnd();
            return null;
        }
        float fromX = goingBack ? -1f : 1f;
        goingBack = false;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(ANIMATION_DURATION);
        set.setStartOffset(animationOffset);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onEntryAnimationEnd();
                if (BaseFragment.this instanceof Contracts.ResumeListener && isResumed()) {
                    onResume();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return set;
    }

    private void onEntryAnimationEnd() {
        animationEnded = true;
        animationPlayed = true;
    }

    protected void logMessage(String message) {
        BaseApplication.logCustom(getClass().getSimpleName(), message);
    }

    protected void logMessages(String[] messages) {
        logMessage(TextUtils.join(", ", messages));
    }

    /**
     * The saved autoconnect choice and the pending reconnect: "refresh data" in the settings marks
     * it and restarts the app, and the home page then connects again at once.
     */
    public static class AutoconnectSettings {

        private AppPrefs prefs() {
            return ServiceLocator.getInstance().getSharedCache();
        }

        public boolean isReconnectPending() {
            return prefs().isRefreshDataMode();
        }

        public void setReconnectPending(boolean pending) {
            prefs().setRefreshDataMode(pending);
        }

        public boolean getRefreshState() {
            return isReconnectPending();
        }

        public boolean isAutoconnectEnabled() {
            return prefs().isAutoconnectHcSet();
        }

        public String getAutoconnectHcName() {
            return prefs().getAutoconnectHcSystem();
        }

        public String getAutoConnectName() {
            return getAutoconnectHcName();
        }

        public String getDebugInfo() {
            return "active: " + prefs().getActiveHcSystem() + ", autoconnect: " + getAutoconnectHcName()
                    + ", saved: " + HcSystemManager.getInstance().getSavedServers();
        }
    }
}
