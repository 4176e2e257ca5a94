/*
 * Delivers either a SuccessNativeResponse on success or an error message.
 */
package agency.deema.sdk.utils.listeners;

import agency.deema.sdk.models.SuccessNativeResponse;

public interface onRequestNative {
    void onSuccess(SuccessNativeResponse response);

    void onError(String errorMessage);
}
