package com.ralmefen.tablet.hc_wizard;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.backend.helpers.ViewTreeUtils;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.stub.account.AccountStub;
import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.stub.hc.HcStub;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's wizards against the HC and account stand-ins: the cloud base URL is fixed for the JVM
 * (the app reads it when App starts), so the account stand-in is started anew on that port for
 * each test; the HC stand-in answers LAN discovery at the discovery address setting.
 */
public class WizardRun {
    private static int cloudPort;

    public HcStub hc;
    public AccountStub cloud;
    public MainActivity activity;
    public ActivityController<MainActivity> controller;

    /** Called from @BeforeClass, before App reads the cloud base URL. */
    public static void pointCloud() throws IOException {
        if (cloudPort == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                cloudPort = s.getLocalPort();
            }
        }
        System.setProperty("ralmefen.cloud.baseUrl", "http://127.0.0.1:" + cloudPort);
    }

    public WizardRun stands(HcHome home) throws IOException {
        hc = new HcStub(0, home).start();
        cloud = new AccountStub(cloudPort).start();
        System.setProperty("ralmefen.discovery.address", hc.getDiscoveryAddress());
        // a first start: no Home Center saved by an earlier test of this JVM
        for (String saved : HcSystemManager.getInstance().getSavedServers()) {
            HcSystemManager.getInstance().removeHcSystem(saved);
        }
        ServiceLocator.getInstance().getSharedCache().setTosShown(true);
        wifi(true);
        return this;
    }

    /** The stand-in saved as the Home Center the app connects to at start, with this login. */
    public WizardRun saved(String login, String password) {
        HcSystem hc = HcSystemFactory.getInstance().create(login, password, "127.0.0.1:" + this.hc.getPort(), "HC2-000417", "");
        hc.getOrGenerateSerializedName();
        hc.serialize();
        HcSystemManager.getInstance().addHcSystem(hc);
        HcSystemManager.getInstance().setAutoConnect(hc.getSerializedName());
        return this;
    }

    /** Puts the tablet on (or off) its Wi-Fi. */
    public static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    public WizardRun launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        HomeStub.run(300);
        return this;
    }

    public void stop() {
        if (hc != null) hc.stop();
        if (cloud != null) cloud.stop();
    }

    /** The wizard screen shown, once it is of this type. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T screen(Class<T> type) {
        long end = System.currentTimeMillis() + 20000;
        while (!shown(type) && System.currentTimeMillis() < end) {
            HomeStub.run(20);
        }
        assertTrue(type.getSimpleName() + " not shown but " + current(), shown(type));
        HomeStub.run(200);
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.secondFragmentsContainer);
    }

    private boolean shown(Class<?> type) {
        Fragment f = current();
        return type.isInstance(f) && f.getView() != null && f.isResumed();
    }

    public Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.secondFragmentsContainer);
    }

    public static void type(Fragment screen, int id, String text) {
        ((RalmefenInputField) screen.getView().findViewById(id)).setText(text);
    }

    public static String input(Fragment screen, int id) {
        return ((RalmefenInputField) screen.getView().findViewById(id)).getText();
    }

    /** The error an input field shows, or null. */
    public static CharSequence error(Fragment screen, int id) {
        for (View v : ViewTreeUtils.flatten(screen.getView().findViewById(id))) {
            if (v instanceof EditText) return ((EditText) v).getError();
        }
        throw new AssertionError("no input in " + id);
    }

    public static void click(Fragment screen, int id) {
        View v = screen.getView().findViewById(id);
        assertTrue("enabled " + v, v.isEnabled());
        v.performClick();
        HomeStub.run(100);
    }

    public static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** The texts of a dialog's text views. */
    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (View v : ViewTreeUtils.flatten(dialog.getWindow().getDecorView())) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** Clicks the dialog's button with this text. */
    public static void press(Dialog dialog, String label) {
        for (View v : ViewTreeUtils.flatten(dialog.getWindow().getDecorView())) {
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                HomeStub.run(100);
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + texts(dialog));
    }

    /** The latest dialog, once one shows; its text views' texts. */
    public static Dialog dialog() {
        HomeStub.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
        return ShadowDialog.getLatestDialog();
    }
}
