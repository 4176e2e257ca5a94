/*
 * A native ad's title and its id, set only within this package and read by apps.
 */
package agency.deema.sdk;

public class Title {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }
}
