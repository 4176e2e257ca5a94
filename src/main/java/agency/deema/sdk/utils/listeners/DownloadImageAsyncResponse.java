/*
 * Single-method callback an image download task uses to return its result.
 */
package agency.deema.sdk.utils.listeners;

import android.graphics.Bitmap;

/**
 * Receives a downloaded image, or null when the download failed.
 */
public interface DownloadImageAsyncResponse {
    void processFinish(Bitmap output);
}
