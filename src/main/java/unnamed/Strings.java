package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The string table (NewsApp.appStrings, read from /appstrings.txt) and the images of
 * the screens (table A, /images/a&lt;n&gt;.png).
 */
public final class Strings {
    public static String get(int index) {
        return NewsApp.appStrings[index];
    }

    public static String getString(int index) {
        return get(index);
    }

    public static Image getIcon() {
        return ImageCache.load("/icon.png");
    }

    public static Image getIcon(int index) {
        return ImageCache.load("/images/a" + index + ".png");
    }

    public static Image getImage(int index) {
        return getIcon(index);
    }

    public static Image getText(int index) {
        return getIcon(index);
    }

    public static Image loadImage(int index) {
        return getIcon(index);
    }

    // strings that the file does not reach read as empty
    public static void loadStrings() {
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
        for (int i = 0; i < 16; i++) {
            getIcon(i);
        }
    }
}
