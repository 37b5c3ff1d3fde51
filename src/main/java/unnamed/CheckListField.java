/*
 * Shows a column of option items under an optional title and routes key and pointer input to them.
 * The constructor builds one OptionItem per string into an ItemList and wraps that list in a
 * SelectionList, which does the painting. setBounds moves the list and restacks its items with
 * layoutItems. setEnabled passes focus to the selected item, and checked flags are read and
 * written by index through setItemChecked and getCheckedStates.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CheckListField extends Widget
{
	/**
	 * When this is 103, a fire press clears every item's check before the key reaches the list;
	 * any other value leaves the other items' checks alone.
	 */
	private int kind;
	private String[] items;
	private Screen parent;
	private SelectionList scrollView;
	private ItemList itemList;
	private int itemStyle = Config.ITEM_STYLE;
	private OptionItem currentItem;
	private String title;
	private Widget selectedItem = null;

	public CheckListField(Screen parent, String title, String[] items, int x, int y, int height, int kind)
	{
		visible = true;
		this.items = items;
		this.kind = kind;
		this.parent = parent;

		// With a title, the list starts TITLE_GAP plus 2 pixels below the top; without one, it
		// starts 2 pixels below.
		if (title != null)
		{
			this.title= title;

			itemList = new ItemList(new Rect(x, y + Config.TITLE_GAP + 2, Config.ITEM_WIDTH, height));
			// itemList must exist before setBounds runs, because setBounds resizes it and restacks
			// its items.
			setBounds(new Rect(x, y, Config.ITEM_WIDTH, height));

		} else 
		{
			itemList = new ItemList(new Rect(x, y + 2, Config.ITEM_WIDTH, height));
			setBounds(new Rect(x, y, Config.ITEM_WIDTH, height));
		}

		// buildItems adds each item's height to bounds.height, so the widget grows past the given
		// height by the total height of its items.
		buildItems();
		// The SelectionList is built after buildItems, so it wraps a list that already holds every
		// item.
		scrollView = new SelectionList(new Rect(itemList.bounds.x, itemList.bounds.y, itemList.bounds.width, itemList.bounds.height), 0);
		scrollView.addItem(itemList);
	}

	private void buildItems()
	{

		//generate new items and add them to the itemlist
		for (int i = 0; i < items.length; i++)
		{
			currentItem = new OptionItem(parent, items[i],
					itemList.bounds.x + 1, itemList.bounds.y, itemList.bounds.width - 8, kind);
			currentItem.setFontSize(itemStyle);
			bounds.height+=currentItem.getBounds().height;
			itemList.addItem(currentItem);

		}

		// The initially selected item starts unfocused; a later setEnabled(true) gives it focus.
		if (itemList.items.size() > 0)
		{
			currentItem = (OptionItem) itemList.items.elementAt(itemList.selectedIndex);
			currentItem.setEnabled(false);
		}
	}

	/**
	 * Sends the focus state to whichever item selectedIndex points at now, so the highlight
	 * follows the selection.
	 */
	public void setEnabled(boolean isEnabled){
		enabled = isEnabled;
		if(isEnabled){
			selectedItem = ((Widget) itemList.items.elementAt(itemList.selectedIndex));
			selectedItem.setEnabled(true);
		}
		if(!isEnabled){
			selectedItem = ((Widget) itemList.items.elementAt(itemList.selectedIndex));
			selectedItem.setEnabled(false);
		}

	}

	//draw the title and the item list
	public void paint(Graphics g)
	{
		// draw title at the top
		if (title != null)
		{
			// The clip reaches 10 pixels past the right and bottom edges of the bounds.
			g.setClip(bounds.x, bounds.y, bounds.width + 10, bounds.height + 10);
			final Font font = Fonts.getFont(Config.FONT_ID);
			g.setFont(font);
			g.setColor(Config.TITLE_COLOR);
			g.drawString(title, bounds.x + 4, bounds.y, 0);
		}
		if(enabled){
			g.setColor(Config.HIGHLIGHT_COLOR);
		}

		scrollView.paint(g);
	}



	public void setBounds(Rect r)
	{
		bounds = r;

		if (title != null)
		{
			itemList.setBounds(new Rect(r.x, r.y + Config.TITLE_GAP + 2, Config.ITEM_WIDTH, itemList.bounds.height));
		}
		else
		{
			itemList.setBounds(new Rect(r.x, r.y + 2, Config.ITEM_WIDTH, itemList.bounds.height));
		}

		layoutItems();
	}



	/**
	 * After dispose, any method that touches itemList or items throws NullPointerException.
	 */
	public void dispose()
	{
		items = null;
		currentItem = null;
		itemList = null;
	}


	//handle fire and navigation keys - return false if the key was not used
	public boolean keyPressed(int keyCode, int gameAction)
	{
		int nextIndex;
		if(enabled){
			switch (keyCode)
			{

			// The key codes handled are -5 for fire, -2 for down and -1 for up; any other code
			// falls through to return false.
			case -5: // fire
				switch (kind)
				{
				case 103:
					// radio buttons only allow one checked item
					for (int i = 0; i < itemList.items.size(); i++)
					{
						currentItem = (OptionItem) itemList.items.elementAt(i);
						if (currentItem.checked) currentItem.checked = false;
					}
					break;
				}

				itemList.handleKeyEvent(keyCode, gameAction);
				return true;

			// Down moves only if the next item exists, is visible and is not enabled. Otherwise it
			// returns false so the caller can move focus on. For example, with three items and
			// selectedIndex 2, nextIndex is 3, which is not below 3, so the key is handed back.
			case -2: // down
				nextIndex = itemList.selectedIndex + 1;
				if (nextIndex < itemList.items.size())
				{
					selectedItem = (Widget) itemList.items.elementAt(nextIndex);
					if (selectedItem.visible && !selectedItem.enabled)
					{
						// next item is visible and not focused - move the selection
						itemList.handleKeyEvent(keyCode, gameAction);
						return true;
					}

				}
				return false;



			case -1: // up
				if (itemList.selectedIndex == 0)
				{
					// release focus
					return false;
				} else
				{
					itemList.handleKeyEvent(keyCode, gameAction);
					return true;
				}

			}}


		return false;                              //not enabled or unmapped key
	}


	public void setItemChecked(int index, boolean checked){
		currentItem = (OptionItem) itemList.items.elementAt(index);
		currentItem.checked = checked;	
	}
	/**
	 * The array length comes from items.length; it matches the list size because buildItems adds
	 * exactly one item per string.
	 */
	public boolean[] getCheckedStates(){
		boolean[] returnVal = new boolean[items.length];
		for(int i =0; i<itemList.items.size();i++){
			currentItem = (OptionItem) itemList.items.elementAt(i);
			returnVal[i] = currentItem.checked;
		}
		return returnVal;
	}

	public boolean pointerPressed(int x, int y)
	{
		if (isInside(x, y) == true)
		{
			itemList.handlePointer(x, y);
			return true;
		}

		return false;
	}

	/**
	 * The hit area is inset 4 pixels at the right and 8 at the bottom. With x 10 and width 100, x
	 * values up to 106 count as inside.
	 */
	private boolean isInside(int x, int y)
	{
		if (x < bounds.x) return false;
		if (y < bounds.y) return false;
		if (x > bounds.x + bounds.width - 4) return false;
		if (y > bounds.y + bounds.height - 8) return false;

		return true;
	}

	/**
	 * Stacks the items with a 1-pixel gap. With a list at y 40 and items 20 high, the item tops
	 * land at 41, 62 and 83.
	 */
	private void layoutItems()
	{
		Rect bounds = null;
		Rect previousBounds = null;
		int nextY = 0;
		Widget previous = null;
		Widget w = null;

		for (int i = 0; i < itemList.items.size(); i++)
		{
			w = (Widget) itemList.items.elementAt(i);

			if (i == 0)
			{
				// first item: align with top of list
				nextY = itemList.bounds.y;
				bounds = w.getBounds();
			} else
			{
				// following items: align with each other
				previous = (Widget) itemList.items.elementAt(i - 1);
				previousBounds = previous.getBounds();
				nextY = previousBounds.y + previousBounds.height;

				bounds = w.getBounds();
			}

			// The Rect returned by getBounds is changed in place and then handed back through
			// setBounds.
			bounds.y = nextY +1;
			w.setBounds(bounds);
		}
	}

}
