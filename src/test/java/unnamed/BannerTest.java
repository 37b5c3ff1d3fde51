/*
 * Checks that the banner first shows the served ad image with soft key label 328. Key -6 then
 * hands the ad's click URL to the platform. The banner then moves to a Top News headline with
 * label 327, and a text-only scrolling label starts scrolling again after each dispose and reload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 9: the banner alternates the served ad and Top News headlines, its soft key label follows, and the ad's key opens its click URL. */
public class BannerTest {
    @Test
    public void rotatesAdsAndHeadlines() throws Exception {
        MyNewsActivity home = Phone.start("stubs");
        Phone.waitFor("the served ad", () -> Strings.get(328).equals(Phone.field(home.softKeyBar, "leftText"))
                && BaseScreen.adImage == BaseScreen.fetchedAd && BaseScreen.fetchedAd != null);
        assertTrue(Phone.count("GET http://www.newsportal.example/ads/ad1.png") >= 1);
        assertTrue(BaseScreen.adLink.startsWith("http://www.newsportal.example/ads/click?cid="));
        String clickUrl = BaseScreen.adLink;
        Phone.key(-6);
        Phone.waitFor("the ad's click URL", () -> Phone.platformRequests.contains(clickUrl));

        Phone.waitFor("a headline", () -> Strings.get(327).equals(Phone.field(home.softKeyBar, "leftText")));
        // The headline text is read from the shared banner and must be one of the Top News tab's
        // titles.
        String headline = (String) Phone.field(BaseScreen.adBanner, "text");
        assertTrue(headline, Phone.titles(home.sections[1]).contains(headline));
        // Everything after the first platform request must be empty, so only the ad's click URL
        // reached the platform.
        assertEquals(Arrays.asList(), Phone.platformRequests.subList(1, Phone.platformRequests.size()));

        // a text-only label scrolls again after dispose() and new content
        ScrollingLabel label = new ScrollingLabel(home, new Rect(0, 0, 100, 0));
        // Two runs, so the second one proves that scrolling restarts after dispose and setContent.
        for (int run = 0; run < 2; run++) {
            label.dispose();
            label.setContent(null, "Storm forces coastal evacuations along the bay", 0, 60000);
            // The starting textY is kept; the wait passes once the text has moved up from it.
            int top = (Integer) Phone.field(label, "textY");
            Phone.waitFor("the text to scroll", () -> (Integer) Phone.field(label, "textY") < top);
        }
        label.dispose();
    }
}
