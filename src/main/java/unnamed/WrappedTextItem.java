/*
 * Wraps a text once, when built, into lines that fit the widget's width less 8 pixels. It paints
 * them from firstLine downward inside a clip of its bounds, either 4 pixels in from the left or
 * centred when align is 1. keyPressed moves firstLine, which paint reads, so a scroll shows on the
 * next repaint. dispose empties the line list, after which paint draws nothing and down never
 * scrolls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text wrapped to the dialog width (centred when align is 1), shown from its top
 * line; up and down scroll it when it is taller than its area.
 */
public final class WrappedTextItem extends Widget {
    public int idleTextColor = Config.dialogTextColor;
    private Vector lines;
    private byte align;
    private int firstLine = 0;
    private Font font = Fonts.getFont(Config.fontId);

    public WrappedTextItem(String title, String text, int x, byte align, int y, int height) {
        this.align = align;
        this.bounds = new Rect(Config.dialogX + x, y, Config.dialogWidth, height);
        // The 8 pixels leave the 4-pixel left inset that paint uses and an equal margin on the
        // right.
        this.lines = TextWrap.wrapText(text, bounds.width - 8, font);
        this.visible = true;
    }

    public final void paint(Graphics g) {
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setFont(font);
        g.setColor(idleTextColor);
        int y = bounds.y;
        for (int i = firstLine; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Centring example: a 60-pixel line in a 176-pixel area at x 0 starts at 0 + (176 -
            // 60) / 2 = 58.
            int x = align == 1 ? bounds.x + (bounds.width - font.stringWidth(line)) / 2 : bounds.x + 4;
            g.drawString(line, x, y, 0);
            y += font.getHeight();
        }
    }

    public final void dispose() {
        lines.removeAllElements();
    }

    public final boolean keyPressed(int keyCode, int gameAction) {
        if (keyCode == -1 && firstLine > 0) {
            firstLine--;
            return true;
        }
        // Down scrolls only while the lines from firstLine on are taller than the area: 10 lines
        // of 12 pixels in 100 give 120 > 100 at firstLine 0, but at firstLine 2 they give 96, so
        // the key is not used.
        if (keyCode == -2 && (lines.size() - firstLine) * font.getHeight() > bounds.height) {
            firstLine++;
            return true;
        }
        return false;
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }
}
