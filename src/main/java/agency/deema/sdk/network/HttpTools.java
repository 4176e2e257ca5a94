/*
 * Issues GET requests through one shared OkHttpClient, so every call shares its connection pool
 * and dispatcher. httpGetURLDeemaByOkhttp turns a reply into a JSONObject or an error message for
 * an onDeemaResponse. httpGetURLByOkhttp fires tracker URLs and only logs the outcome. Both
 * callbacks run on OkHttp's worker threads, not on the caller's thread.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.assets.ErrorString;
import agency.deema.sdk.utils.listeners.onDeemaResponse;
import agency.deema.sdk.utils.tools.VastLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GETs: the callers run on the main thread, so nothing here blocks it.
 */
public class HttpTools {
    private static String TAG = "DeemaSDKLog:HttpTools";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A 200 reply whose body is a JSON object goes to onSuccess; anything else to onError.
     */
    public static void httpGetURLDeemaByOkhttp(String url, final onDeemaResponse response) {
        if (url == null || url.isEmpty()) {
            // A null or empty URL fails at once, on the caller's thread, before any request is
            // built.
            response.onError(ErrorString.e02_02);
            return;
        }
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                response.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response reply) {
                try {
                    if (reply.code() != 200) {
                        // Only exactly 200 counts as success: a 204 or any other 2xx reply is
                        // reported as an error with its code appended.
                        response.onError(ErrorString.e02_01 + reply.code());
                        return;
                    }
                    // string() reads the whole body. A body that is not a JSON object, such as a
                    // JSON array, throws JSONException and goes to onError.
                    JSONObject json = new JSONObject(reply.body().string());
                    response.onSuccess(json);
                } catch (IOException | JSONException e) {
                    response.onError(e.getMessage());
                } finally {
                    // The reply is closed on every path, including the early return for a non-200
                    // code.
                    reply.close();
                }
            }
        });
    }

    /**
     * Fire-and-forget GET for trackers; failures are only logged.
     */
    public static void httpGetURLByOkhttp(String url) {
        try {
            client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    VastLog.e(TAG, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response reply) {
                    // Every reply is logged at debug level with its code, whether it succeeded or
                    // not; the body is never read.
                    VastLog.d(TAG, ErrorString.e02_01 + reply.code());
                    reply.close();
                }
            });
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL. Catching it
            // here means a bad tracker URL is only logged and the caller's loop keeps going.
            VastLog.e(TAG, e.getMessage());
        }
    }
}
