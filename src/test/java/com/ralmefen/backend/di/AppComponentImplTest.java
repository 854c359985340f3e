/*
 * Checks that an event posted from a background thread reaches a subscriber's onEventMainThread
 * only once the main looper runs queued work, and on the main thread.
 */
package com.ralmefen.backend.di;

import android.os.Looper;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.tablet.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppComponentImplTest {

    public static class Ping {
    }

    public static class Subscriber {
        /**
         * received stays null until delivery, and thread records which thread made the call.
         */
        Ping received;
        Thread thread;

        public void onEventMainThread(Ping ping) {
            received = ping;
            thread = Thread.currentThread();
        }
    }

    @Test
    public void eventPostedOffTheMainThreadReachesOnEventMainThreadOnTheMainThread() throws Exception {
        // the app's event bus
        final AppComponent bus = BaseApplication.getEventBus();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        // The subscriber is registered twice; the test checks only the last delivery, not how many
        // there were.
        bus.register(subscriber);
        final Ping ping = new Ping();

        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                bus.post(ping);
            }
        });
        poster.start();
        poster.join();
        // Still null: the post only queued the delivery to the main looper.
        assertNull(subscriber.received);

        // Running the main looper's queued tasks performs the delivery.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ping, subscriber.received);
        assertSame(Looper.getMainLooper().getThread(), subscriber.thread);
        // The bus is app-wide, so the subscriber is removed again.
        bus.unregister(subscriber);
    }
}
