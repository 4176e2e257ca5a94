/*
 * Checks banners end to end under Robolectric. TestSupport.serve points the SDK at a MockWebServer
 * whose /ip path answers the IP look-up, while every other path returns whatever adReply holds at
 * that moment. build() asks for placement 1 and finds the SDK's container as the last child of the
 * content view. Each test then idles the main looper until a WebView or an error arrives.
 */
package agency.deema.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Banners as an app asks for them, against a local server that plays the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * The first test taps this anchor's link through the WebViewClient.
     */
    private static final String HTML = "<a href=\"https://example.test/landing\">ad</a>";
    private MockWebServer server;
    /**
     * Volatile because the server's dispatcher thread reads it while the test thread sets it.
     */
    private volatile String adReply;
    private String error;
    private Activity activity;
    private FrameLayout adsLayout;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve(request -> {
            if (request.getPath().equals("/ip")) return new MockResponse().setBody("10.0.0.7");
            return new MockResponse().setBody(adReply);
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void bannerShowsTheServersHtmlAndOpensTappedLinksInTheBrowser() {
        adReply = "{\"placementId\":1,\"adm\":" + org.json.JSONObject.quote(HTML)
                + ",\"width\":320,\"height\":50,\"pricing-cpm\":1.5,\"deal\":\"d1\"}";
        build();
        TestSupport.idleUntil(() -> adsLayout.getChildCount() > 0);

        WebView webView = (WebView) adsLayout.getChildAt(0);
        assertEquals(HTML, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // The reply's sizes are in dp and are truncated to int, so for example 320 at density 1.5
        // gives 480 pixels.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);

        // A true return means the WebView does not load the link itself; the SDK starts an
        // ACTION_VIEW Intent for it instead, as checked below.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.test/landing"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.test/landing", intent.getDataString());
    }

    @Test
    public void errorReplyAndMissingAdmReachOnBannerError() {
        adReply = "{\"error\":\"placement refused\"}";
        build();
        TestSupport.idleUntil(() -> error != null);
        assertEquals("placement refused", error);

        // Reset so the second wait ends only on the new error; the same activity gets a second
        // banner container.
        error = null;
        adReply = "{\"placementId\":1,\"width\":320,\"height\":50,\"pricing-cpm\":1.5}";
        build();
        TestSupport.idleUntil(() -> error != null);
        assertTrue(error, error.contains("adm"));
        // A reply without adm adds no view to the container.
        assertEquals(0, adsLayout.getChildCount());
    }

    private void build() {
        Ads ads = new Ads(activity);
        Banner.Builder builder = ads.createBanner();
        builder.setActivity(activity).setPlacementId("1").setCallBack(message -> error = message).build();
        ViewGroup content = activity.findViewById(android.R.id.content);
        adsLayout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }
}
