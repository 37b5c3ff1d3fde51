package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images of the widgets (table B, /images/b&lt;n&gt;.png) and the loaded-image cache that
 * Strings' table A shares. An image that is not in the jar reads as null.
 */
public final class ImageCache {
    private static final Hashtable images = new Hashtable();

    /**
     * For example, index 9 reads /images/b9.png.
     */
    public static Image getImage(int index) {
        return load("/images/b" + index + ".png");
    }

    public static Image load(String path) {
        Image image = (Image) images.get(path);
        // A failed load is not cached, so every call for a missing path tries the jar again and
        // returns null.
        if (image == null) {
            try {
                image = Image.createImage(path);
                images.put(path, image);
            } catch (Exception e) {
            }
        }
        return image;
    }

    /**
     * Every image is loaded again on its next request.
     */
    public static void clear() {
        images.clear();
    }
}
