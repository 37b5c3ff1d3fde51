package unnamed;

/**
 * The name some screens give to Rect.
 */
public final class Bounds extends Rect {
    public Bounds(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public Bounds(Rect r) {
        super(r);
    }
}
