/*
 * Fetches the device's public IP as a text body from an HTTP lookup and hands it to an
 * AsyncResponse delegate through getPublicId. doInBackground runs the request on a separate thread
 * and blocks until it returns a result. onPostExecute then either passes a non-null body to the
 * delegate or, on null, starts a GetIpAddressAmazon task with the same delegate. setDelegate must
 * be called before execute, because onPostExecute calls the delegate.
 */
package agency.deema.sdk.utils.tools;

import agency.deema.sdk.network.NetworkTools;
import agency.deema.sdk.utils.listeners.AsyncResponse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetIpAddress extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so the task does not keep the context alive. Both doInBackground and
     * onPostExecute read it again when they run.
     */
    private WeakReference<Context> contextRef;
    private AsyncResponse delegate = null;

    public GetIpAddress(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        // With no connection reported, the request is skipped and null is returned, which
        // onPostExecute hands to the fallback lookup.
        if (NetworkTools.connectedToInternet(contextRef.get())) {
            final ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();
            // The request runs inside a FutureTask on its own thread, while this background thread
            // waits in get() for its value.
            RunnableFuture<String> futureRun = new FutureTask<>(new Callable<String>() {
                public String call() {
                    if (info != null && info.isAvailable() && info.isConnected()) {
                        StringBuilder response = new StringBuilder();
                        try {
                            // Each phase (connect, write and read) gets 600 ms, so a slow lookup
                            // fails quickly and drops to the fallback.
                            OkHttpClient client = new OkHttpClient().newBuilder()
                                .connectTimeout(600, TimeUnit.MILLISECONDS)
                                .writeTimeout(600, TimeUnit.MILLISECONDS)
                                .readTimeout(600, TimeUnit.MILLISECONDS).build();
                            Request request = new Request.Builder()
                                .url(url()).build();
                            Response responseEx = client.newCall(request).execute();

                            int responseCode = responseEx.code();
                            // Any status other than 200 yields null rather than a partial body.
                            if (responseCode != HttpsURLConnection.HTTP_OK) {
                                return null;
                            } else {
                                assert responseEx.body() != null;
                                InputStream in = new BufferedInputStream(
                                    responseEx.body().byteStream());

                                BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(in));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    response.append(line);
                                }
                            }

                            return response.toString();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    else {
                        VastLog.d("ContentValues", "No internet connection");
                        return null;
                    }
                }
            });

            new Thread(futureRun).start();

            try {
                // An interrupt, or a failure while waiting, falls through to the final null
                // return.
                return futureRun.get();
            }
            catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        else {
            VastLog.w("ContentValues", "No Internet Connection");
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // A null result from any path above starts GetIpAddressAmazon and passes it the same
        // delegate.
        if (s == null) {
            GetIpAddressAmazon getIpAddress = new GetIpAddressAmazon(contextRef.get());
            getIpAddress.setDelegate(delegate);
            getIpAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            delegate.getPublicId(s);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * The lookup's address; the system property deema.ip.url points it elsewhere.
     */
    String url() {
        return System.getProperty("deema.ip.url", "https://ip.lookup.example");
    }

    public void setDelegate(AsyncResponse delegate){
        this.delegate = delegate;
    }
}
