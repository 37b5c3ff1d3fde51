/*
 * Shows a loading placeholder: a titled block with an image box that holds a spinner until a
 * picture arrives, a wrapped subtitle and scroll arrows. layout() turns the numeric placement
 * codes into absolute coordinates, and drawFrame() paints from those fields. start() runs run() on
 * a worker thread that loads and scales the picture, then asks AppHost to repaint. scroll() and
 * setBounds() shift the same coordinate fields. clear() and the synchronized block in run() agree
 * through loaderThread about which load may publish its image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own Runnable, so start() can hand this instance to a new Thread that runs the image
 * load in run().
 */
public final class LoadingPanel extends BaseComponent implements Runnable {
    // Text и его состояние
    private String text = null;
    /**
     * Title split into display lines by TextWrapper. It is only filled when the title is wider
     * than the room left of textX; otherwise drawFrame draws text as a single string.
     */
    private Vector lines;
    private int textColor = Theme.textColor;
    private Font font = FontFactory.get(Theme.textFontId);
    private int lineHeight = Theme.textLineHeight;
    private int textX;
    private int textY;
    private int textWidth;
    /**
     * Height of the title as laid out: lineHeight, or lineHeight times the wrapped line count.
     * Blocks placed below the title are offset by this value.
     */
    private int textBlockHeight; 

    // Логотип и его размеры
    private Image image = null;
    private int borderColor = Theme.borderColor;
    private String imageUrl = null;
    private int imageX;
    private int imageY;
    private int imageWidth;
    private int imageHeight;

    // Доп. Text и его состояние
    private String subText = null;
    private int subColor = Theme.subTextColor;
    private Vector subLines;
    private Font subFont = FontFactory.get(Theme.subTextFontId);
    private int subLineHeight = Theme.subTextLineHeight;
    private int subX;
    private int subY;

    // Аксессуары
    private int background = Theme.backgroundColor;
    public boolean visible = true;
    private int margin = 5;
    private int padding = 4;// Отступ между краем блока иего содержимым
    /**
     * Pixels moved per scroll key press. It is set once from the theme's subtitle line height in
     * the constructor, so a later change of subLineHeight in layout() does not change it.
     */
    private int scrollStep;
    /**
     * Code for where the image box sits (for example 20 puts it at the left edge, 17 centres it,
     * 24 places it at the right edge). Codes other than those listed in layout() leave every
     * coordinate as it was.
     */
    private int layoutMode;
    /**
     * Code for where the subtitle goes relative to the image box: 12 to its right, 13 below it, 11
     * at the left edge. 10 is used when there is no subtitle and positions nothing.
     */
    private int subPlacement;
    /**
     * Code for where the title goes: 53 above the image box, 54 below it, 51 or 52 beside it. 50
     * is used when there is no title and falls into the default branches.
     */
    private int textPlacement;
    /**
     * The worker thread whose result may be published. start() replaces it and clear() nulls it,
     * and run() checks it under the lock before storing its image.
     */
    private Thread loaderThread;
    private Image scrollUpIcon;
    private Image scrollDownIcon;
    private int arrowWidth;
    private int arrowHeight;

    // Спинер
    private int spinnerX;
    private int spinnerY;
    public boolean compactLayout = false; // Изображение не прокручивается, текст отсекается под ним

    // Флаги
    private boolean cancelled = false;

    private Image icon = null;
    /**
     * Corner code read by layoutIcon(): 20, 24, 36 or 40. Any other value leaves iconX and iconY
     * unchanged.
     */
    private int iconAlign;
    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;

    // Перменные масштабирования
    private int scrollOffset;// Смещение от верха виджета при скроллинге
    /**
     * Size of the picture as fetched. run() uses it only to compute the proportional scaled size.
     */
    private int loadedWidth;
    private int loadedHeight;
    private int scaledWidth;
    private int scaledHeight;
    private int maxWidth = 100;// Максимальный размер скалированного изображения
    private int maxHeight = 100;
    public boolean refreshOnResize = false;
    private int contentBottom;// Нижняя граница области содержащей все под-блоки в том числе с обрезанной высотой
    /**
     * Set only by run(), and only when the load was not cancelled. While it is false, drawSpinner
     * animates and drawFrame skips the picture.
     */
    public boolean loaded = false;

