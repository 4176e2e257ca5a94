/*
 * An app implements this to receive a banner's error message.
 */
package agency.deema.sdk;

public interface DeemaBannerListener {
    void onBannerError(String message);
}
