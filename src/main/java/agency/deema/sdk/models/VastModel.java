/*
 * Collects the parts of a VAST ad that DeemaActivity uses. Impression, start and complete trackers
 * fire during playback, clickThrough and the click trackers fire on a tap, and pickedMediaFileURL
 * is what gets played. The lists are final and returned by reference, so a parser fills them by
 * adding to what the getters return. DeemaActivity receives the model as a Serializable intent
 * extra, so every field, MediaFile included, must stay serializable.
 */
package agency.deema.sdk.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A VAST ad as DeemaPlayer reads it. VideoDownloader saves it to "vObj.tmp".
 * The tracker lists also hold the URLs of every wrapper followed to the InLine.
 */
public class VastModel implements Serializable {
    private final ArrayList<String> impressions = new ArrayList<>();
    private final ArrayList<String> clickTrackings = new ArrayList<>();
    /**
     * Keyed by event name. A look-up through getTrackings also adds its key with an empty list.
     */
    private final HashMap<String, ArrayList<String>> trackings = new HashMap<>();
    private final ArrayList<MediaFile> mediaFiles = new ArrayList<>();
    private String clickThrough;
    /**
     * DeemaActivity passes this value straight to VideoView.setVideoPath.
     */
    private String pickedMediaFileURL;

    /**
     * A MediaFile as read: attributes missing from the XML are empty.
     */
    public static class MediaFile implements Serializable {
        public final String type, width, height, url;

        public MediaFile(String type, String width, String height, String url) {
            this.type = type;
            this.width = width;
            this.height = height;
            this.url = url;
        }
    }

    public ArrayList<String> getImpressions() {
        return impressions;
    }

    public ArrayList<String> getClickTrackings() {
        return clickTrackings;
    }

    /**
     * The Tracking URLs of an event such as "start" or "complete"; empty when it has none.
     */
    public ArrayList<String> getTrackings(String event) {
        // The list is stored rather than returned as a throwaway, so anything a caller adds to the
        // result is kept in the model.
        if (!trackings.containsKey(event)) trackings.put(event, new ArrayList<String>());
        return trackings.get(event);
    }

    public ArrayList<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }
}
