package com.ralmefen.backend.di;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class AppComponentImplTest {

    public static class Ping {
    }

    public static class Subscriber {
        Ping received;
        Thread thread;

        public void onEventMainThread(Ping ping) {
            received = ping;
            thread = Thread.currentThread();
        }
    }

    @Test
    public void eventPostedOffTheMainThreadReachesOnEventMainThreadOnTheMainThread() throws Exception {
        final AppComponent bus = new AppComponentImpl();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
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
        assertNull(subscriber.received);

        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ping, subscriber.received);
        assertSame(Looper.getMainLooper().getThread(), subscriber.thread);
        bus.unregister(subscriber);
    }
}
