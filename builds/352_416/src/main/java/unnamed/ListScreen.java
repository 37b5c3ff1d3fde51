/*
 * Builds a scrolling list of feed items when it enters state 8, with one LoadingPanel per row
 * taken from the inherited feedItems array. The root panel is sized to the display minus the
 * bottom bar and the toolbar. Only the first row's panel is started. The screen consumes no key or
 * pointer input; dismissing message 333 asks the host to refresh.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ListScreen extends BaseScreen
{
	/**
	 * Shared static copy of the rows last shown; it is set to the same array as feedItems.
	 */
	public static Hashtable[] items = null;
	private ItemList itemList;
	
	public void setState(int state)
	{
		this.state = state;
		switch (state)
		{
		case 8:
			initView();
			try {
				showMessage(Resources.getString(333), 1);
			}
			catch (Exception exception){};
			rootPanel.bounds = new Bounds(0, 0, Theme.screenWidth, (((Displayable)AppHost.getInstance().display).getHeight() - Theme.barHeight) - toolbar.bounds.height);
			listPanel = new Container(new Bounds(rootPanel.bounds));
			itemList = new ItemList(new Bounds(listPanel.bounds), feedItems.length, 2, true);
			items = feedItems;
			for (int i = 0; i < items.length; i++)
			{
				try {
					LoadingPanel slotPanel = new LoadingPanel(items[i].get("title").toString(), items[i].get("enclosureUrl").toString(), items[i].get("description").toString(), new Bounds(itemList.bounds));
					// A row that fails to build, for example one missing a field, is skipped and
					// its slot stays empty.
					slotPanel.setMaxSize(266, 200);
					int flags = 54;
					slotPanel.layout(flags, 17, 13);
					slotPanel.visible = false;
					slotPanel.compactLayout = true;
					if (i == 0) slotPanel.start();
					itemList.setRow(i, new BaseComponent[]{slotPanel});
				}
				catch (Exception exception){};
			}
			((BaseScreen)AppHost.getNavigator().current).show(BaseScreen.VIEW_ITEM);
			listPanel.add(itemList);
			rootPanel.addChild(listPanel);
			break;
		}
	}
	
	public boolean handleKey(int key, int code) {
		return false;
	}
	
	public boolean handlePointer(int type, int key) {
		return false;
	}
	
	public void paint(Graphics g) {
		toolbar.paint(g);
	}
	
	public void onMessage(String cmd) {
		super.onMessage(cmd);
		if (cmd.equals(Resources.getString(333))) {
			AppHost.getInstance().refresh();
		}
	}
}
