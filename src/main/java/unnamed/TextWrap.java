/*
 * Breaks a string into rows that fit a pixel width for a MIDP Font, shortens a string to fit a
 * width, and counts how many rows fit a height. Both wrap methods use the same scan: each word
 * with its trailing space is appended to a buffer, and a row is emitted when the buffer reaches
 * the width or holds a newline. The text after the last space finishes the result.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrap {
    /**
     * Example at 5 pixels per character and width 30: for "aa bb cc", the buffer "aa bb " reaches
     * 30, so "aa" is emitted and "bb " is kept. "cc" then fits, which gives the rows "aa" and "bb
     * cc".
     */
    public static Vector wrapText(String text, int width, Font font) {
        Vector vector = new Vector();
        int length = text.length();
        int i = 0;
        int j = 0;
        int k = 0;
        StringBuffer stringBuffer = new StringBuffer();
        int m = 0;
        int bufferWidth = 0;
        while (true) {
            // Each pass finds the next space at or after j. After a row is emitted, break returns
            // to the outer loop, which restarts from the updated j.
            for (int pos = j; pos <= length; pos++) {
                // No space remains: the tail joins the buffer if the result fits; otherwise the
                // buffer and the tail become two separate rows.
                if ((i = text.indexOf(32, j)) == -1) {
                    if (font.stringWidth(stringBuffer.toString() + text.substring(j, length)) >= width) {
                        vector.addElement(stringBuffer.toString());
                        vector.addElement(text.substring(j, length));
                    } else {
                        stringBuffer.append(text.substring(j, length));
                        vector.addElement(stringBuffer.toString());
                    }
                    return vector;
                }
                stringBuffer.append(text.substring(j, i + 1));
                // A newline in the buffer ends a row at that point. If the part before it is too
                // wide, it is cut at its last space instead.
                m = stringBuffer.toString().indexOf("\n", 0);
                bufferWidth = font.stringWidth(stringBuffer.toString());
                if (m != -1) {
                    String line = stringBuffer.toString().substring(0, m);
                    if (font.stringWidth(line) >= width) {
                        if ((k = line.lastIndexOf(32, line.length())) != -1) {
                            vector.addElement(line.substring(0, k));
                        }
                        stringBuffer.delete(0, k + 1);
                        j = i + 1;
                        break;
                    }
                    vector.addElement(line);
                    stringBuffer.delete(0, m + 1);
                    j = i + 1;
                    break;
                }
                if (bufferWidth >= width) {
                    // Searching from length minus 2 skips the buffer's own trailing space, so k is
                    // the space before the last word, and that word stays in the buffer for the
                    // next row. If there is no such space, a one-space row is added, and because k
                    // is -1 nothing is deleted.
                    if ((k = stringBuffer.toString().lastIndexOf(32, stringBuffer.length() - 2)) == -1) {
                        vector.addElement(" ");
                    } else {
                        vector.addElement(stringBuffer.toString().substring(0, k));
                    }
                    stringBuffer.delete(0, k + 1);
                    j = i + 1;
                    break;
                }
                j = i + 1;
            }
        }
    }

    // Rows are narrowed by `indent` pixels until the wrapped rows exceed `indentHeight` pixels; later rows use the full width
    public static Vector wrapTextWithLines(String text, Font font, int width, int indent, int indentHeight) {
        Vector vector = new Vector();
        int length = text.length();
        int i = 0;
        int j = 0;
        int k = 0;
        StringBuffer stringBuffer = new StringBuffer();
        int m = 0;
        int rowWidth = width;
        int lineHeight = font.getHeight();
        int wrappedHeight = 0;
        rowWidth -= indent;
        int bufferWidth = 0;
        while (true) {
            // Checked before each row. With font height 14 and indentHeight 20, wrappedHeight is
            // 28 after the second width break, so later rows use the full width. With indentHeight
            // 0 it stays 0, and every row keeps the indent.
            if (wrappedHeight > indentHeight) {
                rowWidth = width;
            }
            for (int pos = j; pos <= length; pos++) {
                if ((i = text.indexOf(32, j)) == -1) {
                    if (font.stringWidth(stringBuffer.toString() + text.substring(j, length)) >= rowWidth) {
                        vector.addElement(stringBuffer.toString());
                        vector.addElement(text.substring(j, length));
                    } else {
                        stringBuffer.append(text.substring(j, length));
                        vector.addElement(stringBuffer.toString());
                    }
                    return vector;
                }
                stringBuffer.append(text.substring(j, i + 1));
                m = stringBuffer.toString().indexOf("\n", 0);
                bufferWidth = font.stringWidth(stringBuffer.toString());
                if (m != -1) {
                    String line = stringBuffer.toString().substring(0, m);
                    if (font.stringWidth(line) >= rowWidth) {
                        if ((k = line.lastIndexOf(32, line.length())) != -1) {
                            vector.addElement(line.substring(0, k));
                        }
                        stringBuffer.delete(0, k + 1);
                        j = i + 1;
                        if (indentHeight != 0) {
                            wrappedHeight += lineHeight;
                        }
                        break;
                    }
                    // Rows ended by a newline that fit do not add to wrappedHeight.
                    vector.addElement(line);
                    stringBuffer.delete(0, m + 1);
                    j = i + 1;
                    break;
                }
                if (bufferWidth >= rowWidth) {
                    if ((k = stringBuffer.toString().lastIndexOf(32, stringBuffer.length() - 2)) == -1) {
                        vector.addElement(" ");
                    } else {
                        vector.addElement(stringBuffer.toString().substring(0, k));
                    }
                    stringBuffer.delete(0, k + 1);
                    j = i + 1;
                    if (indentHeight != 0) {
                        wrappedHeight += lineHeight;
                    }
                    break;
                }
                j = i + 1;
            }
        }
    }

    // Cuts the text so that it fits into maxWidth and appends the ellipsis marker twice
    public static String ellipsize(String text, int maxWidth, int fontId) {
        int index = 0;
        int cursor = 0;
        // Text that is already narrower than maxWidth is returned unchanged.
        if (Fonts.getFont(fontId).stringWidth(text) < maxWidth) {
            return text;
        }
        // The budget is maxWidth minus three ellipsis widths, and the loop stops just after the
        // character that reaches it. For example, with maxWidth 50, an ellipsis 6 pixels wide and
        // 5-pixel characters, the budget is 32 and seven characters (35 pixels) are kept.
        for (; cursor < maxWidth - 3 * Fonts.getFont(fontId).stringWidth(Config.ellipsis) && index < text.length(); index++) {
            cursor += Fonts.getFont(fontId).stringWidth(text.charAt(index) + "");
        }

        return text.substring(0, index) + Config.ellipsis + Config.ellipsis;
    }

    public static int countVisibleLines(Font font, int height, int lineSpacing) {
        int lineHeight = font.getHeight();
        // Integer division, for example 100 / (14 + 2) = 6 rows. A sum of zero throws
        // ArithmeticException.
        return height / (lineHeight + lineSpacing);
    }
}
