package agency.deema.sdk;

import agency.deema.sdk.network.HttpTools;

/**
 * Holds one parsed native ad: its version, click link, impression trackers, JS tracker and assets.
 * The setters are package-private, so only SDK code fills it, while the app reads the assets and
 * redirect URL and reports displays and clicks. Each report sends a GET to every listed tracker
 * URL through HttpTools.
 */
public class NativeResponse {
    private String version;
    private Links links;
    private String[] imptrackers;
    private String jstracker;
    private Assets assets;

    String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }

    Links getLinks() {
        return links;
    }

    void setLinks(Links links) {
        this.links = links;
    }

    String[] getImptrackers() {
        return imptrackers;
    }

    void setImptrackers(String[] imptrackers) {
        this.imptrackers = imptrackers;
    }

    String getJstracker() {
        return jstracker;
    }

    void setJstracker(String jstracker) {
        this.jstracker = jstracker;
    }

    void setAssets(Assets assets) {
        this.assets = assets;
    }

    public Assets getAssets() {
        return assets;
    }

    public String getRedirectUrl(){
        return this.links.getUrl();
    }

    /**
     * Clicks fire the link's clicktrackers; a null links field sends nothing.
     */
    public void onNativeAdClick(){
        if (this.links != null) {
            fireUrls(this.links.getClicktrackers());
        }
    }


    public void onNativeAdDisplay(){
        fireUrls(this.imptrackers);

    }

    private void fireUrls(String[] urls) {
        // A null or empty array sends nothing; otherwise each URL is requested in order, and a
        // duplicate entry is requested again.
        if( urls != null && urls.length > 0){
            for (String url: urls) {
                HttpTools.httpGetURLByOkhttp(url);
            }
        }
    }
}
