package unnamed;

/**
 * A rectangle: position and size of a widget, a list or a screen area.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the values, so resizing one widget's bounds, as setFontSize does, never moves another
     * widget that was built from them.
     */
    public Rect(Rect r) {
        this(r.x, r.y, r.width, r.height);
    }
}
