/*
 * Shows one animated banner item in a fixed-height strip: an icon with text, text alone, or a bare
 * image. setContent sets the start coordinates for the chosen mode and, on first use, schedules a
 * TimerTask on a java.util.Timer thread. On each tick the task moves the coordinates inward, holds
 * them for delay milliseconds, moves them out again and then calls onInit on the target screen
 * cast to MyNewsActivity. paint only reads the current coordinates, so the timer thread and the
 * painting thread share the position fields. dispose cancels the timer, and a later setContent
 * builds a new one.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingLabel extends Widget {
    /**
     * Set only for image-only content, which is drawn at iconX/iconY in the same way as the icon.
     */
    private Image image = null;
    private Image icon = null;
    /**
     * Null for image-only content; the task checks whether text and icon are null to choose which
     * animation runs.
     */
    private String text;
    private int textX;
    private int textY;
    private int lineY;
    private int iconX;
    private int iconY;
    /**
     * Pixels between the icon's right edge and the text in modes 0 and 2.
     */
    private int gap = 5;
    private int textColor = Config.labelTextColor;
    private int bgColor = Config.labelBgColor;
    private int iconBgColor = Config.labelIconBgColor;
    private Image background = null;
    /**
     * Rows from TextWrap.wrapText, filled only when the text is wider than maxWidth; paint draws
     * the first lineCount of them.
     */
    private Vector lines;
    /**
     * Pixels moved per tick by the icon-with-text animations; the image uses a fixed 20 and the
     * text-only scroll a fixed 2.
     */
    private int step = 10;
    /**
     * Timer period in milliseconds, read when setContent first schedules the task.
     */
    private long interval = 70L;
    /**
     * Time of the last 2-pixel step in the text-only scroll, used to keep those steps at least 30
     * ms apart.
     */
    private long scrollTime;
    private int fontId = Config.labelFontId;
    /**
     * Time of the last inward move; the hold ends once now minus lastTime exceeds delay. Text-only
     * content sets it in setContent instead, so its delay counts from when the content was set.
     */
    private long lastTime;
    /**
     * Modes 0 and 2 scroll text vertically or slide the image; mode 1 slides text horizontally
     * toward a right-aligned icon.
     */
    private int mode;
    private int maxWidth;
    /**
     * 2 for icon with text, 0 for text alone; image-only content leaves the previous value.
     */
    private int state;
    private int lineCount;
    private int delay;
    /**
     * Set when the inward move ends; while set, the task does not move inward again until
     * setContent clears it.
     */
    private boolean paused = false;
    private Timer timer;
    private TimerTask task;
    private Screen target;

    public ScrollingLabel(Screen target, Rect initialBounds) {
        this.target = target;
        // background is still null here, so bounds is the caller's own Rect object, and the height
        // change below also applies to that Rect.
        this.bounds = (background == null) ? initialBounds
                : new Rect(initialBounds.x, initialBounds.y, this.background.getWidth(), this.background.getHeight());
        // Two font lines plus 10 pixels; for example, a 14-pixel font gives a height of 38.
        this.bounds.height = 2 * Fonts.getFont(this.fontId).getHeight() + 10;
        this.visible = false;
    }

    /**
     * bounds must be final before this call, because every start coordinate is derived from it. An
     * image with text selects the icon layout, an image without text selects the sliding image,
     * and no image selects plain text. delay is the hold time in milliseconds.
     */
    public final void setContent(Image image, String text, int mode, int delay) {
        this.mode = mode;
        this.delay = delay;
        if (image != null) {
            if (text != null) {
                // lineCount later takes this value, so at most two wrapped rows are painted beside
                // the icon.
                this.state = 2;
                this.image = null;
                this.icon = image;
                this.text = text;
                switch (mode) {
                    case 0, 2 -> {
                        // With bounds at (0,0), height 38 and a 20x20 icon: iconX is 2, iconY is
                        // 19 - 10 = 9, textX is 2 + 20 + 5 = 27, and textY is 38. The text
                        // therefore starts just below the strip and scrolls up into it, and
                        // maxWidth is the width minus 27.
                        this.iconX = bounds.x + 2;
                        this.iconY = bounds.y + bounds.height / 2 - this.icon.getHeight() / 2;
                        this.textX = this.iconX + this.icon.getWidth() + this.gap;
                        this.textY = bounds.y + bounds.height;
                        this.maxWidth = bounds.width - this.textX;
                        if (Fonts.getFont(this.fontId).stringWidth(text) > this.maxWidth) {
                            this.lines = TextWrap.wrapText(text, this.maxWidth, Fonts.getFont(this.fontId));
                        }
                    }
                    case 1 -> {
                        // Pins the icon to the right edge with a 2-pixel margin; the text may use
                        // the space from the left margin up to the icon.
                        this.iconX = bounds.width - this.icon.getWidth() - 2;
                        this.iconY = bounds.y + bounds.height / 2 - this.icon.getHeight() / 2;
                        this.textX = bounds.x + 2;
                        this.textY = bounds.y + 2;
                        this.maxWidth = this.iconX - this.textX;
                        // Text starts left of the visible area and slides in towards the icon
                        if (Fonts.getFont(this.fontId).stringWidth(text) > this.maxWidth) {
                            this.lines = TextWrap.wrapText(text, this.maxWidth, Fonts.getFont(this.fontId));
                            // Wrapped text is treated as maxWidth wide, so it starts exactly one
                            // block width to the left of bounds.x.
                            this.textX = bounds.x - this.maxWidth;
                        } else {
                            this.textX = bounds.x - Fonts.getFont(this.fontId).stringWidth(text);
                        }
                    }
                }
            } else {
                this.icon = null;
                this.text = null;
                this.image = image;
                // Starts the image just past the right edge; the task slides it left to the
                // centre.
                this.iconX = bounds.x + bounds.width;
                this.iconY = bounds.y + bounds.height / 2 - this.image.getHeight() / 2;
            }
        } else {
            // Text-only layout; the width of text is measured on the following lines.
            this.state = 0;
            this.icon = null;
            this.text = text;
            this.textX = bounds.x + 5;
            this.textY = bounds.y + bounds.height;
            this.maxWidth = bounds.width - this.textX;
            if (Fonts.getFont(this.fontId).stringWidth(text) > this.maxWidth) {
                this.lines = TextWrap.wrapText(text, this.maxWidth, Fonts.getFont(this.fontId));
            }
            // Starts the delay clock here: the text-only task calls onInit once delay ms have
            // passed since this point, even if the scroll has not finished.
            lastTime = System.currentTimeMillis();
        }

        // For wrapped text-only content, lineCount is the number of rows (three rows give 3); for
        // the icon layout it is the state value 2.
        if (this.lines != null)
            this.lineCount = this.state == 0 ? this.lines.size() : this.state;

        // Clears the hold left by the previous item so that the new content starts moving inward.
        this.paused = false;
        // A java.util.Timer cannot be reused after cancel, which is why dispose nulls it and a
        // fresh one is made here.
        if (timer == null) {
            timer = new Timer();
        }
        // The task is created and scheduled only once. Later calls only reset the fields it reads,
        // and the running task picks up the new values on its next tick.
        if (task == null) {
            // Animates the content on each tick and notifies the target screen once the animation has finished
            task = new TimerTask() {
                @Override
                public final void run() {
                    try {
                        // The mode is read on each tick, so calling setContent with another mode
                        // switches the running animation.
                        switch (ScrollingLabel.getMode(ScrollingLabel.this)) {
                            case 0, 2 -> {
                                // Icon with text: the text rises by step per tick until its top is
                                // 4 pixels below bounds.y, and it is clamped there.
                                if ((ScrollingLabel.getText(ScrollingLabel.this) != null)
                                        && (ScrollingLabel.getIcon(ScrollingLabel.this) != null)) {
                                    if ((ScrollingLabel.getTextY(ScrollingLabel.this) > ScrollingLabel.this.bounds.y + 4)
                                            && (!ScrollingLabel.isPaused(ScrollingLabel.this))) {
                                        ScrollingLabel.scrollTextY(ScrollingLabel.this, ScrollingLabel.this.step);
                                        ScrollingLabel.setLastTime(ScrollingLabel.this, System.currentTimeMillis());
                                        if (ScrollingLabel.getTextY(ScrollingLabel.this) < ScrollingLabel.this.bounds.y + 4)
                                            ScrollingLabel.setTextY(ScrollingLabel.this, ScrollingLabel.this.bounds.y + 4);
                                    } else {
                                        // lastTime stops updating once the rise ends. After delay
                                        // ms, the text rises by step on each tick until its first
                                        // line has left the top, and then the target is told to
                                        // load the next item.
                                        ScrollingLabel.setPaused(ScrollingLabel.this, true);
                                        if (System.currentTimeMillis() - ScrollingLabel.getLastTime(ScrollingLabel.this) > ScrollingLabel.getDelay(ScrollingLabel.this)) {
                                            if (ScrollingLabel.getTextY(ScrollingLabel.this) + Config.lineHeight > ScrollingLabel.this.bounds.y)
                                                ScrollingLabel.scrollTextY(ScrollingLabel.this, ScrollingLabel.this.step);
                                            else
                                                ((MyNewsActivity) ScrollingLabel.getTarget(ScrollingLabel.this)).onInit();
                                        }
                                    }
                                } else if ((ScrollingLabel.getText(ScrollingLabel.this) != null)
                                        && (ScrollingLabel.getIcon(ScrollingLabel.this) == null)) {
                                    // Text alone: onInit runs once delay ms have passed since
                                    // setContent, or once the finished scroll has set paused; in
                                    // both cases paused is then cleared.
                                    if ((System.currentTimeMillis() - ScrollingLabel.getLastTime(ScrollingLabel.this) > ScrollingLabel.getDelay(ScrollingLabel.this))
                                            || (ScrollingLabel.isPaused(ScrollingLabel.this))) {
                                        ((MyNewsActivity) ScrollingLabel.getTarget(ScrollingLabel.this)).onInit();
                                        ScrollingLabel.setPaused(ScrollingLabel.this, false);
                                    } else {
                                        // With the 70 ms period this check normally passes on each
                                        // tick. It moves the block up 2 pixels while its bottom,
                                        // textY plus lineCount rows, is still below bounds.y.
                                        if (System.currentTimeMillis() - ScrollingLabel.this.scrollTime > 30L) {
                                            if (ScrollingLabel.getTextY(ScrollingLabel.this) + Config.lineHeight * ScrollingLabel.getLineCount(ScrollingLabel.this) > ScrollingLabel.this.bounds.y) {
                                                ScrollingLabel.scrollTextY(ScrollingLabel.this, 2);
                                            }
                                            // Once the whole block has left the top, textY is
                                            // moved down by bounds.width and paused is set, so the
                                            // next tick takes the onInit branch above.
                                            if (ScrollingLabel.getTextY(ScrollingLabel.this) + Config.lineHeight * ScrollingLabel.getLineCount(ScrollingLabel.this) <= ScrollingLabel.this.bounds.y) {
                                                ScrollingLabel.setTextY(ScrollingLabel.this, ScrollingLabel.this.bounds.y + ScrollingLabel.this.bounds.width);
                                                ScrollingLabel.setPaused(ScrollingLabel.this, true);
                                            }
                                            ScrollingLabel.this.scrollTime = System.currentTimeMillis();
                                        }
                                    }
                                } else if (ScrollingLabel.getImage(ScrollingLabel.this) != null) {
                                    // Image alone: the image slides left 20 pixels per tick until
                                    // it reaches bounds.width/2 minus half its width, and it is
                                    // clamped there. For example, a width of 240 and a 60-pixel
                                    // image stop at 90.
                                    if ((ScrollingLabel.getIconX(ScrollingLabel.this) > ScrollingLabel.this.bounds.width / 2 - ScrollingLabel.getImage(ScrollingLabel.this).getWidth() / 2) &&
                                            (!ScrollingLabel.isPaused(ScrollingLabel.this))) {
                                        ScrollingLabel.scrollIconX(ScrollingLabel.this, 20);
                                        ScrollingLabel.setLastTime(ScrollingLabel.this, System.currentTimeMillis());
                                        if (ScrollingLabel.getIconX(ScrollingLabel.this) < ScrollingLabel.this.bounds.width / 2 - ScrollingLabel.getImage(ScrollingLabel.this).getWidth() / 2)
                                            ScrollingLabel.setIconX(ScrollingLabel.this, ScrollingLabel.this.bounds.width / 2 - ScrollingLabel.getImage(ScrollingLabel.this).getWidth() / 2);
                                    } else {
                                        ScrollingLabel.setPaused(ScrollingLabel.this, true);
                                        // After the hold, the image slides right 20 pixels per
                                        // tick until iconX reaches the right edge, and then onInit
                                        // is called.
                                        if (System.currentTimeMillis() - ScrollingLabel.getLastTime(ScrollingLabel.this) > ScrollingLabel.getDelay(ScrollingLabel.this)) {
                                            if (ScrollingLabel.getIconX(ScrollingLabel.this) < ScrollingLabel.this.bounds.x + ScrollingLabel.this.bounds.width)
                                                ScrollingLabel.advanceIconX(ScrollingLabel.this, 20);
                                            else {
                                                ((MyNewsActivity) ScrollingLabel.getTarget(ScrollingLabel.this)).onInit();
                                            }
                                        }
                                    }
                                }
                            }
                            case 1 -> {
                                if (ScrollingLabel.getText(ScrollingLabel.this) != null) {
                                    // Mode 1 moves the text right by step per tick. Wrapped text
                                    // counts as maxWidth wide; otherwise its measured width is
                                    // used.
                                    if (Fonts.getFont(ScrollingLabel.getFontId(ScrollingLabel.this)).stringWidth(ScrollingLabel.getText(ScrollingLabel.this)) > ScrollingLabel.getMaxWidth(ScrollingLabel.this)) {
                                        // Moving in continues while the text's right edge plus a
                                        // 2-pixel gap is still left of iconX.
                                        if ((ScrollingLabel.getTextX(ScrollingLabel.this) + ScrollingLabel.getMaxWidth(ScrollingLabel.this) + 2 < ScrollingLabel.getIconX(ScrollingLabel.this)) &&
                                                (!ScrollingLabel.isPaused(ScrollingLabel.this))) {
                                            ScrollingLabel.advanceTextX(ScrollingLabel.this, ScrollingLabel.this.step);
                                            ScrollingLabel.setLastTime(ScrollingLabel.this, System.currentTimeMillis());
                                        } else {
                                            ScrollingLabel.setPaused(ScrollingLabel.this, true);
                                            if (System.currentTimeMillis() - ScrollingLabel.getLastTime(ScrollingLabel.this) > ScrollingLabel.getDelay(ScrollingLabel.this)) {
                                                // After the hold, the text slides back left until
                                                // its right edge reaches bounds.x, and then the
                                                // target loads the next item.
                                                if (ScrollingLabel.getTextX(ScrollingLabel.this) + ScrollingLabel.getMaxWidth(ScrollingLabel.this) > ScrollingLabel.this.bounds.x)
                                                    ScrollingLabel.retreatTextX(ScrollingLabel.this, ScrollingLabel.this.step);
                                                else
                                                    ((MyNewsActivity) ScrollingLabel.getTarget(ScrollingLabel.this)).onInit();
                                            }
                                        }
                                    } else if ((ScrollingLabel.getTextX(ScrollingLabel.this) + Fonts.getFont(ScrollingLabel.getFontId(ScrollingLabel.this)).stringWidth(ScrollingLabel.getText(ScrollingLabel.this)) + 2 < ScrollingLabel.getIconX(ScrollingLabel.this)) &&
                                            (!ScrollingLabel.isPaused(ScrollingLabel.this))) {
                                        ScrollingLabel.advanceTextX(ScrollingLabel.this, ScrollingLabel.this.step);
                                        ScrollingLabel.setLastTime(ScrollingLabel.this, System.currentTimeMillis());
                                    } else {
                                        ScrollingLabel.setPaused(ScrollingLabel.this, true);
                                        if (System.currentTimeMillis() - ScrollingLabel.getLastTime(ScrollingLabel.this) > ScrollingLabel.getDelay(ScrollingLabel.this)) {
                                            if (ScrollingLabel.getTextX(ScrollingLabel.this) + Fonts.getFont(ScrollingLabel.getFontId(ScrollingLabel.this)).stringWidth(ScrollingLabel.getText(ScrollingLabel.this)) > ScrollingLabel.this.bounds.x)
                                                ScrollingLabel.retreatTextX(ScrollingLabel.this, ScrollingLabel.this.step);
                                            else
                                                ((MyNewsActivity) ScrollingLabel.getTarget(ScrollingLabel.this)).onInit();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Runs after every tick, even when the tick threw. The catch above keeps
                        // an exception from escaping run, which would otherwise end the Timer's
                        // thread.
                        AppContext.getInstance().repaint();
                    }
                }
            };
            // Fixed-delay schedule: the first run comes after interval ms, and each later run is
            // timed from the actual start of the previous one.
            timer.schedule(task, interval, interval);
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        // Saves the caller's clip so that it can be restored after drawing.
        int baseClipX = graphics.getClipX();
        int baseClipY = graphics.getClipY();
        int baseClipWidth = graphics.getClipWidth();
        int baseClipHeight = graphics.getClipHeight();
        // Clips horizontally to the widget while keeping the caller's vertical clip, so text
        // sliding in from the left is hidden outside the strip.
        graphics.setClip(this.bounds.x, baseClipY, this.bounds.width, baseClipHeight);

        if (this.background == null) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        } else {
            graphics.drawImage(this.background, this.bounds.x, this.bounds.y, 0);
        }

        if (icon != null) {
            graphics.setColor(this.iconBgColor);
            // Fills a band of width iconX plus the icon width plus 2, starting at bounds.x, in the
            // icon background colour behind the icon.
            graphics.fillRect(bounds.x, bounds.y, iconX + icon.getWidth() + 2, bounds.height);
            graphics.drawImage(icon, iconX, iconY, 0);
        }
        if (image != null) {
            graphics.drawImage(image, iconX, iconY, 0);
        }
        // Drawn after the icon or image and before the text, so the text appears on top of this
        // image.
        graphics.drawImage(ImageCache.getImage(15), bounds.x, bounds.y, 0);
        graphics.setColor(this.textColor);
        graphics.setFont(Fonts.getFont(this.fontId));

        if (text != null)
            if (Fonts.getFont(this.fontId).stringWidth(text) > this.maxWidth) {
                // Rows are stacked lineHeight apart, starting from textY; the lineY field carries
                // the running y from one row to the next.
                for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                    if (lineIndex == 0) {
                        // In MIDP, an anchor of 0 is treated as TOP|LEFT, so textY is the top of
                        // the row.
                        graphics.drawString((String) this.lines.elementAt(lineIndex), this.textX, this.textY, 0);
                        this.lineY = (this.textY + Config.lineHeight);
                    } else {
                        graphics.drawString((String) this.lines.elementAt(lineIndex), this.textX, this.lineY, 0);
                        this.lineY = (this.lineY + Config.lineHeight);
                    }
                }
            } else {
                graphics.drawString(this.text, this.textX, this.textY, 0);
            }
        graphics.setClip(baseClipX, baseClipY, baseClipWidth, baseClipHeight);
    }

    @Override
    public final void dispose() {
        text = null;
        background = image = icon = null;
        if (lines != null) {
            lines.removeAllElements();
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    @Override
    public final boolean keyPressed(int keyCode, int gameAction) {
        return false;
    }

    @Override
    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    /**
     * These static accessors are what the timer task uses to read and change the given instance's
     * fields.
     */
    public static int getMode(ScrollingLabel p) {
        return p.mode;
    }

    public static String getText(ScrollingLabel p) {
        return p.text;
    }

    public static Image getIcon(ScrollingLabel p) {
        return p.icon;
    }

    public static int getTextY(ScrollingLabel p) {
        return p.textY;
    }

    public static boolean isPaused(ScrollingLabel p) {
        return p.paused;
    }

    /**
     * Subtracts dy, moving the text up, and returns the new textY.
     */
    public static int scrollTextY(ScrollingLabel p, int dy) {
        return p.textY -= dy;
    }

    public static int getStep(ScrollingLabel p) {
        return p.step;
    }

    public static long setLastTime(ScrollingLabel p, long time) {
        return p.lastTime = time;
    }

    public static int setTextY(ScrollingLabel p, int y) {
        return p.textY = y;
    }

    public static boolean setPaused(ScrollingLabel p, boolean status) {
        return p.paused = status;
    }

    public static long getLastTime(ScrollingLabel p) {
        return p.lastTime;
    }

    public static int getDelay(ScrollingLabel p) {
        return p.delay;
    }

    public static Screen getTarget(ScrollingLabel p) {
        return p.target;
    }

    public static long getInterval(ScrollingLabel p) {
        return p.interval;
    }

    public static int getLineCount(ScrollingLabel p) {
        return p.lineCount;
    }

    /**
     * Does not affect a task that is already scheduled, because its period is fixed when
     * setContent schedules it.
     */
    public static long setInterval(ScrollingLabel p, long interval) {
        return p.interval = interval;
    }

    public static Image getImage(ScrollingLabel p) {
        return p.image;
    }

    public static int getIconX(ScrollingLabel p) {
        return p.iconX;
    }

    /**
     * Subtracts dx, moving the image left.
     */
    public static int scrollIconX(ScrollingLabel p, int dx) {
        return p.iconX -= dx;
    }

    public static int setIconX(ScrollingLabel p, int x) {
        return p.iconX = x;
    }

    /**
     * Adds dx, moving the image right.
     */
    public static int advanceIconX(ScrollingLabel p, int dx) {
        return p.iconX += dx;
    }

    public static int getFontId(ScrollingLabel p) {
        return p.fontId;
    }

    public static int getMaxWidth(ScrollingLabel p) {
        return p.maxWidth;
    }

    public static int getTextX(ScrollingLabel p) {
        return p.textX;
    }

    /**
     * Adds dx, moving the text right.
     */
    public static int advanceTextX(ScrollingLabel p, int dx) {
        return p.textX += dx;
    }

    /**
     * Subtracts dx, moving the text left.
     */
    public static int retreatTextX(ScrollingLabel p, int dx) {
        return p.textX -= dx;
    }
}
