/*
 * Sends one JSON-RPC style request as an HTTP POST to baseUrl and returns the response body
 * decoded as UTF-8. request builds the envelope and calls post until it succeeds or retries run
 * out. post keeps the open connection in a field, so cancel, from another thread, can close it and
 * end the pending call. readAll also drains responses for HttpRequestThread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * JSON-RPC 1.0 over HTTP: POSTs {"method": m, "params": [p], "id": n} to the base URL
 * and returns the reply body. A failed call is tried again retryCount times; a call
 * that was cancelled returns an empty reply.
 */
public final class HttpClient {
    public String baseUrl;
    public int retryCount = 0;
    private HttpConnection connection;
    /**
     * Never reset, so after cancel every later failure of this client returns an empty string at
     * once.
     */
    private boolean cancelled = false;
    /**
     * Shared by all clients and incremented on every request, so ids count up from 1 across the
     * program.
     */
    private static int requestId = 0;

    public HttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final String request(String method, String params) throws IOException {
        // params is inserted as raw JSON text and method as it stands, so the caller must pass
        // both already encoded.
        String body = "{\"method\":\"" + method + "\",\"params\":[" + params + "],\"id\":" + (++requestId) + "}";
        // With retryCount 2, attempts 0, 1 and 2 run, so there are up to three posts; the last
        // failure is rethrown as an IOException carrying the original exception's text.
        for (int attempt = 0; ; attempt++) {
            try {
                return post(body.getBytes("UTF-8"));
            } catch (Exception e) {
                if (cancelled) {
                    return "";
                }
                if (attempt >= retryCount) {
                    throw new IOException(e.toString());
                }
            }
        }
    }

    private String post(byte[] body) throws IOException {
        connection = (HttpConnection) Connector.open(baseUrl, Connector.READ_WRITE);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.openOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200 counts as a failure and is retried like a network error.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return new String(readAll(connection.openInputStream()), "UTF-8");
        } finally {
            connection.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    public final void cancel() {
        cancelled = true;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }
}
