/*
 * Delivers either a SuccessVideoResponse on success or an error message.
 */
package agency.deema.sdk.utils.listeners;

import agency.deema.sdk.models.SuccessVideoResponse;

public interface onRequestVideo {
    void onSuccess(SuccessVideoResponse response);
    void onError(String errorMessage);
}
