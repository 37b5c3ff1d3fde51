/*
 * Removes afp_topnews from the stub's channel list so the service answers the Top News request
 * with a fault. The test then checks that the fault message shows in the home screen's dialog and
 * that OK (-6) closes it. My News keeps its five items and the MIDlet keeps running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs 2-3, fault reply: the service's message in a dialog whose OK returns to the list. */
public class FaultTest {
    @Test
    public void showsTheFaultMessageAndOkReturnsToTheList() throws Exception {
        // Pattern.quote makes the quotes and bracket match literally.
        MyNewsActivity home = Phone.startEdited("items.json", Pattern.quote("\"channels\": [\"afp_topnews\", "), "\"channels\": [");
        Phone.waitFor("the fault dialog", () -> home.state == 0);
        assertEquals(Strings.get(206), home.dialogTitle);
        assertEquals("Unknown channel: afp_topnews", home.dialogMessage);

        Phone.key(-6);
        assertEquals(-1, home.state);
        assertEquals(5, home.sections[0].items.size());
        assertTrue(Phone.midletRunning());
    }
}
