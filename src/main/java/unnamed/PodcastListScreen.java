/*
 * Screen that, on command 8, builds a scrolling grid with one image-and-text panel per episode
 * Hashtable in slides, read through the keys title, enclosureUrl and description. The same array
 * is published in the static episodes field. The right soft key gets a back label from
 * Strings.get(333), and receiving that same text as a message returns to the previous screen. Key
 * and pointer input are left unhandled here.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class PodcastListScreen
        extends BaseScreen {
    public static Hashtable[] episodes = null;
    private ItemGrid episodeList;

    public final void onCommand(int id) {
        // The id is stored for every command, including ones the switch ignores.
        screenId = id;
        switch (id) {
            case 8:
                initSoftKeyBars();
                try {
                    // setLabel throws if the right slot already holds a label; that case is
                    // swallowed so the screen still builds.
                    setSoftKeyLabel(Strings.get(333), 1);
                } catch (Exception e) {
                }
                // Viewport height is the screen height minus the soft key bar and the footer, e.g.
                // 320 - 20 - 30 = 270.
                scroller.viewport = new Rect(0, 0, Config.screenWidth,
                        AppContext.getInstance().getHeight() - Config.barHeight -
                                footer.bounds.height);
                contentList = new ItemList(new Rect(scroller.viewport));
                episodeList = new ItemGrid(new Rect(contentList.bounds), slides.length, 2, true);
                // Stored in a static field, so the last built list is visible to other code until
                // the next build replaces it.
                episodes = slides;
                // one panel per episode, the first one started right away
                for (int index = 0; index < episodes.length; index++) {
                    // A missing key makes get return null and toString throw; the catch then skips
                    // that episode, leaving its grid cell unset.
                    try {
                        ImageTextPanel cell;
                        (cell = new ImageTextPanel(episodes[index].get("title").toString(),
                                episodes[index].get("enclosureUrl").toString(),
                                episodes[index].get("description").toString(), new Rect(episodeList.bounds)))
                                .setMaxSize(130, 98);
                        cell.setTitleFont(Fonts.getFont(5));
                        cell.setLayout(54, 17, 13);
                        cell.drawBackground = false;
                        cell.compact = true;
                        if (index == 0) {
                            cell.start();
                        }
                        episodeList.setCells(index, new Widget[]{cell});
                    } catch (Exception e) {
                    }
                }
                ((BaseScreen) AppContext.getInstance().current).setStatusText(statusText);
                // Nesting order matters: grid into the content list, the content list into the
                // scroller.
                contentList.addItem(episodeList);
                scroller.addItem(contentList);
                break;
            default:
                break;
        }
    }

    public final boolean onKeyPressed(int keyCode, int gameAction) {
        return false;
    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final void paintContent(Graphics g) {
        footer.paint(g);
    }

    public final void onMessage(String msg) {
        super.onMessage(msg);
        // Matches the exact text set as the right label, which is what SoftKeyBar forwards when
        // that key is pressed.
        if (msg.equals(Strings.get(333))) {
            AppContext.getInstance().back();
        }
    }
}
