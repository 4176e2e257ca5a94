/*
 * Lets Robolectric tests wait for asynchronous SDK work and send that work to a local server.
 * serve starts a MockWebServer with a dispatcher built from a function and then calls pointAt,
 * which sets the system properties for the SDK's base URL and its three IP look-ups. idleUntil
 * alternates running the tasks queued on the main looper with short sleeps, so that callbacks
 * posted from background threads get delivered.
 */
package agency.deema.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plays Android's part for the tests: the main looper runs only while a test idles it.
 */
public final class TestSupport {

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is checked before each idle, so a condition that is already true returns at
        // once and one that never becomes true fails with timed out.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to post their work before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs any tasks posted together with the event that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the ad requests at the server's "/" and every IP look-up at its "/ip". */
    public static void pointAt(MockWebServer server) {
        System.setProperty("deema.base.url", server.url("/").toString());
        System.setProperty("deema.ip.url", server.url("/ip").toString());
        System.setProperty("deema.ip.amazon.url", server.url("/ip").toString());
        System.setProperty("deema.ip.ipconfig.url", server.url("/ip").toString());
    }

    /** Starts a server that answers each request as the function says (null: an empty 200), and points the SDK at it. */
    public static MockWebServer serve(Function<RecordedRequest, MockResponse> answer) throws IOException {
        MockWebServer server = new MockWebServer();
        // The dispatcher runs on the server's own thread, so the answer function is called there
        // rather than on the test thread.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = answer.apply(request);
                return response != null ? response : new MockResponse();
            }
        });
        server.start();
        pointAt(server);
        return server;
    }
}
