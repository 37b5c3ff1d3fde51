package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public boolean visible;
    public boolean enabled;
    public Rect bounds;

    public Widget() {
        this.visible = false;
        this.enabled = false;
    }

    public abstract void paint(final Graphics p0);

    public abstract void tick();

    public abstract boolean keyPressed(final int p0, final int p1);

    public abstract boolean pointerPressed(final int p0, final int p1);

    public void setEnabled(final boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public void setBounds(final Rect bounds) {
    }
}
