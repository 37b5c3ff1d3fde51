/*
 * Paints whichever screen is current and forwards each key press and pointer press to it,
 * repainting after every input. With no current screen nothing is painted and input is dropped.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: paints the current screen and hands it the keys and pointer.
 */
public abstract class BaseCanvas extends Canvas {
    public Screen current;

    /**
     * Holds the canvas lock, the same one AppContext.showScreen takes, so a frame is never drawn
     * while the current screen is being swapped.
     */
    protected synchronized void paint(Graphics g) {
        if (current != null) {
            current.paintAll(g);
        }
    }

    protected void keyPressed(int keyCode) {
        int gameAction = 0;
        // getGameAction throws for an invalid key code; such a key is still forwarded, with game
        // action 0.
        try {
            gameAction = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        if (current != null) {
            current.keyPressed(keyCode, gameAction);
        }
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        if (current != null) {
            current.pointerPressed(x, y);
        }
        repaint();
    }
}
