/*
 * Holds layout sizes, colours, font ids and message texts as static fields that the rest of the
 * program reads directly, filled in one pass by load from a table of key to string values.
 * getInstance creates the single Config lazily, but the fields are static, so the instance only
 * carries load. load must run before any field is read, since until then numbers are 0 and strings
 * null. ScreenInfo copies screenWidth when that class is first initialised, so load has to come
 * before ScreenInfo is touched.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Layout, colours and messages of this device build, read from /data.txt (key=value lines).
 * Numbers may be written in decimal or as 0xRRGGBB.
 */
public final class Config {
    private static Config instance;

    public static int screenWidth, barHeight, softKeyBarHeight, footerHeight, headerHeight, clipInset;
    public static int titleX, titleY, titleHeight, titleFont, titleColor, listX, lineHeight, cellHeight;
    public static int fontId, labelColor, barColor, highlightColor, borderColor, outlineColor, arrowColor, backgroundColor;
    public static int labelTextColor, labelBgColor, labelIconBgColor, labelFontId;
    public static int progressColor, progressHighlightColor;
    public static int dialogX, dialogY, dialogWidth, dialogHeight, dialogTitleFont, dialogTitleColor, dialogTextColor;
    public static int dialogShadowColor, dialogBackgroundColor, dialogTitleBarColor, dialogLineColor;
    public static int FONT_ID, HIGHLIGHT_COLOR, ITEM_STYLE, ITEM_WIDTH, LIST_X, TITLE_COLOR, TITLE_GAP;
    public static String ellipsis, msgLeftSet, msgRightSet, msgCenterSet, msgBadIndex;
    public static String rootPath, separator, downloadErrorMessage, invalidPathMessage, missingDirMessage;

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Every number key listed here must be present, because num fails with a NullPointerException
     * on a missing one, while a missing string key only leaves that field null. A value that does
     * not parse throws from the middle of the pass, leaving the earlier fields set and the later
     * ones as they were.
     */
    public final void load(Hashtable t) {
        screenWidth = num(t, "screenWidth");
        barHeight = num(t, "barHeight");
        softKeyBarHeight = num(t, "softKeyBarHeight");
        footerHeight = num(t, "footerHeight");
        headerHeight = num(t, "headerHeight");
        clipInset = num(t, "clipInset");
        titleX = num(t, "titleX");
        titleY = num(t, "titleY");
        titleHeight = num(t, "titleHeight");
        titleFont = num(t, "titleFont");
        titleColor = num(t, "titleColor");
        listX = num(t, "listX");
        lineHeight = num(t, "lineHeight");
        cellHeight = num(t, "cellHeight");
        fontId = num(t, "fontId");
        labelColor = num(t, "labelColor");
        barColor = num(t, "barColor");
        highlightColor = num(t, "highlightColor");
        borderColor = num(t, "borderColor");
        outlineColor = num(t, "outlineColor");
        arrowColor = num(t, "arrowColor");
        backgroundColor = num(t, "backgroundColor");
        labelTextColor = num(t, "labelTextColor");
        labelBgColor = num(t, "labelBgColor");
        labelIconBgColor = num(t, "labelIconBgColor");
        labelFontId = num(t, "labelFontId");
        progressColor = num(t, "progressColor");
        progressHighlightColor = num(t, "progressHighlightColor");
        dialogX = num(t, "dialogX");
        dialogY = num(t, "dialogY");
        dialogWidth = num(t, "dialogWidth");
        dialogHeight = num(t, "dialogHeight");
        dialogTitleFont = num(t, "dialogTitleFont");
        dialogTitleColor = num(t, "dialogTitleColor");
        dialogTextColor = num(t, "dialogTextColor");
        dialogShadowColor = num(t, "dialogShadowColor");
        dialogBackgroundColor = num(t, "dialogBackgroundColor");
        dialogTitleBarColor = num(t, "dialogTitleBarColor");
        dialogLineColor = num(t, "dialogLineColor");
        FONT_ID = num(t, "FONT_ID");
        HIGHLIGHT_COLOR = num(t, "HIGHLIGHT_COLOR");
        ITEM_STYLE = num(t, "ITEM_STYLE");
        ITEM_WIDTH = num(t, "ITEM_WIDTH");
        LIST_X = num(t, "LIST_X");
        TITLE_COLOR = num(t, "TITLE_COLOR");
        TITLE_GAP = num(t, "TITLE_GAP");
        // Strings are taken exactly as stored, with no trimming or conversion.
        ellipsis = (String) t.get("ellipsis");
        msgLeftSet = (String) t.get("msgLeftSet");
        msgRightSet = (String) t.get("msgRightSet");
        msgCenterSet = (String) t.get("msgCenterSet");
        msgBadIndex = (String) t.get("msgBadIndex");
        rootPath = (String) t.get("rootPath");
        separator = (String) t.get("separator");
        downloadErrorMessage = (String) t.get("downloadErrorMessage");
        invalidPathMessage = (String) t.get("invalidPathMessage");
        missingDirMessage = (String) t.get("missingDirMessage");
    }

    /**
     * Only a lowercase 0x prefix selects hexadecimal: "0x10" becomes parseInt("10", 16) = 16.
     * Anything else is parsed as decimal, so "255" gives 255 and "-5" gives -5, while "0X10" or a
     * value with spaces throws NumberFormatException.
     */
    private static int num(Hashtable t, String key) {
        String value = (String) t.get(key);
        if (value.startsWith("0x")) {
            return Integer.parseInt(value.substring(2), 16);
        }
        return Integer.parseInt(value);
    }
}
