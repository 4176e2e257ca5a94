/*
 * Receives either a parsed native ad or an error message.
 */
package agency.deema.sdk;

public interface DeemaNativeListener {

    void onSuccess(NativeResponse nativeResponse);

    void onError(String message);

}
