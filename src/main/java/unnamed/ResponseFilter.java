package unnamed;

import java.util.Vector;

/**
 * A JSON array: the list of field names sent as a request's responseFilter, or an array
 * read from a reply. Its elements stand in one Vector (values).
 */
public final class ResponseFilter {
    public Vector values;

    public ResponseFilter(Vector items) {
        values = items;
    }

    /**
     * Renders the array as text through Dictionary.write, building a fresh buffer on each call.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        Dictionary.write(this, sb);
        return sb.toString();
    }
}
