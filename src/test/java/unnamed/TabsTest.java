/*
 * Checks that Top News fills tab 1 and feeds the banner's ticker, and that Videos fills tab 3 with
 * icon 11 badges. Moving among loaded tabs swaps the scroller's section with no new RPC. A key on
 * the unloaded Slideshows list is not consumed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 3 and 5: Top News fills its tab and the banner's headlines; Videos with the video badge; loaded tabs show again without a request. */
public class TabsTest {
    @Test
    public void topNewsAndVideosLoadOnceAndShowAgain() throws Exception {
        MyNewsActivity home = Phone.start("stubs");
        Phone.waitFor("Top News", () -> Phone.loaded(home, 1));

        // Top News has already loaded, so one -4 switches to it at once.
        Phone.key(-4);
        assertEquals(1, home.tabs.selectedIndex);
        assertSame(home.sections[1], home.scroller.items.elementAt(0));
        assertEquals(Arrays.asList("Top news: Parliament passes new budget", "Top news: Storm forces coastal evacuations",
                "Top news: Summit ends with climate pledge", "Top news: Rail strike called off after talks",
                "Top news: New river bridge opens to traffic"), Phone.titles(home.sections[1]));
        // The banner's ticker uses the same array object as tab 1's items.
        assertSame(home.tabItems[1], BaseScreen.tickerItems);

        Phone.keys(home, -4, -4);
        Phone.waitFor("Videos", () -> Phone.loaded(home, 3));
        assertSame(home.sections[3], home.scroller.items.elementAt(0));
        assertEquals(Arrays.asList("Video: Highlights from the harbour regatta", "Video: Inside the new science museum",
                "Video: Street festival lights up the old town"), Phone.titles(home.sections[3]));
        for (int i = 0; i < 3; i++) {
            assertSame(Strings.getIcon(11), ((ImageListItem) home.sections[3].items.elementAt(i)).badge);
        }

        // RPC bodies logged so far; going back over loaded tabs must not add any.
        int calls = Phone.count("\"method\"");
        Phone.key(-3, -3);
        assertSame(home.sections[1], home.scroller.items.elementAt(0));
        Phone.key(-3);
        assertSame(home.sections[0], home.scroller.items.elementAt(0));
        Phone.key(-4, -4, -4);
        assertSame(home.sections[3], home.scroller.items.elementAt(0));
        // The 500 ms pause lets any stray request reach the server log before counting.
        Thread.sleep(500);
        assertEquals(calls, Phone.count("\"method\""));

        // a key on a list that holds nothing yet (Slideshows, not loaded) is not used
        assertFalse(home.sections[4].handleKeyEvent(-2, 0));
    }
}
