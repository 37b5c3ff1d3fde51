/*
 * Walks the Categories screen. It opens Entertainment, switches to Sport while an Entertainment
 * thumbnail request is held open by a local socket, and checks that the stale loader leaves
 * Sport's rows alone. Back on Entertainment, the list shows again with no second request. An item
 * opens and Back returns to the same tab. With the stub server stopped, loading another category
 * gives error dialog 336, whose OK goes home.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 4: one category at a time, a category seen before shows again without a request, an item opens and Back returns; the error dialog goes home. */
public class CategoriesTest {
    @Test
    public void browsesCategoriesAndCachesThem() throws Exception {
        // the first Entertainment thumbnail comes from a server that answers (404) only once released
        ServerSocket held = new ServerSocket(0);
        // asked fires when the held thumbnail request arrives; the handler then blocks on release
        // before answering 404 and closing.
        CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            try {
                while (true) {
                    Socket s = held.accept();
                    asked.countDown();
                    release.await();
                    s.getOutputStream().write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                    s.close();
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread, so the blocked accept loop does not keep the JVM alive.
        holder.setDaemon(true);
        holder.start();
        // The stub items.json is edited so the t12 thumbnail URL points at the held socket on
        // 127.0.0.1.
        MyNewsActivity home = Phone.startEdited("items.json", "www\\.newsportal\\.example/img/t12\\.png", "127.0.0.1:" + held.getLocalPort() + "/t12.png");
        Phone.waitFor("Top News", () -> Phone.loaded(home, 1));
        // Keys -4, -4, -2, -5 reach the Categories tab and open the channel screen, which starts
        // on Entertainment at tab index 1.
        Phone.keys(home, -4, -4, -2, -5);

        ChannelScreen channel = (ChannelScreen) Phone.screen();
        Phone.waitFor("Entertainment", () -> channel.state == -1 && channel.items.length == 2);
        ItemList list = (ItemList) channel.scroller.items.elementAt(0);
        assertEquals(Arrays.asList("Entertainment: Film festival announces line-up",
                "Entertainment: Veteran band plans farewell tour"), Phone.titles(list));
        assertEquals(1, channel.tabs.selectedIndex);

        // Waits until the held thumbnail request is in flight, so Entertainment's loader is
        // blocked on it before the switch.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        // The blocked loader is kept so it can be joined after it is released.
        Thread stale = (Thread) Phone.field(channel, "loaderThread");
        Phone.key(-4);
        Phone.waitFor("Sport", () -> channel.state == -1 && channel.items.length == 3);
        // Entertainment's loader, still waiting for its first thumbnail, leaves Sport's rows alone
        Phone.waitFor("Sport's thumbnails", () -> Phone.field(channel, "loaderThread") == null);
        // Once released, the stale loader gets its 404; the join is capped at 5 seconds.
        release.countDown();
        stale.join(5000);
        ItemList sport = (ItemList) channel.scroller.items.elementAt(0);
        // Sport's first row holds an image other than Strings.getIcon(1).
        assertNotSame(Strings.getIcon(1), Phone.field(sport.items.elementAt(0), "image"));
        assertEquals("Sport: Marathon record falls in windy race", Phone.titles((ItemList) channel.scroller.items.elementAt(0)).get(0));
        Phone.keys(channel, -3);
        Phone.waitFor("Entertainment again", () -> channel.state == -1 && channel.items.length == 2);
        // Exactly one Entertainment request was logged, so the second visit was served without
        // asking the server.
        assertEquals(1, Phone.count("\"channelAlias\":\"afp_entertainment\""));

        Phone.keys(channel, -2, -5);
        EpisodeScreen detail = (EpisodeScreen) Phone.screen();
        // While the detail screen shows, NewsApp.currentCategory holds the opened item's title.
        Phone.waitFor("the item", () -> detail.state == -1 && "Entertainment: Veteran band plans farewell tour".equals(NewsApp.currentCategory));
        Phone.key(-7);
        assertSame(channel, Phone.screen());
        assertEquals(1, channel.tabs.selectedIndex);

        // With the server gone, moving to tab 0, which has never loaded, must fail.
        Phone.stopServer();
        Phone.key(-3);
        Phone.waitFor("the error dialog", () -> channel.state == 0);
        assertEquals(Strings.get(336), channel.dialogMessage);
        // OK on the error dialog leaves the channel screen for the home screen.
        Phone.key(-6);
        assertSame(home, Phone.screen());
    }
}
