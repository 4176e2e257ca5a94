/*
 * GetPhoneInfo reports here: both identifiers on success, or an error message.
 */
package agency.deema.sdk.utils.tools;

public interface GetDeviceInfoListener {
    void onFinish(String advertisingId, String ipAddress);
    void onError(String errorMessage);
}