    // Переменные спинера
    private Image spinnerFrames;
    private int frameHeight;
    private int frameCount;
    private int frameWidth;
    private int frameIndex = 0;
    private int spinnerLeft;
    private int spinnerTop;
    private boolean useDotSpinner;
    public int dotGap = 5;
    public int dotColor = Theme.panelColor;
    public int dotActiveColor = 0xffa0d3;
    /**
     * Start time of the current dot-animation step. drawSpinner resets it to 0 after stepping, and
     * drawFrame stamps it again on the next paint.
     */
    private long frameTimeMillis;
    
    
    /**
     * Must be given non-null bounds, since layout() reads them at once. Missing arguments select
     * the "no title" (50) and "no subtitle" (10) placement codes. The image box is always placed
     * with mode 20.
     */
    public LoadingPanel(String p_title, String p_imageUrl, String p_subtitle, Bounds p_bounds) {
        scrollUpIcon = ImageLoader.get(20);
        scrollDownIcon = ImageLoader.get(21);
        arrowWidth = scrollUpIcon.getWidth();
        arrowHeight = scrollUpIcon.getHeight();
        // Taking the subtitle line height makes one key press move the text by one subtitle line.
        scrollStep = subLineHeight;
        bounds = p_bounds;
        scrollOffset = 0;
        if (p_title != null) {
            text = p_title;
            textPlacement = 53;
        } else {
            textPlacement = 50;
        }
        imageUrl = p_imageUrl;
        layoutMode = 20;
        if (p_subtitle != null) {
            subText = p_subtitle;
            subPlacement = 12;
        } else {
            subPlacement = 10;
        }
        loaded = false;

        // Any exception from layout() is swallowed, so a failed layout leaves the fields it had
        // not reached at their defaults rather than failing construction.
        try {
            layout(textPlacement, layoutMode, subPlacement);

        } catch (Exception ex) {
        }

        super.selectable = true;
    }
    
