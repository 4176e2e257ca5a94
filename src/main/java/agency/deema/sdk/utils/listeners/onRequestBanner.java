/*
 * Delivers either a SuccessBannerResponse on success or an error message.
 */
package agency.deema.sdk.utils.listeners;

import agency.deema.sdk.models.SuccessBannerResponse;

public interface onRequestBanner {
    void onSuccess(SuccessBannerResponse response);
    void onError(String errorMessage);
}
