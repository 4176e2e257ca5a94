/*
 * Holds the title, description and image of one native ad. The setters are package-private, so
 * only code in this package fills it and apps can only read it.
 */
package agency.deema.sdk;

/**
 * What the app shows of a native ad; image is null for a text-only ad.
 */
public class Assets {
    private Title title;
    private Description description;
    private Image image;

    public Title getTitle() {
        return title;
    }

    void setTitle(Title title) {
        this.title = title;
    }

    public Description getDescription() {
        return description;
    }

    void setDescription(Description description) {
        this.description = description;
    }

    public Image getImage() {
        return image;
    }

    void setImage(Image image) {
        this.image = image;
    }
}
