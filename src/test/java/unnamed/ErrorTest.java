package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2, no server: the feed error dialog, whose OK ends the MIDlet. */
public class ErrorTest {
    @Test
    public void showsTheErrorDialogAndOkExits() throws Exception {
        // With no stub server, the first feed fails.
        MyNewsActivity home = Phone.start(null);
        Phone.waitFor("the error dialog", () -> home.state == 0);
        assertEquals(Strings.get(206), home.dialogTitle);
        assertEquals(Strings.get(331), home.dialogMessage);

        // OK on this dialog ends the MIDlet instead of showing a list.
        Phone.key(-6);
        Phone.waitFor("the MIDlet to end", () -> !Phone.midletRunning());
    }
}
