/*
 * Shows a row of channel names above a list of recent items for the selected channel, and loads
 * thumbnails for those items on a background thread. setState(7) builds the channel navigator and
 * requests the current channel with request code 49. handleResponse caches each channel's response
 * by index, fills the item list and starts the loader. Left and right keys switch channel,
 * replaying a cached response when one exists. The loader thread and downloadImage poll the shared
 * flag stopped; on seeing it they call restartLoader, which starts a fresh pass only while
 * loadingEnabled is true.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChannelBrowseScreen extends BaseScreen {
	private int itemCount;
	private String[] thumbnailUrls;
	private boolean thumbnailDone[];
	/**
	 * Holds one ThumbnailItem per entry, in the same order as thumbnailUrls, so the loader can
	 * update item i with the image from URL i.
	 */
	private Container itemList;
	/**
	 * Field maps of the current channel's entries, handed to AppHost as selectedEntries when an
	 * item is chosen.
	 */
	public Hashtable[] entries;
	/**
	 * One raw response per channel alias index; a null slot means that channel has not been
	 * fetched yet.
	 */
	private Object[] cachedItems;
	private String channelAlias;
	private boolean stopped;
	private Image thumbnailImage;
	private Thread loaderThread;
	/**
	 * Channel index before the last switch, restored when that switch is cancelled in sub-state 2.
	 */
	private int savedIndex;
	private ThumbnailItem currentItem;
	/**
	 * Decides whether restartLoader starts a new pass after the loader stops; cleared when a pass
	 * finishes, on pause and on a channel switch.
	 */
	private boolean loadingEnabled;

	public ChannelBrowseScreen() {
		itemList = null;
		itemCount = 0;
		thumbnailUrls = null;
		// Ten flags, the same as the count of 10 requested in requestChannel; each marks a
		// thumbnail already set.
		thumbnailDone = new boolean[10];

		// One slot per channel alias, indexed like AppHost.currentIndex.
		cachedItems = new Object[AppHost.getInstance().channelAliases.length];
		channelAlias = null;
		stopped = false;
		thumbnailImage = null;
		loaderThread = null;
		currentItem = null;
		loadingEnabled = true;
	}

	public final void setState(final int newState) {
		state = newState;
		try {
			if (fontFactory == null) {
				fontFactory = FontFactory.getInstance();
			}
		} catch (final Exception e) {
		}

		switch (newState) {
		case 7:
			clearContent();
			try {
				if (requestTask == null) {
					requestTask = new RequestTask(this);
				}
				showMessage(Resources.getString(25), 1);
			} catch (final Exception e) {
			}

			clearItems();
			setSubState(1);

			savedIndex = AppHost.getInstance().currentIndex;
			listNavigator = new ListNavigator(new Bounds(viewport.bounds));
			for (int i = 0; i < AppHost.getInstance().channelNames.length; i++) {
				listNavigator.addItem(new MenuItem(this, AppHost.getInstance().channelNames[i], 5, 5, 70));
			}

			// The item area becomes the space between the navigator and the button bar; for
			// example, with viewport height 300, navigator 40 and button bar 30, the area is 230
			// pixels high and starts 40 lower.
			viewport.bounds = new Bounds(0, viewport.bounds.y + listNavigator.bounds.height, viewport.bounds.width, viewport.bounds.height - listNavigator.bounds.height - buttonBar.bounds.height);

			// scroll the channel list until it shows the current channel
			do {
				listNavigator.navigate(-4, 0);
			} while (listNavigator.currentIndex != AppHost.getInstance().currentIndex);
			AppHost.getInstance().flush();

			// Picks the alias whose index equals the current channel index.
			for (int i = 0; i < AppHost.getInstance().channelAliases.length; i++) {
				if (i == AppHost.getInstance().currentIndex) {
					channelAlias = AppHost.getInstance().channelAliases[i];
				}
			}

			requestChannel(channelAlias);
			((BaseScreen) AppHost.getInstance().getScreenStack().screen).show(SCREEN_CHANNELS);
		}
	}

	public final boolean handleKey(final int keyCode, final int scanCode) {
		switch (state) {
		case 7:
			switch (subState) {
			case -1:
				switch (keyCode) {
				// Stops the loader, then passes the selected item, entries and channel name to
				// AppHost before closing the player session and moving to screen 4.
				case -5: // done
					stopped = true;
					AppHost.getInstance().selectedItem = itemList.selected;
					AppHost.getInstance().selectedEntries = entries;
					AppHost.getInstance().selectedName = AppHost.getInstance().channelNames[listNavigator.currentIndex];
					AppHost.getInstance().selecting = true;
					AppHost.getInstance().player.session.close();
					AppHost.getInstance().navigate(4);
					break;

				case -4:
				case -3:
					// Ignores -3 on the first channel and -4 on the last; with 4 channels, -4 at
					// index 3 does nothing.
					if (!(keyCode == -3 && AppHost.getInstance().currentIndex == 0) && (keyCode != -4 || AppHost.getInstance().currentIndex != cachedItems.length - 1)) {
						savedIndex = AppHost.getInstance().currentIndex;
						currentItem = null;
						stopped = true;
						// With loadingEnabled false, the running loader exits on seeing stopped
						// instead of restarting; handleResponse later decides whether a new pass
						// starts.
						loadingEnabled = false;
						listNavigator.navigate(keyCode, scanCode);
						AppHost.getInstance().flush();
						AppHost.getInstance().currentIndex = listNavigator.currentIndex;

						clearItems();
						setSubState(2);

						// An unfetched channel is requested; a cached one is replayed through
						// handleResponse as if it had just arrived.
						if (cachedItems[AppHost.getInstance().currentIndex] == null) {
							for (int i = 0; i < AppHost.getInstance().channelAliases.length; i++) {
								if (i == AppHost.getInstance().currentIndex) {
									channelAlias = AppHost.getInstance().channelAliases[i];
								}
							}

							requestChannel(channelAlias);
						} else {
							handleResponse(49, cachedItems[AppHost.getInstance().currentIndex]);
						}
					}
				}
				break;
			}
			break;
		}

		return false;
	}

	public final boolean handleKeyRepeat(final int keyCode, final int scanCode) {
		return false;
	}

	public final void paint(final Graphics g) {
		listNavigator.paint(g);
		buttonBar.paint(g);
	}

	public final void handleCommand(final String command) {
		super.handleCommand(command);

		switch (subState) {
		case -1:
			if (command.equals(Resources.getString(25))) {
				AppHost.getInstance().back();
			}
			break;
		case 0:
			if (command.equals(Resources.getString(5))) {
				AppHost.getInstance().back();
			}
			break;
		case 1:
			if (command.equals(Resources.getString(26))) {
				close();
				AppHost.getInstance().back();
			}
			break;
		// Cancelling a channel switch restarts the loader over the old item count if a loader
		// exists, steps the navigator one place back toward savedIndex and restores the old index.
		case 2:
			if (command.equals(Resources.getString(26))) {
				close();
				stopped = false;
				if (loaderThread != null) {
					startThumbnailLoader(itemCount);
				}
				if (savedIndex < AppHost.getInstance().currentIndex) {
					listNavigator.navigate(-3, 0);
				} else if (savedIndex > AppHost.getInstance().currentIndex) {
					listNavigator.navigate(-4, 0);
				}
				AppHost.getInstance().currentIndex = savedIndex;
			}
			break;
		}
	}

	/**
	 * Only code 49 shows an alert, but every code runs a new task and enters sub-state 0, where
	 * the string 5 command goes back.
	 */
	public final void showErrorAndRetry(final int errorCode) {
		switch (errorCode) {
		case 49:
			showAlert(Resources.getString(206), Resources.getString(336));
			break;
		}

		pendingTask = new RequestTask(this);
		try {
			pendingTask.execute(Resources.getString(5), 0);
		} catch (final Exception e) {
		}

		setSubState(0);
	}

	public final void handleFault(final int errorCode, final Hashtable response) {
		Hashtable faultInfo = new Hashtable();
		final String faultString = "faultString";
		final String faultCode = "faultCode";

		faultInfo = response;
		// Acts only on maps with a fault key; the message prefers faultString and falls back to
		// the faultCode text.
		if (faultInfo.containsKey(faultString) || faultInfo.containsKey(faultCode)) {
			final int code = faultInfo.containsKey(faultCode) ? Integer.parseInt(faultInfo.get(faultCode).toString()) : 0;
			final String message = (faultInfo.containsKey(faultString) ? faultInfo.get(faultString) : faultInfo.get(faultCode)).toString();

			switch (errorCode) {
			case 49:
				showAlert(Resources.getString(206), message);
				pendingTask = new RequestTask(this);
				try {
					pendingTask.execute(Resources.getString(5), 0);
				} catch (final Exception e) {
				}
				setSubState(0);
				break;
			}
		}
	}

	public final void releaseResources() {
		super.releaseResources();

		thumbnailUrls = null;
		thumbnailDone = null;
		itemList = null;
		cachedItems = null;
		channelAlias = null;
		thumbnailImage = null;
		loaderThread = null;
		currentItem = null;

		System.gc();
	}

	public final void handleResponse(final int errorCode, final Object data) {
		switch (errorCode) {
		case 49:
			// First arrival for this channel: store the response and start a loader with every
			// flag cleared.
			if (cachedItems[AppHost.getInstance().currentIndex] == null) {
				cachedItems[AppHost.getInstance().currentIndex] = data;
				populateList(data);
				stopped = false;

				for (int i = 0; i < thumbnailDone.length; i++) {
					thumbnailDone[i] = false;
				}
				startThumbnailLoader(itemCount);

			} else {
				// Data was already cached earlier.
				populateList(cachedItems[AppHost.getInstance().currentIndex]);
				// If a loader is still running, setting stopped with loadingEnabled true makes it
				// call restartLoader at its next check, which starts a pass over the new list.
				if (loaderThread == null) {
					stopped = false;
					for (int i = 0; i < thumbnailDone.length; i++) {
						thumbnailDone[i] = false;
					}
					startThumbnailLoader(itemCount);
				} else {
					loadingEnabled = true;
					stopped = true;
				}
			}
			break;
		}
	}

	/**
	 * Asks for the 10 most recent entries from offset 0, with the response filtered to title,
	 * thumbnailUrl and guid.
	 */
	private void requestChannel(final String channelAlias) {
		final String CHANNEL_ALIAS = "channelAlias";
		final String PROFILE_NAME = "profileName";
		Hashtable params = new Hashtable();

		params.put(CHANNEL_ALIAS, channelAlias);
		params.put(PROFILE_NAME, "SharefunMobile3gp");
		params.put("ordering", "recent");

		final Vector filter = new Vector();
		filter.addElement("title");
		filter.addElement("thumbnailUrl");
		filter.addElement("guid");
		params.put("responseFilter", new Filter(filter));

		params.put("offset", new Integer(0));
		params.put("count", new Integer(10));
		params.put("groupAlias", "my_news");
		sendRequest(49, 0, params);
	}

	private void populateList(final Object data) {
		final String RESULT = "result";
		Filter filter = null;
		Vector itemVector = null;
		String title = null;

		try {
			final ResponseNode response = (ResponseNode) data;
			filter = (Filter) response.get(RESULT);
			itemVector = filter.items;

			entries = new Hashtable[itemVector.size()];

			// Keeps only each entry's field map, which the selection handler and the title and URL
			// lookups below use.
			for (int i = 0; i < itemVector.size(); i++) {
				final ResponseNode entry = (ResponseNode) itemVector.elementAt(i);
				entries[i] = entry.fields;
			}
		} catch (final Exception e) {
		}

		// Every row starts with the same placeholder image, scaled to the thumbnail size, until
		// the loader replaces it.
		Image image = Resources.getImage(2);
		try {
			image = AppState.scaleImage(image, ThumbnailItem.THUMB_SIZE, ThumbnailItem.THUMB_SIZE);
		} catch (final Exception e) {
		}

		itemCount = itemVector.size();
		thumbnailUrls = null;
		thumbnailUrls = new String[itemCount];
		itemList = new Container(new Bounds(viewport.bounds.x, viewport.bounds.y, viewport.bounds.width, viewport.bounds.height));

		for (int i = 0; i < itemVector.size(); i++) {
			title = entries[i].get("title").toString();
			thumbnailUrls[i] = entries[i].get("thumbnailUrl").toString();
			currentItem = new ThumbnailItem(image, title, null, null, 4, font, Theme.DEFAULT, false);
			currentItem.displayMode = 2;
			currentItem.setImage(image);
			itemList.add(currentItem);
		}

		itemList.layout();
		// Replacing child 0 rather than adding keeps a single list in the viewport across channel
		// switches.
		if (viewport.children.size() == 0) {
			viewport.add(itemList);
		} else {
			viewport.children.setElementAt(itemList, 0);
		}
		refresh();

		// Sub-state -1 is the one in which handleKey reacts to select and channel keys.
		setSubState(-1);
	}

	private void startThumbnailLoader(final int count) {
		loaderThread = null;
		// Each pass walks the items in order, skips ones already flagged done, and picks image 8
		// for an .mp3 suffix or downloads the image, falling back to image 1 when that yields
		// null.
		loaderThread = new Thread(new Runnable() {
			public void run() {
				ThumbnailItem item;

				for (int i = 0; i < count; i++) {
					thumbnailImage = null;
					if (stopped == true) {
						restartLoader();
						return;
					}
					if (thumbnailDone[i] == false) {
						try {
							final String url = thumbnailUrls[i];
							final String extension = buildExtension(url);

							if (extension.equals(".mp3")) {
								thumbnailImage = Resources.getImage(8);
							} else {
								// Get image through Image Input Stream
								thumbnailImage = downloadImage(url);
								if (thumbnailImage == null) {
									thumbnailImage = Resources.getImage(1);
								}
							}

							// stopped is checked again after each blocking step so a stop takes
							// effect before the item is updated; the check then hands control to
							// restartLoader.
							if (stopped == true) {
								restartLoader();
								return;
							}

							thumbnailDone[i] = true;

							if (stopped == true) {
								restartLoader();
								return;
							}

							item = (ThumbnailItem) itemList.items.elementAt(i);
							item.setImage(thumbnailImage);

							if (stopped != true) {
								AppHost.getInstance().flush();
							} else {
								restartLoader();
								return;
							}

						} catch (final Exception e) {
							// Fall back to default image	
							try {
								thumbnailImage = Resources.getImage(1);
								if (stopped == true) {
									restartLoader();
									return;
								}
							} catch (final Exception e2) {
							}
						}
					}
				}

				// A pass that reaches the end clears loadingEnabled and loaderThread, so later
				// cached replays start a new loader.
				loadingEnabled = false;
				loaderThread = null;
			}
		});

		loaderThread.start();
	}

	/**
	 * Follows redirects for codes 301 to 303 and 307 through the location header, and decodes the
	 * body only for code 200 with reported length under 20000; it returns null when stopped, for a
	 * zero-length 200, for other codes or on any exception, closing the stream and connection
	 * first.
	 */
	public final Image downloadImage(String url) {
		int redirectCount = 0;
		// Set maximum number of connection requests
		final int max = 5;
		HttpConnection connection = null;
		InputStream inputStream = null;

		try {
			if (stopped == true) {
				return null;
			}

			do {
				// After the fifth redirect redirectCount is 5, so this check returns null before a
				// sixth connection is opened.
				if (redirectCount >= max) {
					return null;
				}

				// Check every time user drops down to lower state
				if (stopped == true) {
					return null;
				}

				connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
				inputStream = connection.openInputStream();

				if (connection.getLength() == 0 && connection.getResponseCode() == HttpConnection.HTTP_OK) {
					inputStream.close();
					connection.close();
					return null;
				}

				final int responseCode = connection.getResponseCode();

				if (responseCode >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
					url = connection.getHeaderField("location");
					inputStream.close();
					connection.close();
					redirectCount++;

					if (redirectCount > max) {
						// Gate against endless redirect responses
						return null;
					} else {
						continue;
					}
				} else {
					// HttpConnection.getLength returns -1 when the length is unknown, which is
					// below 20000, so such responses are decoded.
					if (responseCode == HttpConnection.HTTP_OK && connection.getLength() < 20000) {
						Image thumbnail = Image.createImage(inputStream);
						if (stopped == true) {
							thumbnail = null;
						}

						inputStream.close();
						connection.close();
						return thumbnail;
					} else {
						inputStream.close();
						connection.close();
						return null;
					}
				}
			} while ((stopped != true));

			return null;

		} catch (final Exception e) {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (final Exception e2) {
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (final Exception e2) {
			}
			return null;
		}
	}

	/**
	 * Prefixes a dot to the suffix from MediaUtil, so a suffix of mp3 gives ".mp3".
	 */
	private static String buildExtension(final String url) {
		String extension = MediaUtil.getSuffix(url);
		final String result = "." + extension;
		extension = result;

		return extension;
	}

	/**
	 * Flags for thumbnails already set are kept, so the restarted pass fetches only those not yet
	 * done.
	 */
	public final void resume() {
		super.resume();

		switch (state) {
		case 7:
			stopped = false;
			loadingEnabled = true;
			startThumbnailLoader(itemCount);

			resumed = true;
			AppHost.getInstance().selecting = false;
			((BaseScreen) AppHost.getInstance().getScreenStack().screen).show(SCREEN_CHANNELS);
			break;
		}

	}

	/**
	 * Setting stopped with loadingEnabled false makes a running loader exit without starting
	 * another pass.
	 */
	public final void pause() {
		super.pause();

		switch (state) {
		case 7:
			stopped = true;
			loadingEnabled = false;
			break;
		}
	}

	/**
	 * Called from the loader thread when it sees stopped; it clears every flag, so the new pass
	 * reloads all thumbnails, and does nothing when loadingEnabled is false.
	 */
	public final void restartLoader() {
		if (loadingEnabled) {
			stopped = false;
			for (int i = 0; i < thumbnailDone.length; i++) {
				thumbnailDone[i] = false;
			}
			startThumbnailLoader(itemCount);
		}
	}

}
