/*
 * Builds a list of episode entries from the inherited data tables when the screen enters state 8,
 * then draws it through the inherited display. Key events are left unhandled here, and the command
 * whose text matches resource string 0x14D returns to the previous screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class EpisodeListScreen extends BaseCanvas
{
    /**
     * Static, so the tables from the last state-8 build stay reachable by other code; it is null
     * until then.
     */
    public static Hashtable[] episodes = null;
    private ItemList list;
    
    public final void setState(int state)
    {
        this.state = state;
        switch(state)
        {
            case 8:
                resetLayout();
                try {showNotice(Resources.getString(0x14D), 1);}catch (Exception e) { }
                // The viewport spans the full width and the canvas height less the bar height and
                // layout margin.
                frame.viewport = new Rect(0, 0, Screen.width, ((Displayable) AppContext.instance().canvas).getHeight() -
                    Screen.barHeight - display.layout.margin);
                container = new Container(new Rect(frame.viewport));
                list = new ItemList(new Rect(container.bounds), data.length, 2, true);
                episodes = data;
                for(int i = 0; i < episodes.length; i++)
                {
                    try
                    {
                        // A missing key makes get return null, so toString throws and the catch
                        // skips that entry, leaving its row unset.
                        EpisodeItem item = new EpisodeItem(episodes[i].get("title").toString(), episodes[i].get("enclosureUrl").toString(), episodes[i].get("description").toString(), new Rect(list.bounds));
                        item.setSize(144, 108);
                        item.setPadding(54, 17, 13);
                        item.selectable = false;
                        item.highlighted = true;
                        // Only the first entry starts selected; if it was skipped, none is.
                        if(i == 0) {item.select();}
                        list.setItems(i, new Checkable[]{item});
                    }
                    catch(Exception e) { }
                }
                ((BaseCanvas) AppContext.screenHolder().current).setScreen(BaseCanvas.playScreen);
                container.setContent(list);
                frame.add(container);
                break;
            default:
                break;
        }
    }
    
    public final boolean handleKeyPress(int key, int action) {return false;}
    public final boolean handleKeyRelease(int key, int code) {return false;}
    
    public final void drawContent(Graphics g)
    {
        display.draw(g);
    }
    
    public final void handleCommand(String s)
    {
        // The base handling runs before the back-navigation check.
        super.handleCommand(s);
        if(s.equals(Resources.getString(0x14D)))
        {
            AppContext.instance().goBack();
        }
    }
}
