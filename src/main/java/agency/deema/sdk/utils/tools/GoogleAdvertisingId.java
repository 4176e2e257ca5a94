/*
 * Reads the advertising id in doInBackground, off the main thread, and onPostExecute delivers it
 * to the delegate's getGoogleAdvertisingId. The context is held only weakly, so a pending task
 * does not keep it alive.
 */
package agency.deema.sdk.utils.tools;

import agency.deema.sdk.utils.listeners.AsyncResponse;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;

/**
 * Asks Google Play services for the advertising id; the delegate receives null when it fails.
 * Call setDelegate before executing.
 */
public class GoogleAdvertisingId extends AsyncTask<Void, Void, String> {
    private WeakReference<Context> contextRef;
    private AsyncResponse delegate = null;

    public GoogleAdvertisingId(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(contextRef.get()).getId();
        }
        catch (Exception e) {
            VastLog.e("GoogleAdvertisingId", String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        delegate.getGoogleAdvertisingId(s);
    }

    public void setDelegate(AsyncResponse delegate){
        this.delegate = delegate;
    }
}
