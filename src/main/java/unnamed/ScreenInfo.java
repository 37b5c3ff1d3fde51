/*
 * Static sizes and colours for option items and scroll bars. screenWidth and the font heights are
 * fixed when the class is first initialised, so Config.load must already have run by then.
 */
package unnamed;

/**
 * Screen width and the look of option items and scroll bars.
 */
public final class ScreenInfo {
    public static int screenWidth = Config.screenWidth;
    public static final int scrollBarWidth = 4;

    public static final int defaultFontSize = 17;
    public static int defaultFontHeight = Fonts.getFont(defaultFontSize).getHeight();
    /**
     * Item height is the default font's height plus 4 pixels: a 16-pixel font gives 20.
     */
    public static int defaultItemHeight = defaultFontHeight + 4;
    public static final int defaultNormalColor = 0x202020;
    public static final int defaultSelectedColor = 0xFFFFFF;
    public static final int defaultHighlightColor = 0x1F4E8C;
    public static final int defaultHighlightBottomColor = 0x3A6EB5;
    public static final int enabledColor = 0x1F4E8C;
    public static final int disabledColor = 0x808080;
}
