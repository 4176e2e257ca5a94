/*
 * Reports whether the active network is connected. A missing ConnectivityManager or no active
 * network counts as offline, so callers get false instead of an exception.
 */
package agency.deema.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {

    /**
     * True when the active network is connected.
     */
    public static boolean connectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
