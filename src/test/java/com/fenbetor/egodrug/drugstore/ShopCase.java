package com.fenbetor.egodrug.drugstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test against the backend stand-in: a fresh store per test, reached through the JVM's proxy setting,
 * and waits for the app's answers on the main looper as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopCase {

    public interface Condition {
        boolean holds();
    }

    protected ShopServer server;

    @Before
    public void startServer() throws java.io.IOException {
        server = new ShopServer().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (background work such as Volley's answers included). */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
