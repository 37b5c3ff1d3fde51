/*
 * Builds a scrollable grid of episode cards from an array of Hashtables when set to state 8. When
 * the command matching the label shown on entry arrives, it goes back to the previous screen.
 * setState resets the screen, sizes the panel below the title bar, fills an ItemGrid inside an
 * ItemList, then attaches it to the panel. Key and pointer input is never consumed here, and
 * painting only draws the frame.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class EpisodeListScreen extends BaseScreen
{
    /**
     * Static, so the last array loaded stays reachable as EpisodeListScreen.episodes.
     */
    public static Hashtable [] episodes = null;
    private ItemGrid episodeList;


    public final void setState(int i_state)
    {
        state = i_state;

        switch (i_state)
        {
            case 8:

                reset();

                try
                {
                    // Any failure showing the message is ignored so the list still builds.
                    showMessage(Strings.get(333), 1);
                }
                catch (Exception e){
                }

                int titlebarHeight = frame.frameBounds.height;
                // Panel height is the display height less the bottom margin and the frame's title
                // bar height.
                panel.bounds = new Rect(0, 0, Colors.screenWidth, ((Displayable)AppHolder.get().display).getHeight()  - Colors.bottomMargin - titlebarHeight);

                //create a scrollable container
                itemList = new ItemList(new Rect(panel.bounds));

                episodeList = new ItemGrid(new Rect(itemList.bounds), episodeData.length, 2, true);

                episodes = episodeData;

                //fill episode list with items
                for (int i = 0; i < episodes.length; i++){
                    try
                    {
                        // Each Hashtable needs title, enclosureUrl and description keys; a missing
                        // one throws on toString, and the catch skips that episode, leaving its
                        // grid slot unset.
                        EpisodeCard item = new EpisodeCard(episodes[i].get("title").toString(), episodes[i].get("enclosureUrl").toString(), episodes[i].get("description").toString(),new Rect(episodeList.bounds));
                        item.setThumbSize(200, 150);
                        item.setLayout(54, 17, 13);
                        item.enabled = false;
                        item.selectable = true;
                        // Only the first card starts selected.
                        if (i == 0)
                        {
                            item.select();
                        }

                        episodeList.setItems(i, new BaseItem[]{item});
                    }
                    catch (Exception e)
                    {
                    }

                }

                ((BaseScreen) AppHolder.get().navigator().current).navigate(listState);

                //show contents
                itemList.setContent(episodeList);
                panel.setChild(itemList);

                break;
        }

    }

    public final boolean handleKey(int i_key, int i_type)
    {
        boolean consumed = false;

        return consumed;
    }

    public final boolean handlePointer(int i_x, int i_y)
    {
        boolean consumed = false;

        return consumed;
    }


    public final void paintScreen(Graphics g)
    {
        frame.paint(g);
    }

    public final void handleCommand(String s_command)
    {
        super.handleCommand(s_command);

        // Runs after the base handling; the label compared is the same one shown by showMessage in
        // state 8.
        if (s_command.equals(Strings.get(333)))
               AppHolder.get().back();

    }

}
