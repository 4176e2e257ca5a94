/*
 * Downloads the video file picked in a VastModel into the app cache on a background thread and
 * reports progress and the outcome through a VideoDownloaderAsyncResponse. The caller must set
 * activity, vastModel and delegate before execute. doInBackground reads the URL from vastModel and
 * writes under activity's cache directory, and the progress and finish callbacks go to delegate.
 * On success onPostExecute replaces the model's media URL with the local file path and saves the
 * model to a file through Tools.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.models.VastModel;
import agency.deema.sdk.utils.listeners.VideoDownloaderAsyncResponse;
import agency.deema.sdk.utils.tools.Tools;
import agency.deema.sdk.utils.tools.VastLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDownloader extends AsyncTask<Void, Long, Boolean> {

    private String TAG = "DeemaSDKLog:VideoDownloader";
    private File mediaFile = null;
    /**
     * Held weakly so the task does not keep the context alive; onPostExecute passes whatever get()
     * returns, which is null once the context has been collected.
     */
    private WeakReference<Context> contextRef;

    @SuppressLint("StaticFieldLeak")
    public Activity activity = null;
    public VastModel vastModel = null;
    public VideoDownloaderAsyncResponse delegate = null;

    public VideoDownloader(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // 90-second limits on connect, write and read allow a large video to arrive over a slow
        // network before the call fails.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).build();
        Call call = client.newCall(new Request.Builder().url(vastModel.getPickedMediaFileURL()).get().build());
        Response response;
        try {
            response = call.execute();
            // Only 200 and 201 count as success; any other status takes the else branch and the
            // task returns false.
            if (response.code() == 200 || response.code() == 201) {
                Headers responseHeaders = response.headers();
                for (int i = 0; i < responseHeaders.size(); i++) {
                    VastLog.i(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                InputStream inputStream = null;
                OutputStream output = null;
                try {
                    inputStream = response.body().byteStream();
                    byte[] buff = new byte[1024 * 4];
                    long downloaded = 0;
                    long target = response.body().contentLength();

                    // Every download uses the same file name, so each run overwrites the
                    // previously cached video.
                    mediaFile = new File(activity.getCacheDir(), "DimaCacheVideo.mp4");
                    output = new FileOutputStream(mediaFile);

                    // Sends an initial zero along with the total. target is -1 when the server
                    // gives no length, and onProgressUpdate then skips the delegate.
                    publishProgress(0L, target);
                    while (true) {
                        int readed = inputStream.read(buff);

                        if (readed == -1) {
                            break;
                        }

                        output.write(buff, 0, readed);
                        downloaded += readed;
                        publishProgress(downloaded, target);
                        // Cancellation is checked after each 4 KB chunk. A cancelled AsyncTask
                        // does not run onPostExecute, so the delegate's error has to be sent from
                        // here.
                        if (isCancelled()) {
                            VastLog.e(TAG, "Error while downloading video");
                            delegate.onError("Error while downloading video");
                            return false;
                        }
                    }

                    if (output != null) {
                        output.flush();
                        output.close();
                    }

                    // The download only counts when every announced byte arrived; a server that
                    // sends no length (-1), such as with chunked transfer, is read to its end.
                    return target == -1 || downloaded == target;
                } catch (IOException e) {
                    VastLog.e(TAG, e.getMessage());
                    return false;
                } finally {
                    if (output != null) {
                        output.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } else {
                VastLog.e(TAG, "Error while downloading video _ 404 Not Found");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            VastLog.e(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // values arrive in the order given to publishProgress: bytes so far, then total bytes.
        long current = values[0];
        long total = values[1];
        // For example, 1024 of 4096 bytes gives 25. With no length from the server there is no
        // percentage to show.
        int percentage = (int) (((float) current / total) * 100);
        if (total > 0) {
            delegate.updateProgress(percentage);
        }
        VastLog.i(TAG, "Downloading video for cache progress: " + Arrays.toString(values));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the main thread once the task finishes uncancelled. It needs both a true result
        // and the file on disk; any other outcome reports failure.
        if (mediaFile != null && mediaFile.exists() && aBoolean) {
            VastLog.d(TAG, "Downloading video for cache completed");
            vastModel.setPickedMediaFileURL(mediaFile.getAbsolutePath());
            // The model is saved after its URL was replaced, so whatever reads vObj.tmp gets the
            // cached file path instead of the remote URL.
            Tools.saveObjToFile(this.contextRef.get(), vastModel, "vObj.tmp");
            delegate.onFinish();
        } else {
            delegate.onError("Downloading video failed");
        }
    }
}
