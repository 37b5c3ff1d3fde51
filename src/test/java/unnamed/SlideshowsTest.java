/*
 * Opens the Slideshows tab and checks its three titles and the icon 15 badge. It opens the second
 * show and reads the current slide through the grid's rows and current index. Each -4 steps to the
 * next slide, past the last back to the first, and Back returns home.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

/** Job 7: the slideshows, the slides of the chosen one stepped through and past the last, Back to the list. */
public class SlideshowsTest {
    @Test
    public void showsTheSlidesOfTheChosenShow() throws Exception {
        MyNewsActivity home = Phone.start("stubs");
        Phone.waitFor("Top News", () -> Phone.loaded(home, 1));
        // Four -4 presses reach Slideshows, tab 4.
        Phone.keys(home, -4, -4, -4, -4);
        Phone.waitFor("Slideshows", () -> Phone.loaded(home, 4));
        assertEquals(Arrays.asList("Autumn Colours", "Harbour Regatta", "City at Night"), Phone.titles(home.sections[4]));
        assertSame(Strings.getIcon(15), ((ImageListItem) home.sections[4].items.elementAt(0)).badge);

        // -2 selects the second show, Harbour Regatta, and -5 opens it.
        Phone.keys(home, -2, -5);
        PodcastListScreen show = (PodcastListScreen) Phone.screen();
        ItemGrid slides = (ItemGrid) Phone.field(show, "episodeList");
        assertEquals("Boats at the start line", slide(slides, "title"));
        assertEquals("Crews line up at the start.", slide(slides, "body"));
        assertNull(slide(slides, "bodyLines"));
        Phone.waitFor("the first picture", () -> ((ImageTextPanel) slide(slides, null)).loaded);
        Phone.key(-4);
        assertEquals("Rounding the lighthouse", slide(slides, "title"));
        Phone.waitFor("the second picture", () -> ((ImageTextPanel) slide(slides, null)).loaded);
        // Two more -4 presses go to the third slide and then past the last one, which brings back
        // the first.
        Phone.key(-4, -4);
        assertEquals("Boats at the start line", slide(slides, "title"));

        Phone.key(-7);
        assertSame(home, Phone.screen());
    }

    private static Object slide(ItemGrid slides, String field) {
        // The current slide is column 0 of the row at the grid's current index; a null field
        // returns the panel itself.
        Widget panel = ((Widget[][]) Phone.field(slides, "rows"))[(Integer) Phone.field(slides, "current")][0];
        return field == null ? panel : Phone.field(panel, field);
    }
}
