/*
 * Asks for the public IP at the address url() returns; it differs from GetIpAddress only in that
 * address and in what follows a failure. A null result starts a GetIpAddressByIpConfig on the
 * thread pool with the same delegate, while a value goes straight to the delegate's getPublicId.
 * The delegate is stored both here and in the parent, so setDelegate must be called before
 * execute.
 */
package agency.deema.sdk.utils.tools;

import agency.deema.sdk.utils.listeners.AsyncResponse;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * The second public IP lookup, as GetIpAddress but at another address. On any failure it falls
 * back to GetIpAddressByIpConfig with the same delegate.
 */
public class GetIpAddressAmazon extends GetIpAddress {
    private WeakReference<Context> contextRef;
    private AsyncResponse delegate = null;

    public GetIpAddressAmazon(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    String url() {
        // When the system property deema.ip.amazon.url is set, it replaces the default address.
        return System.getProperty("deema.ip.amazon.url", "https://checkip.amazonaws.com");
    }

    @Override
    protected void onPostExecute(String s) {
        if (s == null) {
            GetIpAddressByIpConfig getIpAddress = new GetIpAddressByIpConfig(contextRef.get());
            getIpAddress.setDelegate(delegate);
            getIpAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            delegate.getPublicId(s);
        }
    }

    @Override
    public void setDelegate(AsyncResponse delegate){
        super.setDelegate(delegate);
        this.delegate = delegate;
    }
}
