package unnamed;

/**
 * Scrolls a text that is wider than its area: each call moves it one step to the left,
 * and a second copy follows at secondX so that the text wraps around.
 */
public final class MarqueeScroller {
    public int firstX;
    public int secondX;
    private String text = null;
    private static final int STEP = 2;
    private static final int GAP = 20;

    /**
     * A new text starts at area.x, and later calls move it left by 2. Example: width 100, area.x
     * 10 gives copies at 10 and 130; when firstX reaches -110 it jumps back to 10.
     */
    public final void scroll(String text, int textWidth, Rect area) {
        if (!text.equals(this.text)) {
            this.text = text;
            firstX = area.x;
        } else {
            firstX -= STEP;
            if (firstX + textWidth + GAP <= area.x) {
                firstX += textWidth + GAP;
            }
        }
        secondX = firstX + textWidth + GAP;
    }

    public final void reset() {
        text = null;
    }
}
