/*
 * Checks Video ads end to end against a MockWebServer: the dispatcher answers ad requests with
 * adReply and serves VAST documents, media bytes and tracking hits. Every request path is recorded
 * in hits and every listener callback in events, and tests wait on those lists with idleUntil. A
 * test configures the shared Video through video(), calls play(), picks up the started
 * DeemaActivity with screen(), and drives the player by calling the VideoView shadow's listeners
 * directly. close() turns preload off before destroying the screen, because destroying it
 * otherwise loads a new ad.
 */
package agency.deema.sdk;

import static agency.deema.sdk.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agency.deema.sdk.assets.ErrorString;
import agency.deema.sdk.ui.activitys.DeemaActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Video ads as an app uses them, against a local server that plays the ad server. Video keeps one
 * shared instance: each test sets every option it relies on and ends with nothing loading.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private MockWebServer server;
    /**
     * Written from the server's dispatch thread and read by the test thread inside idleUntil,
     * hence a copy-on-write list.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Callbacks in arrival order; several tests compare the whole list, so an extra callback fails
     * them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile because tests reassign it mid-test while the dispatcher reads it on each ad
     * request; each request gets the value set at that moment.
     */
    private volatile String adReply;
    private ActivityController<Activity> host;
    private Activity activity;
    private Ads ads;

    /**
     * Records each callback as a short string; errors become "error " plus the text the SDK
     * passed.
     */
    private final DeemaVideoListener listener = new DeemaVideoListener() {
        public void videoReady() { events.add("ready"); }
        public void videoError(String error) { events.add("error " + error); }
        public void videoClick() { events.add("click"); }
        public void videoComplete() { events.add("complete"); }
        public void videoDismiss() { events.add("dismiss"); }
        public void playRequestCanceled() { events.add("canceled"); }
    };

    @Before
    public void setUp() throws Exception {
        // Any path starting "/?" is treated as the ad request. "/vast/wrapper" answers with a
        // wrapper that points back to itself, so following it never reaches an inline ad.
        server = TestSupport.serve(request -> {
            String path = request.getPath();
            hits.add(path);
            if (path.equals("/ip")) return new MockResponse().setBody("10.0.0.1");
            if (path.startsWith("/?")) return new MockResponse().setBody(adReply);
            // Chunked in 4096-byte pieces, so the response carries no Content-Length.
            if (path.equals("/media/chunked.mp4")) return new MockResponse().setChunkedBody(new Buffer().write(new byte[20000]), 4096);
            if (path.startsWith("/media/")) return new MockResponse().setBody(new Buffer().write(new byte[20000]));
            if (path.equals("/vast/inline")) return new MockResponse().setBody(inline(mp4()));
            if (path.equals("/vast/wrapper")) return new MockResponse().setBody(wrapper("/vast/wrapper"));
            if (path.equals("/vast/missing")) return new MockResponse().setResponseCode(404);
            return null;
        });
        // Default for every test: an inline ad with one mp4 and skip on.
        adReply = reply(inline(mp4()), true);
        // setup() brings the host to resumed, so it can start the player screen and later be
        // paused.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        ads = new Ads(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void preloadGivesVideoReady() {
        Video video = video(true, false, false);
        idleUntil(() -> events.contains("ready"));
        // The ad request must carry c=v and the placement id that video() sets.
        assertTrue(hits.stream().anyMatch(path -> path.startsWith("/?c=v&") && path.contains("&placementId=4&")));
        // Plays only once the media file has been requested.
        idleUntil(() -> hits.contains("/media/ad.mp4"));
        video.play();
        close(screen());
    }

    @Test
    public void videoSentWithoutALengthGivesVideoReady() {
        // Same ad, but its media comes without a length, so the download cannot know the total
        // size in advance.
        adReply = reply(inline(mp4().replace("/media/ad.mp4", "/media/chunked.mp4")), true);
        Video video = video(true, false, false);
        // Stops at vObj.tmp in the files dir, which these tests take as the stored ad, or at any
        // second event; the next line then requires that "ready" was the only one.
        idleUntil(() -> new File(activity.getFilesDir(), "vObj.tmp").exists() || events.size() > 1);
        assertEquals(List.of("ready"), events);
        video.play();
        close(screen());
    }

    @Test
    public void playOpensTheScreenWhichReportsStartTapAndEnd() {
        // The wrapper leads to /vast/inline with skip off, so trackers from both documents must
        // fire.
        adReply = reply(wrapper("/vast/inline"), false);
        Video video = video(true, false, false);
        idleUntil(() -> events.contains("ready"));
        video.play();
        ActivityController<DeemaActivity> screen = screen();
        VideoView view = screen.get().findViewById(R.id.video_view);
        // The view plays a local file, not the media URL.
        assertTrue(new File(shadowOf(view).getVideoPath()).exists());

        // Robolectric plays nothing, so the test fires the prepared callback itself; the player
        // argument is unused here.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        // Starting playback fires impression and start trackers of the wrapper as well as the
        // inline ad.
        idleUntil(() -> hits.containsAll(List.of("/track/impression", "/track/start", "/track/w-impression", "/track/w-start")));
        view.performClick();
        idleUntil(() -> events.contains("click") && hits.contains("/track/click"));
        // The tap opens the inline ad's ClickThrough URL as ACTION_VIEW.
        Intent browser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url("/landing").toString(), browser.getDataString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        idleUntil(() -> events.contains("complete") && hits.contains("/track/complete"));
        assertTrue(screen.get().isFinishing());
        // The reply had skip 0, so the skip button never appeared.
        assertEquals(View.GONE, screen.get().findViewById(R.id.btn_skip).getVisibility());

        // Closing the screen preloads the next ad.
        screen.pause().stop().destroy();
        // Preload is still on, so this second "ready" comes from the reload that destroying the
        // screen triggered.
        idleUntil(() -> Collections.frequency(events, "ready") == 2);
        video.play();
        close(screen());
    }

    @Test
    public void skipButtonShowsAfterSkipminAndDismisses() {
        Video video = video(true, false, false);
        idleUntil(() -> events.contains("ready"));
        video.play();
        ActivityController<DeemaActivity> screen = screen();
        View skip = screen.get().findViewById(R.id.btn_skip);
        shadowOf((VideoView) screen.get().findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(null);
        // skipmin is 5 in the reply, so 4 seconds after preparing the button is still hidden and
        // at 5 it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        idleUntil(() -> events.contains("dismiss"));
        assertTrue(screen.get().isFinishing());
        close(screen);
    }

    @Test
    public void backIsIgnoredConfirmedOrPlainAsSet() {
        // Disabled: nothing happens.
        Video video = video(true, true, true);
        idleUntil(() -> events.contains("ready"));
        video.play();
        ActivityController<DeemaActivity> screen = screen();
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        // May be null when no dialog was shown in this test run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        // Destroyed with preload on, which loads the ad counted as the second "ready" below.
        screen.pause().stop().destroy();

        // With the dialog (the app's texts, the layout's where it gave none): continue resumes, the OK answer closes.
        DialogConfig config = new DialogConfig();
        config.setTitle("Close?");
        video(true, false, true);
        // video() resets the dialog config to null, so the config has to be set after it on the
        // shared instance.
        ads.createVideo().setDialogConfig(config);
        idleUntil(() -> Collections.frequency(events, "ready") == 2);
        video.play();
        screen = screen();
        VideoView view = screen.get().findViewById(R.id.video_view);
        screen.get().onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Close?", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // No OK text was set in the config, so the button keeps the layout's text.
        assertEquals("\u0628\u0633\u062a\u0646", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        // Opening the dialog pauses playback; the cancel button resumes it.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertFalse(screen.get().isFinishing());
        screen.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> events.contains("dismiss"));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // Plain: back closes at once.
        video(true, false, false);
        idleUntil(() -> Collections.frequency(events, "ready") == 3);
        video.play();
        screen = screen();
        screen.get().onBackPressed();
        // The second "dismiss"; the first came from the dialog's OK.
        idleUntil(() -> Collections.frequency(events, "dismiss") == 2);
        assertTrue(screen.get().isFinishing());
        close(screen);
    }

    @Test
    public void playBeforeReadyWaitsWithProgressAndCanBeCanceled() {
        // Preload off: nothing loads until play().
        Video video = video(false, false, false);
        video.play();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        // The wait dialog's neutral button cancels the pending play, giving "canceled" as the
        // first event.
        wait.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("canceled", events.get(0));
        assertFalse(wait.isShowing());
        // The ad still loads, but does not play by itself.
        idleUntil(() -> new File(activity.getFilesDir(), "vObj.tmp").exists());
        // The load finished but nothing started the player screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        video.play();
        close(screen());

        // Asked again: the progress fills and the ad plays once downloaded.
        video.play();
        shadowOf(Looper.getMainLooper()).idle();
        wait = ShadowAlertDialog.getLatestAlertDialog();
        ProgressBar progress = wait.findViewById(R.id.progressbar);
        ActivityController<DeemaActivity> screen = screen();
        // The bar reached 100 and the dialog was closed by the time the screen started.
        assertEquals(100, progress.getProgress());
        assertFalse(wait.isShowing());
        close(screen);
    }

    @Test
    public void failedRequestShowsTheToastAndVideoError() {
        // An error reply goes to videoError with the server's text and shows a toast.
        adReply = "{\"error\": \"no ad\"}";
        video(false, false, false).play();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("\u0648\u06cc\u062f\u06cc\u0648 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("error no ad"), events);
        // Non-null because play() showed the wait dialog; the failure closed it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingTheAppWhileAPlayWaitsCancelsIt() {
        Video video = video(false, false, false);
        video.play();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the host while the wait dialog shows cancels the play; the download still
        // completes.
        host.pause().stop();
        idleUntil(() -> new File(activity.getFilesDir(), "vObj.tmp").exists() && events.contains("canceled"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        host.start().resume();
        video.play();
        close(screen());
    }

    @Test
    public void failedRequestRetriesLaterOnlyWithPreload() throws Exception {
        // Reads the private retry timer by reflection, as no accessor is shown.
        java.lang.reflect.Field retry = Video.class.getDeclaredField("mRetryTimer");
        retry.setAccessible(true);
        adReply = "{\"error\": \"no ad\"}";
        Video video = video(true, false, false);
        idleUntil(() -> events.contains("error no ad"));
        java.util.Timer timer = (java.util.Timer) retry.get(video);
        assertTrue(timer != null);
        // Cancelled so the retry cannot fire into later tests.
        timer.cancel();

        events.clear();
        video(false, false, false).play();
        idleUntil(() -> events.contains("error no ad"));
        // The same shared instance, loaded with preload off, has no retry timer after the failure.
        assertNull(retry.get(video));
    }

    @Test
    public void vastErrorsReachVideoErrorWithErrorStringTexts() {
        // Insertion order keeps the documents running one after another, each with a cleared event
        // list.
        Map<String, String> documents = new LinkedHashMap<>();
        // Truncated XML.
        documents.put("<VAST version=\"3.0\"><Ad><InLine>", ErrorString.strERROR_XML_PARSE);
        // Well-formed, but not VAST.
        documents.put("<html><body>no ad</body></html>", ErrorString.strERROR_SCHEMA_VALIDATION);
        // One file is video/x-flv, and the only mp4 has no width attribute.
        documents.put(inline("<MediaFile type=\"video/x-flv\" width=\"640\" height=\"360\">" + server.url("/media/a.flv") + "</MediaFile>"
                + "<MediaFile type=\"video/mp4\" height=\"360\">" + server.url("/media/b.mp4") + "</MediaFile>"), ErrorString.strERROR_POST_VALIDATION);
        // The wrapper's target answers 404.
        documents.put(wrapper("/vast/missing"), ErrorString.strERROR_XML_OPEN_OR_READ);
        // A wrapper that leads to itself forever.
        documents.put(wrapper("/vast/wrapper"), ErrorString.strERROR_EXCEEDED_WRAPPER_LIMIT);
        Video video = video(false, false, false);
        for (Map.Entry<String, String> document : documents.entrySet()) {
            events.clear();
            adReply = reply(document.getKey(), false);
            video.play();
            idleUntil(() -> !events.isEmpty());
            assertEquals(List.of("error " + document.getValue()), events);
        }
        // Only the last document fetches /vast/wrapper, so the wrapper limit lets five fetches
        // happen before the error.
        assertEquals(5, Collections.frequency(hits, "/vast/wrapper"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The failed play requests do not start a later ad; a playback error ends the screen.
        adReply = reply(inline(mp4()), false);
        video(true, false, false);
        idleUntil(() -> new File(activity.getFilesDir(), "vObj.tmp").exists());
        // The five failed plays left no request pending, so this preload does not open the player.
        assertNull(shadowOf(activity).getNextStartedActivity());
        events.clear();
        video.play();
        ActivityController<DeemaActivity> screen = screen();
        // What 1 and extra -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
        shadowOf((VideoView) screen.get().findViewById(R.id.video_view)).getOnErrorListener().onError(null, 1, -1004);
        idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("error " + ErrorString.strERROR_VIDEO_PLAYBACK), events);
        assertTrue(screen.get().isFinishing());
        close(screen);
    }

    /** Sets every option, as the one shared Video keeps them from test to test. */
    private Video video(boolean preload, boolean backDisabled, boolean showDialog) {
        // With preload on, build() starts loading at once, which is why tests wait for "ready"
        // right after.
        return ads.createVideo().setActivity(activity).setPlacementId("4").setCallBack(listener).setPreloadDisabled(!preload)
                .setBackDisabled(backDisabled).setShowDialog(showDialog).setDialogConfig(null).build();
    }

    /** The player screen that play() started, set up. */
    private ActivityController<DeemaActivity> screen() {
        // play() may start the screen only after the download, so it waits; peek leaves the intent
        // queued for the next line to take.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeemaActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the player from the very intent play() sent, so its extras reach onCreate.
        return Robolectric.buildActivity(DeemaActivity.class, intent).setup();
    }

    /** Destroys the screen with preload off, so no next ad loads into the following test. */
    private void close(ActivityController<DeemaActivity> screen) {
        // Must come before destroy, which otherwise starts loading the next ad.
        ads.createVideo().setPreloadDisabled(true);
        screen.pause().stop().destroy();
        // Runs the work that destroy posted, so none of it spills into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String reply(String adm, boolean skip) {
        // For example reply("x", true) gives
        // {"placementId":4,"adm":"x","pricing-cpm":1.5,"skip":1,"skipmin":5}; skipmin is always 5,
        // and that timing is what the skip test relies on.
        return "{\"placementId\":4,\"adm\":" + JSONObject.quote(adm) + ",\"pricing-cpm\":1.5,\"skip\":" + (skip ? 1 : 0) + ",\"skipmin\":5}";
    }

    private String mp4() {
        return "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[" + server.url("/media/ad.mp4") + "]]></MediaFile>";
    }

    private String inline(String mediaFiles) {
        // Holds impression, start and complete trackers, a click-through to /landing with a click
        // tracker, and a ten-second duration around the given media files.
        return "<VAST version=\"3.0\"><Ad id=\"4\"><InLine><AdSystem>test</AdSystem><AdTitle>Test</AdTitle>"
                + "<Impression><![CDATA[" + server.url("/track/impression") + "]]></Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><TrackingEvents><Tracking event=\"start\">" + server.url("/track/start") + "</Tracking>"
                + "<Tracking event=\"complete\">" + server.url("/track/complete") + "</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + server.url("/landing") + "</ClickThrough><ClickTracking>" + server.url("/track/click")
                + "</ClickTracking></VideoClicks><MediaFiles>" + mediaFiles + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private String wrapper(String next) {
        // Has no media files, only its own impression and start trackers and the link to the next
        // document.
        return "<VAST version=\"3.0\"><Ad id=\"4\"><Wrapper><AdSystem>test</AdSystem><VASTAdTagURI>" + server.url(next) + "</VASTAdTagURI>"
                + "<Impression>" + server.url("/track/w-impression") + "</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">" + server.url("/track/w-start") + "</Tracking></TrackingEvents></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
    }
}
