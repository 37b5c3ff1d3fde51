package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rows of cells (a slideshow's slides), one row shown at a time: left and right step to
 * the previous and next row, around the ends when wrap is set; other keys go to the
 * cells. A panel whose picture is not loaded yet starts loading when its row is shown.
 */
public final class ItemGrid extends Widget {
    private Widget[][] rows;
    private boolean wrap;
    private int current = 0;

    /**
     * Rows stay null until setCells fills them, and a null row paints nothing and takes no keys.
     * At least one row is needed, since row 0 is read at once.
     */
    public ItemGrid(Rect bounds, int rowCount, int columns, boolean wrap) {
        this.bounds = bounds;
        this.rows = new Widget[rowCount][];
        this.wrap = wrap;
        this.visible = true;
    }

    public final void setCells(int row, Widget[] cells) {
        rows[row] = cells;
    }

    public final void paint(Graphics g) {
        Widget[] cells = rows[current];
        for (int i = 0; cells != null && i < cells.length; i++) {
            cells[i].paint(g);
        }
    }

    public final void dispose() {
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; rows[row] != null && i < rows[row].length; i++) {
                rows[row][i].dispose();
            }
        }
    }

    public final boolean keyPressed(int keyCode, int gameAction) {
        if (keyCode != -3 && keyCode != -4) {
            Widget[] cells = rows[current];
            for (int i = 0; cells != null && i < cells.length; i++) {
                if (cells[i].keyPressed(keyCode, gameAction)) {
                    return true;
                }
            }
            return false;
        }
        // -4 steps to the next row and -3 to the previous one.
        int next = current + (keyCode == -4 ? 1 : -1);
        if (next < 0 || next >= rows.length) {
            // Without wrap the key is declined so the caller can handle it.
            if (!wrap) {
                return false;
            }
            // With 5 rows, -1 becomes 4 and 5 becomes 0.
            next = (next + rows.length) % rows.length;
        }
        current = next;
        Widget[] cells = rows[current];
        // Loading starts only when a row is reached by stepping. The row shown first is not
        // started here.
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (cells[i] instanceof ImageTextPanel && !((ImageTextPanel) cells[i]).loaded) {
                ((ImageTextPanel) cells[i]).start();
            }
        }
        return true;
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }
}
