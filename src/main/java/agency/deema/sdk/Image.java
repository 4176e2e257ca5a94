/*
 * Holds one native ad image: the asset id, the declared size and the bitmap. The setters are
 * package-private, so apps only read it. The declared width and height need not match the bitmap's
 * own pixel size.
 */
package agency.deema.sdk;

import android.graphics.Bitmap;

/**
 * Width and height are the ones the ad declares; image is the downloaded bitmap, null when the
 * download failed.
 */
public class Image {
    private String id;
    private int width;
    private int height;
    private Bitmap image;

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    public Bitmap getImage() {
        return image;
    }

    void setImage(Bitmap image) {
        this.image = image;
    }
}
