package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

/** Job 8: the subscriptions editor saves the chosen categories and My News reloads with them; the second button opens nothing. */
public class SettingsTest {
    @Test
    public void savesSubscriptionsAndReloadsMyNews() throws Exception {
        MyNewsActivity home = Phone.start("stubs");
        Phone.waitFor("Top News", () -> Phone.loaded(home, 1));
        Phone.keys(home, -4, -4, -4, -4, -4, -5);

        LoadingScreen editor = (LoadingScreen) Phone.screen();
        CheckListField list = (CheckListField) Phone.field(editor, "subscribeList");
        assertArrayEquals(new boolean[] {false, true, true, false, false, false, false, false, false}, list.getCheckedStates());
        Phone.key(-2, -5, -2, -2, -5);
        assertArrayEquals(new boolean[] {false, false, true, true, false, false, false, false, false}, list.getCheckedStates());

        Phone.key(-7);
        assertSame(home, Phone.screen());
        assertTrue(AppContext.getInstance().pending);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Storage.read("SUBSCRIBE_INFO", 1)));
        saved.skipBytes(4 + 9);
        assertEquals(2, saved.readInt());
        assertEquals("afp_sport", saved.readUTF());
        assertEquals("afp_cricket", saved.readUTF());

        Phone.keys(home, -3, -3, -3, -3, -3);
        Phone.waitFor("My News again", () -> home.state == -1 && !AppContext.getInstance().pending);
        assertEquals(Arrays.asList("Sport: Marathon record falls in windy race", "Cricket: Spinners bowl visitors to series win",
                "Sport: Tennis star reaches semi-final", "Cricket: Captain named for winter tour",
                "Sport: Cycling team unveils new kit"), Phone.titles(home.sections[0]));
        assertFalse(AppContext.getInstance().pending);

        Phone.keys(home, -4, -4, -4, -4, -4, -2, -5);
        assertSame(home, Phone.screen());
    }
}
