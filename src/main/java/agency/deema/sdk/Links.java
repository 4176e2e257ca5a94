/*
 * Holds a native ad's click data. The setters are package-private, and getClicktrackers returns
 * the stored array itself, so a caller that edits it changes the ad.
 */
package agency.deema.sdk;

/**
 * The native ad's landing URL and its click trackers.
 */
public class Links {
    private String url;
    private String[] clicktrackers;

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String[] getClicktrackers() {
        return clicktrackers;
    }

    void setClicktrackers(String[] clicktrackers) {
        this.clicktrackers = clicktrackers;
    }
}
