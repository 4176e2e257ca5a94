/*
 * Runs ExampleActivity under Robolectric and plays Android's part for each ad; the main looper
 * only moves when TestSupport idles it. The test first waits for a banner view and the native
 * outcome. It then waits for either the video flag or the Intent for the player screen. When an
 * Intent comes, the test starts that screen itself and drives it from prepared to completed by
 * calling the VideoView's listeners.
 */
package agency.deema.example;

import static org.robolectric.Shadows.shadowOf;

import agency.deema.sdk.R;
import agency.deema.sdk.TestSupport;
import agency.deema.sdk.ui.activitys.DeemaActivity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What Android does for the example app, under Robolectric: starts its screen, runs the main
 * looper until the ads came, starts the player screen the SDK asked for and plays the video to
 * its end. Run by stubs/run-example against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup content = app.findViewById(android.R.id.content);
        // The SDK's ad container is taken to be the last child added to the content view.
        FrameLayout adsLayout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);

        TestSupport.idleUntil(() -> adsLayout.getChildCount() > 0 && ExampleActivity.nativeDone);
        WebView banner = (WebView) adsLayout.getChildAt(0);
        ExampleActivity.print("banner shown: " + shadowOf(banner).getLastLoadDataWithBaseURL().data);

        // A one-element array lets the lambda keep the Intent it polled; getNextStartedActivity
        // consumes the Intent, so it cannot be asked for again.
        Intent[] player = new Intent[1];
        TestSupport.idleUntil(() -> ExampleActivity.videoDone
                || (player[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (player[0] != null) {
            DeemaActivity screen = Robolectric.buildActivity(DeemaActivity.class, player[0]).setup().get();
            VideoView videoView = screen.findViewById(R.id.video_view);
            // Robolectric never prepares real media, so the stored listeners are called by hand
            // with a null MediaPlayer.
            shadowOf(videoView).getOnPreparedListener().onPrepared(null);
            ExampleActivity.print("player started");
            shadowOf(videoView).getOnCompletionListener().onCompletion(null);
            TestSupport.idleUntil(() -> ExampleActivity.videoDone);
        }
        // lets the last tracker hits reach the server
        Thread.sleep(500);
    }
}
