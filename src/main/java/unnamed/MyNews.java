package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the application context (the canvas) and shows the splash screen,
 * which then opens the home screen.
 */
public final class MyNews extends MIDlet {
    protected void startApp() {
        // Only the first start builds the context and the splash screen. A start after a pause
        // shows the existing instance again.
        if (AppContext.getInstance() == null) {
            AppContext context = new AppContext(this);
            SplashLoader splash = new SplashLoader();
            context.current = splash;
            splash.onCommand(0);
        }
        Display.getDisplay(this).setCurrent(AppContext.getInstance());
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
