package unnamed;

import java.util.Stack;

/**
 * The application context, one instance: the NewsApp canvas itself, the MIDlet, and the
 * navigator that opens screens by id, keeps the covered ones and goes back.
 */
public class AppContext extends NewsApp {
    public static AppContext instance;
    public static AppContext mainCanvas;
    public static Object loadedData;

    public MyNews midlet;
    public AppContext canvas = this;
    public AppContext display = this;
    public AppContext content = this;
    public AppContext displayable = this;
    public AppContext navigator = this;
    // set when My News must be loaded again (new subscriptions)
    public boolean pending = false;
    private Stack screens = new Stack();

    public AppContext(MyNews midlet) {
        this.midlet = midlet;
        instance = mainCanvas = this;
        setFullScreenMode(true);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext getContext() {
        return instance;
    }

    public static AppContext getHolder() {
        return instance;
    }

    public static AppContext current() {
        return instance;
    }

    public final AppContext getScreens() {
        return this;
    }

    public final AppContext getDisplay() {
        return this;
    }

    // ids: 3 home, 4 item detail, 9 picture, 6 subscriptions, 7 categories, 8 slideshow
    // synchronized with paint: the splash opens the home screen from its own thread
    public final synchronized void showScreen(int id) {
        Screen next;
        switch (id) {
            case 3:
                next = listener = new MyNewsActivity();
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
        if (id == 3) {
            while (!screens.empty()) {
                ((Screen) screens.pop()).start();
            }
            if (current != null) {
                current.start();
            }
        } else {
            current.pause();
            screens.push(current);
        }
        current = next;
        next.onCommand(id);
        repaint();
    }

    public final void navigate(int id) {
        showScreen(id);
    }

    public final void navigateTo(int id) {
        showScreen(id);
    }

    // closes the current screen and shows the one it covered
    public final void back() {
        Screen closed = current;
        current = (Screen) screens.pop();
        closed.start();
        current.resume();
        repaint();
    }

    public final void release() {
        back();
    }

    public final void show() {
        back();
    }

    public final void refresh() {
        repaint();
    }

    public final void requestRepaint() {
        repaint();
    }

    public final void clearCache() {
        repaint();
    }
}
