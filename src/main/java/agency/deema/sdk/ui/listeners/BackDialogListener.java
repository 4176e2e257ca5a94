/*
 * Callbacks that BackDialog calls when the user chooses to continue or cancel.
 */
package agency.deema.sdk.ui.listeners;

public interface BackDialogListener {
    void onBackDialogContinueVideo();
    void onBackDialogCancelVideo();
}
