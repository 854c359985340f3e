package com.ralmefen.tablet.navigation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.hc_wizard.connection.finder.LanDiscovery;
import com.ralmefen.stub.hc.HcStub;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.server.StartFragment;

import org.robolectric.Robolectric;


/**
 * The start of HomeStub without the stand-in saved as the autoconnect HC: only an HC that does not
 * answer is saved, so the app opens the settings' start page; the stand-in answers LAN discovery.
 */
public class NavStart {
    public HcStub stub;
    public MainActivity activity;

    public NavStart start() throws Exception {
        standIn();
        HcSystemManager manager = HcSystemManager.getInstance();
        for (String name : manager.getSavedServers()) {
            manager.removeHcSystem(name);
        }
        HcSystem old = HcSystemFactory.getInstance().create("admin", "admin", "127.0.0.1:1", "HC2-000001", "Old");
        old.getOrGenerateSerializedName();
        old.serialize();
        manager.addHcSystem(old);
        manager.selectHcSystem(old.getSerializedName());
        manager.setAutoConnect("");
        ServiceLocator.getInstance().getSharedCache().setTosShown(true);
        ServiceLocator.getInstance().getRalmefenIdClient().getSession().setLoginRequired(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeStub.run(500);
        return this;
    }

    private void standIn() throws Exception {
        stub = new HcStub(0, HomeStub.settledHome()).start();
        System.setProperty(LanDiscovery.ADDRESS_PROPERTY, stub.getDiscoveryAddress());
    }

    public void stop() {
        stub.stop();
        // the HCs stay saved, but none is left chosen, so a later start connects to its autoconnect HC
        ServiceLocator.getInstance().getSharedCache().setActiveHcSystem(null);
    }

    /** A finger down at fromX and up at toX (a tap when both are the same), across the view's middle. */
    public static void touch(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int[] actions = fromX == toX ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}
                : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float x = fromX + (toX - fromX) * i / (actions.length - 1);
            MotionEvent event = MotionEvent.obtain(now, now + 20 * i, actions[i], x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The main menu's row at this position, scrolled into view, after a tap on the menu button. */
    public static View menuRow(MainActivity activity, int position) {
        activity.findViewById(R.id.topBarMainMenuBlueButton).performClick();
        HomeStub.runUntil(() -> {
            ListView list = activity.findViewById(R.id.topMainMenuListView);
            return list != null && list.isShown() && list.getChildCount() > 0;
        }, 3000);
        HomeStub.run(300);
        ListView list = activity.findViewById(R.id.topMainMenuListView);
        list.setSelection(position);
        HomeStub.runUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition(), 3000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The settings dialog's start fragment, once it shows. */
    public StartFragment startFragment() {
        HomeStub.runUntil(() -> settingsFragment() != null && settingsFragment().getView() != null
                && settingsFragment().getView().isShown(), 5000);
        HomeStub.run(500);
        return settingsFragment();
    }

    private StartFragment settingsFragment() {
        return (StartFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
    }

    /** The page of the start fragment in front. */
    public static ViewGroup page(StartFragment fragment) {
        ViewGroup container = (ViewGroup) fragment.getView();
        return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    }

    /** No change of page under way: only the page in front is there. */
    private static boolean settled(StartFragment fragment) {
        return ((ViewGroup) fragment.getView()).getChildCount() == 1;
    }

    /** Waits for the start fragment to show the page holding this view id, and returns the view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T on(StartFragment fragment, int id) {
        HomeStub.runUntil(() -> settled(fragment) && page(fragment).findViewById(id) != null && page(fragment).findViewById(id).isShown(), 5000);
        HomeStub.run(400);
        return (T) page(fragment).findViewById(id);
    }

    /** The row of the HC list whose name is shown as given, once it is there. */
    public static View serverRow(StartFragment fragment, String name) {
        HomeStub.runUntil(() -> settled(fragment) && findRow(fragment, name) != null, 8000);
        return findRow(fragment, name);
    }

    private static View findRow(StartFragment fragment, String name) {
        ListView list = page(fragment).findViewById(R.id.chooseServerListView);
        if (list == null || !list.isShown()) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.server_name);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
