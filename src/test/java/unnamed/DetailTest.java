/*
 * Opens the second Top News item and checks its title, description, picture URL and panel
 * placement. It pages back and forward through the list, where a key at either end sends no
 * request. It opens the full-screen picture and samples its centre pixel, then goes Back twice to
 * the home screen with the row still selected. A video item hands its clip URL to the platform.
 * Last, it checks line breaks in TextWrap and that a title font change keeps the panel's
 * scrollLimit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 6: item detail from a list, paging through the list up to its ends, the picture screen, Back; a video goes to the platform. */
public class DetailTest {
    /**
     * Each item.getItem RPC body in the server log counts as one page request.
     */
    private static final String PAGE = "\"item.getItem\"";

    @Test
    public void opensPagesAndShowsTheEnclosure() throws Exception {
        MyNewsActivity home = Phone.start("stubs");
        Phone.waitFor("Top News", () -> Phone.loaded(home, 1));
        // -4 moves to Top News, -2 to its second row and -5 opens it.
        Phone.keys(home, -4, -2, -5);

        EpisodeScreen detail = (EpisodeScreen) Phone.screen();
        shows(detail, "Top news: Storm forces coastal evacuations");
        assertEquals(Strings.get(322), detail.title);
        assertTrue(((String) Phone.field(detail, "description")).startsWith("Thousands of residents"));
        assertEquals("http://www.newsportal.example/img/p2.png", NewsApp.pendingUrl);
        ImageTextPanel panel = (ImageTextPanel) Phone.field(detail, "item");
        // The picture panel sits below the detail screen's own bounds.
        assertTrue(panel.bounds.y >= detail.bounds.y + detail.bounds.height);
        Phone.waitFor("the picture", () -> panel.loaded);
        assertEquals(1, Phone.count("GET http://www.newsportal.example/img/t2.png"));

        // -3 pages back to the first item, Parliament.
        Phone.key(-3);
        shows(detail, "Top news: Parliament passes new budget");
        // A further -3 at the first item must stay put without a request.
        Phone.keys(detail, -3);
        Phone.keys(detail, -4, -4, -4, -4);
        shows(detail, "Top news: New river bridge opens to traffic");
        // -4 at the last item sends nothing: 6 requests are the first open, one back and four
        // forward. The 300 ms sleep lets any extra request reach the log.
        Phone.keys(detail, -4);
        Thread.sleep(300);
        assertEquals(6, Phone.count(PAGE));
        assertEquals(-1, detail.state);

        Phone.key(-5);
        EpisodeScreen picture = (EpisodeScreen) Phone.screen();
        // Screen id 9 is the full-screen picture.
        assertEquals(9, picture.screenId);
        Phone.waitFor("the full-screen picture", () -> picture.state == -1 && Phone.field(picture, "photo") != null);
        assertEquals(1, Phone.count("GET http://www.newsportal.example/img/p5.png"));
        Image image = Image.createImage(AppContext.getInstance().getWidth(), AppContext.getInstance().getHeight());
        picture.paintAll(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        // The centre pixel's RGB, with alpha masked off, must equal 0x50ADE5.
        assertEquals(0x50ADE5, pixel[0] & 0xFFFFFF);
        Phone.key(-7);
        assertSame(detail, Phone.screen());
        Phone.key(-7);
        assertSame(home, Phone.screen());
        assertEquals(1, home.sections[1].selectedIndex);

        // From Top News, two -4 presses reach the Videos tab at index 3.
        Phone.keys(home, -4, -4);
        Phone.waitFor("Videos", () -> Phone.loaded(home, 3));
        Phone.keys(home, -5);
        EpisodeScreen video = (EpisodeScreen) Phone.screen();
        shows(video, "Video: Highlights from the harbour regatta");
        Phone.keys(video, -5);
        Phone.waitFor("the platform request", () -> Phone.platformRequests.contains("http://www.newsportal.example/video/clip1.3gp"));
        // Handing a video to the platform keeps the detail screen shown.
        assertSame(video, Phone.screen());

        // An explicit newline splits the text even though it fits within 200 pixels.
        assertEquals(Arrays.asList("Storm warning", "for the coast"),
                TextWrap.wrapText("Storm warning\nfor the coast", 200, Fonts.getFont(Theme.bodyFontId)));
        ImageTextPanel text = new ImageTextPanel("Storm", "p.png", "Thousands of residents left their homes as the storm reached the coast on Monday night.", new Rect(0, 0, 176, 150));
        text.setLayout(53, 24, 11);
        Object scrollLimit = Phone.field(text, "scrollLimit");
        text.setTitleFont(Fonts.getFont(5));
        // Changing the title font after setLayout must leave scrollLimit unchanged.
        assertEquals(scrollLimit, Phone.field(text, "scrollLimit"));
    }

    private static void shows(EpisodeScreen detail, String title) throws Exception {
        Phone.waitFor(title, () -> detail.state == -1 && title.equals(NewsApp.currentCategory));
        assertNotNull(Phone.field(detail, "item"));
    }
}
