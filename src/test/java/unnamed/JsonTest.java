package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The JSON that every RPC rests on: replies read as the screens expect, requests written so that they read back. */
public class JsonTest {
    @Test
    public void readsRepliesWithTheirTypes() {
        // Covers string escapes, int, long, fraction, boolean, null, and an empty object and
        // array.
        Dictionary reply = new Dictionary(" {\"result\": [ {\"title\": \"A \\\"quoted\\\"\\n\\u00e9\", \"n\": 3,"
                + " \"big\": 5000000000, \"x\": 1.5, \"ok\": true, \"empty\": {}, \"none\": []} ], \"error\": null}");
        // A JSON null reads as an object whose toString is "null", not as Java null.
        assertEquals("null", reply.get("error").toString());
        ResponseFilter result = (ResponseFilter) reply.get("result");
        Dictionary item = (Dictionary) result.values.elementAt(0);
        assertEquals("A \"quoted\"\n\u00e9", item.get("title"));
        // Numbers that fit an int read as Integer. 5000000000 does not fit, so it reads as Long,
        // and a fraction reads as Double.
        assertEquals(Integer.valueOf(3), item.get("n"));
        assertEquals(Long.valueOf(5000000000L), item.get("big"));
        assertEquals(Double.valueOf(1.5), item.get("x"));
        assertEquals(Boolean.TRUE, item.get("ok"));
        assertEquals(0, ((Dictionary) item.get("empty")).table.size());
        assertEquals(0, ((ResponseFilter) item.get("none")).values.size());
    }

    @Test
    public void writesRequestsThatReadBack() {
        Vector fields = new Vector();
        // An ampersand sequence, a tab and quotes must survive the write and read back equal.
        fields.addElement("item&amptitle");
        fields.addElement("tab\tand \"quote\"");
        Hashtable params = new Hashtable();
        params.put("responseFilter", new ResponseFilter(fields));
        params.put("count", Integer.valueOf(10));
        StringBuffer json = new StringBuffer();
        Dictionary.write(params, json);

        Dictionary read = new Dictionary(json.toString());
        assertEquals(Integer.valueOf(10), read.get("count"));
        assertEquals(fields, ((ResponseFilter) read.get("responseFilter")).values);
    }

    @Test
    public void callsAfterASearchGoToTheNewsService() {
        RemoteApi api = new RemoteApi(null);
        // After a call with id 62, call 49 must still use the news service base URL.
        api.callAsync(62, "{}");
        api.callAsync(49, "{}");
        assertEquals("http://feeds.example/mynews/services/", api.client.baseUrl);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsATruncatedReply() {
        // A reply cut short must throw instead of yielding a partial tree.
        new Dictionary("{\"result\": [1, 2");
    }
}
