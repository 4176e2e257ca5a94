/*
 * Starts two lookups at construction, one for the Google advertising ID and one for the public IP,
 * and acts as the AsyncResponse for both. Each callback stores its value and bumps a shared
 * counter. Once both have answered, onFinish gets the two values if both are non-null and
 * non-empty. If either value is null, onError is called instead.
 */
package agency.deema.sdk.utils.tools;

import agency.deema.sdk.utils.listeners.AsyncResponse;

import android.content.Context;
import android.os.AsyncTask;

public class GetPhoneInfo implements AsyncResponse {
    private GetDeviceInfoListener listener;
    private String googleAdId = "";
    private String ipAddress = "";
    private boolean googleAdIdIsValid = false;
    private boolean ipAddressIsValid = false;
    /**
     * Counts the results delivered so far; checkFinished acts only when the count reaches 2.
     */
    private int results = 0;

    public GetPhoneInfo(Context context, GetDeviceInfoListener listener) {
        this.listener = listener;
        GoogleAdvertisingId googleAdvertisingAsyncTask = new GoogleAdvertisingId(context);
        googleAdvertisingAsyncTask.setDelegate(this);
        // Both tasks run in parallel on the thread pool, so their results may arrive in either
        // order.
        googleAdvertisingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        GetIpAddress getIpAddress = new GetIpAddress(context);
        getIpAddress.setDelegate(this);
        getIpAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getGoogleAdvertisingId(String output) {
        if (output != null) {
            googleAdIdIsValid = true;
        }
        // A null output replaces the empty default, and checkFinished treats that as a failure.
        googleAdId = output;
        checkFinished();
    }

    @Override
    public void getPublicId(String output) {
        if (output != null) {
            ipAddressIsValid = true;
        }
        ipAddress = output;
        checkFinished();
    }

    private void checkFinished() {
        // Nothing is reported until both results have arrived; then a null result from either
        // side calls onError once.
        if (++results < 2) {
            return;
        }
        if (ipAddress != null && googleAdId != null) {
            if (ipAddressIsValid && googleAdIdIsValid && !googleAdId.equals("") && !ipAddress.equals(
                    "")) {
                listener.onFinish(googleAdId, ipAddress);
            }
        }
        else {
            listener.onError("No Internet Connection");
        }
    }
}
