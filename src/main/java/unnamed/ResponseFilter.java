package unnamed;

import java.util.Vector;

/**
 * A JSON array: the list of field names sent as a request's responseFilter, or an array
 * read from a reply. Its elements stand in one Vector (read as fields or values).
 */
public final class ResponseFilter {
    public Vector fields;
    public Vector values;

    public ResponseFilter(Vector items) {
        fields = values = items;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        Dictionary.write(this, sb);
        return sb.toString();
    }
}
