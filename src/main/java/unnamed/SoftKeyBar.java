/*
 * Bottom soft-key bar with left, right and center labels and a popup ItemList menu drawn just
 * above it. The inherited enabled flag means "menu open": when closed, the left and right keys
 * forward their label text to the navigator's onMessage, or the left key opens the menu if it has
 * items. When open, arrow keys move through the menu, select sends a chosen OptionItem's text and
 * closes, and the right key closes. Pointer taps on the label areas are turned into the same key
 * codes, using label widths cached during setLabel and paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar extends Widget {
    private ItemList menu = null;
    private String rightText = null;
    private String centerText = null;
    private String leftText = null;
    private Screen navigator;
    private Font font = Fonts.getFont(Config.fontId);
    /**
     * Top y of the bar, the screen height less Config.barHeight.
     */
    private int barTop;
    private int labelWidth;
    private int menuRowCount;
    private int rightTextWidth = 0;
    private int leftTextWidth = 0;
    private int textHeight;
    private String selectedText = null;
    private boolean drawsBackground;

    public SoftKeyBar(Screen forwardingTarget) {
        barTop = AppContext.getInstance().getHeight() - Config.barHeight;
        // Menu width is 75 percent of the screen, e.g. 240 * 75 / 100 = 180.
        labelWidth = Config.screenWidth * 75 / 100;
        menuRowCount = 1;
        textHeight = font.getHeight();
        drawsBackground = true;
        navigator = forwardingTarget;
        menu = new ItemList(new Rect(0, barTop, labelWidth, menuRowCount));
    }

    // slot 0 = left, 1 = right, 2 = center; a slot can only be set once
    public final void setLabel(String s, int slot) throws Exception {
        // Passing null leaves the slot unset so it can still be filled later; the center width is
        // not cached because paint measures it each time.
        switch (slot) {
            case 0:
                if (leftText == null) {
                    leftText = s;
                    if (leftText != null) {
                        leftTextWidth = font.stringWidth(s);
                        return;
                    }
                    return;
                }
                throw new Exception(Config.msgLeftSet);
            case 1:
                if (rightText == null) {
                    rightText = s;
                    if (rightText != null) {
                        rightTextWidth = font.stringWidth(s);
                        return;
                    }
                    return;
                }
                throw new Exception(Config.msgRightSet);
            case 2:
                if (centerText == null) {
                    centerText = s;
                    return;
                }
                throw new Exception(Config.msgCenterSet);
            default:
                throw new Exception(Config.msgBadIndex);
        }
    }

    /**
     * Unlike setLabel, this overwrites an existing left label without complaint.
     */
    public final void setLeftLabel(String s) {
        leftText = s;
        leftTextWidth = font.stringWidth(s);
    }

    public final void setRightLabel(String s) {
        rightText = s;
        rightTextWidth = font.stringWidth(s);
    }

    public final void paint(Graphics g) {
        if (drawsBackground) {
            // The clip limits the full-screen background image drawn at 0,0 to the bar strip.
            g.setClip(0, AppContext.getInstance().getHeight() - Config.barHeight,
                    Config.screenWidth - Config.clipInset + 1, Config.barHeight);
            g.drawImage(Strings.getIcon(9), 0, 0, 0);
        }
        // With the menu closed, each label is vertically centred in the bar: for height 320, bar
        // 20 and font height 14, y = 300 + 3 = 303; the right label sits 2 pixels from the right
        // edge.
        if (!super.enabled) {
            g.setFont(font);
            g.setColor(Config.labelColor);
            if (rightText != null) {
                // Widths are re-measured so the tap areas match the text actually drawn.
                rightTextWidth = font.stringWidth(rightText);
                g.drawString(rightText, Config.screenWidth - font.stringWidth(rightText) - 2,
                        AppContext.getInstance().getHeight() - Config.barHeight +
                                (Config.barHeight - font.getHeight()) / 2, 0);
            }
            if (leftText != null) {
                leftTextWidth = font.stringWidth(leftText);
                g.drawString(leftText, 2,
                        AppContext.getInstance().getHeight() - Config.barHeight +
                                (Config.barHeight - font.getHeight()) / 2, 0);
            }
            if (centerText != null) {
                g.drawString(centerText, (Config.screenWidth - font.stringWidth(centerText)) / 2,
                        AppContext.getInstance().getHeight() - Config.barHeight +
                                (Config.barHeight - font.getHeight()) / 2, 0);
                return;
            }
            return;
        }
        // menu open: draw both soft key halves and the menu popup above the bar
        g.setColor(Config.barColor);
        // The two halves leave a 2-pixel gap at the centre and start 2 pixels below the bar top.
        g.fillRect(0, AppContext.getInstance().getHeight() - Config.barHeight + 2,
                Config.screenWidth / 2 - 1, Config.barHeight - 2);
        g.fillRect(Config.screenWidth / 2 + 1,
                AppContext.getInstance().getHeight() - Config.barHeight + 2,
                Config.screenWidth / 2, Config.barHeight - 2);
        g.setFont(font);
        g.setColor(Config.labelColor);
        // While the menu is open, the labels become Strings.get(24) and Strings.get(26), and their
        // widths are cached so taps hit those texts.
        leftTextWidth = font.stringWidth(Strings.get(24));
        g.drawString(Strings.get(24), 2,
                AppContext.getInstance().getHeight() - Config.barHeight +
                        (Config.barHeight - font.getHeight()) / 2, 0);
        rightTextWidth = font.stringWidth(Strings.get(26));
        g.drawString(Strings.get(26), Config.screenWidth - font.stringWidth(Strings.get(26)) - 2,
                AppContext.getInstance().getHeight() - Config.barHeight +
                        (Config.barHeight - font.getHeight()) / 2, 0);
        // The clip is reset to the whole screen, then narrowed to the popup frame, which extends 1
        // pixel around menu.bounds.
        g.setClip(0, 0, Config.screenWidth, AppContext.getInstance().getHeight());
        g.setColor(Config.highlightColor);
        g.setClip(0, menu.bounds.y - 2, menu.bounds.width + 2, menu.bounds.height + 2);
        g.fillRect(1, menu.bounds.y - 1, menu.bounds.width + 1, menu.bounds.height + 1);
        g.setColor(Config.borderColor);
        g.drawRect(0, menu.bounds.y - 1, menu.bounds.width + 1, menu.bounds.height + 1);
        menu.paint(g);
    }

    /**
     * Dropping menu means the bar must not receive keys, pointer presses or setEnabled after this.
     */
    public final void dispose() {
        leftText = null;
        rightText = null;
        centerText = null;
        selectedText = null;
        menu = null;
    }

    public final boolean keyPressed(int keyCode, int gameAction) {
        switch (keyCode) {
            // Right soft key: closed, it sends rightText; open, it passes the key to the menu and
            // closes it.
            case -7:
                if (!super.enabled) {
                    if (rightText != null) {
                        navigator.onMessage(rightText);
                        return true;
                    }
                    return false;
                }
                menu.handleKeyEvent(keyCode, gameAction);
                menu.deselectCurrent();
                setEnabled(false);
                return true;
            // Left soft key codes: closed with an empty menu, they send leftText; with items, they
            // open the menu on its first entry.
            case -6:
            case -5:
                if (!super.enabled) {
                    if (leftText != null) {
                        if (menu.items.size() <= 0) {
                            navigator.onMessage(leftText);
                        } else {
                            setEnabled(true);
                            menu.setSelectedIndex(0);
                            menu.selectIndex(0);
                        }
                        return true;
                    }
                    return false;
                }
                Object currentItem;
                // An OptionItem under the selection is chosen at once; any other item handles the
                // key itself and closes the bar only when it reports true.
                if ((currentItem = menu.items.elementAt(menu.selectedIndex)) instanceof OptionItem) {
                    setEnabled(false);
                    selectedText = ((OptionItem) currentItem).text;
                    navigator.onMessage(selectedText);
                    return true;
                }
                if (menu.handleKeyEvent(keyCode, gameAction)) {
                    setEnabled(false);
                }
                return true;
            // Direction keys act only while the menu is open; every menu item must be an
            // OptionItem or a MenuItem, or the cast fails.
            case -4:
            case -3:
            case -2:
            case -1:
                if (super.enabled) {
                    menu.handleKeyEvent(keyCode, gameAction);
                    Object focusedItem;
                    if ((focusedItem = menu.items.elementAt(menu.selectedIndex)) instanceof OptionItem) {
                        selectedText = ((OptionItem) focusedItem).text;
                    } else {
                        selectedText = ((MenuItem) focusedItem).title;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Closing disables the current item, then setSelectedIndex enables item 0, so the next open
     * starts from the top.
     */
    public final void setEnabled(boolean enabled) {
        super.enabled = enabled;
        if (!enabled) {
            menu.deselectCurrent();
            menu.setSelectedIndex(0);
        }
    }

    /**
     * Label areas are checked first even while the menu is open; otherwise an open MenuItem popup
     * gets the tap, and the last open one found wins.
     */
    public final boolean pointerPressed(int pX, int pY) {
        if (isInLeftLabelArea(pX, pY)) {
            keyPressed(-6, 0);
            return true;
        }
        if (isInRightLabelArea(pX, pY)) {
            keyPressed(-7, 0);
            return true;
        }
        if (super.enabled) {
            boolean anyPopupOpen = false;
            MenuItem mi = null;
            for (int i = 0; i < menu.items.size(); i++) {
                Object item;
                if ((item = menu.items.elementAt(i)) instanceof MenuItem &&
                        ((MenuItem) item).popupOpen) {
                    mi = (MenuItem) item;
                    anyPopupOpen = true;
                }
            }
            if (anyPopupOpen) {
                // A tap the popup does not take closes that popup and is still reported as
                // handled.
                if (!mi.pointerPressed(pX, pY)) {
                    mi.popupOpen = false;
                    return true;
                }
            } else if (menu.handlePointer(pX, pY) && !(menu.items.elementAt(menu.selectedIndex) instanceof MenuItem)) {
                menu.deselectCurrent();
                menu.setSelectedIndex(0);
                setEnabled(false);
                return true;
            }
        }
        return false;
    }

    /**
     * The box runs from x=2 to 2 + leftTextWidth and from the text top to the text top plus
     * textHeight, all edges inclusive.
     */
    private boolean isInLeftLabelArea(int pX, int pY) {
        if (pX < 2) {
            return false;
        }
        if (pY < AppContext.getInstance().getHeight() - Config.barHeight +
                (Config.barHeight - font.getHeight()) / 2) {
            return false;
        }
        if (pX > 2 + leftTextWidth) {
            return false;
        }
        if (pY > AppContext.getInstance().getHeight() - Config.barHeight +
                (Config.barHeight - font.getHeight()) / 2 + textHeight) {
            return false;
        }
        return true;
    }

    /**
     * The box mirrors the left one at the right edge: for width 240 and a 40-pixel label it spans
     * x=198 to 238.
     */
    private boolean isInRightLabelArea(int pX, int pY) {
        if (pX < Config.screenWidth - rightTextWidth - 2) {
            return false;
        }
        if (pY < AppContext.getInstance().getHeight() - Config.barHeight +
                (Config.barHeight - font.getHeight()) / 2) {
            return false;
        }
        if (pX > Config.screenWidth - rightTextWidth - 2 + rightTextWidth) {
            return false;
        }
        if (pY > AppContext.getInstance().getHeight() - Config.barHeight +
                (Config.barHeight - font.getHeight()) / 2 + textHeight) {
            return false;
        }
        return true;
    }
}
