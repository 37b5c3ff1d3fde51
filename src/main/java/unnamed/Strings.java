package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The string table (NewsApp.appStrings, read from /appstrings.txt) and the images of
 * the screens (table A, /images/a&lt;n&gt;.png).
 */
public final class Strings {
    /**
     * Throws for an index outside the table. Entries stay null until loadStrings has run.
     */
    public static String get(int index) {
        return NewsApp.appStrings[index];
    }

    public static Image getIcon() {
        return ImageCache.load("/icon.png");
    }

    public static Image getIcon(int index) {
        return ImageCache.load("/images/a" + index + ".png");
    }

    // strings that the file does not reach read as empty
    public static void loadStrings() {
        // After this pass, get never returns null for an index in range.
        for (int i = 0; i < NewsApp.appStrings.length; i++) {
            if (NewsApp.appStrings[i] == null) {
                NewsApp.appStrings[i] = "";
            }
        }
    }

    public static void reset() {
        ImageCache.clear();
    }

    // loads the images of table A that every screen draws
    public static void prepare() {
        // Only indices 0 to 15 are loaded, and the returned images are discarded here.
        for (int i = 0; i < 16; i++) {
            getIcon(i);
        }
    }
}
