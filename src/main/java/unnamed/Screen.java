/*
 * Provides the base for a full-screen view that paints itself in layers and routes key and pointer
 * input according to the integer state. paintAll chooses a path from that state. For -1 it draws
 * the fill, backdrop, title, scrolling list, normal soft-key bar and subclass content. For 1 and 2
 * it draws a dimming overlay and an animated row of progress cells under the loading bar, and for
 * 0 and 3 it draws a dialog box with its own bar. keyPressed and pointerPressed use the same split
 * to pick the receiver of each event. setTitle, setBounds and setBackgroundImage share
 * headerHeight to push the list viewport below the header.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen {
    /**
     * this.headerHeight is read before its own initializer runs, so it is still the default 0
     * here. The viewport starts at the top until setTitle, setBounds or setBackgroundImage moves
     * it.
     */
    public SelectionList scroller = new SelectionList(new Rect(Config.listX, this.headerHeight, Config.screenWidth, AppContext.getInstance().getHeight() - Config.softKeyBarHeight - this.headerHeight), 0);
    public DownloadThread download = null;
    public HttpRequestThread subPage = null;
    public SoftKeyBar softKeyBar = null;
    public SoftKeyBar loadingSoftKeyBar = null;
    public SoftKeyBar dialogSoftKeyBar = null;
    public int screenId = -1;
    /**
     * paintAll and the input handlers treat -1 as the normal view, 1 and 2 as loading, and 0 and 3
     * as dialog states.
     */
    public int state = -1;


    /**
     * Bottom edge of the header plus a 2-pixel gap; the list viewport is placed at this y.
     */
    public int headerHeight = 0;
    public boolean hasBackground = false;
    public boolean clearBackground = true;
    public boolean dirty = false;
    public boolean cellsInitialized = false;

    public Image backgroundImage;
    public int headerBarHeight = 25;
    public String title;
    public int titleFontId = Config.titleFont;
    public Rect bounds = new Rect(Config.titleX, Config.titleY, Config.screenWidth, Config.titleHeight);
    public int foregroundColor = Config.titleColor;
    public int backgroundColor = 0;
    public int titleAlignment = 0;
    public boolean titleSet = false;

    public Image fillImage;
    public int fillColor = Config.backgroundColor;
    public boolean needsFill = true;

    private TimerTask refreshTask = null;
    private Timer refreshTimer = null;

    public Image overlayImage;
    public boolean overlayDrawn = false;

    public int cellWidth = 15;
    /**
     * Copied once during construction, so the cells start square and a later change to cellWidth
     * does not alter cellHeight.
     */
    public int cellHeight = this.cellWidth;
    public int cellGap = 5;

    public int highlightIndex = 0;
    public int cellCount = 5;
    /**
     * Left edge of the centred cell row. With the defaults the row is 5*15 + 4*5 = 95 pixels wide,
     * so on a 240-pixel screen cellX = 120 - 47 = 73.
     */
    public int cellX = Config.screenWidth / 2 - (this.cellWidth * this.cellCount + this.cellGap * (this.cellCount - 1)) / 2;
    /**
     * Centres the row vertically on the canvas height, not on Config values.
     */
    public int cellY = AppContext.getInstance().getHeight() / 2 - this.cellHeight / 2;

    public int cellColor = Config.progressColor;
    public int highlightColor = Config.progressHighlightColor;
    public String dialogTitle;
    public String dialogMessage;
    private WrappedTextItem messageBox;
    public int dialogTitleColor = Config.dialogTitleColor;
    public int dialogTextColor = Config.dialogTextColor;
    public int dialogTitleFont = Config.dialogTitleFont;
    public int dialogShadowColor = Config.dialogShadowColor;
    public int dialogBackgroundColor = Config.dialogBackgroundColor;
    public int dialogTitleBarColor = Config.dialogTitleBarColor;
    public int dialogLineColor = Config.dialogLineColor;
    public Rect dialogBounds = new Rect(Config.dialogX, Config.dialogY, Config.dialogWidth, Config.dialogHeight);

    public abstract void onCommand(int id);

    public abstract boolean onKeyPressed(int keyCode, int gameAction);

    public abstract boolean onPointerPressed(int x, int y);

    public abstract void paintContent(Graphics g);

    public void onData(byte[] data) {

    }

    public void onResult(int index, Object result) {

    }

    public void onError(int index) {

    }

    public void onFault(int index, Hashtable err) {

    }

    /**
     * Cancels periodic repainting, drops the request references and rewinds the progress
     * animation. The next loading state then redraws the overlay and starts highlighting at cell
     * 0. cellsInitialized is left as is.
     */
    public final void reset() {
        if (this.refreshTask != null)
            this.refreshTask.cancel();

        this.refreshTask = null;
        this.subPage = null;
        this.download = null;
        this.overlayDrawn = false;
        this.highlightIndex = 0;

        stopRefresh();
    }

    public final void stopRefresh() {
        if (this.refreshTimer != null)
            this.refreshTimer.cancel();

        this.refreshTimer = null;
    }

    /**
     * Entering state 1 clears overlayDrawn so the dim overlay is painted again. When
     * AppContext.loadedData is set, it also advances NewsApp.selectedIndex cyclically: with 3
     * cached items, index 2 becomes 3 and then wraps to 0.
     */
    public final void setState(int state) {
        if (state == 1) {
            this.overlayDrawn = false;

            if (AppContext.loadedData != null) {
                NewsApp.selectedIndex += 1;

                if (NewsApp.selectedIndex >= NewsApp.cachedItems.size()) {
                    NewsApp.selectedIndex = 0;
                }
            }

        }

        this.state = state;
        // Every state change requests a repaint, so paintAll immediately switches to the matching
        // layer set.
        AppContext.getInstance().repaint();
    }

    public void onProgress(int received, int total) {

    }

    public void onMessage(String pMsg) {

    }

    /**
     * Without an image it fills the header strip in whatever colour the Graphics currently holds;
     * no colour is set here.
     */
    public final void paintBackdrop(Graphics g) {
        if (this.backgroundImage != null)
            g.drawImage(this.backgroundImage, 0, 0, 0);
        else
            g.fillRect(0, 0, AppContext.getInstance().getWidth(), this.headerBarHeight);
    }

    /**
     * The image must be non-null because its height sets headerHeight. A 30-pixel image gives
     * headerHeight 32, and the list viewport shrinks to the space between that and the soft-key
     * bar.
     */
    public final void setBackgroundImage(Image pImage) {
        this.backgroundImage = pImage;
        this.hasBackground = true;
        this.headerHeight = (this.backgroundImage.getHeight() + 2);
        this.scroller.viewport.y = this.headerHeight;
        this.scroller.viewport.height = (AppContext.getInstance().getHeight() - Config.softKeyBarHeight - this.headerHeight);
    }

    /**
     * Text is centred vertically as bounds.y + height/2 - fontHeight/2. For example, bounds.y 0,
     * height 20 and a 14-pixel font give y = 3. Alignment values other than 0, 1 and 2 draw no
     * title.
     */
    public void paintTitle(Graphics g) {
        if (this.clearBackground) {
            g.setColor(this.backgroundColor);
            g.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        }

        g.setColor(this.foregroundColor);
        Font f = Fonts.getFont(this.titleFontId);
        g.setFont(f);
        int tx = 0;
        switch (this.titleAlignment) {
        case 0:
            tx = this.bounds.x + 4;
            g.drawString(this.title, tx, this.bounds.y + (this.bounds.height / 2 - f.getHeight() / 2), 0);
            break;
        case 1:
            // Right alignment is measured from x = 0 across bounds.width, so bounds.x does not
            // shift it.
            tx = this.bounds.width - f.stringWidth(this.title);

            g.drawString(this.title, tx, this.bounds.y + (this.bounds.height / 2 - f.getHeight() / 2), 0);

            break;
        case 2:
            // Centring also uses half of bounds.width from x = 0.
            tx = this.bounds.width / 2 - f.stringWidth(this.title) / 2;

            g.drawString(this.title, tx, this.bounds.y + (this.bounds.height / 2 - f.getHeight() / 2), 0);
        }
    }

    /**
     * Reapplies the current bounds so headerHeight and the list viewport account for the title
     * area once a title exists.
     */
    public final void setTitle(String title) {
        this.title = title;
        this.titleSet = true;
        setBounds(this.bounds);
    }

    public final void setBounds(Rect r) {
        this.bounds = r;
        // For example, r.y 0 and r.height 20 give headerHeight 22. The viewport then starts at 22
        // and is canvas height minus soft-key bar height minus 22 tall.
        this.headerHeight = (r.y + r.height + 2);
        this.scroller.viewport.y = this.headerHeight;
        this.scroller.viewport.height = (AppContext.getInstance().getHeight() - Config.softKeyBarHeight - this.headerHeight);
    }

    public void paintFill(Graphics g) {
        if (this.fillImage != null) {
            g.drawImage(this.fillImage, 0, 0, 0);
        } else {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, Config.screenWidth, AppContext.getInstance().getHeight());
        }
    }

    /**
     * paintAll fills only while needsFill is true, the overlay has not been drawn and the state is
     * -1.
     */
    public final void setFillImage(Image img) {
        this.fillImage = img;
        this.needsFill = true;
    }

    /**
     * Called on every paint in states 1 and 2. The overlay and the base row are each drawn once,
     * so later frames only repaint two cells: the previous highlight goes back to cellColor and
     * the current one gets highlightColor.
     */
    public void paintCells(Graphics g) {
        if (!this.overlayDrawn) {
            if (this.overlayImage == null) {
                // The overlay is built lazily on first use in the default progress colour.
                setOverlayColor(Config.progressColor);
            }

            g.drawImage(this.overlayImage, 0, 0, 0);
            this.overlayDrawn = true;
        }

        if (!this.cellsInitialized) {
            g.setColor(this.cellColor);

            for (int i = 0; i < this.cellCount; i++) {
                g.fillRect(this.cellX, this.cellY, this.cellWidth, this.cellHeight);
                // cellX serves as the loop cursor and is recomputed right after, so later frames
                // index cells from the row's left edge.
                this.cellX += this.cellWidth + this.cellGap;
            }

            this.cellX = (Config.screenWidth / 2 - (this.cellWidth * this.cellCount + this.cellGap * (this.cellCount - 1)) / 2);
            this.cellsInitialized = true;
        }

        // Restores the cell highlighted on the previous frame. With 5 cells and highlightIndex 3,
        // cell 2 is repainted plain, cell 3 is highlighted and the index becomes 4. Index 0 has no
        // predecessor to restore.
        if ((this.highlightIndex > 0) && (this.highlightIndex < this.cellCount)) {
            g.setColor(this.cellColor);

            g.fillRect(this.cellX + (this.cellWidth + this.cellGap) * (this.highlightIndex - 1), this.cellY, this.cellWidth, this.cellHeight);
        }
        else if (this.highlightIndex == this.cellCount) {
            // Reaching cellCount means the last cell was highlighted. The index wraps to 0 and the
            // last cell is restored, so the highlight loops back to the first cell on this frame.
            this.highlightIndex = 0;
            g.setColor(this.cellColor);

            g.fillRect(this.cellX + (this.cellWidth + this.cellGap) * (this.cellCount - 1), this.cellY, this.cellWidth, this.cellHeight);
        }

        g.setColor(this.highlightColor);

        g.fillRect(this.cellX + (this.cellWidth + this.cellGap) * this.highlightIndex, this.cellY, this.cellWidth, this.cellHeight);

        ++this.highlightIndex;
    }

    /**
     * Builds a canvas-sized image in which every pixel is pColor with alpha 0x88, drawn
     * semi-transparent over the screen. pColor should carry only 0xRRGGBB bits, because any bits
     * in its top byte are ORed into the alpha.
     */
    public final void setOverlayColor(int pColor) {
        Image sourceImage = Image.createImage(AppContext.getInstance().getWidth(), AppContext.getInstance().getHeight());
        Graphics g = sourceImage.getGraphics();
        g.setColor(pColor);
        g.fillRect(0, 0, AppContext.getInstance().getWidth(), AppContext.getInstance().getHeight());

        int[] rgb = new int[sourceImage.getWidth() * sourceImage.getHeight()];
        sourceImage.getRGB(rgb, 0, sourceImage.getWidth(), 0, 0, sourceImage.getWidth(), sourceImage.getHeight());

        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (0x88000000 | pColor);
        }

        this.overlayImage = Image.createRGBImage(rgb, AppContext.getInstance().getWidth(), AppContext.getInstance().getHeight(), true);
    }

    /**
     * Paints the box, a title bar one title-font height plus 2 pixels tall, a separator under it
     * and the title centred on half the dialog width from x = 0, one pixel below the top.
     */
    public final void paintDialog(Graphics g) {
        g.setColor(this.dialogBackgroundColor);
        g.fillRect(this.dialogBounds.x, this.dialogBounds.y, this.dialogBounds.width, this.dialogBounds.height);
        g.setColor(this.dialogTitleBarColor);
        g.fillRect(this.dialogBounds.x, this.dialogBounds.y, this.dialogBounds.width, Fonts.getFont(this.dialogTitleFont).getHeight() + 2);
        g.setColor(this.dialogLineColor);
        g.drawLine(this.dialogBounds.x, this.dialogBounds.y + Fonts.getFont(this.dialogTitleFont).getHeight() + 2, this.dialogBounds.width, this.dialogBounds.y + Fonts.getFont(this.dialogTitleFont).getHeight() + 2);
        g.setColor(this.dialogTitleColor);
        g.setFont(Fonts.getFont(this.dialogTitleFont));
        g.drawString(this.dialogTitle, this.dialogBounds.width / 2 - Fonts.getFont(this.dialogTitleFont).stringWidth(this.dialogTitle) / 2, this.dialogBounds.y + 1, 0);
        g.setColor(this.dialogTextColor);

        // Until showDialog has built a message box, only the frame and title are drawn.
        if (this.messageBox == null)
            return;

        // An exception from the message box is swallowed so that paintAll still goes on to paint
        // the dialog soft-key bar.
        try {
            this.messageBox.paint(g);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Only prepares the text; the caller must set state 0 or 3 for it to appear. The message area
     * starts 1 + titleFontHeight + 5 pixels below the dialog top, and its height is the dialog
     * height minus titleFontHeight + 4.
     */
    public final void showDialog(String title, String message) {
        this.dialogTitle = title;
        this.dialogMessage = message;
        this.messageBox = new WrappedTextItem(null, this.dialogMessage, 0, (byte)1, this.dialogBounds.y + 1 + Fonts.getFont(this.dialogTitleFont).getHeight() + 5, this.dialogBounds.height - (Fonts.getFont(this.dialogTitleFont).getHeight() + 4));

        this.messageBox.idleTextColor = this.dialogTextColor;
    }

    /**
     * Background layers are drawn only in state -1, in order: fill, backdrop, title, list.
     */
    public final void paintAll(Graphics g) {
        if ((this.needsFill) && (!this.overlayDrawn) && (this.state == -1)) {
            paintFill(g);
        }
        if ((this.hasBackground) && (this.state == -1)) {
            paintBackdrop(g);
        }
        if ((this.titleSet) && (this.state == -1)) {
            paintTitle(g);
        }
        if ((this.scroller != null) && (this.state == -1)) {
            this.scroller.paint(g);
        }
        // Any state other than 0, 1 and 2, including -1 and 3, runs reset and paintContent here. A
        // timer started by startRefresh therefore survives only while the state is 1 or 2. In
        // state -1, paintContent is reached here and again after the soft-key bar.
        if ((this.state == 1) || (this.state == 2)) {
            paintCells(g);
        } else if (this.state == 0) {
            reset();
        } else {
            reset();
            paintContent(g);
        }

        // Each state group paints only its own soft-key bar. The dialog box is drawn over
        // everything painted before it.
        if (this.state == -1) {
            if (this.softKeyBar != null)
                this.softKeyBar.paint(g);
        }
        else if ((this.state == 1) || (this.state == 2)) {
            if (this.loadingSoftKeyBar != null)
                this.loadingSoftKeyBar.paint(g);
        }
        else if ((this.state == 0) || (this.state == 3)) {
            paintDialog(g);

            if (this.dialogSoftKeyBar != null) {
                this.dialogSoftKeyBar.paint(g);
            }
        }

        // Drawn last so subclass content lies on top of the list and the normal bar.
        if (this.state == -1)
            paintContent(g);
    }

    /**
     * Always reports the key as handled. Raw codes -7 and -6, plus -5 in dialogs, are the only
     * keys a bar receives while it is not enabled. An enabled bar receives every key.
     */
    public final boolean keyPressed(int rawKeyCode, int mappedKeyCode) {
        switch (this.state) {
        case 1:
        case 2:
            if (this.loadingSoftKeyBar == null) break;

            if (!this.loadingSoftKeyBar.enabled) {
                switch (rawKeyCode) {
                case -7:
                case -6:
                    this.loadingSoftKeyBar.keyPressed(rawKeyCode, mappedKeyCode); break;
                }

            } else {
                this.loadingSoftKeyBar.keyPressed(rawKeyCode, mappedKeyCode); } break;
        case 0:
        case 3:
            if (this.dialogSoftKeyBar == null) break;
            if (!this.dialogSoftKeyBar.enabled) {
                switch (rawKeyCode) {
                case -7:
                case -6:
                case -5:
                    this.dialogSoftKeyBar.keyPressed(rawKeyCode, mappedKeyCode);
                    break;
                default:
                    // In a dialog with the bar not enabled, keys other than -7, -6 and -5 go to
                    // the message box.
                    if (this.messageBox != null) {
                        this.messageBox.keyPressed(rawKeyCode, mappedKeyCode);
                    }
                    break;
                }
            } else {
                this.dialogSoftKeyBar.keyPressed(rawKeyCode, mappedKeyCode);
            }
            break;
        case -1:
            // The list gets first refusal on keys. Only keys it does not consume, and only -7 or
            // -6, reach the bar. softKeyBar must be non-null whenever the list has items.
            if ((this.scroller != null) && (this.scroller.items.size() > 0)) {
                if (!this.softKeyBar.enabled) {
                    if (!this.scroller.handleKey(rawKeyCode, mappedKeyCode))
                        switch (rawKeyCode) {
                        case -7:
                            this.softKeyBar.keyPressed(rawKeyCode, mappedKeyCode);
                            break;
                        case -6:
                            this.softKeyBar.keyPressed(rawKeyCode, mappedKeyCode);
                            break;
                        default:
                            break;
                        }
                }
                else {
                    this.softKeyBar.keyPressed(rawKeyCode, mappedKeyCode); }
            }
            else if (this.softKeyBar != null) {
                this.softKeyBar.keyPressed(rawKeyCode, mappedKeyCode);
            }

            // Checked after the bar has handled the key, so a key that enables the bar is not
            // passed to the subclass.
            if ((this.softKeyBar != null) && (!this.softKeyBar.enabled)) {
                onKeyPressed(rawKeyCode, mappedKeyCode);
            }
            break;
        }

        return true;
    }

    /**
     * Always reports the tap as handled. State 2 has no case here, so taps are ignored while in
     * it.
     */
    public final boolean pointerPressed(int x, int y) {
        switch (this.state) {
        case 1:
            if (this.loadingSoftKeyBar != null) {
                if (!this.loadingSoftKeyBar.enabled) {
                    this.loadingSoftKeyBar.pointerPressed(x, y);
                }
                else {
                    this.loadingSoftKeyBar.pointerPressed(x, y);
                }
            }
            break;
        case 0:
        case 3:
            if (this.dialogSoftKeyBar != null) {
                // With the dialog bar not enabled, both the bar and the message box see the tap.
                // The method then returns early.
                if (!this.dialogSoftKeyBar.enabled) {
                    this.dialogSoftKeyBar.pointerPressed(x, y);
                    if (this.messageBox != null) {
                        this.messageBox.pointerPressed(x, y);
                    }

                    return true;
                }

                this.dialogSoftKeyBar.pointerPressed(x, y);
            }

            break;
        case -1:
            if (this.scroller != null) {
                if (!this.softKeyBar.enabled) {
                    // While the bar is not enabled, it receives taps only when the static
                    // SelectionList.isEnabled reports false.
                    if (!SelectionList.isEnabled()) {
                        this.softKeyBar.pointerPressed(x, y);
                    }
                }
                else {
                    this.softKeyBar.pointerPressed(x, y);
                }
            }
            else if ((this.softKeyBar != null) && (this.softKeyBar.enabled)) {
                this.softKeyBar.pointerPressed(x, y);
            }

            // The subclass sees taps only while the bar is not enabled, matching the rule in
            // keyPressed.
            if ((this.softKeyBar != null) && (!this.softKeyBar.enabled)) {
                onPointerPressed(x, y);
            }
            break;
        }

        return true;
    }

    /**
     * Deselects the current list entry before releasing the list.
     */
    public void dispose() {
        if (this.scroller != null) {
            this.scroller.deselectCurrent();
            this.scroller.release();
        }
    }

    /**
     * Only the list selection is paused and resumed; refresh timers are left as they are.
     */
    public void pause() {
        if (this.scroller != null)
            this.scroller.deselectCurrent();
    }

    public void resume() {
        if (this.scroller != null)
            this.scroller.selectCurrent();
    }

    /**
     * The timer and task are reused if present, so repeated calls schedule at most one task. It
     * first repaints after 200 ms and then every 200 ms.
     */
    public final void startRefresh() {
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
        }
        if (this.refreshTask == null) {
            this.refreshTask = new TimerTask()  {
                public final void run() {
                    try {
                        // Exceptions are caught so that a failing repaint does not end the timer
                        // thread.
                        AppContext.getInstance().repaint();
                    }
                    catch (Exception ex) { }
                }
            };
            this.refreshTimer.schedule(this.refreshTask, 200L, 200L);
        }
    }

    /**
     * Only stores the request object with this screen as its callback target; the onData,
     * onResult, onError and onFault hooks receive its results.
     */
    public final void openSubPage(String pURL, String pName) {
        this.subPage = new HttpRequestThread(pURL, pName, this);
    }

    /**
     * softKeyBar must be set before this is called; exceptions from setLabel propagate to the
     * caller.
     */
    public final void setSoftKeyLabel(String pAction, int pRequest) throws Exception {
        this.softKeyBar.setLabel(pAction, pRequest);
    }

}
