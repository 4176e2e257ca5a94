/*
 * Callbacks for a video ad's readiness, errors, clicks, completion, dismissal and cancellation.
 */
package agency.deema.sdk;

public interface DeemaVideoListener {
    void videoReady();

    void videoError(String error);

    void videoClick();

    void videoComplete();

    void videoDismiss();

    void playRequestCanceled();
}
