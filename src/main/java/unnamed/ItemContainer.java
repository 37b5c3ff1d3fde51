/*
 * Abstract holder for a Vector of Widget items with one selected index, where selecting or
 * deselecting means calling setEnabled(true or false) on the widget at selectedIndex. Subclasses
 * supply painting and key handling. The selection methods share selectedIndex and, except
 * selectCurrent and selectIndex's target, assume it points at an existing item. dispose tears down
 * every widget, empties the list and drops bounds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ItemContainer {
    public boolean active = false;
    public Rect bounds;
    public int selectedIndex = 0;
    public final Vector items = new Vector();
    public boolean focused = false;
    public int focusColor = 0;
    public boolean enabled = true;

    public abstract void paint(Graphics g);

    public abstract boolean handleKeyEvent(int keyCode, int gameAction);

    public void setBounds(Rect newBounds) {
    }

    public void setBoundsRect(int x, int y, int w, int h) {
    }

    public void onShown() {
    }

    /**
     * Every element must be a Widget or the cast fails; clearItems then resets selectedIndex to 0,
     * and bounds becomes null, so intersects needs new bounds before it is called again.
     */
    public final void dispose() {
        Widget item = null;
        for (int i = 0; i < items.size(); i++) {
            item = (Widget) items.elementAt(i);
            item.dispose();
        }
        clearItems();
        bounds = null;
    }

    /**
     * The list must not be empty, since elementAt(selectedIndex) throws otherwise; activating
     * enables the current widget only when it is visible, while deactivating always disables it.
     */
    public final void setActive(boolean isActive) {
        boolean activate;
        active = isActive;
        Widget choice;
        if (active) {
            if (!(choice = (Widget) items.elementAt(selectedIndex)).visible) {
                return;
            }
            activate = true;
        } else {
            choice = (Widget) items.elementAt(selectedIndex);
            activate = false;
        }

        choice.setEnabled(activate);
    }

    /**
     * The tests are strict, so touching edges count as overlap: an item at x=0 with width 10
     * against bounds.x=10 gives 10 < 10, which is false, so it is not rejected.
     */
    public final boolean intersects(Widget w) {
        Rect itemBounds = w.getBounds();
        int x = itemBounds.x;
        int y = itemBounds.y;
        if (x + itemBounds.width < bounds.x) {
            return false;
        }
        if (x > bounds.x + bounds.width) {
            return false;
        }
        if (y + itemBounds.height < bounds.y) {
            return false;
        }
        if (y > bounds.y + bounds.height) {
            return false;
        }
        return true;
    }

    /**
     * The old item is disabled before the range check, so an index of 5 in a three-item list
     * leaves nothing enabled and selectedIndex unchanged.
     */
    public final void selectIndex(int index) {
        deselectCurrent();
        if (index >= 0 && index < items.size()) {
            ((Widget) items.elementAt(index)).setEnabled(true);
            selectedIndex = index;
        }
    }

    public final void deselectCurrent() {
        Widget item = (Widget) items.elementAt(selectedIndex);
        item.setEnabled(false);
    }

    /**
     * Unlike the other selection methods this one tolerates an empty list or a stale index by
     * doing nothing.
     */
    public final void selectCurrent() {
        Widget item;
        if (items.size() > 0 && selectedIndex < items.size()) {
            item =
                    (Widget) items.elementAt(selectedIndex);
            item.setEnabled(true);
        }
    }

    /**
     * The previously selected item is not disabled here, so callers run deselectCurrent first when
     * they want only one item enabled.
     */
    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        Widget item =
                (Widget) items.elementAt(selectedIndex);
        item.setEnabled(true);
    }

    public final void clearItems() {
        if (items != null) {
            items.removeAllElements();
        }
        selectedIndex = 0;
    }
}
