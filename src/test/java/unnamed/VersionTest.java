package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: a newer MIDlet-Version in the published JAD shows the update dialog; OK hands the JAD to the platform and exits. */
public class VersionTest {
    @Test
    public void offersTheNewerVersion() throws Exception {
        // The published JAD becomes 1.0.1 while the running MIDlet is 1.0.0.
        MyNewsActivity home = Phone.startEdited("site/mobile/mynews/nokia_n72/MyNews.jad", "MIDlet-Version: 1.0.0", "MIDlet-Version: 1.0.1");
        // State 0 means a dialog is showing.
        Phone.waitFor("the update dialog", () -> home.state == 0 && Strings.get(305).equals(home.dialogMessage));
        assertEquals(Strings.get(204), home.dialogTitle);

        // the splash screen's check of a JAD: none without a version, a newer three-part one
        SplashLoader splash = new SplashLoader();
        splash.dispose();
        splash.onData("MIDlet-Name: MyNews\n".getBytes());
        // Without a MIDlet-Version line no dialog opens.
        assertEquals(-1, splash.state);
        splash.onData("MIDlet-Version: 1.0.1\n".getBytes());
        assertEquals(0, splash.state);
        assertEquals(Strings.get(204), splash.dialogTitle);

        // the home screen's check: the same version is not newer, a two-part 1.1 (on a last line with no newline) is
        home.onData("MIDlet-Version: 1.0.0\n".getBytes());
        // A version equal to the running one leaves newsLoaded unset.
        assertFalse(NewsApp.newsLoaded);
        home.onData("MIDlet-Name: MyNews\nMIDlet-Version: 1.1".getBytes());
        assertTrue(NewsApp.newsLoaded);

        // -6, the left soft key, is OK. It ends the MIDlet and passes the JAD URL on as a platform
        // request.
        Phone.key(-6);
        Phone.waitFor("the MIDlet to end", () -> !Phone.midletRunning());
        Phone.waitFor("the JAD URL", () -> Phone.platformRequests.contains("http://www.newsportal.example/mobile/mynews/nokia_n72/MyNews.jad"));
    }
}
