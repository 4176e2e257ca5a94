/*
 * Each look-up task reports through its own method, independently of the other.
 */
package agency.deema.sdk.utils.listeners;

/**
 * Receives the advertising id and the public IP, each from its own look-up task.
 */
public interface AsyncResponse {
    void getGoogleAdvertisingId(String output);
    void getPublicId(String output);
}
