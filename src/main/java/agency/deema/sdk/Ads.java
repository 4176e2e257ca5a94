package agency.deema.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Ads {
    private final FrameLayout layout;
    private static boolean enableInstalledApps = true;

    /**
     * The layout exists when the constructor returns. runOnUiThread adds it to the screen at once
     * only when called from the UI thread; from another thread, once the block runs.
     */
    public Ads(Activity activity) {
        layout = new FrameLayout(activity);
        activity.runOnUiThread(() -> {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.addContentView(layout, params);
        });


    }

    public Banner.Builder createBanner() {
        return new Banner.Builder(layout);
    }

    public Video.Builder createVideo() {
        return new Video.Builder(layout);

    }

    public Native.Builder createNative() {
        return new Native.Builder(layout);
    }

    /**
     * Static flag, so it applies to every Ads instance in the process.
     */
    public static void enableInstalledApps(Boolean enableInstalledApps) {
        Ads.enableInstalledApps = enableInstalledApps;
    }

    public static boolean getEnableInstalledApps() {
        return Ads.enableInstalledApps;
    }
}
