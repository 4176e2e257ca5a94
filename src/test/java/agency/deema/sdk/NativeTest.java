/*
 * Exercises native ad requests for placement 3 against a MockWebServer that records every path in
 * hits. The server answers the IP look-up, the ad query, an image and a missing image. nativeAd
 * builds the inner ad JSON with links back to the server, and reply wraps it as the escaped adm
 * string of the outer reply. request() starts a fresh activity, clears the last outcome and idles
 * until onSuccess or onError sets response or error. The tracker checks wait until the expected
 * path appears in hits.
 */
package agency.deema.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Native ads as an app asks for them, against a local server that plays the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private MockWebServer server;
    /**
     * A thread-safe list, because the dispatcher thread appends to it while the test thread polls
     * contains.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server thread reads it as each test swaps in the next reply.
     */
    private volatile MockResponse adReply;
    private NativeResponse response;
    private String error;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve(request -> {
            String path = request.getPath();
            hits.add(path);
            if (path.equals("/ip")) return new MockResponse().setBody("10.0.0.7");
            // Ad queries arrive as the root path plus a query string.
            if (path.startsWith("/?")) return adReply;
            if (path.startsWith("/img")) return new MockResponse().setBody(png(120, 80));
            if (path.startsWith("/missing")) return new MockResponse().setResponseCode(404);
            // TestSupport.serve turns null into an empty 200.
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void textOnlyAdReachesOnSuccessAndItsTrackersAreHit() throws Exception {
        adReply = reply(nativeAd(false));
        request();
        assertNull(error);
        assertEquals("Stub title", response.getAssets().getTitle().getTitle());
        assertEquals("Stub description", response.getAssets().getDescription().getDescription());
        // A text-only ad has no image asset, so getImage is null rather than an empty Image.
        assertNull(response.getAssets().getImage());
        assertEquals(server.url("/landing").toString(), response.getRedirectUrl());

        response.onNativeAdDisplay();
        TestSupport.idleUntil(() -> hits.contains("/track/imp"));
        response.onNativeAdClick();
        TestSupport.idleUntil(() -> hits.contains("/track/click"));
    }

    @Test
    public void adWithImageGivesTheDownloadedImage() throws Exception {
        adReply = reply(nativeAd(true));
        request();
        Image image = response.getAssets().getImage();
        assertEquals("Stub title", response.getAssets().getTitle().getTitle());
        // Both the asset's declared w and h and the decoded bitmap's own size are 120 by 80,
        // because png writes an image of exactly that size.
        assertEquals(120, image.getWidth());
        assertEquals(80, image.getHeight());
        assertEquals(120, image.getImage().getWidth());
        assertEquals(80, image.getImage().getHeight());
    }

    @Test
    public void imageThatFailsToDownloadLeavesTheBitmapEmpty() throws Exception {
        // Only the image path changes, so the 404 shows that the asset is kept while its bitmap
        // stays null.
        adReply = reply(nativeAd(true).replace("/img", "/missing"));
        request();
        assertNotNull(response.getAssets().getImage());
        assertNull(response.getAssets().getImage().getImage());
    }

    @Test
    public void serverErrorAndMalformedAdReachOnError() throws Exception {
        adReply = new MockResponse().setBody("{\"error\": \"no ad for this placement\"}");
        request();
        assertEquals("no ad for this placement", error);

        // Valid JSON without a link field is refused, with a message naming link.
        adReply = reply("{\"ver\": \"1.2\"}");
        request();
        assertTrue(error, error.contains("link"));

        adReply = new MockResponse().setResponseCode(500);
        request();
        assertEquals("Server response code: 500", error);

        adReply = new MockResponse().setBody("not json");
        request();
        assertNotNull(error);
        // An unparseable body gives an error and never a response.
        assertNull(response);

        // Nothing listens on loopback port 1, so the connection fails and the message names that
        // address. The next setUp overwrites this property through serve.
        System.setProperty("deema.base.url", "http://127.0.0.1:1/");
        request();
        assertTrue(error, error.contains("127.0.0.1:1"));
    }

    private void request() {
        // Both are cleared so the wait below ends only on this request's outcome.
        response = null;
        error = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Ads(activity).createNative().setActivity(activity).setPlacementId("3").build()
                .getObject(new DeemaNativeListener() {
                    @Override
                    public void onSuccess(NativeResponse nativeResponse) {
                        response = nativeResponse;
                    }

                    @Override
                    public void onError(String message) {
                        error = message;
                    }
                });
        TestSupport.idleUntil(() -> response != null || error != null);
    }

    private String nativeAd(boolean withImage) {
        // Id 1 carries the title text and id 2 a data value used as the description; the image
        // asset is added only on request.
        String assets = "{\"id\":1,\"title\":{\"text\":\"Stub title\"}},{\"id\":2,\"data\":{\"value\":\"Stub description\"}}";
        if (withImage) {
            assets += ",{\"id\":3,\"img\":{\"url\":\"" + server.url("/img") + "\",\"w\":120,\"h\":80}}";
        }
        return "{\"ver\":\"1.2\",\"link\":{\"url\":\"" + server.url("/landing") + "\",\"clicktrackers\":[\"" + server.url("/track/click")
                + "\"]},\"imptrackers\":[\"" + server.url("/track/imp") + "\"],\"assets\":[" + assets + "]}";
    }

    private static MockResponse reply(String adm) {
        // quote escapes the ad JSON so it travels as a string inside the reply.
        return new MockResponse().setBody("{\"placementId\":3,\"pricing-cpm\":1.5,\"adm\":" + JSONObject.quote(adm) + "}");
    }

    /**
     * Encodes a blank RGB image as PNG so the SDK has real bytes to decode into a bitmap of the
     * given size.
     */
    private static Buffer png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return new Buffer().write(out.toByteArray());
    }
}
