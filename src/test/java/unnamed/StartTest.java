/*
 * Starts the MIDlet against the stubs and checks the six tab labels and the banner in the shared
 * footer. It reads the default subscriptions saved to SUBSCRIBE_INFO and checks that -7 ends the
 * MIDlet once My News has loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 1: splash, default subscriptions saved, home screen with six tabs and the banner; Exit ends the MIDlet. */
public class StartTest {
    @Test
    public void startsOnTheHomeScreenAndExits() throws Exception {
        MyNewsActivity home = Phone.start("stubs");

        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < home.tabs.items.size(); i++) {
            tabs.add((String) Phone.field(home.tabs.items.elementAt(i), "lblText"));
        }
        assertEquals("[My News, Top News, Categories, Videos, Slideshows, Settings]", tabs.toString());
        assertTrue(BaseScreen.footer.items.contains(BaseScreen.adBanner));

        // Record layout: an int count (9), one boolean for each category, an int alias count, then
        // each alias as UTF.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Storage.read("SUBSCRIBE_INFO", 1)));
        assertEquals(9, saved.readInt());
        for (int i = 0; i < 9; i++) {
            // Only categories 1 and 2 are on by default; they match the two saved aliases.
            assertEquals(i == 1 || i == 2, saved.readBoolean());
        }
        assertEquals(2, saved.readInt());
        assertEquals("afp_entertainment", saved.readUTF());
        assertEquals("afp_sport", saved.readUTF());

        // Waits for My News first, so -7 reaches a screen that has finished loading.
        Phone.waitFor("My News", () -> home.state == -1 && home.sections[0].items.size() > 0);
        Phone.key(-7);
        Phone.waitFor("the MIDlet to end", () -> !Phone.midletRunning());
        assertFalse(Phone.midletRunning());
    }
}
