/*
 * Keeps a vertical list of item containers inside a viewport rectangle and tracks which one is
 * selected. addItem stacks each new item directly below the previous one, paint draws only the
 * items that overlap the viewport under a clip, and handleKey first offers a key to the selected
 * item and otherwise moves the selection up or down among enabled items. The items vector,
 * selectedIndex and viewport are shared by all of these. Any mode other than 0 makes layout and
 * painting do nothing and makes handleKey return false.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectionList
{
    // only mode 0 (items stacked vertically) is laid out and painted
    private int mode = 0;

    public Rect viewport;

    public final Vector items = new Vector();
    public int selectedIndex = 0;
    private int totalHeight = 0;

    public SelectionList(Rect viewport, int mode)
    {
        this.viewport = viewport;
        this.mode = mode;
    }

    /**
     * placeItem must run before addElement, because it reads the current last element to find the
     * new item's top. After adding, the scan from index 0 selects the first enabled item that
     * overlaps the viewport.
     */
    public final void addItem(ItemContainer item)
    {
        placeItem(item);

        items.addElement(item);
        totalHeight += item.bounds.height;

        for (int i = 0; i < items.size(); i++ )
        {
            ItemContainer it = (ItemContainer)items.elementAt(i);

            if (it.enabled && isItemVisible(it))
            {
                selectedIndex = i;
                it.setActive(true);

                break;
            }
        }
    }

    /**
     * Only the y coordinate changes; the item keeps its own x, width and height. For example, with
     * viewport.y = 10, items of height 20 and 30 are placed at y = 10 and y = 30.
     */
    private void placeItem(ItemContainer item)
    {
        switch (mode)
        {
        	case 0:
                // start at the top point
                if (items.size()== 0)
                {
                    Rect bounds = item.bounds;
                    bounds.y = viewport.y;
                    item.setBounds(bounds);
                    item.onShown();

                    break;
                }

                // put the item just below the last item
                ItemContainer last = (ItemContainer)items.elementAt(items.size()-1);
                int y = last.bounds.y + last.bounds.height;

                Rect bounds = item.bounds;
                bounds.y = y;
                item.setBounds(bounds);
                item.onShown();
                break;
		      
        }
    }

    public final void paint(Graphics g)
    {
        switch (mode)
        {
        	case 0:
                // Everything an item draws outside the viewport is cut off. The clip is then reset
                // to the full screen width and the application height.
                g.setClip(viewport.x, viewport.y, viewport.width, viewport.height);
                if (items.size() > 0)
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        ItemContainer item = (ItemContainer) items.elementAt(i);
                        if (isItemVisible(item))
                        {
                            item.paint(g);
                        }			    
                    }
                }

                g.setClip(0, 0, Config.screenWidth, AppContext.getInstance().getHeight());
                break;
        }
    }

    /**
     * Needs at least one item, because the element at selectedIndex is read without a size check.
     * The key reaches the list only when that item returns false.
     */
    public final boolean handleKey(int keyCode, int gameAction)
    {
        switch (mode)
        {
            case 0:
                ItemContainer current = (ItemContainer) items.elementAt(selectedIndex);
                boolean res = current.handleKeyEvent(keyCode, gameAction);

                if (!res)
                {
                    switch (keyCode)
                    {

                        // move selection to the next enabled item
                        case -2:
                            // The scan starts at the current index and skips disabled items and
                            // the active one, so the first enabled inactive item after it gets the
                            // selection. If none is found, the key is still reported as handled.
                            for (int i = selectedIndex; i < items.size(); i++ )
                            {
                                ItemContainer item = (ItemContainer) items.elementAt(i);
                                if (!item.enabled) continue;
                                if (!item.active)
                                {
                                    current = (ItemContainer) items.elementAt(selectedIndex);
                                    current.setActive(false);

                                    selectedIndex = i;
                                    current = (ItemContainer) items.elementAt(selectedIndex);

                                    current.setActive(true);
                                    return true;
                                }
                            }

                            return true;
                        // move selection to the previous enabled item
                        case -1:
                            // This mirrors the downward scan but runs toward index 0.
                            for (int i = selectedIndex; i >= 0; i-- )
                            {
                                ItemContainer item = (ItemContainer) items.elementAt(i);
                                if (!item.enabled) continue;
                                if (!item.active)
                                {
                                    ItemContainer old = (ItemContainer) items.elementAt(selectedIndex);
                                    old.setActive(false);

                                    selectedIndex = i;
                                    current = (ItemContainer) items.elementAt(selectedIndex);

                                    current.setActive(true);
                                    return true;
                                }
                            }

                            return true;
                        default:
                            return false;
                    }
                }

                return true;
        }

        return false;
    }

    public static boolean isEnabled()
    {
        return false;
    }

    /**
     * On an empty list there is nothing to deactivate, so the method returns early.
     */
    public final void deselectCurrent()
    {
        if (items.size() == 0)
        {
            return;
        }


        ItemContainer current = (ItemContainer) items.elementAt(selectedIndex);
        current.setActive(false);
    }

    /**
     * Disposes every item before the vector is emptied. Afterwards viewport is null, so any method
     * that reads it needs a new Rect assigned to the public field first.
     */
    public final void release()
    {
        for (int i = 0; i < items.size(); i++)
        {
            ItemContainer current = (ItemContainer) items.elementAt(i);
            current.dispose();
        }

        clear();

        viewport = null;
    }

    private void clear()
    {
        if (items != null)
        {
            items.removeAllElements();
        }

        // The reset keeps a later selectCurrent or handleKey from indexing past a shortened list.
        selectedIndex = 0;
    }

    public final void selectCurrent()
    {
        if (items.size() > 0 && selectedIndex < items.size())
        {
            ItemContainer current = (ItemContainer) items.elementAt(selectedIndex);
            current.setActive(true);
        }
    }

    /**
     * The comparisons are strict, so an item that only touches a viewport edge still counts as
     * visible. For example, with viewport y = 10 and height 100, an item at y = 110 passes because
     * 110 is not greater than 110.
     */
    private boolean isItemVisible(ItemContainer item)
    {
        Rect bounds = item.bounds;
        int x = bounds.x;
        int y = bounds.y;

        if (x + bounds.width < viewport.x)
        {
            return false;
        }

        if (x > viewport.x + viewport.width)
        {
            return false;
        }

        if (y + bounds.height < viewport.y)
        {
            return false;
        }

        if (y > viewport.y + viewport.height)
        {
            return false;
        }

        return true;
    }

    /**
     * Writes into the existing Rect, so the reference given to the constructor sees the new
     * values. Items already placed are not moved.
     */
    public final void setViewport(int x, int y, int width, int height)
    {
    	viewport.x = x;
    	viewport.y = y;
    	viewport.width = width;
        viewport.height = height;
    }


}
