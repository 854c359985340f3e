/*
 * Runs the app's PollingService against an HcStub on a loopback port and checks that a device
 * change and a posted popup made on the stub show up in the app. connect points the API client
 * from the ServiceLocator at the stub before each test, and disconnect stops polling and then the
 * stub. Each test calls startPolling before it changes anything on the stub, then waitFor pumps
 * the main looper until the expected state appears or ten seconds pass.
 */
package com.ralmefen.backend.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.stub.hc.HcStub;
import com.ralmefen.tablet.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The refresh against the HC stand-in: what changes there reaches the app through the
 * PollingService and HomeNotificationManager that the app's start put into the ServiceLocator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HcRefreshTest {

    private HcStub stub;
    private PollingService polling;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the stub choose a free port, which getPort reads back.
        stub = new HcStub(0).start();
        String address = "127.0.0.1:" + stub.getPort();
        ServiceLocator.getInstance().getApiClient().setHcSystem(new HcSystem(address, "HC2-000417", "Home", "admin", "admin"));
        polling = ServiceLocator.getInstance().getPollingService();
    }

    @After
    public void disconnect() {
        // Polling is stopped first, so it does not keep asking a stub that is already gone.
        polling.stop();
        stub.stop();
    }

    @Test
    public void aChangeOnTheHcReachesTheDeviceInHomeCenterState() throws Exception {
        // Built from the stub's own record of device 21 and put into HomeCenterState by hand. The
        // change from polling must then land on this same object.
        Device lamp = Device.fromJson(new JSONObject(stub.home().device(21).toString()));
        HomeCenterState.getInstance().getPluginsById().put(21, lamp);

        startPolling();
        stub.home().setProperty(21, "value", "55");

        // Reads the lamp held by the test, so the wait ends only if polling updates the object in
        // the map in place rather than swapping in a new one.
        waitFor(() -> lamp.getValue() == 55);
        assertEquals(55, (int) HomeCenterState.getInstance().getPluginsById().get(21).getValue());
    }

    @Test
    public void aPopupPostedOnTheHcReachesTheNotificationManager() throws Exception {
        PopupSubscriber subscriber = new PopupSubscriber();
        BaseApplication.getEventBus().register(subscriber);

        startPolling();
        int id = stub.home().postPopup("Warning", "Window open", "The bedroom window is open.");

        // createdId starts at -1 and is set only by onEvent when the event bus delivers the popup
        // event.
        waitFor(() -> subscriber.createdId.get() == id);
        BaseApplication.getEventBus().unregister(subscriber);
        assertEquals(id, subscriber.createdId.get());
    }

    public static class PopupSubscriber {
        /**
         * An AtomicInteger, so a value set by the event delivery is seen by the looping test.
         */
        final AtomicInteger createdId = new AtomicInteger(-1);

        public void onEvent(EventTypes.PopupCreatedEvent event) {
            createdId.set(event.popupId);
        }
    }

    /**
     * The first answer only gives the HC's counter, so changes are made once it has come.
     */
    private void startPolling() throws InterruptedException {
        // Always spends the full two seconds, draining the main looper every 10 ms, with no early
        // exit.
        polling.start();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Checks the condition first, so it returns at once if it already holds. On timeout it returns
     * without failing and leaves the assert that follows to report.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock 250 ms ahead, so posts delayed by up to that much
            // run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
    }
}
