/*
 * Draws an integer as text at its bounds; it takes no keys or pointer presses and has nothing to
 * release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A number shown in a list item's own field.
 */
public final class NumberInput extends Widget {
    private int value;

    public NumberInput(String label, Rect bounds, int maxLength, int value, int minimum, boolean editable) {
        this.bounds = bounds;
        this.value = value;
        this.visible = true;
    }

    public final void paint(Graphics g) {
        // Anchor 0 acts as TOP|LEFT in MIDP, so (bounds.x, bounds.y) is the text's top-left
        // corner.
        g.drawString(String.valueOf(value), bounds.x, bounds.y, 0);
    }

    public final void dispose() {
    }

    public final boolean keyPressed(int keyCode, int gameAction) {
        return false;
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }
}
