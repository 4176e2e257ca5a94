/*
 * Holds a native ad's description text and its id. The setters are package-private, so apps only
 * read them.
 */
package agency.deema.sdk;

public class Description {
    private String id;
    private String description;

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }
}
