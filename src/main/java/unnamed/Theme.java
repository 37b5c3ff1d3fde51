/*
 * Constants for the font ids and colours of tab buttons, list items and item panels. Each line
 * height is read from Fonts once, when the class initialises, and is not recomputed afterwards.
 */
package unnamed;

/**
 * Fonts (Fonts ids) and colours of the tab buttons, list items and item panels.
 */
public final class Theme {
    public static final int BUTTON_FONT = 20;
    /**
     * Taken straight from the font's height, with no padding added.
     */
    public static int BUTTON_FONT_HEIGHT = Fonts.getFont(BUTTON_FONT).getHeight();
    public static final int BUTTON_COLOR = 0xDDDDDD;
    public static final int BUTTON_FOCUS_COLOR = 0xFFFFFF;

    public static final int ITEM_TITLE_FONT = 17;
    /**
     * Title and subtitle share one font id, so their line heights are equal and they differ only
     * by colour.
     */
    public static final int ITEM_SUBTITLE_FONT = 17;
    public static final int ITEM_HINT_FONT = 26;
    public static int ITEM_TITLE_LINE_HEIGHT = Fonts.getFont(ITEM_TITLE_FONT).getHeight();
    public static int ITEM_SUBTITLE_LINE_HEIGHT = Fonts.getFont(ITEM_SUBTITLE_FONT).getHeight();
    public static int ITEM_HINT_LINE_HEIGHT = Fonts.getFont(ITEM_HINT_FONT).getHeight();
    public static final int ITEM_TITLE_COLOR = 0x202020;
    public static final int ITEM_FOCUS_COLOR = 0xFFFFFF;
    public static final int ITEM_SUBTITLE_COLOR = 0x505050;
    public static final int ITEM_HINT_COLOR = 0x808080;
    public static final int IMAGE_BACKGROUND_COLOR = 0xEEEEEE;

    public static final int titleFontId = 20;
    public static final int bodyFontId = 17;
    /**
     * These ask Fonts for the same ids as BUTTON_FONT and ITEM_TITLE_FONT, the heights already
     * read above.
     */
    public static int titleLineHeight = Fonts.getFont(titleFontId).getHeight();
    public static int bodyLineHeight = Fonts.getFont(bodyFontId).getHeight();
    public static final int titleColor = 0x003366;
    public static final int bodyColor = 0x202020;
    public static final int backgroundColor = 0xFFFFFF;
    public static final int borderColor = 0x808080;
    public static final int placeholderColor = 0xDDDDDD;
    public static final int fallbackPlaceholderColor = 0xCCCCCC;
}
