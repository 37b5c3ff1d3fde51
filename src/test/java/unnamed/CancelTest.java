package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 2, Cancel while the first feed loads (from a server that never answers): the request is dropped and the MIDlet ends. */
public class CancelTest {
    @Test
    public void cancelWhileLoadingEnds() throws Exception {
        // Accepts on the app's port and holds every connection open without answering, so the feed
        // request never completes.
        ServerSocket silent = new ServerSocket(Integer.parseInt(Phone.PORT));
        List<Socket> held = new ArrayList<Socket>();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception closed) {
            }
        });
        accept.start();

        MyNewsActivity home = Phone.start(null);
        // Waiting for an accepted connection makes Cancel land while the request is in flight.
        Phone.waitFor("the feed to load", () -> home.state == 1 && held.size() > 0);
        Phone.key(-7);
        // The state must change at once, before the MIDlet ends.
        assertEquals(-1, home.state);
        Phone.waitFor("the MIDlet to end", () -> !Phone.midletRunning());
        // Closing the socket ends the accept thread.
        silent.close();
    }
}
