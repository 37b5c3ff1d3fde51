package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A visual panel that displays an image alongside title and body text.
 *
 * <p>ImageTextPanel positions the image relative to the text, loads the image
 * in a background thread, scrolls when the content overflows, supports a
 * compact mode in which only the text scrolls, and draws a loading animation
 * while the image is being fetched.</p>
 *
 * <h3>Layout Positioning</h3>
 * <p>Image position is controlled by {@link #setLayout(int, int, int)} with the
 * position values 3, 6, 10, 17, 20, 24, 33, 36 and 40.</p>
 *
 * @see ImageCache
 */
public final class ImageTextPanel extends Widget implements Runnable {

    private String title;

    private Vector titleLines;

    private int titleColor;

    private Font titleFont;

    private int titleLineHeight;

    private int textX;

    private int textY;

    private int titleWidth;

    private int titleHeight;

    private Image picture;

    private int borderColor;

    private String imageUrl;

    private int panelX;

    private int panelY;

    private int panelWidth;

    private int panelHeight;

    private String body;

    private int bodyColor;

    private Vector bodyLines;

    private Font bodyFont;

    private int bodyLineHeight;

    private int bodyX;

    private int bodyY;

    private int backgroundColor;

    public boolean drawBackground;

    private int margin;

    private int inset;

    private int scrollStep;

    private int position;

    private int side;

    private int placement;

    private Thread worker;

    private int scrollLimit;

    private int scrollOffset;

    private Image arrowUp;

    private Image arrowDown;

    private int arrowWidth;

    private int arrowHeight;

    private int placeholderX;

    private int placeholderY;

    public boolean compact;

    private boolean loadCancelled;

    private Image icon;

    private int iconPosition;

    private int iconX;

    private int iconY;

    private int iconWidth;

    private int iconHeight;

    private int loadedWidth;

    private int loadedHeight;

    private int scaledWidth;

    private int scaledHeight;

    private int maxWidth;

    private int maxHeight;

    public boolean laidOut;

    public boolean loaded;

    private Image spinnerImage;

    private int spinnerFrameHeight;

    private int spinnerFrameCount;

    private int spinnerFrameWidth;

    private int spinnerFrame;

    private int spinnerX;

    private int spinnerY;

    private boolean usesFallbackSpinner;

    public int dotSpacing;

    public int dotColor;

    public int spinnerColor;

    private long frameTime;

    /**
     * Creates a new ImageTextPanel with title, image URL, body text, and bounds.
     * <p>
     * The initial layout depends on whether title and body are provided:
     * - If title provided: placement = 53, otherwise 50
     * - If body provided: side = 12, otherwise 10
     * - Always: position = 20
     * <p>
     * Use {@link #setLayout(int, int, int)} to customize positioning, or
     * {@link #start()} to begin loading the image.
     *
     * @param title the title text to display (set to {@code null} to omit)
     * @param imageUrl the image URL or resource name to load
     * @param body the body text to display (set to {@code null} to omit)
     * @param bounds the bounding rectangle for the entire panel
     */
    public ImageTextPanel(String title,
                          String imageUrl,
                          String body,
                          Rect bounds) {
        titleLines = null;
        titleColor = Theme.titleColor;
        titleFont = Fonts.getFont(Theme.titleFontId);
        titleLineHeight = Theme.titleLineHeight;
        textX = 0;
        textY = 0;
        titleWidth = 0;
        titleHeight = 0;
        picture = null;
        borderColor = Theme.borderColor;
        this.imageUrl = null;
        panelX = 0;
        panelY = 0;
        panelWidth = 0;
        panelHeight = 0;
        this.body = null;
        bodyColor = Theme.bodyColor;
        bodyLines = null;
        bodyFont = Fonts.getFont(Theme.bodyFontId);
        bodyLineHeight = Theme.bodyLineHeight;
        bodyX = 0;
        bodyY = 0;
        backgroundColor = Theme.backgroundColor;
        drawBackground = true;
        margin = 5;
        inset = 4;
        // The scroll step is fixed here from the theme line height. setLayout later remeasures
        // bodyLineHeight from the font without changing it.
        scrollStep = bodyLineHeight;
        position = 0;
        side = 0;
        placement = 0;
        worker = null;
        scrollLimit = 0;
        scrollOffset = 0;
        // Both arrow images must be in the cache. Their sizes are taken from the up arrow and used
        // for the down arrow too.
        arrowUp = ImageCache.getImage(20);
        arrowDown = ImageCache.getImage(21);
        arrowWidth = arrowUp.getWidth();
        arrowHeight = arrowUp.getHeight();
        placeholderX = 0;
        placeholderY = 0;

        compact = false;

        loadCancelled = false;

        icon = null;
        iconPosition = 0;
        iconX = 0;
        iconY = 0;
        iconWidth = 0;
        iconHeight = 0;
        loadedWidth = 0;
        loadedHeight = 0;
        scaledWidth = 0;
        scaledHeight = 0;
        maxWidth = 100;
        maxHeight = 100;
        laidOut = false;
        loaded = false;
        spinnerImage = null;
        spinnerFrameHeight = 0;
        spinnerFrameCount = 0;
        spinnerFrameWidth = 0;
        spinnerFrame = 0;
        spinnerX = 0;
        spinnerY = 0;
        usesFallbackSpinner = false;
        dotSpacing = 5;
        dotColor = Theme.placeholderColor;
        spinnerColor = 16752851;
        frameTime = 0L;
        super.bounds = bounds;
        scrollOffset = 0;
        // Without a title the placement is 50, which has no branch in setLayout, so panelY and the
        // title coordinates keep the zeros set above.
        if (title != null) {
            this.title = title;
            this.placement = 53;
        } else {
            this.placement = 50;
        }
        this.imageUrl = imageUrl;
        this.position = 20;
        if (body != null) {
            this.body = body;
            this.side = 12;
        } else {
            this.side = 10;
        }
        loaded = false;
        // Layout failures are swallowed, so construction completes with whatever coordinates were
        // set before the failure.
        try {
            setLayout(this.placement, this.position, this.side);
        } catch (Exception _ex) {
        }
        super.visible = true;
    }

    /**
     * Paints the ImageTextPanel with image and text.
     * <p>
     * Renders in sequence:
     * 1. Image placeholder and loading animation
     * 2. Image if loaded (centered if smaller than max dimensions)
     * 3. Optional icon
     * 4. Scroll arrows if content overflows
     * 5. Title text
     * 6. Body text
     * <p>
     * In compact mode the text is clipped below the image.
     *
     * @param graphics the graphics context to paint with
     */
    public final void paint(Graphics graphics) {
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        // The first paint stamps the time that paces the fallback spinner. drawLoading clears it
        // after each step, so the next paint restarts the 150 ms wait.
        if (frameTime == 0L) {
            frameTime = System.currentTimeMillis();
        }
        // The clip is set to the panel's columns, keeping the caller's vertical range so partial
        // repaints stay partial.
        graphics.setClip(bounds.x, clipY, bounds.width, clipHeight);
        if (drawBackground) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height);
        }
        graphics.setFont(titleFont);
        // The placeholder and spinner go first so a loaded image is drawn over them.
        drawLoading(graphics);
        if (compact) {
            graphics.setClip(bounds.x, clipY, bounds.width,
                    clipHeight);
        }
        // picture can already be set while loaded is false, after a cancelled or disposed load. It
        // is drawn only once loaded.
        if (picture != null
                && loaded) {
            // Only an image filling the whole box is drawn at its corner. Anything smaller on
            // either side is centered, e.g. 60x40 in a 100x100 box lands at offset (20, 30).
            if (picture.getHeight() >= maxHeight
                    && picture.getWidth() >= maxWidth) {
                if (picture.getHeight() >= maxHeight) {
                    graphics.drawImage(picture,
                            panelX,
                            panelY,
                            0);
                }
            } else {
                graphics.drawImage(picture,
                        panelX + (panelWidth / 2
                                - picture.getWidth()
                                / 2),
                        (panelY
                                + (panelHeight / 2
                                - picture.getHeight()
                                / 2)),
                        0);
            }
        }
        if (icon != null) {
            graphics.drawImage(icon, iconX, iconY,
                    0);
        }
        // Arrows appear only when the content is taller than the panel. A negative scrollOffset
        // means the content has moved up, so the up arrow shows.
        if (scrollLimit > bounds.height) {
            if (!compact) {
                if (scrollOffset < 0) {
                    graphics.drawImage(
                            arrowUp,
                            ((bounds.width - arrowWidth)
                                    - inset),
                            bounds.y + margin,
                            0);
                }
                if (scrollLimit + scrollOffset
                        > bounds.y + bounds.height) {
                    graphics
                            .drawImage(
                                    arrowDown,
                                    ((bounds.width
                                            - arrowWidth)
                                            - inset),
                                    (bounds.y
                                            + bounds.height
                                            - arrowHeight
                                            - margin),
                                    0);
                }
            } else {
                // In compact mode the image stays fixed, so the up arrow sits just below it rather
                // than at the panel top.
                if (scrollOffset < 0) {
                    graphics.drawImage(
                            arrowUp,
                            ((bounds.width - arrowWidth)
                                    - inset),
                            (bounds.y + margin
                                    + panelY + panelHeight),
                            0);
                }
                if (scrollLimit + scrollOffset
                        > bounds.y + bounds.height) {
                    graphics
                            .drawImage(
                                    arrowDown,
                                    ((bounds.width
                                            - arrowWidth)
                                            - inset),
                                    (bounds.y
                                            + bounds.height
                                            - arrowHeight
                                            - margin),
                                    0);
                }
            }
        }
        if (!compact) {
            graphics.setClip(bounds.x, clipY, bounds.width,
                    clipHeight);
        } else {
            // Compact mode clips text to the band from a margin below the image down to
            // bounds.height, so scrolled text disappears at the image's lower edge. An image at y
            // 5 with height 100 and margin 5 starts the clip at 110.
            graphics.setClip(bounds.x, panelY + panelHeight
                            + margin, bounds.width,
                    bounds.height
                            - (panelY + panelHeight + margin));
        }
        if (titleLines != null
                && titleLines.size() > 0) {
            int lineX = textX;
            int lineY = textY;
            graphics.setColor(titleColor);
            for (int index = 0;
                 index < titleLines.size(); index++) {
                graphics.drawString(((String) (titleLines
                                .elementAt(index))),
                        lineX, lineY, 0);
                lineY += titleLineHeight;
            }
        } else if (title != null) {
            graphics.setColor(titleColor);
            graphics.drawString(title, textX, textY,
                    0);
        }
        graphics.setFont(bodyFont);
        if (bodyLines != null && bodyLines.size() > 0) {
            int lineX = bodyX;
            int lineY = bodyY;
            graphics.setColor(bodyColor);
            for (int index = 0; index
                    < bodyLines.size();
                 index++) {
                String line
                        = ((String) (bodyLines
                        .elementAt(index)));
                graphics.drawString(line, lineX, lineY,
                        0);
                lineY += bodyLineHeight;
                // Lines below the image use the full width
                if (lineY > panelY + panelHeight) {
                    lineX = bounds.x + inset;
                }
            }
        } else if (body != null) {
            graphics.setColor(bodyColor);
            graphics.drawString(body, bodyX, bodyY,
                    0);
        }
        // Leaves the clip at the panel's columns and the caller's vertical range.
        graphics.setClip(bounds.x, clipY, bounds.width,
                clipHeight);
    }

    /**
     * Begins loading the image from the provided URL.
     * <p>
     * Clears the cancel flag and the icon, then starts a background worker
     * thread that runs {@link #run()}.
     */
    public final void start() {
        // Each call starts a new thread. run returns at once when loaded is already true, so extra
        // calls do no network work.
        loadCancelled = false;
        // The icon is cleared, so it must be set again after a load starts.
        icon = null;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Cancels the image loading operation.
     * <p>
     * Sets a flag that selects a different fallback image and keeps the
     * panel from being marked as loaded. Does nothing if the image
     * has already loaded.
     */
    public final void cancel() {
        // Cancelling does not stop the fetch. It only picks the other fallback image and keeps
        // loaded false, so paint never shows the result.
        if (!loaded) {
            try {
                loadCancelled = true;
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * Resets the panel.
     * <p>
     * Clears the title, image reference, URL and line data, and drops the
     * reference to the worker thread; a running worker no longer marks the
     * panel loaded.
     */
    public final void dispose() {
        // Set first so a worker finishing later leaves loaded false; run may still assign picture.
        loadCancelled = true;
        title = null;
        picture = null;
        imageUrl = null;
        title = null;
        loaded = false;
        // The line vectors are emptied in place rather than dropped.
        if (bodyLines != null) {
            bodyLines.removeAllElements();
        }
        if (titleLines != null) {
            titleLines.removeAllElements();
        }
        // Clearing the reference does not stop a running thread.
        if (worker != null) {
            worker = null;
        }
    }

    /**
     * Sets an icon image to be displayed overlaying the main image.
     * <p>
     * Calls {@link #layoutIcon()} to position the icon based on the specified position.
     *
     * @param image the icon image to display
     * @param iconPosition position of the icon (20, 24, 36 or 40)
     * @throws Exception declared for callers
     */
    public final void setIcon(Image image, int iconPosition)
            throws Exception {
        // image must not be null. Coordinates come from the current layout, and every setLayout
        // repositions the icon again.
        icon = image;
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        this.iconPosition = iconPosition;
        layoutIcon();
    }

    /**
     * Positions the icon image within the panel at the specified position.
     * <p>
     * Sets the icon's X,Y coordinates based on the icon position:
     * - 20: top left of the image
     * - 24: top right of the image
     * - 36: bottom left of the image
     * - 40: bottom right of the image area
     * - Other values: no change to X,Y
     */
    private void layoutIcon() {
        // Icon codes are Graphics anchor sums: TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT.
        // The first three are inset from the image box by inset and margin; 40 is flush with the
        // placeholder's bottom-right corner.
        switch (iconPosition) {
            default:
                break;
            case 20:
                iconX = panelX + inset;
                iconY = panelY + margin;
                break;
            case 24:
                iconX = panelX + panelWidth - iconWidth - inset;
                iconY = panelY + margin;
                break;
            case 36:
                iconX = panelX + inset;
                iconY = (panelY + panelHeight) - iconHeight - margin;
                break;
            case 40:
                iconX = (placeholderX + maxWidth) - iconWidth;
                iconY = (placeholderY + maxHeight) - iconHeight;
                break;
        }
    }

    /**
     * Handles scrolling via key input.
     * <p>
     * Key -1 moves the content down (reveals upper text).
     * Key -2 moves the content up (reveals lower text).
     * Scrolling is limited to content boundaries.
     * <p>
     * Compact mode doesn't scroll the image, only text.
     *
     * @param keyCode key code (-1 or -2)
     * @param gameAction unused
     * @return {@code true} if scrolling occurred, {@code false} otherwise
     */
    public final boolean keyPressed(int keyCode,
                                    int gameAction) {
        // Content scrolls in scrollStep pixels. scrollOffset counts the total shift and stays at
        // or below zero; it returns to exactly 0 at the top because both keys move by the same
        // step.
        switch (keyCode) {
            default:
                break;
            case -1:
                // No scrolling while the content fits; this falls through to return false.
                if (scrollLimit <= bounds.height)
                    break;
                if (scrollOffset < 0) {
                    textY += scrollStep;
                    bodyY += scrollStep;
                    // Compact mode moves only the text. Otherwise the image, placeholder, spinner
                    // and icon move with it, so the layout keeps its shape.
                    if (!compact) {
                        panelY += scrollStep;
                        placeholderY += scrollStep;
                        spinnerY += scrollStep;
                        if (icon != null) {
                            iconY += scrollStep;
                        }
                    }
                    scrollOffset += scrollStep;
                    return true;
                }
                return false;
            case -2:
                if (scrollLimit <= bounds.height)
                    break;
                // Same test as paint's down arrow: the content bottom is still past the panel
                // bottom.
                if (scrollLimit + scrollOffset
                        > bounds.y + bounds.height) {
                    textY -= scrollStep;
                    bodyY -= scrollStep;
                    if (!compact) {
                        panelY -= scrollStep;
                        placeholderY -= scrollStep;
                        spinnerY -= scrollStep;
                        if (icon != null) {
                            iconY -= scrollStep;
                        }
                    }
                    scrollOffset -= scrollStep;
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Handles pointer/touch input.
     * <p>
     * Currently unimplemented in ImageTextPanel.
     *
     * @param x pointer X coordinate (unused)
     * @param y pointer Y coordinate (unused)
     * @return {@code false} (not used)
     */
    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    /**
     * Configures the panel layout by setting image position and text placement.
     * <p>
     * Calculates X,Y coordinates for the image, title and body based on the
     * position, placement and side values, wraps long title and body text,
     * and positions the icon and the loading animation.
     *
     * @param placement title placement relative to the image
     * @param position image position
     * @param side body placement relative to the image
     * @throws Exception if position calculations fail
     */
    public final void setLayout(int placement, int position, int side)
            throws Exception {
        // The codes are stored so setTitleFont can replay the same layout.
        this.placement = placement;
        this.position = position;
        this.side = side;
        // The image box is always the full max size, whatever image is loaded later; paint centers
        // smaller images inside it.
        panelWidth = maxWidth;
        panelHeight = maxHeight;
        if (title != null) {
            titleWidth = titleFont.stringWidth(title);
            titleLineHeight = titleFont.getHeight();
        }
        if (body != null) {
            bodyLineHeight = bodyFont.getHeight();
        }
        // Reset so a repeated call starts from one title line, no wrapped title and no scroll
        // extent.
        titleHeight = titleLineHeight;
        scrollLimit = 0;
        titleLines = null;
        int visibleHeight = 0;
        int wrapWidth = bounds.width;
        int wrapStartX = 0;
        int wrapStartHeight = 0;
        // Position codes are sums of MIDP Graphics anchor flags. 3 is HCENTER|VCENTER, 6 is
        // LEFT|VCENTER and 10 is RIGHT|VCENTER. 17, 20 and 24 are the TOP row; 33, 36 and 40 are
        // the BOTTOM row. Any other code leaves the image and text coordinates from the previous
        // call.
        switch (position) {
            case 3:
                // Centered within bounds.width: with width 240 and a 100-pixel image, panelX is
                // 70.
                panelX = bounds.width / 2 - panelWidth / 2;
                panelY = bounds.height / 2 - panelHeight / 2;
                // Placement 53 puts the title above the image, 54 below it, 52 to its right and 51
                // to its left. Side 13 puts the body below the image, 12 to its right and 11 to
                // its left. Pairs with no branch keep the previous text coordinates.
                switch (placement) {
                    case 53:
                        textX = bounds.width / 2 - titleWidth / 2;
                        textY = panelY - titleLineHeight - margin;
                        if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 54:
                        textX = bounds.width / 2 - titleWidth / 2;
                        textY = panelY + panelHeight + margin;
                        if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = (textY + titleLineHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    default:
                        if (title != null) {
                            /* empty */
                        }
                        break;
                }
                break;
            case 6:
                panelX = bounds.x + inset;
                panelY = bounds.height / 2 - panelHeight / 2;
                switch (placement) {
                    case 52:
                        textX = panelX + panelWidth + inset;
                        textY = panelY;
                        if (side == 12) {
                            bodyX = textX;
                            bodyY = (textY + titleLineHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = (panelHeight - titleLineHeight);
                        } else if (side == 13) {
                            bodyX = panelX;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 53:
                        textX = panelX;
                        textY = panelY - titleLineHeight - margin;
                        if (side == 12) {
                            bodyX = panelX + panelWidth + inset;
                            bodyY = panelY;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = panelHeight;
                        } else if (side == 13) {
                            bodyX = panelX;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 54:
                        textX = panelX;
                        textY = panelY + panelHeight + margin;
                        if (side == 13) {
                            bodyX = textX;
                            bodyY = (textY + titleLineHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    default:
                        if (title != null) {
                            /* empty */
                        }
                        break;
                }
                break;
            case 10:
                panelX = bounds.width - panelWidth - inset;
                panelY = bounds.height / 2 - panelHeight / 2;
                switch (placement) {
                    case 51:
                        textX = bounds.x + inset;
                        textY = panelY;
                        if (side == 11) {
                            bodyX = textX;
                            bodyY = (textY + titleLineHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = panelWidth;
                            wrapStartHeight = panelHeight - titleLineHeight;
                        } else if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 53:
                        textX = bounds.width - titleWidth - inset;
                        textY = panelY - titleLineHeight - margin;
                        if (side == 11) {
                            bodyX = bounds.x + inset;
                            bodyY = panelY;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = panelWidth;
                            wrapStartHeight = panelHeight;
                        } else if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 54:
                        textX = bounds.width - titleWidth - inset;
                        textY = panelY + panelHeight + margin;
                        if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = (textY + titleLineHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    default:
                        if (title != null) {
                            /* empty */
                        }
                        break;
                }
                break;
            case 17:
                panelX = bounds.width / 2 - panelWidth / 2;
                switch (placement) {
                    case 53:
                        textX = bounds.width / 2 - titleWidth / 2;
                        textY = bounds.y + margin;
                        panelY = textY + titleLineHeight + margin;
                        if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 54:
                        panelY = bounds.y + margin;
                        textX = bounds.x + inset;
                        textY = panelY + panelHeight + margin;
                        // The title wraps only here and in the top-left layout with the title
                        // above. Three lines of 14 pixels give a titleHeight of 42, and the body
                        // starts that far below textY plus the margin.
                        if (titleWidth > bounds.width - textX) {
                            titleLines
                                    = TextWrap
                                    .wrapText(title,
                                            bounds.width - textX,
                                            titleFont);
                            titleHeight
                                    = titleLineHeight * titleLines.size();
                        }
                        if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = (textY + titleHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                            visibleHeight = bounds.height - bodyY;
                            // Here scrollLimit starts at the body top, so once the wrapped lines
                            // are added it marks the bottom of the content. In other layouts it
                            // holds only the wrapped body height.
                            scrollLimit = bodyY;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    default:
                        if (title != null) {
                            /* empty */
                        }
                        break;
                }
                break;
            case 20:
                panelX = bounds.x + inset;
                switch (placement) {
                    case 52:
                        textX = panelX + panelWidth + inset;
                        textY = bounds.y + margin;
                        panelY = textY;
                        if (side == 12) {
                            bodyX = textX;
                            bodyY = (textY + titleHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = panelHeight - titleHeight;
                        } else if (side == 13) {
                            bodyX = panelX;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 53:
                        textX = bounds.x + inset;
                        textY = bounds.y + margin;
                        if (titleWidth > bounds.width - textX) {
                            titleLines
                                    = TextWrap
                                    .wrapText(title,
                                            bounds.width - textX,
                                            titleFont);
                            titleHeight
                                    = titleLineHeight * titleLines.size();
                        }
                        // panelY follows the possibly wrapped title, so the image moves down by
                        // any extra title lines.
                        panelY
                                = textY + titleHeight + margin;
                        if (side == 12) {
                            bodyX = panelX + panelWidth + inset;
                            bodyY = panelY;
                            wrapWidth = (bounds.width - bounds.x - inset);
                            wrapStartX = bodyX;
                            wrapStartHeight = panelHeight;
                            visibleHeight = bounds.height - titleHeight;
                            scrollLimit = bodyY;
                        } else if (side == 13) {
                            bodyX = panelX;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 54:
                        panelY = bounds.y + margin;
                        textX = panelX;
                        textY = panelY + panelHeight + margin;
                        if (side == 13) {
                            bodyX = panelX;
                            bodyY = (textY + titleHeight + margin);
                            wrapWidth = bounds.width;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    default:
                        if (title != null) {
                            /* empty */
                        }
                        break;
                }
                break;
            case 24:
                panelX = bounds.width - panelWidth - inset;
                switch (placement) {
                    case 51:
                        textX = bounds.x + inset;
                        textY = bounds.y + margin;
                        panelY = textY;
                        if (side == 11) {
                            bodyX = textX;
                            bodyY = (textY + titleLineHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = panelWidth;
                            wrapStartHeight = (panelHeight - titleLineHeight);
                        } else if (side == 13) {
                            bodyX = textX;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 53:
                        textX = bounds.width - titleWidth - inset;
                        textY = bounds.y + margin;
                        panelY = textY + titleLineHeight + margin;
                        if (side == 11) {
                            bodyX = bounds.x + inset;
                            bodyY = panelY;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = panelWidth;
                            wrapStartHeight = panelHeight;
                        } else if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = panelY + panelHeight + margin;
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    case 54:
                        panelY = bounds.y + margin;
                        textX = bounds.width - titleWidth - inset;
                        textY = panelY + panelHeight + margin;
                        if (side == 13) {
                            bodyX = bounds.x + inset;
                            bodyY = (textY + titleLineHeight + margin);
                            wrapWidth = bounds.width - bounds.x;
                            wrapStartX = bodyX;
                            wrapStartHeight = 0;
                        } else if (body != null) {
                            /* empty */
                        }
                        break;
                    default:
                        if (title != null) {
                            /* empty */
                        }
                        break;
                }
                break;
            case 33:
                panelX = bounds.width / 2 - panelWidth / 2;
                panelY = bounds.height - panelHeight - margin;
                if (placement == 53) {
                    textX = bounds.width / 2 - titleWidth / 2;
                    textY = panelY - titleLineHeight - margin;
                }
                break;
            case 36:
                panelX = bounds.x + inset;
                panelY = bounds.height - panelHeight - margin;
                if (placement == 53) {
                    textX = bounds.x + inset;
                    textY = panelY - titleLineHeight - margin;
                    if (side != 10) {
                        /* empty */
                    }
                } else if (title != null) {
                    /* empty */
                }
                break;
            case 40:
                panelX = bounds.width - panelWidth - inset;
                panelY = bounds.height - panelHeight - margin;
                if (placement == 53) {
                    textX = bounds.width - titleWidth - inset;
                    textY = panelY - titleLineHeight - margin;
                    if (side != 10) {
                        /* empty */
                    }
                } else if (title != null) {
                    /* empty */
                }
                break;
            default:
                break;
        }
        TextWrap
                .countVisibleLines(bodyFont, visibleHeight, 0);
        bodyLines = null;
        // The body wraps only when a single line would reach into the arrow column. The wrap width
        // also gives up arrowWidth, so wrapped lines leave room for the scroll arrows.
        if (body != null
                && bodyFont.stringWidth(body)
                > bounds.width - bodyX - arrowWidth) {
            bodyLines
                    = TextWrap.wrapTextWithLines(body,
                    bodyFont,
                    wrapWidth - arrowWidth,
                    wrapStartX,
                    wrapStartHeight);
            // Only a wrapped body adds height here.
            scrollLimit += bodyLineHeight * bodyLines.size();
        }
        // The placeholder starts at the image box. The icon and spinner are laid out last because
        // both read the final panel coordinates.
        placeholderX = panelX;
        placeholderY = panelY;
        layoutIcon();
        layoutSpinner();
    }

    /**
     * Background worker thread that loads the image.
     * <p>
     * Fetches the image from the specified URL using {@link ImageLoader#fetchImage(String)}.
     * If nothing is fetched, a fallback image is used (a different one when loading
     * was cancelled) and scaled to the max dimensions. A fetched image that exceeds
     * the max dimensions is scaled down, keeping its aspect ratio.
     */
    public final void run() {
        if (!loaded) {
            picture = ImageLoader.fetchImage(imageUrl);

            if (picture == null) {
                // Fallback image 17 follows a failed fetch and 19 a cancel. Either is stretched to
                // exactly the max size, so paint draws it at the box corner.
                picture = ImageCache.getImage(!loadCancelled ? 17 : 19);
                picture = ImageLoader.scaleImage(picture,
                                maxWidth, maxHeight);
            } else {
                loadedWidth = picture.getWidth();
                loadedHeight = picture.getHeight();
                // Aspect fit. 400x200 into 100x100 gives height 200*100/400 = 50, so 100x50.
                // 200x400 gives height 200, over the limit, so width 200*100/400 = 50 and the
                // result is 50x100. Images already within the max size keep their size.
                if (loadedWidth > maxWidth
                        || loadedHeight > maxHeight) {
                    scaledHeight = loadedHeight * maxWidth
                            / loadedWidth;
                    if (scaledHeight <= maxHeight) {
                        scaledWidth = maxWidth;
                    } else {
                        scaledWidth = (loadedWidth * maxHeight
                                / loadedHeight);
                        if (scaledWidth > maxWidth) {
                            scaledWidth = maxWidth;
                        }
                        scaledHeight = maxHeight;
                    }
                    picture
                            = ImageLoader.scaleImage(picture,
                            scaledWidth,
                            scaledHeight);
                }
            }
            // loaded stays false after a cancel or dispose, so paint keeps showing the
            // placeholder.
            if (!loadCancelled) {
                loaded = true;
            }
            worker = null;
            // The repaint request comes from the worker thread once the picture is ready.
            AppContext.getInstance().repaint();
        }
    }

    /**
     * Sets the maximum image dimensions for the panel.
     * <p>
     * Images larger than these dimensions will be scaled down to fit,
     * maintaining aspect ratio.
     *
     * @param maxWidth maximum image width in pixels
     * @param maxHeight maximum image height in pixels
     */
    public final void setMaxSize(int maxWidth, int maxHeight) {
        // Nothing is re-laid out here. The box size changes at the next setLayout and the scaling
        // at the next load, so call this before both.
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Updates the panel bounds and recalculates positions.
     * <p>
     * When {@link #laidOut} is set, resets the scroll position and recalculates:
     * - Title text position
     * - Image position (centered horizontally)
     * - Body text position
     * - Loading animation position
     *
     * @param bounds the new bounding rectangle for the panel
     */
    public final void setBounds(Rect bounds) {
        this.bounds = bounds;
        // Before the first layout is flagged, only the bounds change. Afterwards the panel is
        // rearranged as a vertical stack, whatever placement was set: image centered, title below
        // it at the left inset, body below the title. The scroll offset is reset.
        if (laidOut) {
            if (title != null) {
                textX = this.bounds.x + inset;
                textY = panelY + panelHeight + margin;
            }
            // The image box moves only when a picture exists, but the placeholder always moves.
            if (picture != null) {
                panelX = this.bounds.x
                        + (this.bounds.width / 2 - panelWidth / 2);
            }
            if (body != null) {
                bodyX = this.bounds.x + inset;
                bodyY = textY + titleHeight + margin;
            }
            scrollOffset = 0;
            spinnerX = (this.bounds.x + this.bounds.width / 2
                    - spinnerFrameWidth / 2);
            placeholderX = (this.bounds.x + (this.bounds.width / 2
                    - panelWidth / 2));
        }
    }

    /**
     * Sets the font used for the title text and recalculates layout.
     * <p>
     * Triggers {@link #setLayout(int, int, int)} to update all positions and
     * measurements with the new font.
     *
     * @param font the new title font
     */
    public final void setTitleFont(Font font) {
        titleFont = font;
        try {
            // Title width and line height come from the font, so the last layout codes are
            // replayed; failures are ignored.
            setLayout(placement, position, side);
        } catch (Exception _ex) {
        }
    }

    /**
     * Initializes the loading animation for display.
     * <p>
     * Tries to load a spinner image resource.
     * If image is available: uses animated sprite with frame count = image width / frame height.
     * If image is not available: uses fallback colored square animation with 3 frames.
     * <p>
     * Calculates the animation position centered within the image area.
     */
    private void layoutSpinner() {
        // Runs on every setLayout, so the animation restarts from frame 0 at each relayout.
        spinnerImage = ImageCache.getImage(26);
        if (spinnerImage == null) {
            usesFallbackSpinner = true;
            spinnerFrameHeight = spinnerFrameWidth = 9;
            spinnerFrameCount = 3;
            spinnerFrame = 0;
            // The fallback row of 3 nine-pixel dots spaced 5 apart spans (9+5)*3 = 42, so it
            // starts 21 pixels left of the box center.
            spinnerX = (panelX + panelWidth / 2
                    - (spinnerFrameWidth + dotSpacing)
                    * spinnerFrameCount / 2);
        } else {
            usesFallbackSpinner = false;
            spinnerFrame = 0;
            spinnerFrameHeight = spinnerImage.getHeight();
            // The sprite strip holds square frames side by side: a 96x16 strip gives 6 frames of
            // 16 pixels. The strip height must be nonzero.
            spinnerFrameCount
                    = spinnerImage.getWidth()
                    / spinnerFrameHeight;
            spinnerFrameWidth = (spinnerImage.getWidth()
                    / spinnerFrameCount);
            spinnerX = (panelX + panelWidth / 2
                    - spinnerFrameWidth / 2);
        }
        spinnerY = (panelY + panelHeight / 2
                - spinnerFrameHeight / 2);
    }

    /**
     * Draws the image placeholder and the loading animation.
     * <p>
     * For sprite animation:
     * - Draws spinner at current frame in clipped region
     * - Advances one frame per paint
     * - Wraps back to frame 0 after reaching max frame count
     * <p>
     * For fallback animation:
     * - Draws row of squares representing each frame
     * - Highlights current frame with {@link #spinnerColor}
     * - Advances frame when more than 150ms have passed
     * - Resets after reaching frame count
     * <p>
     * The animation stops drawing once {@link #loaded} is true.
     *
     * @param graphics the graphics context to paint with
     */
    private void drawLoading(Graphics graphics) {
        // The clip is saved here and restored at the end because both animations narrow it.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (!usesFallbackSpinner) {
            graphics.setColor(Theme.placeholderColor);
            // The placeholder and its border are drawn on every paint, loaded or not; the border
            // sits one pixel outside the box.
            graphics.fillRect(placeholderX, placeholderY,
                    panelWidth, panelHeight);
            graphics.setColor(borderColor);
            graphics.drawRect(placeholderX - 1, placeholderY - 1,
                    panelWidth + 1, panelHeight + 1);
            if (!loaded) {
                // The frame index wraps before drawing because it is incremented after each draw.
                if (spinnerFrame > spinnerFrameCount - 1) {
                    spinnerFrame = 0;
                }
                // Clipping to one frame width and shifting the strip left by frame * width shows
                // only the current frame; frame 2 of 16-pixel frames draws at spinnerX - 32.
                graphics.setClip(spinnerX, clipY,
                        spinnerFrameWidth, clipHeight);
                graphics.drawImage(spinnerImage,
                        spinnerX - spinnerFrameWidth * spinnerFrame,
                        spinnerY, 0);
                // The sprite advances once per paint, so its speed follows the repaint rate.
                spinnerFrame++;
            }
        } else {
            graphics.setColor(Theme.fallbackPlaceholderColor);
            graphics.fillRect(placeholderX, placeholderY,
                    panelWidth, panelHeight);
            graphics.setColor(borderColor);
            graphics.drawRect(placeholderX - 1, placeholderY - 1,
                    panelWidth + 1, panelHeight + 1);
            if (!loaded) {
                // The clip covers one slot more than the row of dots.
                graphics.setClip(spinnerX, spinnerY,
                        ((spinnerFrameWidth + dotSpacing)
                                * (spinnerFrameCount + 1)),
                        spinnerFrameHeight);
                graphics.setColor(dotColor);
                for (int dot = 0;
                     dot < spinnerFrameCount; dot++) {
                    graphics.fillRect(spinnerX, spinnerY,
                            spinnerFrameWidth,
                            spinnerFrameHeight);
                    // spinnerX walks along the row here and is recomputed from the box center
                    // below.
                    spinnerX += spinnerFrameWidth + dotSpacing;
                }
                spinnerX = (panelX + panelWidth / 2
                        - ((spinnerFrameWidth + dotSpacing)
                        * spinnerFrameCount
                        / 2));
                // The previous highlight is repainted in the dot color. At the frame count the
                // index wraps to 0 and the last dot is cleared instead.
                if (spinnerFrame > 0
                        && spinnerFrame < spinnerFrameCount) {
                    graphics.setColor(dotColor);
                    graphics
                            .fillRect((spinnerX
                                            + ((spinnerFrameWidth
                                            + dotSpacing)
                                            * (spinnerFrame - 1))),
                                    spinnerY,
                                    spinnerFrameWidth,
                                    spinnerFrameHeight);
                } else if (spinnerFrame == spinnerFrameCount) {
                    spinnerFrame = 0;
                    graphics.setColor(dotColor);
                    graphics
                            .fillRect((spinnerX
                                            + ((spinnerFrameWidth
                                            + dotSpacing)
                                            * (spinnerFrameCount
                                            - 1))),
                                    spinnerY,
                                    spinnerFrameWidth,
                                    spinnerFrameHeight);
                }
                graphics.setColor(spinnerColor);
                // The highlight is one pixel smaller than a dot in each direction.
                graphics.fillRect((spinnerX
                                + ((spinnerFrameWidth + dotSpacing)
                                * spinnerFrame)),
                        spinnerY, spinnerFrameWidth - 1,
                        spinnerFrameHeight - 1);
                // The frame advances only after more than 150 ms since the time paint recorded.
                // Clearing frameTime makes the next paint record a fresh start.
                if (System.currentTimeMillis()
                        - frameTime > 150L) {
                    spinnerFrame++;
                    frameTime = 0L;
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
