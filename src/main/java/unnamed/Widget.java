/*
 * Abstract base for screen elements. Subclasses paint, take key and pointer input and release
 * resources; the visible and enabled flags and the bounding Rect are public fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public boolean visible;
    public boolean enabled;
    public Rect bounds;

    /**
     * New widgets start hidden and disabled until a caller changes the flags.
     */
    public Widget() {
        this.visible = false;
        this.enabled = false;
    }

    public abstract void paint(final Graphics g);

    public abstract void dispose();

    public abstract boolean keyPressed(final int keyCode, final int gameAction);

    public abstract boolean pointerPressed(final int x, final int y);

    public void setEnabled(final boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public void setBounds(final Rect bounds) {
    }
}
