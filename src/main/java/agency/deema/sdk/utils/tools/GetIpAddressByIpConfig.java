/*
 * Fetches the public IP as plain text from an HTTP endpoint, by default ifconfig.co/ip unless the
 * system property deema.ip.ipconfig.url overrides it, and passes the outcome to the delegate's
 * getPublicId. Like GetIpAddress, it blocks its background thread on a FutureTask that runs on a
 * separate thread. It differs in using 5-second timeouts and having no fallback: the body or null
 * goes straight to the delegate. The delegate must be set before execute.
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
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetIpAddressByIpConfig extends AsyncTask<Void, Void, String> {
    private WeakReference<Context> contextRef;
    private AsyncResponse delegate = null;

    public GetIpAddressByIpConfig(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        // A missing connection skips the request and yields null.
        if (NetworkTools.connectedToInternet(contextRef.get())) {
            final ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();
            RunnableFuture<String> futureRun = new FutureTask<>(new Callable<String>() {
                public String call() {
                    if (info != null && info.isAvailable() && info.isConnected()) {
                        StringBuilder response = new StringBuilder();
                        try {
                            // Each of connect, write and read may take up to 5000 ms, far longer
                            // than the 600 ms GetIpAddress allows.
                            OkHttpClient client = new OkHttpClient().newBuilder()
                                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                                .readTimeout(5000, TimeUnit.MILLISECONDS).build();
                            Request request = new Request.Builder()
                                .url(System.getProperty("deema.ip.ipconfig.url", "https://ifconfig.co/ip")).build();
                            Response responseEx = client.newCall(request).execute();

                            int responseCode = responseEx.code();
                            // A non-200 status skips reading, so the empty builder produces ""
                            // rather than null. Only exceptions and missing connectivity give
                            // null.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                assert responseEx.body() != null;
                                InputStream in = new BufferedInputStream(
                                    responseEx.body().byteStream());

                                BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(in));
                                String line;
                                // Lines are concatenated with no separator, which drops the
                                // trailing newline of a one-line body.
                                while ((line = reader.readLine()) != null) {
                                    response.append(line);
                                }
                            }

                            return response.toString();
                        }
                        catch (Exception e) {
                            // Any failure during the call returns null to the waiting thread.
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
                // Interruption or an exception in the task falls through to the null return below.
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
        // The delegate receives null, "" or the body unchanged, so it must be set before the task
        // runs.
        delegate.getPublicId(s);
    }

    public void setDelegate(AsyncResponse delegate){
        this.delegate = delegate;
    }
}
