package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scroll bar of a list: a track with a thumb that shows the selected item's place.
 */
public final class ScrollBar {
    public Rect bounds;

    /**
     * count must be nonzero. The thumb is the visible share of the track, at least 4 pixels:
     * height 100, step 5 and count 20 give 25, placed at 75 * index / 15.
     */
    public final void paint(Graphics g, int step, int count, int index) {
        g.setColor(0xCCCCCC);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        int thumb = Math.max(bounds.height * step / count, 4);
        g.setColor(0x1F4E8C);
        g.fillRect(bounds.x, bounds.y + (bounds.height - thumb) * index / Math.max(count - step, 1), bounds.width, thumb);
    }
}
