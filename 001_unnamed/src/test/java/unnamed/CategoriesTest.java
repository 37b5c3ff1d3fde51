package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

/** Job 4: one category at a time, a category seen before shows again without a request, an item opens and Back returns; the error dialog goes home. */
public class CategoriesTest {
    @Test
    public void browsesCategoriesAndCachesThem() throws Exception {
        MyNewsActivity home = Phone.start("stubs");
        Phone.waitFor("Top News", () -> Phone.loaded(home, 1));
        Phone.keys(home, -4, -4, -2, -5);

        ChannelScreen channel = (ChannelScreen) Phone.screen();
        Phone.waitFor("Entertainment", () -> channel.state == -1 && channel.items.length == 2);
        ItemList list = (ItemList) channel.scroller.items.elementAt(0);
        assertEquals(Arrays.asList("Entertainment: Film festival announces line-up",
                "Entertainment: Veteran band plans farewell tour"), Phone.titles(list));
        assertEquals(1, channel.strip.selectedIndex);

        Phone.key(-4);
        Phone.waitFor("Sport", () -> channel.state == -1 && channel.items.length == 3);
        assertEquals("Sport: Marathon record falls in windy race", Phone.titles((ItemList) channel.scroller.items.elementAt(0)).get(0));
        Phone.keys(channel, -3);
        Phone.waitFor("Entertainment again", () -> channel.state == -1 && channel.items.length == 2);
        assertEquals(1, Phone.count("\"channelAlias\":\"afp_entertainment\""));

        Phone.keys(channel, -2, -5);
        EpisodeScreen detail = (EpisodeScreen) Phone.screen();
        Phone.waitFor("the item", () -> detail.state == -1 && "Entertainment: Veteran band plans farewell tour".equals(AppState.currentCategory));
        Phone.key(-7);
        assertSame(channel, Phone.screen());
        assertEquals(1, channel.strip.selectedIndex);

        Phone.stopServer();
        Phone.key(-3);
        Phone.waitFor("the error dialog", () -> channel.state == 0);
        assertEquals(Strings.get(336), channel.subHeaderText);
        Phone.key(-6);
        assertSame(home, Phone.screen());
    }
}
