package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the stubs/ server and the real MIDlet in MicroEmulator's headless device (one
 * MIDlet a JVM; the pom points the JVM's HTTP proxy at this machine, on a port that no
 * other JVM holds), presses keys on the canvas and reads what the screens hold.
 */
final class Phone {
    /**
     * Set once, when the class loads. freePort also sets http.proxyPort to this port, so the
     * MIDlet's HTTP goes to the stub server started on it.
     */
    static final String PORT = freePort();
    /** The URLs the MIDlet handed to the platform (platformRequest). */
    static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    /** What the server logged: a line a request, and the body of each RPC. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null until start gets a dataDir, so stopServer needs such a start first.
     */
    private static Process server;

    /** Starts the server on dataDir (null: none) and the MIDlet; returns once the home screen has asked for its feed. */
    static MyNewsActivity start(String dataDir) throws Exception {
        if (dataDir != null) {
            // Runs StubServer.java in source-file mode with this test's own JDK.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java", PORT, dataDir)
                    .redirectErrorStream(true).start();
            // Kills the server when the JVM exits, even if a test never calls stopServer.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            // Blocks until the server's ready line. If the process dies first, readLine returns
            // null and start goes on with no server.
            while ((line = out.readLine()) != null && !line.startsWith("StubServer listening")) {
            }
            // Drains the server's output for the rest of the run so the process never stalls on a
            // full pipe. Lines before the ready line are not logged.
            new Thread(() -> out.lines().forEach(requests::add)).start();
        }
        // Any message text holding "http" is taken as a platform request, from that point on.
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.indexOf("http") != -1) {
                platformRequests.add(text.substring(text.indexOf("http")).trim());
            }
        });
        // The MIDlet runs on its own thread so this one can poll for its screens.
        new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "unnamed.MyNews",
                "--propertiesjad", "src/main/resources/MyNews.jad"})).start();
        waitFor("the home screen", () -> AppContext.getInstance() != null
                && AppContext.getInstance().current instanceof MyNewsActivity);
        MyNewsActivity home = (MyNewsActivity) AppContext.getInstance().current;
        // -1 is the state with nothing loading and no dialog (see keys).
        waitFor("the first feed request", () -> home.state != -1 || home.sections[0].items.size() > 0);
        return home;
    }

    private static String freePort() {
        // Port 0 lets the OS pick a free port. The socket is closed at once, so the port is only
        // likely to stay free.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            return System.getProperty("http.proxyPort");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Starts on a copy of stubs/ whose file has the regex replaced. */
    static MyNewsActivity startEdited(String file, String regex, String replacement) throws Exception {
        Path data = Files.createTempDirectory("stubs");
        Path from = Paths.get("stubs");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!f.equals(from)) {
                    // Files.walk yields each directory before its contents, so directories exist
                    // before files are copied into them.
                    Files.copy(f, data.resolve(from.relativize(f).toString()));
                }
            }
        }
        // Replaces every match in the whole file. $n in the replacement refers to groups.
        Files.writeString(data.resolve(file), Files.readString(data.resolve(file)).replaceAll(regex, replacement));
        return start(data.toString());
    }

    /** How many logged requests contain the text. */
    static int count(String text) {
        // A synchronizedList's stream must run under the list's own lock, or the server thread's
        // adds can break it.
        synchronized (requests) {
            return (int) requests.stream().filter(line -> line.contains(text)).count();
        }
    }

    static void key(int... codes) {
        for (int code : codes) {
            // Sends at once, with no wait for the screen.
            AppContext.getInstance().keyPressed(code);
        }
    }

    /** Presses each key once the screen shows again (not loading, no dialog), as a person would. */
    static void keys(Screen screen, int... codes) throws InterruptedException {
        for (int code : codes) {
            // Waits before each key so a key sent while loading or during a dialog is not lost.
            waitFor("the screen to show", () -> screen.state == -1);
            key(code);
        }
    }

    /** Whether the home screen shows its tab loaded (its loader marks the tab last). */
    static boolean loaded(MyNewsActivity home, int tab) {
        // tab is an index into tabLoaded, so 1 is Top News.
        return home.state == -1 && ((boolean[]) field(home, "tabLoaded"))[tab];
    }

    static Screen screen() {
        return AppContext.getInstance().current;
    }

    static boolean midletRunning() {
        return MIDletBridge.getCurrentMIDlet() instanceof MyNews;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 600 tries at 50 ms give up after about 30 seconds.
        for (int i = 0; i < 600; i++) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException stillChanging) {
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static Object field(Object o, String name) {
        // getDeclaredField sees only one class's own fields, so superclasses are searched. A field
        // in the subclass wins over one of the same name above it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** The titles of a list's items, in order. */
    static List<String> titles(ItemContainer list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.items.size(); i++) {
            // A null title shows up as "null".
            titles.add(String.valueOf(field(list.items.elementAt(i), "title")));
        }
        return titles;
    }

}
