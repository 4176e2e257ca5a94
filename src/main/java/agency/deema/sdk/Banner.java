/*
 * Requests one banner for a placement and renders it into the FrameLayout the Builder was given.
 * The Builder fills in the layout, context, activity, placement id and listener. build() starts
 * the request at once, so setter calls made after it no longer reach the request. RequestAPI gets
 * "b" as the request type. A success is posted to the main looper and becomes a WebView sized from
 * the reply, while an error is logged and passed to the listener.
 */
package agency.deema.sdk;

import agency.deema.sdk.models.SuccessBannerResponse;
import agency.deema.sdk.network.RequestAPI;
import agency.deema.sdk.utils.listeners.onRequestBanner;
import agency.deema.sdk.utils.tools.VastLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Class Banner
 * Requests the placement's banner and shows its HTML in the Ads layout
 */
public class Banner {
    private static String TAG = "DeemaSDKLog:Banner";

    private FrameLayout layout;
    private Activity activity;
    private Context context;
    /**
     * Stays null unless setPlacementId runs before build(), and is handed to RequestAPI as it is.
     */
    private String placementId = null;

    /**
     * Type of CTYPE
     */
    private String TAG_CTYPE = "b";

    /**
     * Only onBannerError is ever called on it; the success path shows the banner without notifying
     * the listener.
     */
    private DeemaBannerListener bannerListener;

    /**
     * This class must be initialized only via Banner.Builder.
     */
    Banner() {}

    private void sendRequest() {
        // Each request gets a new RequestAPI carrying the activity, the layout's context, the
        // placement id and the "b" type.
        RequestAPI requestAPI = new RequestAPI(activity, context, placementId, TAG_CTYPE);
        requestAPI.getResponseBanner(new onRequestBanner() {
            @Override
            public void onSuccess(final SuccessBannerResponse response) {
                // The reply arrives off the main thread; views are only touched on it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showBanner(response);
                    }
                });
            }

            @Override
            public void onError(String error) {
                VastLog.e(TAG, "Error:" + error);
                // Unlike onSuccess, this is not posted to the main looper, so the listener runs on
                // whatever thread RequestAPI calls back on.
                bannerListener.onBannerError(error);
            }
        });
    }

    /**
     * Shows the banner's HTML at the reply's size in dp. Tapped links open in the browser.
     */
    private void showBanner(SuccessBannerResponse response) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself, so a tapped link
                // never replaces the ad inside the layout.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        // Density converts dp to pixels: a 320x50 reply on a density 2.0 screen gives a 640x100
        // pixel view. The int casts drop fractions, so 25 dp at density 1.5 gives 37, not 37.5.
        float density = context.getResources().getDisplayMetrics().density;
        // The WebView is added beside any views the layout already holds; nothing is removed
        // first.
        layout.addView(webView, new FrameLayout.LayoutParams((int) (response.getWidth() * density), (int) (response.getHeight() * density)));
        webView.loadDataWithBaseURL(null, response.getAdm(), "text/html", "UTF-8", null);
    }

    /**
     * Builder for Banner Class
     */
    public static class Builder {
        /**
         * Each Builder owns exactly one Banner and returns that same instance from build().
         */
        private Banner banner = new Banner();

        public Builder(FrameLayout layout) {
            banner.layout = layout;
            // The context always comes from the layout, so the WebView and link intents use it
            // even when setActivity was also called.
            banner.context = layout.getContext();
        }

        public Builder setActivity(Activity activity) {
            banner.activity = activity;
            return this;
        }

        public Builder setPlacementId(String id) {
            banner.placementId = id;
            return this;
        }

        public Builder setCallBack(DeemaBannerListener listener) {
            banner.bannerListener = listener;
            return this;
        }

        /**
         * Starts the request, so the setters must be called before build().
         */
        public Banner build() {
            VastLog.i(TAG, "Build Run!");
            // Banner has no public methods, so this request is the only one the returned instance
            // ever makes.
            banner.sendRequest();
            return banner;
        }
    }
}
