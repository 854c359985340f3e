package com.ralmefen.tablet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.stub.hc.HcStub;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileReader;
import java.time.Duration;
import java.util.function.Consumer;

/**
 * The app against the HC stand-in: starts the stand-in on a free loopback port, starts the real
 * MainActivity and connects it to the stand-in's home as the user admin. As a test rule it does so
 * before each test and stops both after it.
 */
public class HomeStub extends ExternalResource {
    public HcStub stub;
    public MainActivity activity;
    private ActivityController<MainActivity> controller;
    private final Consumer<JsonObject> edit;

    public HomeStub() {
        this(root -> { });
    }

    /** With the stand-in's home file changed by edit (more devices, ...) before the stand-in reads it. */
    public HomeStub(Consumer<JsonObject> edit) {
        this.edit = edit;
    }

    public HomeStub start() throws Exception {
        stub = new HcStub(0, settledHome(edit)).start();
        saveAsAutoconnect(stub);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runUntil(() -> activity.isConnectedToHc() && HomeCenterState.getInstance().getPluginsById().size() > 0, 10000);
        run(1500);
        return this;
    }

    /**
     * The stand-in's home with its configuration wizard done and no newer version to install, so
     * the app opens on its main page.
     */
    public static HcHome settledHome() throws Exception {
        return settledHome(root -> { });
    }

    private static HcHome settledHome(Consumer<JsonObject> edit) throws Exception {
        JsonObject root = JsonParser.parseReader(new FileReader("stubs/hc-home.json")).getAsJsonObject();
        JsonObject wizard = new JsonObject();
        for (String step : new String[]{"localUser", "localization", "update", "hcname", "alarm", "devices"}) {
            wizard.addProperty(step, "DONE");
        }
        root.add("wizard", wizard);
        JsonObject update = root.getAsJsonObject("update");
        update.add("latestVersion", update.get("currentVersion"));
        edit.accept(root);
        return new HcHome(root);
    }

    /** Saves the stand-in as the Home Center the app connects to by itself at start. */
    public static void saveAsAutoconnect(HcStub stub) {
        HcSystem hc = HcSystemFactory.getInstance().create("admin", "admin", "127.0.0.1:" + stub.getPort(), "HC-TEST", "Home");
        hc.getOrGenerateSerializedName();
        hc.serialize();
        HcSystemManager.getInstance().addHcSystem(hc);
        HcSystemManager.getInstance().setAutoConnect(hc.getSerializedName());
        ServiceLocator.getInstance().getSharedCache().setTosShown(true);
        ServiceLocator.getInstance().getRalmefenIdClient().getSession().setLoginRequired(false);
    }

    /** Ends the activity as the system does, so it hears no more of the next test's home. */
    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        try {
            controller.pause().stop().destroy();
        } finally {
            stub.stop();
        }
    }

    /** The dialog on top of the activity's dialog stack, once it is there. */
    @SuppressWarnings("unchecked")
    public <T> T dialog(Class<T> type) {
        runUntil(() -> type.isInstance(activity.dialogsManager.getTopDialog()), 3000);
        run(300);
        return (T) activity.dialogsManager.getTopDialog();
    }

    public static <T extends View> T view(ViewGroup parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * The top bar blinks for as long as an alarm goes on, so frames come at a display's pace; the
     * siren plays from a media source that lasts.
     */
    public static void alarmCanGoOff() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper and the real clock until the condition holds. */
    public static void runUntil(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.met() && System.currentTimeMillis() < end) {
            run(20);
        }
        assertTrue("condition not met in " + timeoutMs + " ms", condition.met());
    }

    /** Lets the main looper's clock and the real clock both run on for about this long. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
