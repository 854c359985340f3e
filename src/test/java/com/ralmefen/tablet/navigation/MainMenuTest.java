/*
 * Robolectric tests that drive the app's top main menu and the main page's arrows on a 1280x800
 * landscape mdpi screen, using the activity and HC that the HomeStub rule supplies. Each step taps
 * a view, then polls HomeStub.runUntil up to a timeout until the current fragment or a dialog
 * matches, so the steps run strictly one after another.
 */
package com.ralmefen.tablet.navigation;


import android.view.View;

import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.AlarmFragment;
import com.ralmefen.tablet.home.CamerasFragment;
import com.ralmefen.tablet.home.EnergyFragment;
import com.ralmefen.tablet.home.EventsFragment;
import com.ralmefen.tablet.home.HomeInfoFragment;
import com.ralmefen.tablet.home.HcNotificationsFragment;
import com.ralmefen.tablet.home.MainFragment;
import com.ralmefen.tablet.home.RoomsFragment;
import com.ralmefen.tablet.settings.SettingsDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu of the top navigation against the HC stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainMenuTest {
    @Rule
    public final HomeStub home = new HomeStub();

    private View row(int position) {
        return NavStart.menuRow(home.activity, position);
    }

    /**
     * The tests rely on positions 0 main, 1 rooms, 2 energy, 3 cameras, 4 alarm, 5 HC
     * notifications and 6 settings. Waiting for the menu list to hide means the next menuRow call,
     * which taps the menu button again, starts from a closed menu.
     */
    private void opens(int position, Class<?> page) {
        row(position).performClick();
        HomeStub.runUntil(() -> page.isInstance(home.activity.getCurrentFragment()), 3000);
        HomeStub.runUntil(() -> !home.activity.findViewById(R.id.topMainMenuListView).isShown(), 3000);
    }

    @Test
    public void eachEntryOpensItsPage() {
        opens(2, EnergyFragment.class);
        opens(3, CamerasFragment.class);
        opens(4, AlarmFragment.class);
        opens(5, HcNotificationsFragment.class);
        opens(1, RoomsFragment.class);
        opens(0, MainFragment.class);
        // Position 6 opens the settings dialog rather than a page, so home.dialog is awaited
        // instead of a fragment.
        row(6).performClick();
        home.dialog(SettingsDialog.class);
    }

    @Test
    public void mainPageArrowsAndSwipesOpenHomeInfoAndEvents() {
        HomeStub.runUntil(() -> home.activity.findViewById(R.id.arrowLeft) != null && home.activity.findViewById(R.id.arrowLeft).isShown(), 3000);
        View left = home.activity.findViewById(R.id.arrowLeft);
        // Equal from and to values make touch send only DOWN and UP, which is a tap at the arrow's
        // middle.
        NavStart.touch(left, left.getWidth() / 2f, left.getWidth() / 2f);
        HomeStub.runUntil(() -> home.activity.getCurrentFragment() instanceof HomeInfoFragment, 3000);
        opens(0, MainFragment.class);
        HomeStub.runUntil(() -> home.activity.findViewById(R.id.arrowRight) != null && home.activity.findViewById(R.id.arrowRight).isShown(), 3000);
        View right = home.activity.findViewById(R.id.arrowRight);
        // a fling to the left
        NavStart.touch(right, right.getWidth() - 1, 1 - 200);
        // The touch went from x = width - 1 to 1 - 200 = -199 as DOWN, two MOVEs and UP, 20 ms
        // apart, and that leftward move must bring up the events page.
        HomeStub.runUntil(() -> home.activity.getCurrentFragment() instanceof EventsFragment, 3000);
    }
}
