/*
 * Shows one feed item at a time and can switch to a full-screen image view. In state 4, setState
 * requests the item at AppState.lastPosition, onResult builds its panel from the reply, and
 * handleKey pages through AppState.items by changing position and requesting again. In state 9,
 * loadThumbnail fetches the enclosure on a background thread, scales it to fit, and paint draws it
 * centred. loaderThread names the current loader; nulling it in stopLoader or onMessage makes a
 * running load drop its result. AppState.currentTitle and AppState.currentEnclosureUrl carry the
 * item from state 4 into state 9.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ItemScreen extends BaseScreen
{
	private LoadingPanel itemView;
	private Image image;
	private Image thumbnail;
	private String enclosureUrl;
	private String thumbnailUrl;
	private String title;
	private String description;
	private int itemCount;
	/**
	 * Index into AppState.items of the item last requested; requestItem copies it from
	 * AppState.lastPosition.
	 */
	private int selectedIndex;
	private int pageCount;
	/**
	 * Page now shown; with one item per page it equals the item index.
	 */
	private int position;
	/**
	 * Position held before the last step, put back when command 2 is cancelled in onMessage.
	 */
	private int savedPosition;
	/**
	 * Only the thread stored here may mark its image ready, so setting this to null cancels a
	 * running load.
	 */
	private Thread loaderThread;
	private boolean imageReady;
	private boolean showCross;
	
	public ItemScreen()
	{
		title = null;
		description = null;
		thumbnailUrl = null;
		enclosureUrl = null;
		image = null;
		thumbnail = null;
		imageReady = false;
		showCross = false;
		itemCount = 0;
		selectedIndex = 0;
		pageCount = 0;
		position = 0;
		loaderThread = null;
	}
	
	public void setState(int state)
	{
		super.state = state;
		try
		{
			if (fontFactory == null) {
				fontFactory = FontFactory.getInstance();
			}
		}
		catch (Exception exception){};
		
		switch (state)
		{
		case 4:
			initView();
			refreshItem();
			setPhase(1);
			// requestItem sets selectedIndex from AppState.lastPosition, so position and
			// savedPosition below start on that item.
			requestItem();
			itemCount = AppState.items.length;
			savedPosition = position = selectedIndex;
			// Must run after itemCount is set, because hasNext depends on the resulting pageCount.
			computePageCount();
			break;

		case 9:
			active = false;
			initView();
			try {
				showMessage(Resources.getString(25), 1);
			} catch (Exception e){}
			loaded = true;
			showCross = false;
			// The title and enclosure URL come from AppState, where onResult stored them while in
			// state 4.
			title = AppState.currentTitle;
			refreshItem();
			setPhase(1);
			loadThumbnail(AppState.currentEnclosureUrl);
			break;
		}
	}
	
	public void resume()
	{
		super.resume();
		switch (super.state)
		{
		case 4:
			active = true;
			AppState.reloadNeeded = true;
			((BaseScreen)AppHost.getNavigator().current).show(BaseScreen.VIEW_ITEM);
			break;
		}
	}
	
	public void pause()
	{
		super.pause();
		switch (super.state)
		{
		case 4:
			break;
			
		case 9:
			active = false;
			break;
		}
	}
	
	public void stopLoader() {
		loaderThread = null;
	}
	
	public void onResponse(int request, Hashtable response) {
	}
	
	public void onSlide(int mode) {
	}
	
	public boolean handleKey(int key, int code)
	{
		switch (super.state)
		{
		case 4:
			switch (key)
			{
			// Steps forward only when another page exists; otherwise break leaves the position and
			// request untouched. savedPosition keeps the old index for a cancel.
			case -4:
				if (hasNext() && position < pageCount - 1)
				{
					savedPosition = AppState.lastPosition;
					position++;
				}
				else break;
				AppState.lastPosition = position;
				refreshItem();
				setPhase(2);
				requestItem();
				break;
				
			case -3:
				if (hasPrevious() && position > 0) {
					savedPosition = AppState.lastPosition;
					position--;
				}
				else break;
				AppState.lastPosition = position;
				refreshItem();
				setPhase(2);
				requestItem();
				break;
				
			case -5:
				// Activation does nothing until onResult has marked the panel playable. A 3gp
				// enclosure goes to the platform's own handler, and anything else opens the image
				// view (state 9).
				if (((BaseComponent)itemView).playable) {
					if (MediaUtil.getExtension(enclosureUrl).equals("3gp")) {
						try
						{
							((MIDlet)AppHost.getInstance().midlet).platformRequest(enclosureUrl);
						}
						catch (Exception exception){};
					}
					else {
						AppHost.getInstance().navigate(9);
					}
				}
				break;
			}
			break;
		}
		return false;
	}
	
	public boolean handlePointer(int type, int code)
	{
		// Every pointer event counts as the activate key, but only after the view exists and while
		// connected.
		if (rootPanel != null && Connectivity.isConnected()) {
			handleKey(-5, 0);
		}
		return false;
	}
	
	public void onResult(int request, Object data)
	{
		switch (request)
		{
		// Reply to requestItem. Its fields are stored in AppState so that state 9 can reuse them,
		// and then the panel tree is rebuilt.
		case 66:
			try {
				textWrapper.setText("");
				ResponseNode response = (ResponseNode)(((ResponseNode)data).get("result"));
				title = response.get("title").toString();
				AppState.currentTitle = title;
				description = response.get("description").toString();
				thumbnailUrl = response.get("thumbnailUrl").toString();
				enclosureUrl = response.get("enclosureUrl").toString();
				AppState.currentEnclosureUrl = enclosureUrl;
				try {
					showMessage(Resources.getString(25), 1);
				} catch (Exception e){}
				backColor = Theme.panelColor;
				setPhase(AppState.nextPhase);
				if (listPanel != null && listPanel.children.size() > 0) {
					listPanel.clearChildren();
				}
				if (rootPanel != null && rootPanel.children.size() > 0) {
					rootPanel.children.removeAllElements();
				}
				// The new list panel fills the root panel except for the toolbar's height at the
				// bottom.
				listPanel = new Container(new Bounds(rootPanel.bounds.x, rootPanel.bounds.y, rootPanel.bounds.width, rootPanel.bounds.height - toolbar.bounds.height));
				try
				{
					thumbnail = Image.createImage(Resources.get(2));
				}
				catch (Exception exception){};
				// Scaled to 100 by 100 no matter what size it was loaded at.
				thumbnail = AppState.scaleImage(thumbnail, 100, 100);
				try {
					itemView = new LoadingPanel(title, thumbnailUrl, description, new Bounds(listPanel.bounds));
					itemView.start();
					itemView.layout(53, 20, 12);
					itemView.visible = false;
					// The panel icon depends on the enclosure type: resource 11 for 3gp and
					// resource 14 for anything else.
					if (MediaUtil.getExtension(enclosureUrl).equals("3gp"))
					{
						itemView.setIcon(Resources.get(11), 40);
					}
					else 
					{
						itemView.setIcon(Resources.get(14), 40);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				listPanel.add(itemView);
				rootPanel.addChild(listPanel);
				setPhase(-1);
				((BaseScreen)AppHost.getNavigator().current).show(BaseScreen.VIEW_ITEM);				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	public void onMessage(String cmd)
	{
		super.onMessage(cmd);
		switch (super.state)
		{
		// The command codes come from the base class's onMessage, which runs first.
		case 4:
			switch (super.command)
			{
			case 2:
				// Cancelling a pending step puts back the position held before it.
				if (cmd.equals(Resources.getString(26)))
				{
					clearMessage();
					AppState.lastPosition = savedPosition;
					position = savedPosition;
					break;
				}
				break;
				
			case -1:
				if (cmd.equals(Resources.getString(25)))
				{
					loaderThread = null;
					AppHost.getInstance().refresh();
					break;
				}
				break;
				
			case 1:
				if (cmd.equals(Resources.getString(26)))
				{
					clearMessage();
					AppHost.getInstance().refresh();
					break;
				}
				break;
			}
			break;
			
		case 9:
			switch (super.command)
			{
			case -1:
				if (cmd.equals(Resources.getString(25)))
				{
					// Clearing both fields stops paint from drawing and makes a load that is still
					// running return before it marks the image ready.
					imageReady = false;
					loaderThread = null;
					AppHost.getInstance().refresh();
				}
				break;
				
			case 1:
				if (cmd.equals(Resources.getString(26)))
				{
					imageReady = false;
					loaderThread = null;
					AppHost.getInstance().refresh();
				}
				break;
			}
			break;
		}
	}
	
	public void paint(Graphics g)
	{
		switch (super.state)
		{
		case 4:
			toolbar.paint(g);
			if (hasNext())
			{
				g.setFont(FontFactory.getFont(Theme.fontId));
				if (rightArrowWidth == 0) {
					rightArrowWidth = g.getFont().stringWidth(">");
				}
				g.setColor(Theme.arrowColor);
				// The right arrow sits just right of the screen centre, centred in the bottom bar.
				// For example, with a display height of 320, a barHeight of 40 and a font height
				// of 16: y = 280 + 12 = 292.
				g.drawString(">", Theme.screenWidth / 2 + g.getFont().stringWidth(">") + 2, (((Displayable)AppHost.getInstance().display).getHeight() - Theme.barHeight) + (Theme.barHeight - g.getFont().getHeight()) / 2, 0);
			}
			if (hasPrevious())
			{
				g.setFont(FontFactory.getFont(Theme.fontId));
				if (leftArrowWidth == 0) {
					leftArrowWidth = g.getFont().stringWidth("<");
				}
				g.setColor(Theme.arrowColor);
				g.drawString("<", Theme.screenWidth / 2 - g.getFont().stringWidth("<") - 2, (((Displayable)AppHost.getInstance().display).getHeight() - Theme.barHeight) + (Theme.barHeight - g.getFont().getHeight()) / 2, 0);
			}
			break;
			
		case 9:
			if (imageReady && image != null)
			{
				g.setColor(Theme.panelColor);
				// The panel colour fills the area between the top image (resource 10) and the
				// bottom bar. The image is then centred inside that area.
				g.fillRect(0, Resources.get(10).getHeight(), Theme.screenWidth, ((Displayable)AppHost.getInstance().display).getHeight() - (Theme.barHeight + Resources.get(10).getHeight()));
				g.drawImage(image, (((Displayable)AppHost.getInstance().display).getWidth() - image.getWidth()) / 2, (((Displayable)AppHost.getInstance().display).getHeight() - (Theme.barHeight + Resources.get(10).getHeight()) - image.getHeight()) / 2 + Resources.get(10).getHeight(), 0);
				if (showCross)
				{
					Image cross = null;
					try {
						cross = Image.createImage("/cross_icon.png");
					} catch (Exception e) {}
					// The cross is drawn one cross-width and one cross-height in from the image's
					// top-left corner.
					g.drawImage(cross, (((Displayable)AppHost.getInstance().display).getWidth() - image.getWidth()) / 2 + cross.getWidth(), (((Displayable)AppHost.getInstance().display).getHeight() - (Theme.barHeight + Resources.get(10).getHeight()) - image.getHeight()) / 2 + Resources.get(10).getHeight() + cross.getHeight(), 0);
				}
			}
			break;
		}
	}
	
	private void loadThumbnail(final String enclosureUrl) {
		loaderThread = new Thread(new Runnable() {
			
			private final String s = enclosureUrl;
			
			public void run()
			{
				try {
					// A failed or rejected fetch leaves null here, and resource 1 is shown instead
					// with the cross marker.
					image = fetchImage(s);
					if (image == null)
					{
						image = Resources.get(1);
						showCross = true;
					}
					try {
						int width = image.getWidth();
						int height = image.getHeight();
						int screenWidth = ((Displayable)AppHost.getInstance().display).getWidth();
						int screenHeight = ((Displayable)AppHost.getInstance().display).getHeight();
						int thumbWidth = screenWidth;
						int thumbHeight = screenHeight - (Theme.titleHeight + Theme.barHeight + 4);
						width = image.getWidth();
						height = image.getHeight();
						// Scales only when the image exceeds the area, by keeping the aspect ratio
						// in percent. For example, with thumbWidth 240, a 480x360 image gives
						// ratio 133, height 240*100/133 = 180 and width 180*133/100 = 239. With
						// thumbHeight 280, a 300x600 image gives ratio 200, width 140 and height
						// 280.
						if (width > thumbWidth || height > thumbHeight) {
							int newWidth = 0;
							int newHeight = 0;
							if (width > height) {
								int preRatio = width * 100 / height;
								newHeight = thumbWidth * 100 / preRatio;
								int ratio = preRatio;
								newWidth = newHeight * ratio / 100;
							}
							else if (height >= width) {
								int preRatio = height * 100 / width;
								newWidth = thumbHeight * 100 / preRatio;
								int ratio = preRatio;
								newHeight = newWidth * ratio / 100;
							}
							image = AppState.scaleImage(image, newWidth, newHeight);
						}
						// A load that was superseded or cancelled stops here, so it never sets
						// imageReady or changes the title.
						if (loaderThread != Thread.currentThread()) {
							return;
						}
						imageReady = true;
						setTitle(ItemScreen.this, getTitle(ItemScreen.this));
						updateView();
						setPhase(-1);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}			
		});
		loaderThread.start();
	}
	
	// Follows up to five redirects; images of 100 KB or more are rejected.
	public static Image fetchImage(String url)
	{
		Image image = null;
		HttpConnection connection = null;
		InputStream inputStream = null;
		try
		{
			// Each pass opens the current URL. A redirect replaces url with the Location header
			// and loops, and every other status returns. After five redirects the method falls
			// through and returns null.
			for (int i = 0; i < 5; i++)
			{
				connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
				inputStream = connection.openInputStream();
				// The input stream is opened before the status is read, so it is closed on every
				// branch.
				int statusCode = connection.getResponseCode();
				switch (statusCode)
				{
				case HttpConnection.HTTP_MOVED_PERM:
				case HttpConnection.HTTP_MOVED_TEMP:
				case HttpConnection.HTTP_SEE_OTHER:
				case HttpConnection.HTTP_TEMP_REDIRECT:
					url = connection.getHeaderField("location");
					inputStream.close();
					connection.close();
					break;

				case HttpConnection.HTTP_OK:
					// A length of -1 (unknown) passes both checks, and the image is read from the
					// stream.
					if (connection.getLength() >= 0x19000L) {
						inputStream.close();
						connection.close();
						return null;
					}
					if (connection.getLength() == 0)
					{
						inputStream.close();
						connection.close();
						return null;
					}
					image = Image.createImage(inputStream);
					inputStream.close();
					connection.close();
					return image;

				default:
					inputStream.close();
					connection.close();
					return null;
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e2) {}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e2) {}
		}
		return null;
	}
	
	// One item per page.
	private void computePageCount()
	{
		// An empty list leaves pageCount unchanged. Otherwise pageCount equals itemCount, so 7
		// items give 7 pages.
		if (itemCount == 0) {
			return;
		}
		if (itemCount < 1) {
			pageCount = 1;
		}
		if (itemCount % 1 == 0) {
			pageCount = itemCount / 1;
		}
		else if (itemCount % 1 > 0) {
			pageCount = itemCount / 1 + 1;
		}
	}
	
	private boolean hasNext() {
		// The last page is pageCount - 1, so a single item has neither a next nor a previous page.
		return position < pageCount - 1;
	}
	
	private boolean hasPrevious() {
		return position > 0;
	}
	
	private void requestItem()
	{
		textWrapper.setText(Resources.getString(26));
		selectedIndex = AppState.lastPosition;
		Hashtable params = new Hashtable();
		// Asks for only four fields of the item's guid, and onResult reads those same fields.
		params.put("itemGuid", AppState.items[selectedIndex].get("guid"));
		params.put("profileName", "SharefunMobile3gp");
		Vector fields = new Vector();
		fields.addElement("title");
		fields.addElement("thumbnailUrl");
		fields.addElement("enclosureUrl");
		fields.addElement("description");
		params.put("responseFilter", new Filter(fields));
		sendRequest(66, 0, params);
	}
	
	/**
	 * Static helpers that let the loader thread and other classes read and write this screen's
	 * private fields.
	 */
	public static void setTitle(ItemScreen screen, String s)
	{
		screen.setTitleText(s);
	}
	
	public static String getTitle(ItemScreen screen)
	{
		return screen.title;
	}
	
	public static boolean setShowCross(ItemScreen screen, boolean flag)
	{
		screen.showCross = flag;
		return flag;
	}
	
	public static boolean setImageReady(ItemScreen screen, boolean flag)
	{
		screen.imageReady = flag;
		return flag;
	}
	
	public static Image setImage(ItemScreen screen, Image image)
	{
		screen.image = image;
		return image;
	}
	
	public static Image getImage(ItemScreen screen)
	{
		return screen.image;
	}
}
