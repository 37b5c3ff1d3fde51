/*
 * Opens the subscriptions editor from the Settings tab. Taps and keys toggle rows, a tap on the
 * scroll bar moves the selection, and a list placed right of x 0 must take taps on its right part.
 * Back saves the choice to SUBSCRIBE_INFO and marks a reload pending. My News then shows the sport
 * and cricket items, and the editor's second button leaves the home screen in place.
 */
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
        // Five -4 presses reach Settings (tab 5), and -5 opens the editor.
        Phone.keys(home, -4, -4, -4, -4, -4, -5);

        LoadingScreen editor = (LoadingScreen) Phone.screen();
        CheckListField list = (CheckListField) Phone.field(editor, "subscribeList");
        // Indices 1 and 2 are checked, the defaults saved at start.
        assertArrayEquals(new boolean[] {false, true, true, false, false, false, false, false, false}, list.getCheckedStates());
        // a tap toggles the item under the pointer, not the one last queried
        ItemList rows = (ItemList) Phone.field(list, "itemList");
        Rect first = ((Widget) rows.items.elementAt(0)).getBounds();
        list.pointerPressed(first.x + 10, first.y + 2);
        assertArrayEquals(new boolean[] {true, true, true, false, false, false, false, false, false}, list.getCheckedStates());
        // The second tap on the same row clears it again.
        list.pointerPressed(first.x + 10, first.y + 2);
        // Down to row 1 and clear it, then down twice to row 3 and check it, leaving rows 2 and 3.
        Phone.key(-2, -5, -2, -2, -5);
        assertArrayEquals(new boolean[] {false, false, true, true, false, false, false, false, false}, list.getCheckedStates());
        // a tap on the upper half of the list's scroll bar moves up
        Rect bar = ((ScrollBar) Phone.field(rows, "scrollBar")).bounds;
        // The selection is on row 3, so a tap just above the bar's middle moves it up to 2.
        list.pointerPressed(bar.x + 2, bar.y + bar.height / 2 - 2);
        assertEquals(2, rows.selectedIndex);
        // a list placed right of x 0 takes taps on its right part
        ItemList placed = new ItemList(new Rect(40, 60, 100, 60));
        OptionItem option = new OptionItem(editor, "x", 40, 0, 100, 102);
        placed.addItem(option);
        // x 130 lies in the right part of a list spanning 40 to 140.
        assertTrue(placed.handlePointer(130, option.getBounds().y + 2));
        assertTrue(option.checked);

        Phone.key(-7);
        assertSame(home, Phone.screen());
        assertTrue(AppContext.getInstance().pending);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Storage.read("SUBSCRIBE_INFO", 1)));
        // Skips the count int and the nine booleans, a layout StartTest reads in full.
        saved.skipBytes(4 + 9);
        // Two aliases are saved in index order: row 2 is afp_sport and row 3 is afp_cricket.
        assertEquals(2, saved.readInt());
        assertEquals("afp_sport", saved.readUTF());
        assertEquals("afp_cricket", saved.readUTF());

        // Five -3 presses return to My News; the wait lasts until the pending reload has finished.
        Phone.keys(home, -3, -3, -3, -3, -3);
        Phone.waitFor("My News again", () -> home.state == -1 && !AppContext.getInstance().pending);
        assertEquals(Arrays.asList("Sport: Marathon record falls in windy race", "Cricket: Spinners bowl visitors to series win",
                "Sport: Tennis star reaches semi-final", "Cricket: Captain named for winter tour",
                "Sport: Cycling team unveils new kit"), Phone.titles(home.sections[0]));
        assertFalse(AppContext.getInstance().pending);

        // Five -4 presses back to Settings, then -2 and -5 press the second button, which opens
        // nothing.
        Phone.keys(home, -4, -4, -4, -4, -4, -2, -5);
        assertSame(home, Phone.screen());
    }
}
