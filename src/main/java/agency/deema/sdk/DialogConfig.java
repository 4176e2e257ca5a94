/*
 * Carries the app's texts for the back dialog that DeemaActivity shows when back is pressed during
 * a video. DeemaActivity reads it from DeemaPlayer.current and passes a new, empty one when it is
 * null. Unlike the ad models, its setters are public, so the app can fill it in.
 */
package agency.deema.sdk;

/**
 * Texts of the player's back dialog. A null or empty text keeps the dialog's default.
 */
public class DialogConfig {
    private String title;
    private String description;
    private String okButtonText;
    private String cancelButtonText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOkButtonText() {
        return okButtonText;
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }
}
