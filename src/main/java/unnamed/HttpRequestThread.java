package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a page (e.g. the published JAD) in its own thread and hands its bytes to the
 * screen's onData; a page that cannot be had is dropped.
 */
public final class HttpRequestThread extends Thread {
    private final String url;
    private final Screen screen;

    public HttpRequestThread(String url, String name, Screen screen) {
        this.url = url;
        this.screen = screen;
        // Starts as soon as it is constructed, so both fields are set before this call.
        start();
    }

    public final void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url, Connector.READ);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                connection.close();
                return;
            }
            byte[] page = HttpClient.readAll(connection.openInputStream());
            connection.close();
            // onData runs on this background thread. A non-200 status or any exception means
            // onData is never called.
            screen.onData(page);
        } catch (Exception e) {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception closing) {
            }
        }
    }
}
