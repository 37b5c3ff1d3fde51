/*
 * Makes every sport and entertainment item too old to count as recent. My News should then hold a
 * single WrappedTextItem whose wrapped lines rejoin into string 335. The emptied item must still
 * paint and take a down key after dispose.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 2, empty reply: subscribed categories without recent items show the "no news" text. */
public class NoNewsTest {
    @Test
    public void showsNoNewsWhenTheCategoriesHaveNothingRecent() throws Exception {
        // Java reads "$19000" as group 1 followed by 9000, because the pattern has only two
        // groups; each ageMinutes becomes 9000.
        MyNewsActivity home = Phone.startEdited("items.json", "(afp_(sport|entertainment)\".*\"ageMinutes\": )\\d+", "$19000");
        Phone.waitFor("My News", () -> Phone.loaded(home, 1));

        assertEquals(1, home.sections[0].items.size());
        assertTrue(home.sections[0].items.elementAt(0) instanceof WrappedTextItem);
        Vector lines = (Vector) Phone.field(home.sections[0].items.elementAt(0), "lines");
        // The wrapped lines are joined with spaces and runs of spaces collapsed, so the wrap
        // points do not matter.
        assertEquals(Strings.get(335), String.join(" ", lines).trim().replaceAll(" +", " "));

        WrappedTextItem empty = (WrappedTextItem) home.sections[0].items.elementAt(0);
        // After dispose the line list is empty: paint draws nothing and the down key finds nothing
        // to scroll.
        empty.dispose();
        empty.paint(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
        empty.keyPressed(-2, 0);
    }
}
