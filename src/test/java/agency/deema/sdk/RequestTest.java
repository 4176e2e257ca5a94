/*
 * Inspects the query string that ad requests carry. The server records each root-path request in
 * adQueries and always answers no fill, so every request() ends in the error callback and returns
 * the first recorded query, or null when none was sent. IP look-ups are served from /ip and /ip2,
 * and any other path fails with 500. That lets tests point the three look-up properties at working
 * or failing paths to trace the fallback order.
 */
package agency.deema.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import agency.deema.sdk.network.HttpTools;
import agency.deema.sdk.utils.listeners.onDeemaResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * What every ad request sends: device values, the advertising id and the public IP.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private MockWebServer server;
    /**
     * A thread-safe list, because the server thread adds to it while the test thread reads it.
     */
    private final List<String> adQueries = new CopyOnWriteArrayList<>();
    private String error;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve(request -> {
            String path = request.getPath();
            if (path.equals("/ip")) return new MockResponse().setBody("10.0.0.7");
            if (path.equals("/ip2")) return new MockResponse().setBody("10.0.0.8");
            if (path.startsWith("/?")) {
                adQueries.add(path);
                return new MockResponse().setBody("{\"error\":\"no fill\"}");
            }
            return new MockResponse().setResponseCode(500);
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void queryCarriesDeviceValuesAdvertisingIdAndIp() {
        String query = request();
        String ifa = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Each value is matched together with its surrounding separators, so a value that only
        // shares a prefix cannot pass. Unset lat and gdpr_consent appear as the text null.
        for (String part : new String[]{"/?c=b&", "&placementId=1&", "&ip=10.0.0.7&", "&ifa=" + ifa + "&",
                "&bundle=agency.deema.sdk&", "&os=android&", "&osv=" + Build.VERSION.RELEASE + "&",
                "&models=" + Build.MODEL + "&", "&w=" + w + "&", "&h=" + h + "&", "&res=" + w + "x" + h + "&",
                "&lat=null&", "&gdpr_consent=null"}) {
            assertTrue(part + " in " + query, query.contains(part));
        }
        assertEquals("no fill", error);
    }

    @Test
    public void grantedLocationIsSent() {
        // Location is sent only once the permission is granted and the GPS provider is enabled
        // with a last known fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(51.25);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        String query = request();
        assertTrue(query, query.contains("&geo_type=1&") && query.contains("&lat=35.5&lon=51.25&"));
    }

    @Test
    public void failedIpLookupsFallBackAlongTheChain() {
        System.setProperty("deema.ip.url", server.url("/down").toString());
        System.setProperty("deema.ip.amazon.url", server.url("/down").toString());
        System.setProperty("deema.ip.ipconfig.url", server.url("/ip2").toString());
        assertTrue(request().contains("&ip=10.0.0.8&"));

        // Now the first look-up fails and the second succeeds, so the third, failing one never
        // matters. These properties stay set until the next setUp resets them.
        System.setProperty("deema.ip.amazon.url", server.url("/ip2").toString());
        System.setProperty("deema.ip.ipconfig.url", server.url("/down").toString());
        assertTrue(request().contains("&ip=10.0.0.8&"));
    }

    @Test
    public void noIpFromAnyLookupEndsInOnError() throws Exception {
        // With the server down, every IP look-up fails; the SDK stops there, reports No Internet
        // Connection and never sends an ad query.
        server.shutdown();
        request();
        assertEquals("No Internet Connection", error);
        assertTrue(adQueries.isEmpty());
    }

    @Test
    public void emptyUrlIsRefusedWithoutARequest() {
        // The assertion follows the call directly on the test thread, showing that an empty URL is
        // refused synchronously, before any request.
        HttpTools.httpGetURLDeemaByOkhttp("", new onDeemaResponse() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(String errorMessage) {
                error = errorMessage;
            }
        });
        assertEquals("URL is null or empty", error);
    }

    @Test
    public void installedAppsSettingHoldsForEveryAds() {
        // A static setting, so it applies to every Ads instance rather than one.
        Ads.enableInstalledApps(false);
        assertFalse(Ads.getEnableInstalledApps());
        Ads.enableInstalledApps(true);
        assertTrue(Ads.getEnableInstalledApps());
    }

    private String request() {
        error = null;
        adQueries.clear();
        new Ads(activity).createBanner().setActivity(activity).setPlacementId("1")
                .setCallBack(message -> error = message).build();
        TestSupport.idleUntil(() -> error != null);
        // Only the first query counts, since one build sends at most one ad request here.
        return adQueries.isEmpty() ? null : adQueries.get(0);
    }
}
