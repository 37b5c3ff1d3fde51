/*
 * Drives a six-tab news screen: each tab owns one list, filled from a remote request and shown in
 * the single viewport slot. A key press picks a tab and either sends that tab's request or swaps
 * in the cached list; the reply comes back through handleMessage, which routes it by the current
 * section to a show method that builds thumbnail rows and starts loadThumbnails. Thumbnail URLs
 * and their row views live in two parallel vectors shared by all tabs, indexed the same way as
 * imageLoaded, and the background worker stops whenever the finished flag is raised. Two timers
 * run beside this: one fetches ad settings every fifteen minutes, the other rotates ad images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class NewsScreen extends BaseCanvas {

	/**
	 * One container per tab, indexed by the tab number that handleKey reads from tabBar.selected;
	 * all six share the viewport rectangle computed in changeState.
	 */
	public Container[] lists = new Container[6];
	/**
	 * Marks which positions in thumbnailUrls already have a fetched image, so a restarted worker
	 * skips them; fixed at 200 slots for all tabs together.
	 */
	private boolean[] imageLoaded = new boolean[200];
	
	/**
	 * Section whose reply handleMessage expects; the request methods set it before sending so the
	 * matching show method is chosen.
	 */
	private int section = 0;
	/**
	 * Section shown before the last switch; the back command in handleCommand steps the tab bar
	 * toward it.
	 */
	private int previousSection = 0;
	
	private boolean[] sectionLoaded = new boolean[6];
	/**
	 * Raw item maps per section, in the same order as the rows of the matching list, handed on to
	 * the next screen on select.
	 */
	public Hashtable[][] sectionItems = new Hashtable[6][];
	public Vector shows;
	
	/**
	 * Parallel to thumbnailViews: entry i is the URL whose image is set on view i; both only grow,
	 * across every tab.
	 */
	public Vector thumbnailUrls = new Vector();
	public Vector thumbnailViews = new Vector();
	
	private Button leftButton, rightButton;
	private Button currentItem = null;

	public Timer rotateTimer;
	public Timer fetchTimer = new Timer();
	
	// when to rotate ads
	public int rotationCount = 0;
	/**
	 * rotateAd shows the ad image when rotationCount is a multiple of this value, and a headline
	 * otherwise.
	 */
	public int rotationPeriod = 4;
	
	/**
	 * Stop flag polled by the thumbnail worker between and after fetches; raising it ends the
	 * thread at its next check.
	 */
	public boolean finished = false;
	public Thread worker = null;

	// ads
	public String clickUrl;
	/**
	 * Prefixes that scheduleRotation joins with an ad id to form the image and click addresses;
	 * written by the fetch timer under this object's lock.
	 */
	public String imageUrl;
	
	/**
	 * Cleared by handleAction after a failed channel request, which makes the next confirm command
	 * close the app instead of returning to the list.
	 */
	private static boolean ready = true;
	
	/**
	 * Stores the state first, since the other handlers switch on it, then for state 3 builds the
	 * whole screen and sends the first channel request.
	 */
	public final void changeState(int state) {
		super.state = state;
		try {
			if (helper == null) {
				helper = Helper.create();
			}
		} catch (Exception exception) {
		}
		switch (state) {
		case 3: {
			requestChannels2();
			showStatus = true;

			AppContext.get().session.owner = this;
			try {
				if (apiClient == null) {
					apiClient = new ApiClient(this);
				}
				addCommand(Resources.getString(6), 1);
			}
			catch (Exception e) {}
			
			// ads	
			adBanner = new AdBanner(this, new Rect(viewport.bounds));
			// This first container only supplies the ad height for the viewport sum below; it is
			// replaced once the viewport is known.
			adContainer = new Container(new Rect(adBanner.getBounds()));
			adContainer.visible = false;
						
			tabBar = new TabBar(new Rect(viewport.bounds));
			tabBar.add(new TabButton(this, Resources.getString(320), 5, 5, 70));
			tabBar.add(new TabButton(this, Resources.getString(322), 5, 5, 70));
			tabBar.add(new TabButton(this, Resources.getString(321), 5, 5, 70));
			tabBar.add(new TabButton(this, Resources.getString(330), 5, 5, 70));
			tabBar.add(new TabButton(this, Resources.getString(332), 5, 5, 70));
			tabBar.add(new TabButton(this, Resources.getString(180), 5, 5, 70));
			tabBar.select(0);
			
			// Moves the viewport below the tab bar and shrinks it by both bars: with a 240 high
			// viewport, a 30 high tab bar and a 50 high ad, the lists start 30 lower and get 160
			// rows.
			viewport.bounds = new Rect(0, viewport.bounds.y + tabBar.bounds.height, viewport.bounds.width, viewport.bounds.height - tabBar.bounds.height - adContainer.bounds.height);
	
			for (int i = 0; i < 6; i++) {
				lists[i] = new Container(new Rect(viewport.bounds.x, viewport.bounds.y, viewport.bounds.width, viewport.bounds.height));
			}
			
			// ad banner
			adContainer = new Container(new Rect(viewport.bounds.x, viewport.bounds.y + viewport.bounds.height, viewport.bounds.width, adBanner.getBounds().height));
			adContainer.visible = false;
			adContainer.add(adBanner);
			
			leftButton = new Button(this, Resources.getString(323), viewport.bounds.x, viewport.bounds.y, Screen.width - 10, 101);
			leftButton.setActive(true);
			rightButton = new Button(this, Resources.getString(324), viewport.bounds.x, viewport.bounds.y, Screen.width - 10, 101);			
			// The last tab holds only two fixed buttons, which the select key tells apart by their
			// checked flags.
			lists[5].add(leftButton);
			lists[5].add(rightButton);
			lists[5].layout();
			
			// channel lists
			for (int i = 0; i < AppContext.get().channels.length; i++) {
				// One button per channel name in the app context, giving the channel tab its rows.
				currentItem = null;
				currentItem = new Button(this, AppContext.get().channels[i], viewport.bounds.x, viewport.bounds.y, Screen.width - 10, 101);			
				lists[2].add(currentItem);
			}
			lists[2].layout();
			
			// Subscribed aliases come from a stored resource; an empty array still sends a
			// request, with an empty list.
			String[] subscribed = loadSubscribeInfo();
			Vector channelAliases = new Vector();
			for (int i = 0; i < subscribed.length; i++) {
				channelAliases.addElement(subscribed[i]);
			}
			
			setUiState(-1);
			requestChannels(channelAliases);
			
			break;
		}
		}
	}
	
	/**
	 * Handles left and right keys, which move the tab bar and then show or request the newly
	 * selected tab, and the select key, which opens the highlighted item. Only acts in state 3
	 * with no command pending, and returns false on every path.
	 */
	public final boolean handleKey(int key, int gameKey) {
		switch (state) {
		case 3: {
			switch (command) {
			case -1: {
				switch (key) {
				// left / right
				case -4:
				case -3: {
					tabBar.handleKey(key, gameKey);                                     
					AppContext.get().repaint();

					// Tab 0 is fetched again when it never loaded and the context has no items, or
					// when the session is fresh; otherwise its cached list is swapped into the
					// viewport.
					if (tabBar.selected == 0) {
						if ((!sectionLoaded[0] && !(AppContext.get().hasItems)) || (AppContext.get().session.fresh)) {
							String[] subscribed = loadSubscribeInfo();
							Vector channelAliases = new Vector();
							for (int i = 0; i < subscribed.length; i++) {
								channelAliases.addElement(subscribed[i]);
							}
							requestChannels(channelAliases);
						} else {
							previousSection = section;
							section = 0;
							viewport.items.setElementAt(lists[0], 0);
						}
					} else if (tabBar.selected == 1) {
						if (!sectionLoaded[1]) {
							requestTopNews();
						} else {
							previousSection = section;
							section = 1;
							viewport.items.setElementAt(lists[1], 0);
						}
					} else if (tabBar.selected == 3) {
						if (!sectionLoaded[3]) {
							// Raising the flag stops any running thumbnail worker before the new
							// request adds rows to the shared vectors.
							finished = true;
							worker = null;
							requestVideos();
						} else {
							previousSection = section;
							section = 3;
							viewport.items.setElementAt(lists[3], 0);
						}
					} else if (tabBar.selected == 4) {
						if (!sectionLoaded[4]) {
							finished = true;
							worker = null;
							requestSlideshows();
						} else {
							previousSection = section;
							section = 4;
							viewport.items.setElementAt(lists[4], 0);
						}
					} else if (tabBar.selected == 5) {
						previousSection = section;
						section = 5;
						viewport.items.setElementAt(lists[5], 0);								
					} else if (tabBar.selected == 2) {
						previousSection = section;
						section = 2;
						viewport.items.setElementAt(lists[2], 0);
					}
					break;
				}
				// select
				case -5: {
					// On the settings tab the checked button picks between two destinations.
					if (tabBar.selected == 5) {
						if (leftButton.checked) {
							AppContext.get().navigate(6);
						} else if (rightButton.checked) {
							AppContext.get().navigate(2);
						}					
					} else if (tabBar.selected == 2) {
						// The channel tab hands its items to the context before navigating.
						AppContext.get().selectedItems = (lists[2]).items;
						AppContext.get().navigate(7);
					} else if (tabBar.selected == 1) {
						// Selection is ignored until the tab's reply has been shown, so the
						// context never gets an empty source.
						if (sectionLoaded[1]) {
							AppContext.get().fromSection = true;
							// fromSection is set first so this rotation takes the longer ad branch
							// in rotateAd.
							rotateAd();
							AppContext.get().sourceItems = (lists[1]).items; 
							AppContext.get().sourceLists = sectionItems[1];
							AppContext.get().sourceTitle = Resources.getString(322);
							AppContext.get().navigate(4);
						}
					} else if (tabBar.selected == 0) {
						if (sectionLoaded[0]) {
							AppContext.get().fromSection = true;
							rotateAd();
							AppContext.get().sourceItems = (lists[0]).items; 
							AppContext.get().sourceLists = sectionItems[0];
							AppContext.get().sourceTitle = Resources.getString(320);
							AppContext.get().navigate(4);
						}
					} else if (tabBar.selected == 3) {
						if (sectionLoaded[3]) {
							AppContext.get().fromSection = true;
							rotateAd();
							AppContext.get().sourceItems = (lists[3]).items;
							AppContext.get().sourceLists = sectionItems[3];											
							AppContext.get().sourceTitle = Resources.getString(330);
							AppContext.get().navigate(4);
						}
					} else if (tabBar.selected == 4) {
						if (sectionLoaded[4]) {
							AppContext.get().fromSection = true;
							rotateAd();
							try {
								// Looks up the chosen show's node, then collects the map of each
								// of its media items into an array for the next screen; any
								// failure leaves the screen as it is.
								Hashtable response = (Hashtable)((ResponseNode)shows.elementAt((lists[4]).items)).map;
								response.get("showName").toString();
								Vector media = (Vector)((ListValue)response.get("item")).values;
								Hashtable[] items = new Hashtable[media.size()];
								for (int i = 0; i < items.length; i++) {
									items[i] = ((ResponseNode)media.elementAt(i)).map;
								}
								showItems = items;
								AppContext.get().navigate(8);
							} catch (Exception e) {}
						}
					}

					break;
				}
				}

				break;
			}
			default: {
				break;
			}
			}

			break;
		}
		default: {
			break;
		}
		}
		
		return false;
	}
	
	public final boolean handleKeyRelease(int key, int gameKey) {
		return false;
	}
	
	/**
	 * Paints only the tab bar and the ad strip; the lists are painted through the viewport by the
	 * base class.
	 */
	public final void paint(Graphics graphics) {
		tabBar.paint(graphics);
		adContainer.paint(graphics);
	}
	
	/**
	 * Lets the base class process the command first, then acts by section and by the pending
	 * command. The section cases cover exiting, and going back: the back case restarts the
	 * thumbnail worker and presses left or right once so the tab bar moves toward previousSection.
	 */
	public final void handleCommand(String commandString) {
    	super.handleCommand(commandString);
		switch (section) {
		case 0: {
			switch (command) {
			case 1:
				if (commandString.equals(Resources.getString(26))) {
					onHide2();
					finished = true;
					worker = null;
    				adContainer.release();
    				((MIDlet)((AppContext.get()).midlet)).notifyDestroyed();
    			}
				
				break;
			case 2:
				if (commandString.equals(Resources.getString(26))) {
					onHide2();
					finished = false;
					loadThumbnails(thumbnailUrls.size());
					// Direction is chosen by comparing section numbers: from 3 back to 1 sends -3,
					// from 1 on to 4 sends -4, and equal sections move nothing.
					if (previousSection < section) {
						tabBar.handleKey(-3, 0);
					} else if (previousSection > section) {
						tabBar.handleKey(-4, 0);
					}
					section = previousSection;
				}
				
				break;
			default:
				break;						
			}
			
			break;
		}
		case 1: {
			switch (command) {
			case 1:
				if (commandString.equals(Resources.getString(26))) {
					onHide2();
					finished = true;
					worker = null;
    				adContainer.release();
    				((MIDlet)((AppContext.get()).midlet)).notifyDestroyed();
    			}
				
				break;
			default:
				break;						
			}
			
			break;
		}
		case 3: {
			switch (command) {
			case 2:
				if (commandString.equals(Resources.getString(26))) {
					onHide2();
					finished = false;
					loadThumbnails(thumbnailUrls.size());
					if (previousSection < section) {
						tabBar.handleKey(-3, 0);
					} else if (previousSection > section) {
						tabBar.handleKey(-4, 0);
					}
					section = previousSection;
				}
				
				break;
			default:
				break;						
			}
			
			break;
		}
		case 4: {
			switch (command) {
			case 2:
				if (commandString.equals(Resources.getString(26))) {
					onHide2();
					finished = false;
					loadThumbnails(thumbnailUrls.size());
					if (previousSection < section) {
						tabBar.handleKey(-3, 0);
					} else if (previousSection > section) {
						tabBar.handleKey(-4, 0);
					}
					section = previousSection;
				}
				
				break;
			default:
				break;						
			}
			
			break;
		}
		default: {
			break;
		}
		}
		
		// Commands handled whatever the section: one exits after cancelling both timers; the
		// other, if an update is needed, opens the descriptor address on the platform and ends the
		// app.
		if (command == -1) {
			if (commandString.equals(Resources.getString(6))) {
				try {
					finished = true;
					worker = null;					
    				adContainer.release();
    				if (rotateTimer != null) {
    					rotateTimer.cancel();
    					rotateTimer = null;
    				}
    				if (fetchTimer != null) {
    					fetchTimer.cancel();
    					fetchTimer = null;
    				}
    				((MIDlet)((AppContext.get()).midlet)).notifyDestroyed();
				} catch (Exception exception) {}
			} else if (commandString.equals(Resources.getString(5))) {
				if (AppContext.get().updateRequired) {
					try {
						((MIDlet)(AppContext.get().midlet)).platformRequest("http://www.news-portal.example/mobile/mynews/320_240/MyNews.jad");
						((MIDlet)(AppContext.get().midlet)).notifyDestroyed();
						AppContext.get().midlet.destroyApp(true);
					} catch (Exception exception) {
						AppContext.get().repaint();
					}
				}
				// ready is only cleared by a failed channel request, so confirming that failure
				// exits; otherwise the list UI returns.
				if (!ready) {
	   				try {
						finished = true;
						worker = null;
	    				adContainer.release();
	    				((MIDlet)((AppContext.get()).midlet)).notifyDestroyed();
	    			} catch (Exception exception) {}
				} else {
					setUiState(-1);                                                                                                      
				}
			}
		} else if (command == 0) {
			if (commandString.equals(Resources.getString(5))) {
				if (AppContext.get().updateRequired) {
					try {
						((MIDlet)(AppContext.get().midlet)).platformRequest("http://www.news-portal.example/mobile/mynews/320_240/MyNews.jad");
						((MIDlet)(AppContext.get().midlet)).notifyDestroyed();
						AppContext.get().midlet.destroyApp(true);
					} catch (Exception exception) {
						AppContext.get().repaint();
					}
				}
				if (!ready) {
	   				try {
						finished = true;
						worker = null;
	    				adContainer.release();
	    				((MIDlet)((AppContext.get()).midlet)).notifyDestroyed();
	    			} catch (Exception exception) {}
				} else {
		    		setUiState(-1);                                                                                                      
				}
			}		
		}
    }
	
	/**
	 * Routes a reply by both section and method id; news and videos share id 49, so the section
	 * set by the request decides which show method runs.
	 */
	public final void handleMessage(int method, Object result) {
		switch (section) {
		case 0: {
			switch (method) {
			case 99: {
				showChannels(result);
				
				break;
			}
			default: {
				break;
			}
			}

			break;
		}
		case 1: {
			switch (method) {
			case 49: {
				showNews(result);
								
				break;
			}
			default: {
				break;
			}
			}

			break;
		}
		case 3: {
			switch (method) {
			case 49: {
				showVideos(result);
								
				break;
			}
			default: {
				break;
			}
			}

			break;
		}
		case 4: {
			switch (method) {               
			case 104: {
				showSlideshows(result);
								
				break;
			}
			default: {
				break;
			}
			}

			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * Sets the section before sending so the id 49 reply reaches showNews; asks for the first ten
	 * recent items with three fields each.
	 */
	private void requestTopNews() {
		previousSection = section;
		section = 1;
		
		Hashtable parameters = new Hashtable();
		parameters.put("channelAlias", "afp_topnews");
		parameters.put("profileName", "SharefunMobile3gp");
		parameters.put("ordering", "recent");
		
		Vector responseFilters = new Vector();
		responseFilters.addElement("title");
		responseFilters.addElement("thumbnailUrl");
		responseFilters.addElement("guid");
		parameters.put("responseFilter", new ListValue(responseFilters));
		

		parameters.put("groupAlias", "my_news");
		parameters.put("offset", new Integer(0));
		parameters.put("count", new Integer(10));
			
		handleRequest(49, 0, parameters);
	}
	
	/**
	 * Stores the reply's item maps for section 1, adds one placeholder row per item, then starts
	 * the ad cycle, the ad fetch timer and the thumbnail worker.
	 */
	private void showNews(Object result) {
		Vector entries = null;
		try {
			entries = ((ListValue)((ResponseNode)result).get("result")).values;
			sectionItems[section] = new Hashtable[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				sectionItems[section][i] = ((ResponseNode)entries.elementAt(i)).map;				
			}
		} catch (Exception exception) {}
		
		// The placeholder is scaled to the row thumbnail size; if scaling fails the unscaled image
		// is used.
		Image defaultImage = Resources.loadImage(2);
		try {
			defaultImage = Config.resize(defaultImage, ThumbItem.size, ThumbItem.size);
		} catch (Exception ex) {}
		
		for (int i = 0; i < entries.size(); i++) {
			Hashtable entry = sectionItems[section][i];
			String title = entry.get("title").toString();
			// The URL is appended to the shared vector at the same position as the view added
			// below, which loadThumbnails relies on.
			thumbnailUrls.addElement(sectionItems[section][i].get("thumbnailUrl"));
			ThumbItem thumbItem = new ThumbItem(defaultImage, title, null, null, 4, itemHeight, Screen.accent, false);
			thumbItem.kind = 3;
			thumbItem.setImage(defaultImage);
			thumbnailViews.addElement(thumbItem);
			lists[1].add(thumbItem);
		}
		
		lists[1].layout();
		
		finished = false;
		
    	// rotateAd cycles headlines from this array, so it must be set before rotation starts.
    	sectionNames = sectionItems[1];
		if (showStatus) {
			statusText = Resources.getString(327);
			((BaseCanvas)AppContext.get().getDisplay().screen).setStatus(statusText);
		}
    	adBanner.show(ImageLoader.load(16), sectionItems[1][currentIndex].get("title").toString(), 2, 5000);
    	scheduleRotation2();
       	
       	setUiState(-1);
    	
       	// Starts the fifteen-minute ad settings fetch on the shared timer.
       	scheduleAdFetch(fetchTimer);
		
		loadThumbnails(thumbnailUrls.size());
		
		// Set last, so handleKey keeps requesting news until the rows and timers exist.
		sectionLoaded[1] = true;
		
        // When an update is pending, the list is covered by a message and a confirm command.
        if (AppContext.get().updateRequired) {
        	showMessage(Resources.getString(204), Resources.getString(305));
        	client = new ApiClient(this);
        	try {
        		client.request(Resources.getString(5), 0);
        	}
        	catch (Exception exception) {}
        	setUiState(0);
        	scheduleRotation2();
        }
	}
	
	/**
	 * Starts a background thread that walks the first size URLs in order, skipping positions
	 * already marked in imageLoaded. Each fetched image, or a bundled fallback, is set on the
	 * matching view and the screen repainted; callers raise finished to stop it and clear it
	 * before calling.
	 */
	private void loadThumbnails(int size) {
		// Copied into a final local so the inner class can read it; URLs added later are left for
		// the next call.
		final int count = size;
		worker = new Thread(new Runnable() {
			public final void run() {
				String extension;
				Image image = null;
				
		    	for (int i = 0; i < count; i++) {
		    		if (finished) {
		    			worker = null;
		    			return;
		    		}
		    		
		    		if (imageLoaded[i]) {
		    			continue;
		    		}
		    		
			    	try {
				    	String imageUrl = thumbnailUrls.elementAt(i).toString();
				     	// URLs whose built extension equals ".mp3" get a bundled image instead of
				     	// a network fetch.
				     	extension = getExtension(NewsScreen.this, imageUrl);
				     	if (extension.equals(".mp3")) {
				     		image = Resources.loadImage(8);
				     	}
				     	else {
					     	image = fetchImage(imageUrl);
					     	if (image == null) {
					     		image = Resources.loadImage(1);
					     	}
				     	}
				     	// Marked before the view is updated, so a worker started later never
				     	// fetches this position again.
				     	imageLoaded[i] = true;
				     	
		    			ThumbItem thumbItem = (ThumbItem)thumbnailViews.elementAt(i);
				     	thumbItem.setImage(image);
				     	// Checked again after the slow fetch, so a screen hidden meanwhile is not
				     	// repainted.
				     	if (finished) {
				     		worker = null;
				     		return;
				     	}
				     	AppContext.get().repaint();
			    	} catch (Exception exception) {
			    		try {
			    			image = Resources.loadImage(1);
					    	if (finished) {
					     		worker = null;
					     		return;
					     	}
				    	} catch (Exception exception1) {
				    	}
			    	}
		    	}
		    	
				worker = null;
			}
		});
		worker.start();
	}
	
	// -----------------------------------------------
	
	public static Image fetchImage(String url) {
		// Downloads an image over HTTP, following redirects, and returns null on any failure. Each
		// pass opens one connection: codes 301 to 303 and 307 replace the URL with the Location
		// header and loop; 200 with a length under 20000, including -1 for an unknown length, is
		// decoded; any other code ends with null. Only redirects increase count, so five redirects
		// in a row give null before a sixth connection opens.
		Image icon = null;
		InputStream is = null;
		HttpConnection connection = null;
		try {
			// loop until the image is found, following at most 5 redirects
			int count = 0;
			while (true) {
				if (count >= 5) {
					return null;
				}
			
				connection = (HttpConnection)Connector.open(url,Connector.READ_WRITE);
				is = connection.openInputStream();
				// A 200 reply that declares zero length has nothing to decode and is treated as no
				// image.
				if (connection.getLength() == 0 && connection.getResponseCode() == HttpConnection.HTTP_OK) {
					// empty response
					is.close();
					connection.close();
					return null;
				}
				
				int code = connection.getResponseCode();
				if ((code >= HttpConnection.HTTP_MOVED_PERM && code <= HttpConnection.HTTP_SEE_OTHER) || code == HttpConnection.HTTP_TEMP_REDIRECT) {
	                // handle redirection
	                url = connection.getHeaderField("location");
	                is.close();
	                connection.close();
	            } else if (code == HttpConnection.HTTP_OK && connection.getLength() < 20000) {
	            	icon = Image.createImage(is);
	            	is.close();
	            	connection.close();
	                
	            	break;
	            } else {
	            	is.close();
	            	connection.close();
	            	
	            	break;
	            } 	

				count++;
			}
			
		} catch (Exception exception) {
			// Either handle may still be null here; the inner catches absorb that.
			try { is.close(); } catch (Exception e) {}
			try { connection.close(); } catch (Exception e) {}
			return null;
		}
		
		return icon;
	}

	// -----------------------------------------------
	
	private static String buildExtension(String mediaUrl) {
		// Prefixes a dot to the encoded URL; loadThumbnails compares the result with ".mp3".
		return new StringBuffer().append(".").append(StringEncoder.encode(mediaUrl)).toString();
	}
	
	// -----------------------------------------------
	
	public final void onShow() {
		// For state 3, restores the screen on return: clears fromSection so ads go back to the
		// normal cycle, restarts the thumbnail worker for every URL not yet loaded, and puts back
		// the status text.
		super.onShow();
		switch (state) {
		case 3: {
	        if (AppContext.get().updateRequired) {
	        	showMessage(Resources.getString(204), Resources.getString(305));
	        	client = new ApiClient(this);
	        	try {
	        		client.request(Resources.getString(5), 0);
	        	}
	        	catch (Exception exception) {}
	        	setUiState(0);
	        	scheduleRotation2();
	        }
			
			AppContext.get().fromSection = false;
			finished = false;
			loadThumbnails(thumbnailUrls.size());
			
			showStatus = true;
			((BaseCanvas)AppContext.get().getDisplay().screen).setStatus(statusText);
			
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * Stops the thumbnail worker by raising the flag; the thread itself ends at its next check.
	 */
	public final void onHide() {
		super.onHide();
		switch (state) {
		case 3: {
			finished = true;
			worker = null;
			
			((BaseCanvas)AppContext.get().getDisplay().screen).setStatus(statusText);
			
			break;
		}
		default: {
			break;
		}
		}
	}
	
	// -----------------------------------------------
	
	private void requestChannels(Vector channelAliases) {
		((BaseScreen)this).menu.setTitle(Resources.getString(26));
		// Builds the channel request from the subscribed aliases: recent items changed within
		// 86400 * 5, i.e. 432000, with four item fields, ten at a time. The UI state is 2 for a
		// fresh session and 1 otherwise, the app descriptor is requested for the version check,
		// and the reply arrives as id 99.
		Hashtable parameters = new Hashtable();
		parameters.put("channelsAliases", new ListValue(channelAliases));
		parameters.put("modifiedSinceInterval", new Integer(86400 * 5));
		parameters.put("profileName", "SharefunMobile3gp");
		
		parameters.put("ordering", "recent");
		parameters.put("offset", new Integer(0));

		Vector responseFilters = new Vector();
		responseFilters.addElement("channelAlias");
		responseFilters.addElement("item&amptitle");
		responseFilters.addElement("item&ampthumbnailUrl");
		responseFilters.addElement("item&ampguid");
		parameters.put("responseFilter", new ListValue(responseFilters));

		parameters.put("groupAlias", "my_news");
		
		parameters.put("count", new Integer(10));
		
		resetLists();
		
		if (AppContext.get().session.fresh) {
			setUiState(2);
		}
		else {
			setUiState(1);
		}
		loadDescriptor();
		handleRequest(99, 0, parameters);
		// The section is set to 0 so handleMessage routes the id 99 reply to showChannels.
		previousSection = section;
		section = 0;
	}
	
	/**
	 * Fills tab 0 from the channel reply. An empty result shows one disabled message row and
	 * clears hasItems; otherwise each entry's nested item node becomes a row and its map is kept
	 * in sectionItems[0]. On a fresh session, or once news is loaded, the list is shown and the
	 * worker started; otherwise the top news request is chained so both tabs fill on first run.
	 */
	private void showChannels(Object result) {
		try {
			((BaseScreen)this).menu.setTitle("");
			Vector entries = null;			
			entries = ((ListValue)((ResponseNode)result).get("result")).values;
			
			if (entries.size() == 0) {
				lists[0].clear();
				lists[0].reset();
				// The message row fills the canvas height less the footer and one item height.
				MessageItem messageItem = new MessageItem(null, Resources.getString(335), 0, (byte) 1, 0, ((Displayable)AppContext.get().canvas).getHeight() - Screen.footerHeight - itemHeight);
				messageItem.enabled = false;
				lists[0].add(messageItem);
				
				AppContext.get().hasItems = false;
			} else {			
				Hashtable entry;			
				Image defaultImage = Resources.loadImage(2);
				try {
					defaultImage = Config.resize(defaultImage, ThumbItem.size, ThumbItem.size);
				} catch (Exception ex) {}
			
				// section is 0 here, set by requestChannels, so this allocates the same array
				// filled below.
				sectionItems[section] = new Hashtable[entries.size()];
				lists[0].clear();
				lists[0].reset();
				for (int i = 0; i < entries.size(); i++) {
					entry = ((ResponseNode)((ResponseNode)entries.elementAt(i)).map.get("item")).map;
					sectionItems[0][i] = entry;
					String title = sectionItems[0][i].get("title").toString();
					thumbnailUrls.addElement(sectionItems[0][i].get("thumbnailUrl"));
					ThumbItem thumbItem = new ThumbItem(defaultImage, title, null, null, 4, itemHeight, Screen.accent, false);
					thumbItem.kind = 3;
					thumbItem.setImage(defaultImage);
					thumbnailViews.addElement(thumbItem);										
					lists[0].add(thumbItem);
				}
				
				lists[0].layout();
				sectionLoaded[0] = true;
				
				AppContext.get().hasItems = true;
			}
		} catch (Exception exception) {}	
		
		if (((AppContext.get().session.fresh) || sectionLoaded[1])) {
			viewport.items.setElementAt(lists[0], 0);
			viewport.index = 0;
			
			finished = false;
			loadThumbnails(thumbnailUrls.size());
			scheduleRotation2();
		    setUiState(-1);
		} else {
			// A placeholder container with a blank button fills the viewport while news is
			// requested.
			Container container = new Container(new Rect(viewport.bounds));
			container.add(new Button(this, "", 10, 10, 100, 101));
			viewport.add(container);
			viewport.items.setElementAt(lists[0], 0);
			viewport.index = 0;
			requestTopNews();
		}
		
		// Cleared on every reply, so only the first channel load counts as fresh.
		AppContext.get().session.fresh = false;
	}
	
	/**
	 * Sets section 3 before sending so the shared id 49 reply goes to showVideos rather than
	 * showNews.
	 */
	private void requestVideos() {
		previousSection = section;
		section = 3;
		
		Hashtable parameters = new Hashtable();
		parameters.put("channelAlias", "afp_videos");
		parameters.put("profileName", "SharefunMobile3gp");
		parameters.put("ordering", "recent");
		
		Vector responseFilters = new Vector();
		responseFilters.addElement("title");
		responseFilters.addElement("thumbnailUrl");
		responseFilters.addElement("guid");
		parameters.put("responseFilter", new ListValue(responseFilters));
		

		parameters.put("groupAlias", "my_news");
		parameters.put("offset", new Integer(0));
		parameters.put("count", new Integer(10));
			
		resetLists();
		
    	setUiState(2);

		handleRequest(49, 0, parameters);
	}
	
	/**
	 * Same flow as showNews for the video tab, with a badge image on each row; shows the list at
	 * once and marks the tab loaded last.
	 */
	private void showVideos(Object result) {
		Vector entries = null;
		try {
			entries = ((ListValue)((ResponseNode)result).get("result")).values;
			sectionItems[section] = new Hashtable[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				sectionItems[section][i] = ((ResponseNode)entries.elementAt(i)).map;				
			}
		} catch (Exception exception) {}
		
		Image defaultImage = Resources.loadImage(2);
		try {
			defaultImage = Config.resize(defaultImage, ThumbItem.size, ThumbItem.size);
		} catch (Exception ex) {}
		
		for (int i = 0; i < entries.size(); i++) {
			Hashtable entry = sectionItems[section][i];
			String title = entry.get("title").toString();
			thumbnailUrls.addElement(sectionItems[section][i].get("thumbnailUrl"));
			ThumbItem thumbItem = new ThumbItem(defaultImage, title, null, null, 4, itemHeight, Screen.accent, false);
			thumbItem.kind = 3;
			thumbItem.setImage(defaultImage);
			thumbItem.badge = Resources.loadImage(11);
			thumbnailViews.addElement(thumbItem);
			lists[3].add(thumbItem);
		}
		
		lists[3].layout();
		
		viewport.items.setElementAt(lists[3], 0);
		viewport.index = 0;
		
		finished = false;
		loadThumbnails(thumbnailUrls.size());
		
		scheduleRotation2();
	    setUiState(-1);
	    
	    sectionLoaded[3] = true;
	}
	
	/**
	 * Requests up to ten shows sorted by count, with each show's name and thumbnail and each
	 * item's title, description and enclosure; the reply arrives as id 104.
	 */
	private void requestSlideshows() {
		previousSection = section;
		section = 4;
		
		Hashtable parameters = new Hashtable();
		parameters.put("groupAlias", "my_news");
		parameters.put("channelAlias", "afp_slideshows");
		parameters.put("maxShows", new Integer(10));
		
		Vector responseFilters = new Vector();
		responseFilters.addElement("showName");
		responseFilters.addElement("showThumb");
		responseFilters.addElement("item&amptitle");
		responseFilters.addElement("item&ampdescription");
		responseFilters.addElement("item&ampenclosureUrl");
		parameters.put("responseFilter", new ListValue(responseFilters));
		
		parameters.put("sortBy", "count");
		parameters.put("profileName", "SharefunMobile3gp");

		resetLists();

    	setUiState(2);
    	
		handleRequest(104, 0, parameters);
	}
	
	/**
	 * Keeps the whole show vector for the select key, adds one row per show with its own
	 * placeholder and badge, then shows the list and starts the worker. A failure while parsing
	 * leaves whatever rows were added and still marks the tab loaded.
	 */
	private void showSlideshows(Object result) {
		Image defaultImage = Resources.loadImage(2);
		try {
			Config.resize(defaultImage, ThumbItem.size, ThumbItem.size);
		} catch (Exception ex) {}
		try {
			shows = ((ListValue)((ResponseNode)result).get("result")).values;					
			for (int i = 0; i < shows.size(); i++) {
				Hashtable entry = ((ResponseNode)shows.elementAt(i)).map;
				currentShow = entry;				
				thumbnailUrls.addElement(entry.get("showThumb"));				
				ThumbItem thumbItem = new ThumbItem(Resources.loadImage(13), entry.get("showName").toString(), null, null, 4, itemHeight, Screen.accent, false);
				thumbItem.kind = 3;
				thumbItem.setImage(Resources.loadImage(13));
				thumbItem.badge = Resources.loadImage(15);
				thumbnailViews.addElement(thumbItem);
				lists[4].add(thumbItem);
			}
			
			lists[4].layout();
		} catch (Exception exception) {}
		
		viewport.items.setElementAt(lists[4], 0);
		viewport.index = 0;
		
		finished = false;
		loadThumbnails(thumbnailUrls.size());
		
		scheduleRotation2();
	    setUiState(-1);
	    
	    sectionLoaded[4] = true;
	}
	
	// -----------------------------------------------
	
	private static String[] loadSubscribeInfo() {
		// Reads the stored subscription record: an int count and that many booleans, which are
		// read and dropped, then an int count and that many UTF strings. Any read failure is
		// swallowed; if it happens before the alias array exists an empty array is returned, and
		// if it happens later the unread entries stay null.
		byte[] data = ResourceReader.read("SUBSCRIBE_INFO", 1);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream dataStream = new DataInputStream(byteStream);
		String[] aliases = null;
		try {			
			boolean[] subscribeInfo = new boolean[dataStream.readInt()];
			for (int i = 0; i < subscribeInfo.length; i++) {
				subscribeInfo[i] = dataStream.readBoolean();
			}
			aliases = new String[dataStream.readInt()];
			for (int i = 0; i < aliases.length; i++) {
				aliases[i] = dataStream.readUTF();
			}
			byteStream.close();
			dataStream.close();
		} catch (EOFException exception) {
		} catch (IOException exception) {
		} catch (Exception exception1) {}
		
		return aliases != null ? aliases : new String[0];
	}

	// -----------------------------------------------
	
	public final void rotateAd() {
		// Shows the next thing in the ad strip. Without a fetched ad image the bundled one and a
		// fixed link are used. Opening an item shows the ad for 15000; otherwise every
		// rotationPeriod-th call shows the ad, and the rest show the next headline. With a period
		// of 4, calls 0, 4 and 8 show the ad and calls 1 to 3 advance the headline index.
		if (adImageLoaded == null) {
			adImage = Resources.loadImage(3);
			adLink = "http://www.news-portal.example/wap/";
		}
			
		if ((AppContext.get().fromSection) && (adImage != null)) {
			adLink = adImageLoaded == null ? "http://www.news-portal.example/wap/" : adClickUrl;
			statusText = Resources.getString(328);
			if (showStatus) {
				((BaseCanvas)AppContext.get().getDisplay().screen).setStatus(statusText);
			}
    		adBanner.show(adImage, null, 2, 15000);
			return;
		}
		
		if ((rotationCount % rotationPeriod == 0) && (adImage != null)) {
			adLink = adImageLoaded == null ? "http://www.news-portal.example/wap/" : adClickUrl;
			statusText = Resources.getString(328);
			if (showStatus) {
				((BaseCanvas)AppContext.get().getDisplay().screen).setStatus(statusText);
			}
    		adBanner.show(adImage, null, 2, 5000);
    	} else {
			statusText = Resources.getString(327);
			if (showStatus) {
				((BaseCanvas)AppContext.get().getDisplay().screen).setStatus(statusText);
			}
    		// Wraps to the first headline after the last: with three headlines the index runs 1,
    		// 2, 0, 1.
    		currentIndex = (currentIndex >= sectionNames.length - 1) ? 0 : (currentIndex + 1);
    		adBanner.show(ImageLoader.load(16), sectionNames[currentIndex].get("title").toString(), 2, 5000);
    	}
    	rotationCount++;
	}
	
	/**
	 * Fetches the current ad image; on success it becomes the shown ad and adIndex moves to the
	 * next id, wrapping to 0 at adCount. A null result keeps the previous image and the same
	 * index.
	 */
	private void loadAdImage(String imageUrl) {
		try {
		    adImageLoaded = fetchImage(imageUrl);
		    
		    if (adImageLoaded != null) {
		    	adImage = adImageLoaded;
		    	adIndex++;
		    	if (adIndex >= adCount) {
		    		adIndex = 0;
		    	}
		    }
		} catch (Exception exception) {
			exception.printStackTrace();
			adImageLoaded = null;						
		}
	}
	
	/**
	 * Handles a failed request by id: news-type failures show a message with one command; a
	 * channel failure also clears ready, so confirming exits the app.
	 */
	public final void handleAction(int method) {
		client = new ApiClient(this);
		switch (method) {
			case 49: {
		    	showMessage(Resources.getString(206), Resources.getString(336));
		    	try {
		    		client.request(Resources.getString(6), 0);
		    	}
		    	catch (Exception exception) {}
		    	setUiState(0);
				break;
			}
			case 99: {
		    	showMessage(Resources.getString(206), Resources.getString(331));
		    	try {
		    		client.request(Resources.getString(5), 0);
		    	}
		    	catch (Exception exception) {}
		    	ready = false;
		    	setUiState(0);
				break;
			}
		}
	}
	
	/**
	 * A reply carrying a fault field shows the server's fault text for the three request ids and
	 * adds a confirm command; replies without a fault are left alone.
	 */
	public final void handleResponse(int method, Hashtable response) {
		if (response.containsKey("faultString") || response.containsKey("faultCode")) {
			int errorCode = Integer.parseInt(response.get("faultCode").toString());
			String errorMessage = response.get("faultString").toString();
			switch (method) {
			case 104:
			case 99:
			case 49: {
				showMessage(Resources.getString(206), errorMessage);
		    	client = new ApiClient(this);
		    	try {
		    		client.request(Resources.getString(5), 0);
		    	}
		    	catch (Exception exception) {}
		    	setUiState(0);
				break;
			}
			}
		}
	}
	
	/**
	 * Requests the app descriptor for the version check; any failure is ignored so the channel
	 * request still goes out.
	 */
	private void loadDescriptor() {
		try {
			loadDescriptor("http://www.news-portal.example/mobile/mynews/320_240/MyNews.jad", "");
		} catch (NullPointerException exception) { // ignore the errors
		} catch (Exception exception) {}	
	}
	
	/**
	 * Compares the installed version with the descriptor's by deleting every dot and comparing the
	 * digits as integers: "1.0.2" becomes 102, so a descriptor with "1.0.3", i.e. 103, sets
	 * updateRequired and shows the update message.
	 */
	public final void checkVersion(byte[] properties) {
		parseProperties(properties);
		StringBuffer currentVersion = new StringBuffer(((MIDlet)AppContext.get().midlet).getAppProperty("MIDlet-Version").trim());
		int index = 0;
		// Each pass removes the next dot found from the previous position; the buffer shrinks as
		// it goes, and "1.2.3" becomes "12.3" and then "123".
		for (int i = 0; i < currentVersion.length(); i++) {
			index = currentVersion.toString().indexOf(".", index);
			if (index != -1) {
				currentVersion.deleteCharAt(index);
			}
		}
		StringBuffer lastVersion = new StringBuffer(getProperty("MIDlet-Version"));
		index = 0;
		for (int i = 0; i < lastVersion.length(); i++) {
			index = lastVersion.toString().indexOf(".", index);
			if (index != -1) {
				lastVersion.deleteCharAt(index);
			}
		}
		if (Integer.parseInt(lastVersion.toString()) > Integer.parseInt(currentVersion.toString())) {
			AppContext.get().updateRequired = true;
			showMessage(Resources.getString(204), Resources.getString(221));
			client = new ApiClient(this);
			try {
				client.request(Resources.getString(5), 0);
			}
			catch (Exception exception) {}
	    	setUiState(0);			
		} else {
			AppContext.get().updateRequired = false;
		}
	}
	
	private Hashtable jadProperties = null;
	/**
	 * Splits the descriptor bytes into lines at byte 10 and stores each "key: value" line under
	 * its trimmed, lower-cased key. Comment lines, lines of two characters or fewer and lines
	 * without a colon are dropped, and only lines ended by a newline byte are stored. Bytes are
	 * cast straight to chars.
	 */
	private void parseProperties(byte[] properties) {
		jadProperties = new Hashtable();
		try {
			boolean finished = false;
			int cursor = 0;
			StringBuffer property = new StringBuffer();
			while(!finished) {
				if (cursor == properties.length) {
					finished = true;
				}
				else
				{
					byte currentByte = properties[cursor];
					if (currentByte == 10) {
						String line = property.toString().trim();
						if (!line.startsWith("#") && (line.length()>2) && (line.indexOf(':') != -1)) {
							String key = line.substring(0, line.indexOf(':')).trim().toLowerCase();
							String value = line.substring(line.indexOf(':')+1).trim();
							jadProperties.put(key,value);
						}
						property.setLength(0);
					}
					else {
						property.append((char)currentByte);
					}
						
				}
				cursor++;
			}
		} catch (Exception exception) {
			
		}
	}
	/**
	 * Looks the name up lower-cased; when absent the name itself is returned unchanged.
	 */
	private String getProperty(String name) {
		String value = (String)jadProperties.get(name.toLowerCase());
		if (value != null) {
			return value;
		}
		else {
			return name;
		}
	}
	
	/**
	 * Starts at once and repeats every fifteen minutes: reads the ad service reply under 20000
	 * bytes, parses it, and under this object's lock stores the click and image prefixes and the
	 * id list, resetting adIndex to 0. The rotation timer is created on the first success and kept
	 * afterwards.
	 */
	private void scheduleAdFetch(Timer fetchTimer) {
		fetchTimer.scheduleAtFixedRate(new TimerTask() {
			public final void run() {
				InputStream is = null;
				HttpConnection connection = null;
				ResponseNode response;
				String responseString;
				Hashtable result;			
				try {	
					connection = (HttpConnection)Connector.open("http://www.news-portal.example/buzzcity/servlet/GetAds",Connector.READ_WRITE);
					is = connection.openInputStream();
					int code = connection.getResponseCode();
					if (code == HttpConnection.HTTP_OK && connection.getLength() < 20000) {
						byte[] buffer = new byte[1024];
						int read;
				    	StringBuffer stringBuffer = new StringBuffer();
				    	// Reads 1024-byte chunks until read returns 0 or less, turning each chunk
				    	// into a string on its own.
				    	while ((read = is.read(buffer)) > 0) {
				    		stringBuffer.append(new String(buffer, 0, read));
				    	}
				    	responseString = stringBuffer.toString();
				    	response = new ResponseNode(responseString);
						result = ((ResponseNode)response.get("result")).map;
				
						synchronized (NewsScreen.this) {
							clickUrl = result.get("clickURL").toString();
							imageUrl = result.get("imageURL").toString();
							adIds = ((ListValue)result.get("cids")).values;
							
							adCount = adIds.size();
							adIndex = 0;
						}
						if (rotateTimer == null) {
							rotateTimer = new Timer();
							scheduleRotation(rotateTimer);
						}
			        	is.close();
			        	connection.close();
					} else {
			        	is.close();
			        	connection.close();
					}
				}
				catch (Exception exception) {
					try { is.close(); } catch (Exception e) {}
					try { connection.close(); } catch (Exception e) {}
				}
			}
		}, 0, 15 * 60 * 1000); // every 15 minutes
	}
	
	/**
	 * Every 15000 ms, once ad ids exist, joins the prefixes with the id at adIndex under the lock,
	 * then fetches that image outside the lock so the network wait does not hold it.
	 */
	public final void scheduleRotation(Timer rotateTimer) {
        rotateTimer.scheduleAtFixedRate(new TimerTask() {
        	public final void run() {
        		if (adIds != null) {
        			synchronized (NewsScreen.this) {
        				adImageUrl = new StringBuffer().append(imageUrl).append(adIds.elementAt(adIndex).toString()).toString();
        				adClickUrl = new StringBuffer().append(clickUrl).append(adIds.elementAt(adIndex).toString()).toString();
        			}
        			loadAd(NewsScreen.this, adImageUrl);
        		}
        	}
        }, 0, 15000);
	}
	
	// -----------------------------------------------
	
	public static boolean[] getImageLoaded(NewsScreen instance) {
		// Gives callers the flags array itself, so changes through it affect which thumbnails the
		// worker skips.
		return instance.imageLoaded;
	}
	
	// -----------------------------------------------
	
	public static String getExtension(NewsScreen instance, String mediaUrl) {
		// Ignores the instance and returns the dot-prefixed encoding of the URL.
		return buildExtension(mediaUrl);
	}
	
	// -----------------------------------------------
	
	public static void loadAd(NewsScreen instance, String imageUrl) {
		// Fetches the ad image on the given screen and advances its ad index on success.
		instance.loadAdImage(imageUrl);
	}
	
}
