package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON object. Its members stand in one Hashtable (table):
 * objects as Dictionary, arrays as ResponseFilter, strings as String, whole numbers as
 * Integer (Long when larger), other numbers as Double, true/false as Boolean and null
 * as the string "null" (NULL, which is written back as null). Also writes such values back as JSON text.
 */
public final class Dictionary {
    /** What a JSON null reads as. */
    public static final String NULL = new String("null");
    public Hashtable table;

    public Dictionary(String json) {
        this(json, new int[1]);
    }

    private Dictionary(String json, int[] at) {
        table = new Hashtable();
        expect(json, at, '{');
        if (peek(json, at) == '}') {
            at[0]++;
            return;
        }
        char c;
        do {
            String key = (String) parse(json, at);
            expect(json, at, ':');
            table.put(key, parse(json, at));
        } while ((c = next(json, at)) == ',');
        if (c != '}') {
            throw new IllegalArgumentException("} expected at " + at[0]);
        }
    }

    public final Object get(String key) {
        return table.get(key);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        write(table, sb);
        return sb.toString();
    }

    private static Object parse(String s, int[] at) {
        char c = peek(s, at);
        if (c == '{') {
            return new Dictionary(s, at);
        }
        if (c == '[') {
            at[0]++;
            Vector items = new Vector();
            if (peek(s, at) == ']') {
                at[0]++;
                return new ResponseFilter(items);
            }
            do {
                items.addElement(parse(s, at));
            } while ((c = next(s, at)) == ',');
            if (c != ']') {
                throw new IllegalArgumentException("] expected at " + at[0]);
            }
            return new ResponseFilter(items);
        }
        if (c == '"') {
            StringBuffer sb = new StringBuffer();
            at[0]++;
            while ((c = s.charAt(at[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u':
                            c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                            at[0] += 4;
                            break;
                        default: break;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(at[0])) == -1) {
            at[0]++;
        }
        String word = s.substring(start, at[0]);
        if (word.equals("null")) {
            return NULL;
        }
        if (word.equals("true") || word.equals("false")) {
            return new Boolean(word.equals("true"));
        }
        if (word.indexOf('.') != -1 || word.indexOf('e') != -1 || word.indexOf('E') != -1) {
            return new Double(Double.parseDouble(word));
        }
        long number = Long.parseLong(word);
        if (number == (int) number) {
            return new Integer((int) number);
        }
        return new Long(number);
    }

    private static char peek(String s, int[] at) {
        while (at[0] < s.length() && s.charAt(at[0]) <= ' ') {
            at[0]++;
        }
        if (at[0] == s.length()) {
            throw new IllegalArgumentException("unexpected end of JSON");
        }
        return s.charAt(at[0]);
    }

    private static char next(String s, int[] at) {
        char c = peek(s, at);
        at[0]++;
        return c;
    }

    private static void expect(String s, int[] at, char c) {
        if (next(s, at) != c) {
            throw new IllegalArgumentException(c + " expected at " + (at[0] - 1));
        }
    }

    /** Writes a Hashtable, Dictionary, Vector, ResponseFilter, String or number as JSON. */
    public static void write(Object value, StringBuffer sb) {
        if (value instanceof Dictionary) {
            value = ((Dictionary) value).table;
        } else if (value instanceof ResponseFilter) {
            value = ((ResponseFilter) value).values;
        }
        if (value instanceof Hashtable) {
            sb.append('{');
            Enumeration keys = ((Hashtable) value).keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                write(key, sb);
                sb.append(':');
                write(((Hashtable) value).get(key), sb);
                if (keys.hasMoreElements()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (value instanceof Vector) {
            sb.append('[');
            Vector items = (Vector) value;
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(items.elementAt(i), sb);
            }
            sb.append(']');
        } else if (value instanceof String && value != NULL) {
            String s = (String) value;
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < ' ') {
                    String hex = Integer.toHexString(c);
                    sb.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }
}
