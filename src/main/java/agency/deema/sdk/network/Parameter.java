/*
 * getParameter starts a GetPhoneInfo look-up and returns at once. When the look-up finishes, a new
 * SendParameter gets the request type, placement id, IP and advertising id. fillDevice then adds
 * device, screen, carrier, locale, time zone and, with location permission, the last known
 * position. The result goes to processFinish. A look-up error goes to onError and no SendParameter
 * is built.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.assets.ErrorString;
import agency.deema.sdk.models.SendParameter;
import agency.deema.sdk.utils.listeners.onParameterResponse;
import agency.deema.sdk.utils.tools.GetDeviceInfoListener;
import agency.deema.sdk.utils.tools.GetPhoneInfo;
import agency.deema.sdk.utils.tools.VastLog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects the device and app values of an ad request. The advertising id and the public IP
 * arrive asynchronously through GetPhoneInfo; the rest is read once both are there.
 */
public class Parameter {
    private static String TAG = "DeemaSDKLog:Parameter";

    /**
     * Each call builds its own GetPhoneInfo and SendParameter, so separate requests share no
     * state.
     */
    public void getParameter(Activity activity, final Context context, final String placementId, final String cType, final onParameterResponse response) {
        new GetPhoneInfo(context, new GetDeviceInfoListener() {
            @Override
            public void onFinish(String advertisingId, String ipAddress) {
                SendParameter parameter = new SendParameter();
                parameter.setC(cType);
                parameter.setPlacementId(placementId);
                parameter.setIp(ipAddress);
                parameter.setIfa(advertisingId);
                fillDevice(context, parameter);
                response.processFinish(parameter);
            }

            @Override
            public void onError(String errorMessage) {
                response.onError(errorMessage);
            }
        });
    }

    private void fillDevice(Context context, SendParameter parameter) {
        parameter.setUa(System.getProperty("http.agent"));
        parameter.setBundle(context.getPackageName());
        // loadLabel returns the app's displayed name, or the package name when no label is set.
        parameter.setName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        parameter.setOs("android");
        parameter.setOsv(Build.VERSION.RELEASE);
        parameter.setMake(Build.MANUFACTURER);
        parameter.setModel(Build.MODEL);
        parameter.setHwv(Build.HARDWARE);

        // These come from the current display metrics. A 1080 by 1920 screen gives w 1080, h 1920
        // and res "1080x1920".
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        parameter.setW(metrics.widthPixels);
        parameter.setH(metrics.heightPixels);
        parameter.setRes(metrics.widthPixels + "x" + metrics.heightPixels);

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            parameter.setCarrier(telephony.getNetworkOperatorName());
        }
        parameter.setCountry(Locale.getDefault().getCountry());
        // getOffset at the current time includes daylight saving. Dividing milliseconds by 60000
        // gives minutes, so 12600000 ms for UTC+03:30 becomes 210.
        parameter.setUtCoffSet(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);

        // Either fine or coarse permission is enough. getLastKnownLocation needs one of them and
        // would otherwise throw SecurityException.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are tried, in the order LocationManager lists them, and the
            // first with a cached location wins. No new location is ever requested, so lat, lon
            // and geo_type can stay null even when permission is granted.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    parameter.setLat(location.getLatitude());
                    parameter.setLon(location.getLongitude());
                    parameter.setGeo_type("1");
                    break;
                }
            }
        } else {
            // Without permission only a warning is logged; the parameters are still delivered,
            // just without location.
            VastLog.w(TAG, ErrorString.e02_04);
        }
    }
}
