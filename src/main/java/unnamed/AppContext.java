package unnamed;

import java.util.Stack;

/**
 * The application context, one instance: the NewsApp canvas itself, the MIDlet, and the
 * navigator that opens screens by id, keeps the covered ones and goes back.
 */
public class AppContext extends NewsApp {
    /**
     * Set by the constructor; only one instance is expected, and the static getter returns the
     * last one built.
     */
    public static AppContext instance;
    public static Object loadedData;

    public MyNews midlet;
    // set when My News must be loaded again (new subscriptions)
    public boolean pending = false;
    private Stack screens = new Stack();

    public AppContext(MyNews midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
    }

    public static AppContext getInstance() {
        return instance;
    }

    // ids: 3 home, 4 item detail, 9 picture, 6 subscriptions, 7 categories, 8 slideshow
    // synchronized with paint: the splash opens the home screen from its own thread
    public final synchronized void showScreen(int id) {
        Screen next;
        switch (id) {
            case 3:
                next = homeScreen = new MyNewsActivity();
                break;
            case 4:
            case 9:
                next = new EpisodeScreen();
                break;
            case 6:
                next = new LoadingScreen();
                break;
            case 7:
                next = new ChannelScreen();
                break;
            case 8:
                next = new PodcastListScreen();
                break;
            default:
                return;
        }
        // Home (id 3) clears the whole stack, disposing every covered screen and the old current
        // one. Any other id pauses and pushes the current screen so back() can resume it.
        if (id == 3) {
            while (!screens.empty()) {
                ((Screen) screens.pop()).dispose();
            }
            if (current != null) {
                current.dispose();
            }
        } else {
            // A non-home screen can only be opened once a current screen is set.
            current.pause();
            screens.push(current);
        }
        current = next;
        // Called after current is set, so onCommand may treat itself as the current screen; ids 4
        // and 9 share EpisodeScreen and differ only by this id.
        next.onCommand(id);
        repaint();
    }

    // closes the current screen and shows the one it covered
    public final void back() {
        Screen closed = current;
        // Needs a covered screen on the stack; Stack.pop throws EmptyStackException when it is
        // empty.
        current = (Screen) screens.pop();
        closed.dispose();
        current.resume();
        repaint();
    }
}
