package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

/** Job 2: My News lists the newest items of the subscribed categories, with their thumbnails. */
public class MyNewsTest {
    @Test
    public void listsTheSubscribedCategoriesNewestFirstWithThumbnails() throws Exception {
        MyNewsActivity home = Phone.start("stubs");
        Phone.waitFor("My News", () -> home.state == -1 && home.sections[0].items.size() == 5);

        assertSame(home.sections[0], home.scroller.items.elementAt(0));
        // Items of both categories are merged, newest first.
        assertEquals(Arrays.asList("Sport: Marathon record falls in windy race",
                "Entertainment: Film festival announces line-up", "Sport: Tennis star reaches semi-final",
                "Entertainment: Veteran band plans farewell tour", "Sport: Cycling team unveils new kit"),
                Phone.titles(home.sections[0]));
        // One request carries both categories' aliases.
        assertEquals(1, Phone.count("\"channelsAliases\":[\"afp_entertainment\",\"afp_sport\"]"));
        // Index 4 is the last row's flag; after it, each of the five thumbnails has been fetched
        // exactly once.
        Phone.waitFor("the thumbnails", () -> MyNewsActivity.getLoadedThumbs(home)[4]);
        for (String thumbnail : new String[] {"t14", "t12", "t15", "t13", "t16"}) {
            assertEquals(1, Phone.count("GET http://www.newsportal.example/img/" + thumbnail + ".png"));
        }

        // the published JAD has the app's own version: no update dialog
        Phone.waitFor("the JAD", () -> Phone.count("nokia_n72/MyNews.jad") == 1);
        // Gives an update dialog time to appear if one were raised.
        Thread.sleep(500);
        assertFalse(NewsApp.newsLoaded);
        assertEquals(-1, home.state);

        // a numeric item keeps its own box: later rows keep the rows' height and thumbnail size
        int rowHeight = ((ImageListItem) home.sections[0].items.elementAt(0)).getBounds().height;
        int thumbWidth = ImageListItem.contentWidth;
        // contentWidth is static, so building an item with a number must not change it for rows
        // built later.
        new ImageListItem(Strings.getIcon(13), "n", "3", "h", 4, 0, 10, true);
        assertEquals(rowHeight, new ImageListItem(Strings.getIcon(13), "t", null, null, 4, 0, 10, false).getBounds().height);
        assertEquals(thumbWidth, ImageListItem.contentWidth);
    }
}
