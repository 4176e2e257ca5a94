/*
 * Turns a VAST XML string into a VastModel, fetches any Wrapper documents over HTTP along the way,
 * passes the model to VideoDownloader and finally starts DeemaActivity with it. loadVideoWithData
 * parses on a background thread and posts the outcome to the main thread. There the model field is
 * set before vastReady and the download begin. loadVideoFromCache instead restores a model saved
 * earlier. play needs a model from one of these first, because it puts the model into the Intent
 * and publishes this instance through the static current field so the activity can report back.
 */
package agency.deema.sdk.vast;

import agency.deema.sdk.DialogConfig;
import agency.deema.sdk.assets.ErrorString;
import agency.deema.sdk.models.VastModel;
import agency.deema.sdk.network.NetworkTools;
import agency.deema.sdk.network.VideoDownloader;
import agency.deema.sdk.ui.activitys.DeemaActivity;
import agency.deema.sdk.utils.listeners.VideoDownloaderAsyncResponse;
import agency.deema.sdk.utils.tools.Tools;
import agency.deema.sdk.utils.tools.VastLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a VAST document into a VastModel, downloads its media file and opens DeemaActivity.
 */
public class DeemaPlayer {

    /**
     * vastError has two forms: the int form carries ErrorString codes from reading the document,
     * and the String form carries the downloader's messages.
     */
    public interface VASTPlayerListener {
        void vastReady();

        void vastPlay();

        void vastError(int error);

        void vastError(String error);

        void vastClick();

        void vastComplete();

        void vastDismiss();

        void vastDownloaded();

        void setDownloadProgress(int downloadProgress);

        void activityClosed();

        void downloadFailed();
    }

    private static final String TAG = "DeemaSDKLog:DeemaPlayer";
    /**
     * Counting starts at 0 for the first document, so a chain of five Wrappers still works, but a
     * sixth Wrapper in a row, met at depth 5, ends in ERROR_EXCEEDED_WRAPPER_LIMIT.
     */
    private static final int MAX_WRAPPERS = 5;
    /**
     * A type must match one of these exactly, including case, so video/MP4 or a type with
     * parameters is rejected.
     */
    private static final List<String> PLAYABLE = Arrays.asList("video/mp4", "video/3gpp", "video/webm");
    /**
     * One client is shared by every player for Wrapper fetches, so connections are pooled rather
     * than opened anew for each request.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The player that last called play(): DeemaActivity reports to its listener and reads its
     * back dialog texts.
     */
    public static DeemaPlayer current;
    public final VASTPlayerListener listener;
    public DialogConfig dialogConfig;

    private final Context context;
    private final Activity activity;
    /**
     * Carries parse results back to the main thread, which is where listener calls and writes to
     * model happen.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Null until a load succeeds; a failed load leaves whatever an earlier load stored here.
     */
    private VastModel model;
    /**
     * Both load methods store the skip settings here, and play passes them on as Intent extras.
     */
    private boolean isSkip;
    private int skip;