    /**
     * Paints in a fixed order: background, spinner box, picture, icon, scroll arrows, title,
     * subtitle. Later items cover earlier ones. Every step reads positions that layout(), scroll()
     * or setBounds() already computed.
     */
    public void drawFrame(Graphics p_g) {

        int l_clipX = p_g.getClipX();// Текущий X левого предела отсечения контекст отрисовки
        int l_clipY = p_g.getClipY();// Текущий Y левого предела отсечения контекст отрисовки
        int l_clipWidth = p_g.getClipWidth();// Текущая ширина области отсечения
        int l_clipHeight = p_g.getClipHeight();// Текущая высота области отсечения

        // Starts the dot-animation timer on the first paint, and again after drawSpinner zeroes it
        // at each step.
        if (frameTimeMillis == 0) {
            frameTimeMillis = System.currentTimeMillis();
        }

        // Limits painting horizontally to the panel while keeping the caller's vertical clip, so
        // content scrolled past the panel's top or bottom can still be cut by the caller.
        p_g.setClip(bounds.x, l_clipY, bounds.width, l_clipHeight);

        if (visible) {
            p_g.setColor(background);
            p_g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        p_g.setFont(font);
        drawSpinner(p_g);

        if (compactLayout) {
            p_g.setClip(bounds.x, l_clipY, bounds.width, l_clipHeight);
        }

        // Until run() has set loaded, only the spinner box is visible. A cancelled load stores an
        // image but leaves loaded false, so that image is never painted.
        if (image != null && loaded) {
            // An image smaller than the box in either dimension is centred in it. For example, a
            // 60x100 image in a 100x100 box is drawn 20 px right of imageX (50 - 30) and at
            // imageY.
            if (image.getHeight() < maxHeight || image.getWidth() < maxWidth) {
                // Если высота отрисовываемого логотипа меньше чем возможная высота отрисовки -
                // - это ожно изображение и нужно его центрировать в рамках возможной высоты
                // Аналогично с X
                p_g.drawImage(image, imageX + (imageWidth / 2 - image.getWidth() / 2),
                        imageY + (imageHeight / 2 - image.getHeight() / 2), 0);
            } else if (image.getHeight() >= maxHeight) {
                // Иначе - в любом друом случае не важно что конкретно выбрано из лого по ширине нужно рисовать его слево
                p_g.drawImage(image, imageX, imageY, 0);
            }
        }

        if (icon != null) {
            p_g.drawImage(icon, iconX, iconY, 0);
        }

        // Отрисовывем иконки скроллинга
        if (contentBottom > bounds.height) {
            // Arrows sit at the right edge, measured from bounds.width without bounds.x. The up
            // arrow shows once content has been scrolled up (offset below zero). The down arrow
            // shows while the content bottom, shifted by the offset, is still below the panel.
            if (!compactLayout) {

                if (scrollOffset < 0) {
                    p_g.drawImage(scrollUpIcon, bounds.width - arrowWidth - padding, bounds.y + margin, 0);
                }

                if (contentBottom + scrollOffset > bounds.y + bounds.height) {
                    p_g.drawImage(scrollDownIcon, bounds.width - arrowWidth - padding, bounds.y + bounds.height - arrowHeight - margin, 0);
                }

            } else {
                // В компактном режиме стрелка вверх рисуется под изображением
                if (scrollOffset < 0) {
                    // In compact mode the image does not scroll, so the up arrow is moved below
                    // the image box to avoid covering it.
                    p_g.drawImage(scrollUpIcon, bounds.width - arrowWidth - padding, bounds.y + margin + imageY + imageHeight, 0);
                }

                if (contentBottom + scrollOffset > bounds.y + bounds.height) {
                    p_g.drawImage(scrollDownIcon, bounds.width - arrowWidth - padding, bounds.y + bounds.height - arrowHeight - margin, 0);
                }
            }
        }

        // In compact mode the text clip starts just below the image box, so scrolled text
        // disappears under the fixed image instead of overlapping it.
        if (!compactLayout) {
            p_g.setClip(bounds.x, l_clipY, bounds.width, l_clipHeight);

        } else {
            p_g.setClip(bounds.x, imageY + imageHeight + margin, bounds.width, bounds.height - (imageY + imageHeight + margin));

        }

        // Wrapped lines are drawn from textY downward, one lineHeight apart. The single-string
        // branch is used when the title fit without wrapping.
        if (lines != null && lines.size() > 0) {

            int l_textX = textX;
            int l_textY = textY;

            p_g.setColor(textColor);

            for (int i = 0; i < lines.size(); ++i) {
                p_g.drawString((String) lines.elementAt(i), l_textX, l_textY, 0);
                l_textY += lineHeight;
            }
        } else {
            if (text != null) {
                p_g.setColor(textColor);
                p_g.drawString(text, textX, textY, 0);
            }
        }

        p_g.setFont(subFont);

        // The subtitle starts at subX, beside the image, and each time the next line's y passes
        // the bottom of the image box the x jumps back to the panel's left padding, so text flows
        // around the image.
        if (subLines != null && subLines.size() > 0) {

            int l_subX = subX;
            int l_subY = subY;

            p_g.setColor(subColor);

            for (int i = 0; i < subLines.size(); ++i) {
                p_g.drawString((String) subLines.elementAt(i), l_subX, l_subY, 0);
                l_subY += subLineHeight;

                if (l_subY > imageY + imageHeight) {
                    l_subX = bounds.x + padding;
                }
            }
        } else {
            if (subText != null) {
                p_g.setColor(subColor);
                p_g.drawString(subText, subX, subY, 0);
            }
        }

        // Leaves the clip as the panel's width over the caller's vertical range, not the caller's
        // original horizontal clip.
        p_g.setClip(bounds.x, l_clipY, bounds.width, l_clipHeight);

    }

    /**
     * Each call starts a new worker thread and makes it the current loaderThread, so a
     * still-running earlier worker will find itself replaced and discard its result. The icon is
     * dropped so a previous load's icon is not shown.
     */
    public void start() {
        cancelled = false;
        icon = null;
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    /**
     * Does not interrupt the worker. It only marks the load cancelled, which makes run() pick the
     * cancelled fallback picture and leave loaded false. It has no effect once loaded is true.
     */
    public void stop() {
        try {
            if (!loaded) {
                cancelled = true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Holds the same lock as run()'s publishing block, so a worker cannot store its image half-way
     * through a reset.
     */
    public synchronized void clear() {
        text = null;
        image = null;
        imageUrl = null;
        text = null;
        loaded = false;

        if (subLines != null) {
            subLines.removeAllElements();
        }

        if (lines != null) {
            lines.removeAllElements();

        }

        // Dropping the reference makes a worker that is still running fail its identity check in
        // run() and return without storing its image.
        if (loaderThread != null) {
            loaderThread = null;
        }
    }

    /**
     * The image must be non-null, because its size is read immediately. Call it after layout(),
     * since the icon is positioned from the image box and spinner coordinates present at that
     * moment.
     */
    public void setIcon(Image p_icon, int p_alignments) throws Exception {
        icon = p_icon;
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        iconAlign = p_alignments;
        layoutIcon();
    }

    // ↓↓║ Вспомогательные функции ║↓↓
    private void layoutIcon() {
        // 20 places the icon at the top-left inside the image box, 24 at the top-right, and 36 at
        // the bottom-left. 40 places it at the bottom-right of a maxWidth x maxHeight area
        // starting at the spinner origin.
        switch (iconAlign) {
        case 20: {

            iconX = imageX + padding;
            iconY = imageY + margin;
            break;
        }
        case 24: {

            iconX = imageX + imageWidth - iconWidth - padding;
            iconY = imageY + margin;
            break;
        }
        case 36: {

            iconX = imageX + padding;
            iconY = imageY + imageHeight - iconHeight - margin;
            break;
        }
        case 40: {

            iconX = spinnerX + maxWidth - iconWidth;
            iconY = spinnerY + maxHeight - iconHeight;
            break;
        }
        }
    }

    // Прокрутка содержимого по клавишам вверх/вниз
    public boolean scroll(int p_keyCode, int pointerCoord) {

        // Only key codes -1 (up) and -2 (down) move content. Every other code returns false
        // without changing anything.
        switch (p_keyCode) {

        // Up is allowed only while content is scrolled above its start (offset below zero), so the
        // offset never becomes positive.
        case -1: {
            if (contentBottom > bounds.height) {
                if (scrollOffset < 0) {

                    textY += scrollStep;
                    subY += scrollStep;

                    // In compact mode the image box, spinner and icon stay fixed and only the text
                    // moves. spinnerLeft is not shifted in either mode.
                    if (!compactLayout) {
                        imageY += scrollStep;
                        spinnerY += scrollStep;
                        spinnerTop += scrollStep;
                        if (icon != null) {
                            iconY += scrollStep;
                        }

                    }
                    scrollOffset += scrollStep;
                    return true;
                }
            }
            return false;
        }
        case -2: {

            if (contentBottom > bounds.height) {
                // Scrolling down stops once the shifted content bottom reaches the panel bottom.
                // With contentBottom 400, bounds y 0, height 320 and a 16 px step, this allows
                // five presses: offset -80 gives 320, which is not greater than 320.
                if (contentBottom + scrollOffset > bounds.y + bounds.height) {

                    textY -= scrollStep;
                    subY -= scrollStep;

                    if (!compactLayout) {

                        imageY -= scrollStep;
                        spinnerY -= scrollStep;
                        spinnerTop -= scrollStep;

                        if (icon != null) {
                            iconY -= scrollStep;
                        }
                    }
                    scrollOffset -= scrollStep;
                    return true;
                }
            }

            return false;
        }

        }

        return false;
    }

    /**
     * Always reports false, whatever the key or pointer values.
     */
    public boolean canScroll(int p_keyCode, int pointerCoord) {
        return false;
    }
    
    // Функция расчета относительных координат вспомогательных блоков
    public void layout(int p_txtPlc, int p_lyMd, int p_subPlc) throws Exception {

        // Stores the codes, so drawFrame and later calls use the same layout that is computed
        // here.
        this.textPlacement = p_txtPlc;
        this.layoutMode = p_lyMd;
        this.subPlacement = p_subPlc;

        // Размеры области изображения
        imageWidth = maxWidth;
        // The image box always takes the current maximum size. A picture smaller than this is
        // centred inside it by drawFrame.
        imageHeight = maxHeight;

        if (text != null) {
            textWidth = font.stringWidth(text);
            lineHeight = font.getHeight();

        }

        if (subText != null) {
            subLineHeight = subFont.getHeight();
        }

        // Starts as one line high and grows only where a branch wraps the title. Branches that
        // skip wrapping keep a single-line height.
        textBlockHeight = lineHeight;

        int subW = bounds.width;
        int subTextX = 0;
        int subTextY = 0;
        int textMaxHeight = 0;

        // Each mode sets imageX and imageY, and then textX/textY and subX/subY from the placement
        // codes. Only the 17/54 and 20/53 branches set textMaxHeight and contentBottom; the others
        // leave contentBottom as it was before the call.
        switch (layoutMode) {

        case 10: {
            // Box at the right edge, vertically centred: with width 240, height 320 and a 100x100
            // box, imageX = 240 - 100 - 4 = 136 and imageY = 160 - 50 = 110.
            imageX = bounds.width - imageWidth - padding;
            imageY = bounds.height / 2 - imageHeight / 2;

            switch (textPlacement) {
            case 53: {
                textX = bounds.width - textWidth - padding;
                textY = imageY - lineHeight - margin;

                if (subPlacement == 11) {
                    subX = bounds.x + padding;
                    subY = imageY;
                    subW = bounds.width - bounds.x;

                    subTextX = imageWidth;
                    subTextY = imageHeight;

                } else if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }

                break;
            }
            case 51: {
                textX = bounds.x + padding;
                textY = imageY;

                if (subPlacement == 11) {
                    subX = textX;
                    subY = textY + lineHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = imageWidth;
                    subTextY = imageHeight - lineHeight;

                } else if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }

                break;
            }
            case 54: {
                textX = bounds.width - textWidth - padding;
                textY = imageY + imageHeight + margin;

                if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = textY + lineHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }

                break;
            }
            default: {
                if (text != null) {

                }
                break;
            }
            }
            break;
        }

        case 6: {

            imageX = bounds.x + padding;
            imageY = bounds.height / 2 - imageHeight / 2;

            switch (textPlacement) {

            case 53: {
                textX = imageX;
                textY = imageY - lineHeight - margin;

                if (subPlacement == 12) {
                    subX = imageX + imageWidth + padding;
                    subY = imageY;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = imageHeight;

                } else if (subPlacement == 13) {
                    subX = imageX;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }

                break;
            }
            case 52: {
                textX = imageX + imageWidth + padding;
                textY = imageY;

                if (subPlacement == 12) {
                    subX = textX;
                    subY = textY + lineHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = imageHeight - lineHeight;

                } else if (subPlacement == 13) {
                    subX = imageX;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }

                break;

            }
            case 54: {
                textX = imageX;
                textY = imageY + imageHeight + margin;
                if (subPlacement == 13) {
                    subX = textX;
                    subY = textY + lineHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;

            }
            default: {
                if (text != null) {

                }

                break;
            }
            }
            break;
        }
        // TOP CENTER OPTION
        case 17: {

            // Centred horizontally: a 240 px panel with a 100 px box gives imageX 70.
            imageX = bounds.width / 2 - imageWidth / 2;

            switch (textPlacement) {
            case 53: {
                textX = bounds.width / 2 - textWidth / 2;
                textY = bounds.y + margin;
                imageY = textY + lineHeight + margin;

                if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            case 54: {
                imageY = bounds.y + margin;
                textX = bounds.x + padding;
                textY = imageY + imageHeight + margin;

                // Wraps the title only when it is wider than the space from textX to the panel's
                // right edge. The block height then becomes lineHeight times the number of lines.
                if (textWidth > bounds.width - textX) {
                    lines = TextWrapper.wrap(text, bounds.width - textX, font);
                    textBlockHeight = lineHeight * lines.size();
                }

                if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = textY + textBlockHeight + margin;

                    subW = bounds.width - bounds.x;
                    subTextX = subX;
                    subTextY = 0;

                    // Space left for the subtitle below its start, later passed to
                    // TextWrapper.prepare.
                    textMaxHeight = bounds.height - subY;

                    contentBottom = subY;

                } else if (subText != null) {

                }
                break;

            }
            default: {
                if (text != null) {

                }
                break;
            }
            }
            break;
        }
        case 33: {
            // BOTTOM CENTER
            imageX = bounds.width / 2 - imageWidth / 2;
            imageY = bounds.height - imageHeight - margin;

            if (textPlacement == 53) {
                textX = bounds.width / 2 - textWidth / 2;
                textY = imageY - lineHeight - margin;

                if (subPlacement == 10) {

                } else if (subText != null) {

                }

            } else if (text != null) {

            }
            break;

        }
        case 3: {
            imageX = bounds.width / 2 - imageWidth / 2;
            imageY = bounds.height / 2 - imageHeight / 2;

            switch (textPlacement) {
            case 53: {
                textX = bounds.width / 2 - textWidth / 2;
                textY = imageY - lineHeight - margin;

                if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            case 54: {
                textX = bounds.width / 2 - textWidth / 2;
                textY = imageY + imageHeight + margin;

                if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = textY + lineHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }

                break;
            }
            default: {
                if (text != null) {

                }

                break;
            }
            }
            break;
        }
        // BOTTOM RIGHT OPTION
        case 40: {
            imageX = bounds.width - imageWidth - padding;
            imageY = bounds.height - imageHeight - margin;

            if (textPlacement == 53) {
                textX = bounds.width - textWidth - padding;
                textY = imageY - lineHeight - margin;

                if (subPlacement == 10) {

                } else if (subText != null) {

                }

            } else if (text != null) {

            }
            break;
        }

        case 36: {
            // BOTTOM LEFT OPTION

            imageX = bounds.x + padding;
            imageY = bounds.height - imageHeight - margin;

            if (textPlacement == 53) {
                textX = bounds.x + padding;
                textY = imageY - lineHeight - margin;
                if (subPlacement == 10) {
                } else if (subText != null) {
                }
            } else if (text != null) {
            }
            break;
        }

        case 24: {
            // TOP RIGHT OPTION
            imageX = bounds.width - imageWidth - padding;

            switch (textPlacement) {

            case 53: {
                textX = bounds.width - textWidth - padding;
                textY = bounds.y + margin;
                imageY = textY + lineHeight + margin;

                if (subPlacement == 11) {
                    subX = bounds.x + padding;
                    subY = imageY;
                    subW = bounds.width - bounds.x;

                    subTextX = imageWidth;
                    subTextY = imageHeight;

                } else if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            case 54: {
                imageY = bounds.y + margin;
                textX = bounds.width - textWidth - padding;
                textY = imageY + imageHeight + margin;

                if (subPlacement == 13) {
                    subX = bounds.x + padding;
                    subY = textY + lineHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            case 51: {
                textX = bounds.x + padding;
                textY = bounds.y + margin;
                imageY = textY;

                if (subPlacement == 11) {
                    subX = textX;
                    subY = textY + lineHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = imageWidth;
                    subTextY = imageHeight - lineHeight;

                } else if (subPlacement == 13) {
                    subX = textX;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            default: {
                if (text != null) {

                }
                break;
            }
            }
            break;
        }
        case 20: {
            // TOP LEFT OPTION
            imageX = bounds.x + padding;

            switch (textPlacement) {
            case 53: {
                textX = bounds.x + padding;
                textY = bounds.y + margin;
                // Here the title comes first, and the image box is pushed below however many lines
                // it wrapped into.
                if (textWidth > bounds.width - textX) {
                    lines = TextWrapper.wrap(text, bounds.width - textX, font);
                    textBlockHeight = lineHeight * lines.size();
                }
                // Example: textY 5, one 16 px line and margin 5 give imageY 26. Two wrapped lines
                // would give 42.
                imageY = textY + textBlockHeight + margin;
                // Subtitle starts to the right of the box (imageX + 100 + 4 = 108 with padding 4).
                // subTextX and subTextY are handed to wrapAround as the box's right edge and
                // height, so later lines can flow back under the image.
                if (subPlacement == 12) {
                    subX = imageX + imageWidth + padding;
                    subY = imageY;
                    subW = bounds.width - bounds.x - padding;

                    subTextX = subX;
                    subTextY = imageHeight;

                    // Available height for the subtitle: the panel height minus the title block.
                    textMaxHeight = bounds.height - textBlockHeight;

                    contentBottom = subY;

                } else if (subPlacement == 13) {
                    subX = imageX;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            case 54: {
                imageY = bounds.y + margin;

                textX = imageX;
                textY = imageY + imageHeight + margin;

                if (subPlacement == 13) {
                    subX = imageX;
                    subY = textY + textBlockHeight + margin;
                    subW = bounds.width;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            case 52: {

                textX = imageX + imageWidth + padding;
                textY = bounds.y + margin;
                imageY = textY;

                if (subPlacement == 12) {
                    subX = textX;
                    subY = textY + textBlockHeight + margin;
                    subW = bounds.width - bounds.x;

                    subTextX = subX;
                    subTextY = imageHeight - textBlockHeight;

                } else if (subPlacement == 13) {
                    subX = imageX;
                    subY = imageY + imageHeight + margin;
                    subW = bounds.width;

                    subTextX = subX;
                    subTextY = 0;

                } else if (subText != null) {

                }
                break;
            }
            default: {
                if (text != null) {
                }
                break;
            }

            }
            break;
        }
        }

        // Called before wrapAround with the subtitle font and the height limit computed above. The
        // limit is 0 for branches that did not set it.
        TextWrapper.prepare(subFont, textMaxHeight, 0);
        // Wraps the subtitle only when it is wider than the room from subX to the right edge,
        // minus the arrow width. The arrow width keeps the lines clear of the scroll arrows.
        if (subText != null && subFont.stringWidth(subText) > bounds.width - subX - arrowWidth) {
            subLines = TextWrapper.wrapAround(subText, subFont, subW - arrowWidth, subTextX, subTextY);
            // Each wrapped subtitle line adds one subLineHeight to contentBottom. drawFrame and
            // scroll() compare this value with the panel height.
            contentBottom += subLineHeight * subLines.size();

        }

        // Спинер
        layoutSpinner();
        // The spinner box tracks the image box. This is set after layoutSpinner(), which computes
        // its own positions from imageX and imageY directly.
        spinnerX = imageX;
        spinnerY = imageY;

        layoutIcon();

    }

    /**
     * Does nothing if a picture is already loaded. Otherwise it loads, scales and publishes the
     * picture under the lock and requests a repaint.
     */
    public void run() {
        if (!loaded) {

            // Scaling below happens before the lock is taken, so slow image work never blocks
            // clear().
            Image l_image = ImageScaler.load(imageUrl);

            if (l_image == null) {

                // A failed fetch is replaced by a stock asset: 19 if stop() was called, 17
                // otherwise. The asset is stretched to exactly the maximum box size.
                l_image = ImageLoader.get(cancelled ? (19) : (17));
                l_image = ImageScaler.scale(l_image, maxWidth, maxHeight);// Подгоняем под максимальный размер
            } else {

                loadedWidth = l_image.getWidth();
                loadedHeight = l_image.getHeight();

                // Only pictures larger than the box are shrunk. Smaller ones keep their size and
                // are centred when drawn.
                if (loadedWidth > maxWidth || loadedHeight > maxHeight) {

                    scaledWidth = maxWidth;
                    // Fits width first, then height if needed. For example, 200x150 into 100x100
                    // gives 100x75. 150x300 gives height 200 first, then is refitted to 50x100.
                    scaledHeight = loadedHeight * scaledWidth / loadedWidth;// Масштбирование пропорционально
                    if (scaledHeight > maxHeight) {// Если по высоте не вписалось

                        scaledHeight = maxHeight;
                        scaledWidth = loadedWidth * scaledHeight / loadedHeight;
                        if (scaledWidth > maxWidth) {// Если по ширине не вписалось

                            scaledWidth = maxWidth;
                        }
                    }

                    l_image = ImageScaler.scale(l_image, scaledWidth, scaledHeight);// Adapt image
                }
            }

            // Shares the lock with clear(), so checking the owner and storing the image happen as
            // one step.
            synchronized (this) {
                if (loaderThread != Thread.currentThread()) {// clear() dropped this load
                    return;
                }
                image = l_image;
                if (!cancelled) {
                    // A cancelled load still stores its fallback image, but loaded stays false, so
                    // the spinner keeps running and the image is not drawn.
                    loaded = true;

                }
                loaderThread = null;
            }

            // Called outside the lock, so the repaint does not run while this object's lock is
            // held.
            AppHost.getInstance().refresh();
        }
    }

    /**
     * Only stores the limits. They take effect at the next layout() and the next run(). Icon mode
     * 40 reads them directly.
     */
    public void setMaxSize(int p_maxWidth, int p_maxHeight) {
        maxWidth = p_maxWidth;
        maxHeight = p_maxHeight;

    }

    /**
     * Without refreshOnResize this only swaps the bounds. Nothing is repositioned until layout()
     * runs again.
     */
    public void setBounds(Bounds p_bounds) {
        bounds = p_bounds;

        // Re-stacks the content for the new width: image centred horizontally, title under the
        // image, subtitle under the title block. Vertical image position and spinnerY are kept.
        if (refreshOnResize) {
            if (text != null) {
                textX = bounds.x + padding;
                textY = imageY + imageHeight + margin;
            }
            if (image != null) {
                imageX = bounds.x + (bounds.width / 2 - imageWidth / 2);
            }

            if (subText != null) {

                subX = bounds.x + padding;
                subY = textY + textBlockHeight + margin;
            }

            // The offset is reset while textY and subY are recomputed from the unscrolled image
            // position, so the arrow checks start again from the top.
            scrollOffset = 0;

            // Centres one spinner frame and the spinner box in the new bounds. Both include
            // bounds.x, unlike the arrow positions.
            spinnerLeft = bounds.x + bounds.width / 2 - frameWidth / 2;
            spinnerX = bounds.x + (bounds.width / 2 - imageWidth / 2);
        }
    }

    // ↓↓║ Функции спинера ║↓↓
    private void layoutSpinner() {// Загрузка изображения
        // Positions depend on imageX, imageY and the box size, so this must run after the layout
        // switch has set them.
        spinnerFrames = ImageLoader.get(26);

        // Проверка загрузки ассета с индикатором
        if (spinnerFrames == null) {
            // Dot fallback: three 9x9 squares spaced by dotGap. With the defaults, the row starts
            // at imageX + 50 - (14 * 3) / 2 = imageX + 29.
            useDotSpinner = true;
            frameWidth = 9;
            frameHeight = frameWidth;
            frameCount = 3;
            frameIndex = 0;
            spinnerLeft = imageX + imageWidth / 2 - (frameWidth + dotGap) * frameCount / 2;

        } else {
            useDotSpinner = false;
            frameIndex = 0;
            frameHeight = spinnerFrames.getHeight();// Высота квадратного изображения равна высоте анимационного блока
            // Frames are taken to be square, so the count is the strip width divided by its
            // height. A 96x24 strip gives 4 frames of 24 px.
            frameCount = spinnerFrames.getWidth() / frameHeight;// Число анимационных блоков
            frameWidth = spinnerFrames.getWidth() / frameCount;// Ширина изображения одного анимационного блока
            spinnerLeft = imageX + imageWidth / 2 - frameWidth / 2;

        }

        // Vertically centres one frame or dot row in the image box.
        spinnerTop = imageY + imageHeight / 2 - frameHeight / 2;
    }

    /**
     * Paints the spinner box and, while nothing is loaded, one animation step. The caller's clip
     * is saved here and restored exactly at the end.
     */
    private void drawSpinner(Graphics p_g) {
        // Clip - Left
        int l_clipX = p_g.getClipX();
        // Clip - Top
        int l_clipY = p_g.getClipY();
        // Clip - Width
        int l_clipWidth = p_g.getClipWidth();
        // Clip - Height
        int l_clipHeight = p_g.getClipHeight();

        // Проверка загрузки ассета с индикатором
        if (!useDotSpinner) {

            // The box is painted whether or not the load finished, so a loaded picture is drawn
            // over it by drawFrame.
            p_g.setColor(Theme.panelColor);
            p_g.fillRect(spinnerX, spinnerY, imageWidth, imageHeight);

            p_g.setColor(borderColor);
            // The border is drawn one pixel outside the box on every side.
            p_g.drawRect(spinnerX - 1, spinnerY - 1, imageWidth + 1, imageHeight + 1);
            if (!loaded) {

                // Wraps the frame counter back to the first frame after the last one.
                if (frameIndex > frameCount - 1) {
                    frameIndex = 0;
                }
                // The clip is one frame wide, so only a single frame of the strip can show.
                p_g.setClip(spinnerLeft, l_clipY, frameWidth, l_clipHeight);
                // Shifting the strip left by frameWidth times the index brings frame frameIndex
                // under the clip. For example, index 2 with 24 px frames shifts it by 48 px.
                p_g.drawImage(spinnerFrames, spinnerLeft - frameWidth * frameIndex, spinnerTop, 0);

                // The strip advances one frame on every paint rather than by time.
                frameIndex++;

            }

        } else {

            p_g.setColor(Theme.altPanelColor);
            p_g.fillRect(spinnerX, spinnerY, imageWidth, imageHeight);

            p_g.setColor(borderColor);
            p_g.drawRect(spinnerX - 1, spinnerY - 1, imageWidth + 1, imageHeight + 1);

            if (!loaded) {

                // The clip covers the dot row plus one extra slot: with the defaults, 14 * 4 = 56
                // px wide and 9 px high.
                p_g.setClip(spinnerLeft, spinnerTop, (frameWidth + dotGap) * (frameCount + 1), frameHeight);

                p_g.setColor(dotColor);

                // Draws every dot in the idle colour. spinnerLeft is used as a moving cursor here,
                // which is why it is recomputed right after the loop.
                for (int i = 0; i < frameCount; i++) {

                    p_g.fillRect(spinnerLeft, spinnerTop, frameWidth, frameHeight);
                    spinnerLeft = spinnerLeft + frameWidth + dotGap;

                }
                // Must match the formula in layoutSpinner(), or the dots would drift each frame.
                spinnerLeft = imageX + imageWidth / 2 - (frameWidth + dotGap) * frameCount / 2;

                // Repaints the previously active dot in the idle colour. When the index has
                // reached frameCount, it is wrapped to 0 and the last dot is repainted instead.
                if (frameIndex > 0 && frameIndex < frameCount) {
                    p_g.setColor(dotColor);
                    p_g.fillRect(spinnerLeft + (frameWidth + dotGap) * (frameIndex - 1), spinnerTop, frameWidth, frameHeight);
                } else if (frameIndex == frameCount) {
                    frameIndex = 0;
                    p_g.setColor(dotColor);
                    p_g.fillRect(spinnerLeft + (frameWidth + dotGap) * (frameCount - 1), spinnerTop, frameWidth, frameHeight);
                }

                // The active dot is one pixel smaller in each direction than the idle dots.
                p_g.setColor(dotActiveColor);
                p_g.fillRect(spinnerLeft + (frameWidth + dotGap) * frameIndex, spinnerTop, frameWidth - 1, frameHeight - 1);

                // Steps the active dot only after more than 150 ms. Zeroing the timer lets
                // drawFrame restart it on the next paint.
                if (System.currentTimeMillis() - frameTimeMillis > 150) {// Speed of colors switch
                    frameIndex++;
                    frameTimeMillis = 0;
                }
            }
        }
        // Restores the full clip captured on entry, undoing the frame or dot-row clip set above.
        p_g.setClip(l_clipX, l_clipY, l_clipWidth, l_clipHeight);
    }
}
