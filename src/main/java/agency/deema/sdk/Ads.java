package agency.deema.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Ads {
    private FrameLayout layout;
    private static boolean enableInstalledApps = true;

    /**
     * runOnUiThread runs the block at once only when called from the UI thread. From another
     * thread, layout stays null until the block runs.
     */
    public Ads(Activity activity) {
        activity.runOnUiThread(() -> {
            layout = new FrameLayout(activity);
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