    public DeemaPlayer(Context context, VASTPlayerListener listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Reads the document off the main thread; the outcome reaches the listener on the main
     * thread: vastReady() and the download, or downloadFailed() and vastError(int).
     */
    public void loadVideoWithData(final String vast, Boolean isSkip, int skip) {
        // A null isSkip counts as false instead of failing on unboxing.
        this.isSkip = Boolean.TRUE.equals(isSkip);
        this.skip = skip;
        new Thread(() -> {
            final VastModel m = new VastModel();
            // Without a network the document is never parsed, and ERROR_NO_NETWORK goes straight
            // to the listener.
            final int error = NetworkTools.connectedToInternet(context) ? read(vast, m, 0) : ErrorString.ERROR_NO_NETWORK;
            // m is published only when read returned ERROR_NONE, so the listener never sees a
            // partly filled model from a failed chain.
            main.post(() -> {
                if (error != ErrorString.ERROR_NONE) {
                    // downloadFailed comes before the coded vastError, the same order a download
                    // error uses.
                    listener.downloadFailed();
                    listener.vastError(error);
                    return;
                }
                model = m;
                listener.vastReady();
                download();
            });
        }).start();
    }

    /**
     * Fills the model from one document, following a Wrapper to the next one; gives an
     * ErrorString code.
     */
    private int read(String xml, VastModel m, int wrappers) {
        Document doc;
        try {
            // Any exception from the parser, such as on malformed XML, becomes ERROR_XML_PARSE.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            VastLog.e(TAG, e.toString());
            return ErrorString.ERROR_XML_PARSE;
        }
        Element ad = first(doc, "InLine");
        // InLine wins when both exist. Either must sit directly under an Ad element, so an InLine
        // at the document root fails with ERROR_SCHEMA_VALIDATION, because its parent is the
        // document node.
        if (ad == null) ad = first(doc, "Wrapper");
        if (ad == null || !"Ad".equals(ad.getParentNode().getNodeName())) return ErrorString.ERROR_SCHEMA_VALIDATION;

        // Wrappers keep their trackers: each document adds its own.
        m.getImpressions().addAll(texts(doc, "Impression"));
        m.getClickTrackings().addAll(texts(doc, "ClickTracking"));
        // Every Tracking element is filed under its event attribute, so for example start and
        // complete URLs land in separate lists.
        NodeList list = doc.getElementsByTagName("Tracking");
        for (int i = 0; i < list.getLength(); i++) {
            Element t = (Element) list.item(i);
            m.getTrackings(t.getAttribute("event")).add(t.getTextContent().trim());
        }

        if (ad.getTagName().equals("Wrapper")) {
            // The limit is checked before any fetch, so the sixth Wrapper's URI is never
            // requested.
            if (wrappers == MAX_WRAPPERS) return ErrorString.ERROR_EXCEEDED_WRAPPER_LIMIT;
            String next;
            // The first VASTAdTagURI is fetched synchronously on this background thread. A missing
            // URI throws inside the try, so it also ends as ERROR_XML_OPEN_OR_READ, as do a
            // malformed URL and network failures.
            try (Response r = client.newCall(new Request.Builder().url(texts(doc, "VASTAdTagURI").get(0)).build()).execute()) {
                // A status outside 200 to 299 is turned into an exception so it shares the catch
                // below, with the code appended to the logged message.
                if (!r.isSuccessful()) throw new IOException(ErrorString.e02_01 + r.code());
                next = r.body().string();
            } catch (Exception e) {
                VastLog.e(TAG, e.toString());
                return ErrorString.ERROR_XML_OPEN_OR_READ;
            }
            // Recursing with the same model lets trackers from every level accumulate, and the
            // innermost document's result becomes the result of the whole chain.
            return read(next, m, wrappers + 1);
        }

        List<String> clickThrough = texts(doc, "ClickThrough");
        // Only the first ClickThrough is kept; with none, the model's click-through is never set.
        if (!clickThrough.isEmpty()) m.setClickThrough(clickThrough.get(0));
        // MediaFile elements are read only from the InLine document, because a Wrapper has already
        // returned above.
        list = doc.getElementsByTagName("MediaFile");
        for (int i = 0; i < list.getLength(); i++) {
            Element f = (Element) list.item(i);
            m.getMediaFiles().add(new VastModel.MediaFile(f.getAttribute("type"), f.getAttribute("width"), f.getAttribute("height"), f.getTextContent().trim()));
        }
        // The first file in document order that passes valid is picked. For example, an invalid
        // webm followed by a valid mp4 picks the mp4. If none passes, the result is
        // ERROR_POST_VALIDATION, after each failure has been logged.
        for (VastModel.MediaFile f : m.getMediaFiles()) {
            if (valid(f)) {
                m.setPickedMediaFileURL(f.url);
                return ErrorString.ERROR_NONE;
            }
        }
        VastLog.e(TAG, ErrorString.e06_01);
        return ErrorString.ERROR_POST_VALIDATION;
    }

    private static Element first(Document doc, String tag) {
        // Null when the tag is absent, because item(0) of an empty NodeList is null.
        return (Element) doc.getElementsByTagName(tag).item(0);
    }

    /**
     * Gives the trimmed text of every element with the tag, in document order, and an empty list
     * when there is none. Arrays.asList makes the list fixed in size, so callers cannot add to it.
     */
    private static List<String> texts(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        String[] texts = new String[list.getLength()];
        for (int i = 0; i < texts.length; i++) texts[i] = list.item(i).getTextContent().trim();
        return Arrays.asList(texts);
    }

    /**
     * True for a complete MediaFile of a type Android plays; logs why any other is not.
     */
    private static boolean valid(VastModel.MediaFile f) {
        // The checks run in this order and only the first failure is logged. For example, an mp4
        // with height 0 logs e01_03 followed by 0, and its width is never looked at. A missing
        // attribute reads as empty, because getAttribute returns that for it.
        String error = f.type.isEmpty() ? ErrorString.e01_01
                : f.height.isEmpty() ? ErrorString.e01_02
                : !positive(f.height) ? ErrorString.e01_03 + f.height
                : f.width.isEmpty() ? ErrorString.e01_04
                : !positive(f.width) ? ErrorString.e01_05 + f.width
                : f.url.isEmpty() ? ErrorString.e01_06
                : !PLAYABLE.contains(f.type) ? ErrorString.e08_04 : null;
        if (error != null) VastLog.e(TAG, error);
        return error == null;
    }

    private static boolean positive(String number) {
        try {
            // The value is trimmed first, so " 720 " passes. Zero, negatives, decimals such as
            // 720.5 and values beyond int range all give false.
            return Integer.parseInt(number.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Gives the model and activity to VideoDownloader and relays its three delegate calls to the
     * listener. An error reports downloadFailed and then the String form of vastError.
     */
    private void download() {
        VideoDownloader downloader = new VideoDownloader(context);
        downloader.activity = activity;
        downloader.vastModel = model;
        downloader.delegate = new VideoDownloaderAsyncResponse() {
            @Override
            public void onFinish() {
                listener.vastDownloaded();
            }

            @Override
            public void onError(String errorMessage) {
                listener.downloadFailed();
                listener.vastError(errorMessage);
            }

            @Override
            public void updateProgress(int percent) {
                listener.setDownloadProgress(percent);
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the serial default.
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes the model VideoDownloader saved; its media URL is then the downloaded file.
     */
    public void loadVideoFromCache(boolean isSkip, int skip) {
        // Reads the file synchronously on the caller's thread. It reports vastReady and
        // vastDownloaded together only when the saved model exists and its picked URL names an
        // existing file; otherwise it reports just downloadFailed, with no vastError.
        this.isSkip = isSkip;
        this.skip = skip;
        model = (VastModel) Tools.getObjFromFile(context, "vObj.tmp");
        if (model != null && model.getPickedMediaFileURL() != null && new File(model.getPickedMediaFileURL()).exists()) {
            listener.vastReady();
            listener.vastDownloaded();
        } else {
            listener.downloadFailed();
        }
    }

    public void play(boolean backDisabled, boolean showDialog, DialogConfig dialogConfig) {
        this.dialogConfig = dialogConfig;
        // Set before startActivity so the new activity can find this player's listener and dialog
        // texts.
        current = this;
        Intent intent = new Intent(context, DeemaActivity.class)
                .putExtra(DeemaActivity.EXTRA_MODEL, model)
                .putExtra(DeemaActivity.EXTRA_IS_SKIP, isSkip)
                .putExtra(DeemaActivity.EXTRA_SKIP, skip)
                .putExtra(DeemaActivity.EXTRA_BACK_DISABLED, backDisabled)
                .putExtra(DeemaActivity.EXTRA_SHOW_DIALOG, showDialog);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
