/*
 * Callbacks reporting download progress as a percent, completion, or an error message.
 */
package agency.deema.sdk.utils.listeners;

public interface VideoDownloaderAsyncResponse {
    void onFinish();
    void onError(String errorMessage);
    void updateProgress(int percent);
}
