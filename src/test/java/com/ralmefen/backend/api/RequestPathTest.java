/*
 * Tests the app's request path end to end under its own App class. Before each test connect starts
 * a new HcStub on a free port, builds an HcSystem for it and connects through the ServiceLocator's
 * notifier. The tests then send requests through the ApiClient or the dispatcher, and check both
 * the parsed replies and the home the stub now holds. Replies come back through callbacks on the
 * main looper, so every call goes through outcome, which pumps the Robolectric main looper until
 * the callback has run or 10 s have passed; await also turns an ApiError into a failed test.
 * runFor advances the looper clock and the real clock together, which the polling test needs.
 */
package com.ralmefen.backend.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.EnergyConsumption;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.backend.services.PollingService;
import com.ralmefen.dispatch.handlers.GetDevices;
import com.ralmefen.dispatch.request.EnergyRequest;
import com.ralmefen.dispatch.requests.CheckForUpdateRequest;
import com.ralmefen.dispatch.requests.CheckPinRequest;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.dispatch.requests.DevicesRequest;
import com.ralmefen.dispatch.requests.GetLatestEventsRequest;
import com.ralmefen.dispatch.requests.GetOlderEventsRequest;
import com.ralmefen.dispatch.requests.PopupActionRequest;
import com.ralmefen.dispatch.requests.PopupListRequest;
import com.ralmefen.dispatch.requests.PopupRequestFactory;
import com.ralmefen.dispatch.requests.StartSceneRequest;
import com.ralmefen.dispatch.results.RemoteHc;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.stub.hc.HcStub;
import com.ralmefen.tablet.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The request path against the HC stand-in, under the app's own App: the services its start put
 * into the ServiceLocator (ApiClient, handlers, notifier, polling) talk to a stand-in started in
 * this JVM on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RequestPathTest {

    /**
     * Set up anew for each test by connect; stop shuts the stub down after each test.
     */
    private HcStub stub;
    private HcSystem hcSystem;
    private ApiClient api;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the stub choose a free port, and getPort returns the port it chose, which
        // goes into the address below.
        stub = new HcStub(0).start();
        api = ServiceLocator.getInstance().getApiClient();
        // wrongCredentialsFailTheConnectWithUnauthorized differs from this only in the password,
        // and that connect fails.
        hcSystem = HcSystemFactory.getInstance().create("admin", "admin", "127.0.0.1:" + stub.getPort(), "HC-TEST", "Home");
        // Each test starts only after this connect has called back; a failed connect ends the
        // setup with an AssertionError from await.
        ApiResponse response = await(cb -> ServiceLocator.getInstance().getNotifier().connect(hcSystem, cb));
        assertEquals(hcSystem, response.getHcSystem());
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void appStartFillsTheServiceLocator() {
        // App.onCreate built the DI graph and the locator's parts; the dispatcher sends to the saved HC
        App app = App.getInstance();
        // These only check that starting the app registered its parts; none of them is used
        // further here.
        assertNotNull(app.getAppComponent());
        ServiceLocator locator = ServiceLocator.getInstance();
        assertNotNull(locator.getRalmefenIdClient());
        assertNotNull(locator.getPollingService());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("channel general notification"));

        // The serialized name must exist before setAutoConnect is given it, so it is generated,
        // and the system saved, before the system is added and marked.
        hcSystem.getOrGenerateSerializedName();
        hcSystem.serialize();
        HcSystemManager.getInstance().addHcSystem(hcSystem);
        HcSystemManager.getInstance().setAutoConnect(hcSystem.getSerializedName());
        // Sent through the dispatcher, not the ApiClient, so the request reaches the HC marked for
        // autoconnect just above. The explicit Boolean type argument fixes R, so the result
        // unboxes for the assertion.
        assertFalse(this.<Boolean>await(cb -> locator.getDispatcher().dispatch(new CheckPinRequest("4321"), cb)));
        assertTrue(this.<Boolean>await(cb -> locator.getDispatcher().dispatch(new CheckPinRequest("1234"), cb)));
    }

    @Test
    public void homeLoadsIntoState() {
        // rooms, sections, devices with states, scenes, weather, settings
        HomeCenterState state = HomeCenterState.getInstance();
        // The ids are those of the stub's home: 1 for the ground floor, 10 for the living room, 20
        // for its lamp and 102 for its scene.
        Section ground = state.getRoomsById().get(1);
        Room living = state.getGroupsById().get(10);
        assertEquals("Ground floor", ground.getName());
        assertTrue(ground.rooms.contains(living));
        assertTrue(living.devices.contains(state.getPluginsById().get(20)));
        assertEquals(Integer.valueOf(0), state.getPluginsById().get(20).getValue());
        assertTrue(living.scenes.contains(state.getSectionsById().get(102)));
        assertEquals(6, state.getRoomsById().get(Integer.MAX_VALUE).rooms.size());
        assertEquals(Double.valueOf(62.0), state.getPanelState().getHumidity());
        assertTrue(state.getSettings().getSerialNumber().startsWith("HC"));
    }

    @Test
    public void turnOnReachesTheModelThroughTheRefresh() {
        // an action changes the HC; the refresh brings the value back
        List<Integer> told = new ArrayList<>();
        // Collects the id of each device the updates report. The cast fixes which listener
        // interface the method reference implements.
        ApiManager.getInstance().addListener((DeviceUpdateListener) told::addAll);
        Device lamp = HomeCenterState.getInstance().getPluginsById().get(20);
        PollingService polling = ServiceLocator.getInstance().getPollingService();
        polling.start();
        runFor(1000);

        // Right after the command the stub already holds "true", but the local lamp still reads 0.
        // The command alone does not change the model; only the polling refresh does.
        await(cb -> api.execute(new DeviceCommand(20, "turnOn"), cb));
        assertEquals("true", stub.home().property(20, "value"));
        assertEquals(Integer.valueOf(0), lamp.getValue());

        // Waits at most 100 × 50 ms = 5 s for a refresh that reports device 20, and stops as soon
        // as one does.
        for (int i = 0; i < 100 && !told.contains(20); i++) runFor(50);
        polling.stop();
        assertTrue(told.contains(20));
        assertEquals(Integer.valueOf(1), lamp.getValue());
    }

    @Test
    public void sceneStarts() {
        // Starting scene 102 is expected to set device 21's value to "20" in the stub.
        await(cb -> api.execute(new StartSceneRequest(102, "start", null), cb));
        assertEquals("20", stub.home().property(21, "value"));
    }

    @Test
    public void eventsComeNewestFirstAndPageBackwards() {
        List<BaseEvent> latest = await(cb -> api.execute(new GetLatestEventsRequest(3, ""), cb));
        assertEquals(3, latest.size());
        // Strictly falling priorities in the first page mean newest first.
        assertTrue(latest.get(0).priority > latest.get(1).priority && latest.get(1).priority > latest.get(2).priority);

        // The lowest priority of the first page is the cursor, so the older page must start below
        // it.
        int cursor = latest.get(2).priority;
        List<BaseEvent> older = await(cb -> api.execute(new GetOlderEventsRequest(3, cursor, ""), cb));
        assertFalse(older.isEmpty());
        assertTrue(older.get(0).priority < cursor);
    }

    @Test
    public void energyOfRooms() {
        // One entry is expected for each of the two room ids passed.
        List<EnergyConsumption> rooms = await(cb -> api.execute(new EnergyRequest(EnergyRequest.Type.ROOMS, new Integer[]{10, 11}), cb));
        assertEquals(2, rooms.size());
        assertNotNull(rooms.get(1).getCostMonth());
    }

    @Test
    public void popupActionArchivesAndRemoveDeletes() {
        // postPopup returns the id of the new popup, which the list checks then look for.
        int id = stub.home().postPopup("Info", "Hello", "Front door open");

        // Archiving moves the popup from the current list into the history. Removing it from the
        // history then deletes it from there as well.
        await(cb -> api.execute(new PopupActionRequest(id, 1, "ARCHIVE"), cb));
        assertFalse(ids(await(cb -> api.execute(PopupListRequest.createCurrent(), cb))).contains(id));
        assertTrue(ids(await(cb -> api.execute(PopupListRequest.createHistory(), cb))).contains(id));

        await(cb -> api.execute(PopupRequestFactory.createRemoveFromHistory(id), cb));
        assertFalse(ids(await(cb -> api.execute(PopupListRequest.createHistory(), cb))).contains(id));
    }

    @Test
    public void checkPinTellsRightFromWrong() {
        assertTrue(this.<Boolean>await(cb -> api.execute(new CheckPinRequest("1234"), cb)));
        assertFalse(this.<Boolean>await(cb -> api.execute(new CheckPinRequest("0000"), cb)));
    }

    @Test
    public void wrongCredentialsFailTheConnectWithUnauthorized() {
        HcSystem wrong = HcSystemFactory.getInstance().create("admin", "nope", "127.0.0.1:" + stub.getPort(), "HC-TEST", "Home");
        // outcome is used rather than await, because a failure is the expected result here.
        // String.valueOf puts whatever came instead into the failure message.
        Object outcome = this.<ApiResponse>outcome(cb -> ServiceLocator.getInstance().getNotifier().connect(wrong, cb));
        assertTrue(String.valueOf(outcome), outcome instanceof UnauthorizedError);
    }

    @Test
    public void updateCheckParses() {
        UpdateInfo update = await(cb -> api.execute(new CheckForUpdateRequest(), cb));
        assertTrue(update.isAvailable());
        assertEquals("4.560", update.getVersion());
    }

    @Test
    public void cloudControllerListThatIsNotJsonFails() {
        // the cloud answers with an error page instead of the account's controllers
        HttpClient cloud = new HttpClient() {
            @Override
            public void getFromCloud(String url, ApiCallback<String, ApiError> callback, Handler handler,
                                     RequestOptions options) {
                // The answer comes at once on the calling thread, so the loop in outcome has
                // nothing to wait for.
                callback.onSuccess("<html>Service unavailable</html>");
            }
        };
        Object outcome = this.<List<RemoteHc>>outcome(cb -> new GetDevices(cloud).execute(new DevicesRequest(), hcSystem, cb));
        assertTrue(String.valueOf(outcome), outcome instanceof ParsingError);
    }

    private static List<Integer> ids(List<Popup> popups) {
        List<Integer> ids = new ArrayList<>();
        for (Popup popup : popups) ids.add(popup.id);
        return ids;
    }

    /**
     * Starts one request and hands it the callback that takes its result.
     */
    private interface Call<R> {
        void run(ApiCallback<R, ApiError> callback);
    }

    @SuppressWarnings("unchecked")
    private <R> R await(Call<R> call) {
        Object outcome = outcome(call);
        // An ApiError becomes the cause of the AssertionError, so its details show in the test
        // report.
        if (outcome instanceof ApiError) throw new AssertionError("request failed", (ApiError) outcome);
        return (R) outcome;
    }

    /** Runs the call and the main looper (where replies are delivered) until the callback has run. */
    private <R> Object outcome(Call<R> call) {
        // One-element arrays, because the anonymous callback can only capture effectively final
        // locals; done tells a finished call apart from one that succeeded with null.
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        call.run(new ApiCallback<R, ApiError>() {
            @Override
            public void onSuccess(R value) {
                result[0] = value;
                done[0] = true;
            }

            @Override
            public void onFailure(ApiError error) {
                result[0] = error;
                done[0] = true;
            }
        });
        // The 5 ms sleep between looper idles gives threads outside the looper real time to get
        // the reply.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if neither callback ran within the 10 s.
        assertTrue("no answer within 10 s", done[0]);
        return result[0];
    }

    /** Lets the main looper's clock and the real clock both run on for about this long. */
    private static void runFor(long millis) {
        // Works in 10 ms steps: runFor(1000) makes 100 steps, each moving the looper clock on by
        // 10 ms and sleeping 10 ms. Delayed main-looper tasks then fire, and real threads get the
        // same time to work.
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
