/*
 * Runs a six-tab news screen. Entering state 3 lays out a tab navigator, six section containers
 * and a ticker strip, then requests the subscribed channels; on a first run their reply goes on to
 * request top news. Each request method sets currentTab and sends a typed request, and onMessage
 * routes the reply by currentTab to a populate method. That method fills the tab's section with
 * thumbnails and appends to the shared thumbUrls and items vectors, which a background thread
 * walks by index to download images. Two timers poll an ad service and rotate ad images, while
 * rotateAd alternates the ticker between ads and headlines; checkJadVersion compares a fetched
 * descriptor's version with the installed one.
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

/**
 * Tabs are numbered 0 to 5 in the order the navigator entries are added in setState, and that same
 * number indexes sections, tabLoaded and itemsByTab.
 */
public final class NewsBrowser extends BaseScreen {
    /**
     * One content container per tab; handleKey and the populate methods show a tab by putting its
     * container into view's child slot 0.
     */
    public Container[] sections = new Container[6];
    /**
     * One flag per position in thumbUrls and items, set once that position has an image (fetched
     * or fallback), so later loader runs skip it; the array only covers positions 0 to 199.
     */
    private boolean[] imageLoaded = new boolean[200];
    /**
     * currentTab decides which populate method a reply reaches in onMessage and which branch
     * handleCommand takes; previousTab is where handleCommand steps the navigator back to when a
     * pending load is abandoned.
     */
    private int currentTab = 0;
    private int previousTab = 0;
    /**
     * Set by each populate method once its section is filled; handleKey shows a tab's stored
     * section only when its flag is set, and otherwise sends the tab's request again.
     */
    private boolean[] tabLoaded = new boolean[6];
    /**
     * Per-tab arrays of field tables from the replies, read by index to build titles and thumbnail
     * URLs and handed to the item screen as itemSource.
     */
    public Hashtable[][] itemsByTab = new Hashtable[6][];
    /**
     * Slideshow reply nodes; in handleKey, tab 4's selection value is used as an index into this
     * vector.
     */
    public Vector shows;
    /**
     * Thumbnail URLs from every tab, appended in the same order as items, so index i in both
     * vectors is the same row; this class only appends, so each loader run covers every row loaded
     * so far.
     */
    public Vector thumbUrls = new Vector();
    public Vector items = new Vector();
    private ButtonItem primaryButton;
    private ButtonItem secondaryButton;
    private ButtonItem currentButton = null;
    /**
     * Created once, by the first successful ad fetch, and cancelled together with adFetchTimer on
     * the exit command.
     */
    public Timer imageRotateTimer;
    public Timer adFetchTimer = new Timer();
    /**
     * Counts headline/ad ticks in rotateAd; with refreshEvery 4, ticks 0, 4, 8 show the ad and the
     * ticks between them show headlines.
     */
    public int tickCount = 0;
    public int refreshEvery = 4;
    /**
     * Polled by the image loader thread before and after each row; true makes it return at the
     * next check, false must be set before starting a new loader.
     */
    public boolean cancelled = false;
    /**
     * Only a reference to the loader thread; setting it to null does not stop the thread, which
     * stops by reading cancelled.
     */
    public Thread worker = null;
    /**
     * Base URLs from the last ad-service reply; scheduleAdRotation appends the current ad id to
     * each.
     */
    public String clickUrl;
    public String imageUrl;
    /**
     * Cleared by handleServiceCommand for request 99, which makes the next command with string 5
     * exit the MIDlet instead of resetting the menu.
     */
    private static boolean keepRunning = true;
    /**
     * Lower-cased descriptor keys mapped to trimmed values, filled by parseJad and read by
     * getJadProperty.
     */
    private Hashtable jadProperties = null;

    /**
     * Stores the new state and, for state 3, builds the whole screen and starts the first channel
     * request; no other state does any work here.
     */
    public final void setState(int newState) {
        super.state = newState;

        try {
            // The font factory is shared and created once; a failure is ignored and leaves it
            // null.
            if(fontFactory == null) {
                fontFactory = FontFactory.create();
            }
        } catch (Exception e) {
            ;
        }

        switch(newState) {
        case 3:
            this.initLayout();
            BaseScreen.active = true;
            AppHost.current().session.screen = this;

            try {
                // Reused if another screen already created the shared request task.
                if(requestTask == null) {
                    requestTask = new RequestTask(this);
                }

                // Command string 6 is the one handleCommand treats as a full shutdown when no menu
                // is open.
                this.addCommand(Resources.string(6), 1);
            } catch (Exception e) {
                ;
            }

            // The ticker is sized from the full view first; the temporary root is only used to
            // learn the ticker strip's height for the view calculation below.
            BaseScreen.ticker = new Ticker(this, new Bounds(view.bounds));
            BaseScreen.root = new Container(new Bounds(BaseScreen.ticker.getBounds()));
            BaseScreen.root.focusable = false;
            // Six entries are added in tab order, so navigator.index equals the tab number used
            // everywhere else in this class.
            navigator = new ListNavigator(new Bounds(view.bounds));
            navigator.add(new MenuItem(this, Resources.string(320), 5, 5, 70));
            navigator.add(new MenuItem(this, Resources.string(322), 5, 5, 70));
            navigator.add(new MenuItem(this, Resources.string(321), 5, 5, 70));
            navigator.add(new MenuItem(this, Resources.string(330), 5, 5, 70));
            navigator.add(new MenuItem(this, Resources.string(332), 5, 5, 70));
            navigator.add(new MenuItem(this, Resources.string(180), 5, 5, 70));
            navigator.setIndex(0);
            // Shrinks the view to the space between the tab bar and the ticker strip; for example,
            // a view at y 20 and height 300, with a 30-pixel navigator and a 40-pixel strip,
            // becomes y 50 and height 230.
            view.bounds = new Bounds(0, view.bounds.y + navigator.bounds.h, view.bounds.w, view.bounds.h - navigator.bounds.h - BaseScreen.root.bounds.h);

            // All six sections get the same bounds as the reduced view so any of them can be
            // swapped into view's child slot 0.
            for(int section = 0; section < 6; ++section) {
                this.sections[section] = new Container(new Bounds(view.bounds.x, view.bounds.y, view.bounds.w, view.bounds.h));
            }

            // The real root sits directly under the reduced view and holds only the ticker; paint
            // draws it after the navigator.
            BaseScreen.root = new Container(new Bounds(view.bounds.x, view.bounds.y + view.bounds.h, view.bounds.w, BaseScreen.ticker.getBounds().h));
            BaseScreen.root.focusable = false;
            BaseScreen.root.add(BaseScreen.ticker);
            // Tab 5 holds the two buttons that handleKey checks by their selected state; the first
            // starts highlighted.
            this.primaryButton = new ButtonItem(this, Resources.string(323), view.bounds.x, view.bounds.y, Theme.screenWidth - 10, 101);
            this.primaryButton.setHighlighted(true);
            this.secondaryButton = new ButtonItem(this, Resources.string(324), view.bounds.x, view.bounds.y, Theme.screenWidth - 10, 101);
            this.sections[5].add(this.primaryButton);
            this.sections[5].add(this.secondaryButton);
            this.sections[5].layout();

            // Tab 2 gets one button per label from the host; handleKey passes this section's
            // selection on to screen 7.
            for(int label = 0; label < AppHost.current().tabLabels.length; ++label) {
                this.currentButton = null;
                this.currentButton = new ButtonItem(this, AppHost.current().tabLabels[label], view.bounds.x, view.bounds.y, Theme.screenWidth - 10, 101);
                this.sections[2].add(this.currentButton);
            }

            this.sections[2].layout();

            // The stored channel aliases are copied into a Vector because the request takes a
            // Filter built from one.
            String[] channels = loadSubscribedChannels();
            Vector channelList = new Vector();

            for(int channel = 0; channel < channels.length; ++channel) {
                channelList.addElement(channels[channel]);
            }

            // The menu is reset before requestChannels, which sets its own menu for the pending
            // load.
            this.setMenu(-1);
            this.requestChannels(channelList);
        }

    }

    /**
     * Acts only in state 3 with selection -1: key -5 opens the selected tab's content, keys -3 and
     * -4 move the navigator and either show the new tab's stored section or request its data.
     * Always returns false.
     */
    public final boolean handleKey(int key, int action) {
        switch(super.state) {
        case 3:
            switch(super.selection) {
            case -1:
                switch(key) {
                case -5:
                    int selectedTab;
                    // Tab 5 leads to screen 6 or screen 2, depending on which of its two buttons
                    // is selected; if neither is, nothing happens.
                    if((selectedTab = this.navigator.index) == 5) {
                        if(this.primaryButton.selected) {
                            AppHost.current().go(6);
                        } else if(this.secondaryButton.selected) {
                            AppHost.current().go(2);
                        }
                    } else {
                        if(selectedTab == 2) {
                            // For tab 2 the section's selection value itself is handed to the host
                            // rather than any loaded data.
                            AppHost.current().selectedSection = this.sections[2].items;
                            AppHost.current().go(7);
                        } else if(selectedTab == 1) {
                            // Tabs 0, 1 and 3 open screen 4 only after their data has loaded;
                            // loading is set first so rotateAd shows the ad for 15 s instead of a
                            // headline.
                            if(this.tabLoaded[1]) {
                                AppHost.current().loading = true;
                                this.rotateAd();
                                AppHost.current().selectedItems = this.sections[selectedTab].items;
                                AppHost.current().itemSource = this.itemsByTab[selectedTab];
                                AppHost.current().title = Resources.string(322);
                                AppHost.current().go(4);
                            }
                        } else if(selectedTab == 0) {
                            if(this.tabLoaded[0]) {
                                AppHost.current().loading = true;
                                this.rotateAd();
                                AppHost.current().selectedItems = this.sections[selectedTab].items;
                                AppHost.current().itemSource = this.itemsByTab[selectedTab];
                                AppHost.current().title = Resources.string(320);
                                AppHost.current().go(4);
                            }
                        } else if(selectedTab == 3) {
                            if(this.tabLoaded[3]) {
                                AppHost.current().loading = true;
                                this.rotateAd();
                                AppHost.current().selectedItems = this.sections[selectedTab].items;
                                AppHost.current().itemSource = this.itemsByTab[selectedTab];
                                AppHost.current().title = Resources.string(330);
                                AppHost.current().go(4);
                            }
                        } else if(selectedTab == 4 && this.tabLoaded[4]) {
                            AppHost.current().loading = true;
                            this.rotateAd();

                            try {
                                // The section's selection value picks the show; its item list
                                // becomes the array screen 8 shows.
                                Hashtable show = ((ResponseNode)this.shows.elementAt(this.sections[selectedTab].items)).fields;
                                // A show without a name throws here, and the catch below leaves
                                // the screen unchanged.
                                show.get("showName").toString();
                                Vector entries;
                                Hashtable[] showEntries = new Hashtable[(entries = ((Filter)show.get("item")).values).size()];

                                for(int entry = 0; entry < showEntries.length; ++entry) {
                                    showEntries[entry] = ((ResponseNode)entries.elementAt(entry)).fields;
                                }

                                BaseScreen.showItems = showEntries;
                                AppHost.current().go(8);
                            } catch (Exception e) {
                                ;
                            }
                        }
                    }
                    break;
                case -4:
                case -3:
                    // The navigator moves first, so the index read next is the tab just moved to.
                    this.navigator.handleKey(key, action);
                    AppHost.current().redraw();
                    int tab;
                    if((tab = this.navigator.index) == 0) {
                        // Tab 0 keeps its stored section unless a channel load is pending in
                        // focused mode; otherwise the channel list is read and requested again.
                        if((this.tabLoaded[0] || AppHost.current().hasItems) && !AppHost.current().session.focused) {
                            this.previousTab = this.currentTab;
                            this.currentTab = 0;
                            view.children.setElementAt(this.sections[0], 0);
                            break;
                        }

                        String[] channels = loadSubscribedChannels();
                        Vector channelList = new Vector();

                        for(int channel = 0; channel < channels.length; ++channel) {
                            channelList.addElement(channels[channel]);
                        }

                        this.requestChannels(channelList);
                        break;
                    }

                    if(tab == 1) {
                        if(!this.tabLoaded[1]) {
                            // Top news is requested without cancelling the image loader, unlike
                            // videos and slideshows below.
                            this.requestTopNews();
                            break;
                        }

                        this.previousTab = this.currentTab;
                        this.currentTab = 1;
                        view.children.setElementAt(this.sections[1], 0);
                    } else if(tab == 3) {
                        if(!this.tabLoaded[3]) {
                            // The loader is cancelled before the request so it stops downloading
                            // thumbnails for the tab being left.
                            this.cancelled = true;
                            this.worker = null;
                            this.requestVideos();
                            break;
                        }

                        this.previousTab = this.currentTab;
                        this.currentTab = 3;
                        view.children.setElementAt(this.sections[3], 0);
                    } else if(tab == 4) {
                        if(!this.tabLoaded[4]) {
                            this.cancelled = true;
                            this.worker = null;
                            this.requestSlideshows();
                            break;
                        }

                        this.previousTab = this.currentTab;
                        this.currentTab = 4;
                        view.children.setElementAt(this.sections[4], 0);
                    } else if(tab == 5) {
                        // Tabs 5 and 2 hold only local buttons, so they are switched to without
                        // any request.
                        this.previousTab = this.currentTab;
                        this.currentTab = 5;
                        view.children.setElementAt(this.sections[5], 0);
                    } else if(tab == 2) {
                        this.previousTab = this.currentTab;
                        this.currentTab = 2;
                        view.children.setElementAt(this.sections[2], 0);
                    }
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        return false;
    }

    public final boolean handleKeyUp(int key, int action) {
        return false;
    }

    /**
     * Draws the tab bar and then the root strip with the ticker; section content is not painted
     * here.
     */
    public final void paint(Graphics graphics) {
        this.navigator.paint(graphics);
        BaseScreen.root.paint(graphics);
    }

    /**
     * Lets the base class handle the command first, then acts by current tab and selection, and
     * finally handles commands 6 and 5 when no menu or menu 0 is open.
     */
    public final void handleCommand(String command) {
        super.handleCommand(command);
        switch(this.currentTab) {
        case 0:
            switch(super.selection) {
            case 1:
                // In tab 0 under selection 1, command string 26 cancels the loader and ends the
                // MIDlet.
                if(command.equals(Resources.string(26))) {
                    this.hideMenu();
                    this.cancelled = true;
                    this.worker = null;
                    BaseScreen.root.release();
                    ((MIDlet)AppHost.current().midlet).notifyDestroyed();
                }
                break;
            case 2:
                // Under selection 2 the same command abandons the pending load: the loader
                // restarts over existing rows and the navigator takes one step toward previousTab,
                // for example one -3 step when previousTab 1 is below currentTab 3.
                if(command.equals(Resources.string(26))) {
                    this.hideMenu();
                    this.cancelled = false;
                    this.startImageLoader(this.thumbUrls.size());
                    if(this.previousTab < this.currentTab) {
                        this.navigator.handleKey(-3, 0);
                    } else if(this.previousTab > this.currentTab) {
                        this.navigator.handleKey(-4, 0);
                    }

                    // currentTab is restored after stepping so replies for the abandoned tab no
                    // longer match in onMessage.
                    this.currentTab = this.previousTab;
                }
                break;
            default:
                break;
            }
            break;
        case 1:
            switch(super.selection) {
            case 1:
                if(command.equals(Resources.string(26))) {
                    this.hideMenu();
                    this.cancelled = true;
                    this.worker = null;
                    BaseScreen.root.release();
                    ((MIDlet)AppHost.current().midlet).notifyDestroyed();
                }
                break;
            default:
                break;
            }
            break;
        case 3:
            switch(super.selection) {
            case 2:
                if(command.equals(Resources.string(26))) {
                    this.hideMenu();
                    this.cancelled = false;
                    this.startImageLoader(this.thumbUrls.size());
                    if(this.previousTab < this.currentTab) {
                        this.navigator.handleKey(-3, 0);
                    } else if(this.previousTab > this.currentTab) {
                        this.navigator.handleKey(-4, 0);
                    }

                    this.currentTab = this.previousTab;
                }
                break;
            default:
                break;
            }
            break;
        case 4:
            switch(super.selection) {
            case 2:
                if(command.equals(Resources.string(26))) {
                    this.hideMenu();
                    this.cancelled = false;
                    this.startImageLoader(this.thumbUrls.size());
                    if(this.previousTab < this.currentTab) {
                        this.navigator.handleKey(-3, 0);
                    } else if(this.previousTab > this.currentTab) {
                        this.navigator.handleKey(-4, 0);
                    }

                    this.currentTab = this.previousTab;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        if(super.selection == -1) {
            // Command string 6 shuts everything down: stops the loader, releases the root, cancels
            // both timers so their threads end, then notifies destruction.
            if(command.equals(Resources.string(6))) {
                try {
                    this.cancelled = true;
                    this.worker = null;
                    BaseScreen.root.release();
                    if(this.imageRotateTimer != null) {
                        this.imageRotateTimer.cancel();
                        this.imageRotateTimer = null;
                    }

                    if(this.adFetchTimer != null) {
                        this.adFetchTimer.cancel();
                        this.adFetchTimer = null;
                    }

                    ((MIDlet)AppHost.current().midlet).notifyDestroyed();
                } catch (Exception e) {
                    ;
                }
                return;
            }

            // Command string 5 is the one the dialogs in this class send; with an update pending
            // it opens the descriptor address on the platform and exits.
            if(command.equals(Resources.string(5))) {
                if(AppHost.current().updateAvailable) {
                    try {
                        ((MIDlet)AppHost.current().midlet).platformRequest("http://www.newsportal.example/mobile/mynews/352_416/MyNews.jad");
                        ((MIDlet)AppHost.current().midlet).notifyDestroyed();
                        AppHost.current().midlet.destroyApp(true);
                    } catch (Exception e) {
                        AppHost.current().redraw();
                    }
                }

                // After a failed channel request keepRunning is false, so this command exits
                // instead of returning to the menu.
                if(!keepRunning) {
                    try {
                        this.cancelled = true;
                        this.worker = null;
                        BaseScreen.root.release();
                        ((MIDlet)AppHost.current().midlet).notifyDestroyed();
                    } catch (Exception e) {
                        ;
                    }

                    return;
                }

                this.setMenu(-1);
            }
        } else if(super.selection == 0 && command.equals(Resources.string(5))) {
            if(AppHost.current().updateAvailable) {
                try {
                    ((MIDlet)AppHost.current().midlet).platformRequest("http://www.newsportal.example/mobile/mynews/352_416/MyNews.jad");
                    ((MIDlet)AppHost.current().midlet).notifyDestroyed();
                    AppHost.current().midlet.destroyApp(true);
                } catch (Exception e) {
                    AppHost.current().redraw();
                }
            }

            if(!keepRunning) {
                try {
                    this.cancelled = true;
                    this.worker = null;
                    BaseScreen.root.release();
                    ((MIDlet)AppHost.current().midlet).notifyDestroyed();
                } catch (Exception e) {
                    ;
                }

                return;
            }

            this.setMenu(-1);
        }

    }

    /**
     * Routes a reply to the populate method for currentTab; a reply whose type does not match the
     * current tab is dropped, so leaving a tab before its reply arrives discards that reply.
     */
    public final void onMessage(int type, Object data) {
        switch(this.currentTab) {
        case 0:
            switch(type) {
            case 99:
                this.onChannelsLoaded(data);
            default:
            }
            break;
        case 1:
            switch(type) {
            // Type 49 is shared by top news and videos, so currentTab alone decides which section
            // receives it.
            case 49:
                this.populateNews(data);
            default:
            }
            break;
        case 3:
            switch(type) {
            case 49:
                this.populateVideos(data);
            default:
            }
            break;
        case 4:
            switch(type) {
            case 104:
                this.populateSlideshows(data);
            default:
            }
            break;
        default:
            break;
        }

    }

    /**
     * currentTab is set before sending so that onMessage sends the type-49 reply to populateNews;
     * the reply is limited to ten items from offset 0, with title, thumbnail URL and guid fields.
     */
    private void requestTopNews() {
        this.previousTab = this.currentTab;
        this.currentTab = 1;
        Hashtable params = new Hashtable();
        params.put("channelAlias", "afp_topnews");
        params.put("profileName", "SharefunMobile3gp");
        params.put("ordering", "recent");
        Vector fields;
        (fields = new Vector()).addElement("title");
        fields.addElement("thumbnailUrl");
        fields.addElement("guid");
        params.put("responseFilter", new Filter(fields));
        params.put("groupAlias", "my_news");
        params.put("offset", new Integer(0));
        params.put("count", new Integer(10));
        this.sendRequest(49, 0, params);
    }

    /**
     * Fills tab 1 from the reply, publishes its rows for ticker headlines, starts the ad timers
     * and the image loader, and marks the tab loaded.
     */
    private void populateNews(Object response) {
        Image image = null;
        Vector results = null;

        try {
            results = ((Filter)((ResponseNode)response).get("result")).values;
            // The array is indexed by currentTab, which requestTopNews set to 1, and newsItems
            // below reads it back as tab 1.
            this.itemsByTab[this.currentTab] = new Hashtable[results.size()];

            for(int index = 0; index < results.size(); ++index) {
                this.itemsByTab[this.currentTab][index] = ((ResponseNode)results.elementAt(index)).fields;
            }
        } catch (Exception e) {
            ;
        }

        // Every row starts with the same scaled placeholder; the loader thread later replaces it
        // by row index.
        image = Resources.image(2);

        try {
            image = AppModel.scaleImage(image, ThumbnailItem.size, ThumbnailItem.size);
        } catch (Exception e) {
            ;
        }

        for(int index = 0; index < results.size(); ++index) {
            String title = this.itemsByTab[this.currentTab][index].get("title").toString();
            // Thumbnail URL and item are appended together so their indexes stay aligned with
            // imageLoaded.
            this.thumbUrls.addElement(this.itemsByTab[this.currentTab][index].get("thumbnailUrl"));
            ThumbnailItem item;
            (item = new ThumbnailItem(image, title, null, null, 4, itemHeight, Theme.thumbnailStyle, false)).columns = 2;
            item.setImage(image);
            this.items.addElement(item);
            this.sections[1].add(item);
        }

        this.sections[1].layout();
        this.cancelled = false;
        BaseScreen.newsItems = this.itemsByTab[1];
        if(BaseScreen.active) {
            BaseScreen.statusText = Resources.string(327);
            ((BaseScreen)AppHost.current().display().screen).setStatus(BaseScreen.statusText);
        }

        // Shows the current headline for 5 s, or no text when there are no rows.
        BaseScreen.ticker.show(ImageLoader.get(16), this.itemsByTab[1].length == 0?null:this.itemsByTab[1][BaseScreen.newsIndex].get("title").toString(), 2, 5000);
        this.rotateAdHelper();
        this.setMenu(-1);
        // Ad polling starts only once top news has loaded; the fetch runs at once and then every
        // 15 minutes.
        this.scheduleAdFetch(this.adFetchTimer);
        this.startImageLoader(this.thumbUrls.size());
        this.tabLoaded[1] = true;
        // A pending update opens a dialog whose command string 5 is then handled in handleCommand.
        if(AppHost.current().updateAvailable) {
            this.showDialog(Resources.string(204), Resources.string(305));
            this.task = new RequestTask(this);

            try {
                this.task.send(Resources.string(5), 0);
            } catch (Exception e) {
                ;
            }

            this.setMenu(0);
            this.rotateAdHelper();
        }

    }

    /**
     * Starts a thread that fills thumbnails for rows 0 to itemCount-1 that have no image yet,
     * redrawing after each one and stopping early once cancelled is set.
     */
    private void startImageLoader(final int itemCount) {
        this.worker = new Thread(new Runnable() {
            private final int count;
            private final NewsBrowser owner;
            {
                this.owner = NewsBrowser.this;
                this.count = itemCount;
            }

            public final void run() {
                String url = null;
                Image image = null;

                for(int index = 0; index < this.count; ++index) {
                    if(this.owner.cancelled) {
                        this.owner.worker = null;
                        return;
                    }

                    if(!NewsBrowser.getImageLoaded(this.owner)[index]) {
                        try {
                            url = this.owner.thumbUrls.elementAt(index).toString();
                            int fallbackId;
                            // An audio URL gets a fixed image without a download; a failed
                            // download falls back to a different fixed image.
                            if(NewsBrowser.toExtension(this.owner, url).equals(".mp3")) {
                                fallbackId = 8;
                                image = Resources.image(fallbackId);
                            } else if((image = NewsBrowser.fetchImage(url)) == null) {
                                fallbackId = 1;
                                image = Resources.image(fallbackId);
                            }

                            // The flag is set before the image is applied, so a row whose fetch
                            // returned null is not retried.
                            NewsBrowser.getImageLoaded(this.owner)[index] = true;
                            ((ThumbnailItem)this.owner.items.elementAt(index)).setImage(image);
                            if(this.owner.cancelled) {
                                this.owner.worker = null;
                                return;
                            }

                            // Redraws once per row so thumbnails appear as they arrive.
                            AppHost.current().redraw();
                        } catch (Exception e) {
                            // On an exception the row stays unflagged and is retried by the next
                            // loader run.
                            try {
                                Resources.image(1);
                                if(this.owner.cancelled) {
                                    this.owner.worker = null;
                                    return;
                                }
                            } catch (Exception ignored) {
                                ;
                            }
                        }
                    }
                }

                this.owner.worker = null;
            }
        });
        this.worker.start();
    }

    // Follows HTTP redirects up to five times; returns null on any failure.
    public static Image fetchImage(String url) {
        int attempts = 0;
        HttpConnection connection = null;
        InputStream stream = null;

        try {
            do {
                if(attempts >= 5) {
                    return null;
                }

                connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
                stream = connection.openInputStream();
                // An empty 200 reply means there is no image, so it returns null without trying to
                // decode one.
                if(connection.getLength() == 0L && connection.getResponseCode() == HttpConnection.HTTP_OK) {
                    stream.close();
                    connection.close();
                    return null;
                }

                int responseCode;
                // Codes 301 to 303 and 307 are redirects; any other code ends the attempt here.
                if(((responseCode = connection.getResponseCode()) < HttpConnection.HTTP_MOVED_PERM || responseCode > HttpConnection.HTTP_SEE_OTHER) && responseCode != HttpConnection.HTTP_TEMP_REDIRECT) {
                    // A 200 reply is decoded when its declared length is under 20000 bytes, which
                    // includes a length of -1 when the server sends none.
                    if(responseCode == HttpConnection.HTTP_OK && connection.getLength() < 20000L) {
                        Image image = Image.createImage(stream);
                        stream.close();
                        connection.close();
                        return image;
                    }

                    stream.close();
                    connection.close();
                    return null;
                }

                // The next pass opens the redirect target taken from the location header.
                url = connection.getHeaderField("location");
                stream.close();
                connection.close();
            } while(++attempts <= 5);

            return null;
        } catch (Exception e) {
            // Either close may fail when the stream was never opened; that failure is ignored and
            // null is still returned.
            try {
                stream.close();
                connection.close();
            } catch (Exception e2) {
            }
            return null;
        }
    }

    private static String fileExtension(String url) {
        // Prefixes a dot so the result can be compared with ".mp3".
        String extension = new StringBuffer().append(".").append(MediaUtil.getExtension(url)).toString();
        return extension;
    }

    /**
     * On return to state 3, shows the update dialog if needed, clears loading so rotateAd goes
     * back to alternating, and restarts the loader that pause cancelled.
     */
    public final void resume() {
        super.resume();
        switch(super.state) {
        case 3:
            if(AppHost.current().updateAvailable) {
                this.showDialog(Resources.string(204), Resources.string(305));
                this.task = new RequestTask(this);

                try {
                    this.task.send(Resources.string(5), 0);
                } catch (Exception e) {
                    ;
                }

                this.setMenu(0);
                this.rotateAdHelper();
            }

            AppHost.current().loading = false;
            this.cancelled = false;
            this.startImageLoader(this.thumbUrls.size());
            BaseScreen.active = true;
            ((BaseScreen)AppHost.current().display().screen).setStatus(BaseScreen.statusText);
        }

    }

    /**
     * Stops the loader between rows by setting cancelled; resume starts a new one.
     */
    public final void pause() {
        super.pause();
        switch(super.state) {
        case 3:
            this.cancelled = true;
            this.worker = null;
            ((BaseScreen)AppHost.current().display().screen).setStatus(BaseScreen.statusText);
        }

    }

    /**
     * Sends the type-99 channel request for the given aliases, asking for ten items each from
     * offset 0, after preparing the screen and setting menu 2 when the session is focused or 1
     * otherwise.
     */
    private void requestChannels(Vector channels) {
        this.statusBar.notice(Resources.string(26));
        Hashtable params = new Hashtable();
        params.put("channelsAliases", new Filter(channels));
        params.put("modifiedSinceInterval", new Integer(432000));
        params.put("profileName", "SharefunMobile3gp");
        params.put("ordering", "recent");
        params.put("offset", new Integer(0));
        Vector fields;
        (fields = new Vector()).addElement("channelAlias");
        fields.addElement("item&amptitle");
        fields.addElement("item&ampthumbnailUrl");
        fields.addElement("item&ampguid");
        params.put("responseFilter", new Filter(fields));
        params.put("groupAlias", "my_news");
        params.put("count", new Integer(10));
        this.prepare();
        Request target;
        int menu;
        if(AppHost.current().session.focused) {
            target = this;
            menu = 2;
        } else {
            target = this;
            menu = 1;
        }

        target.setMenu(menu);
        // Asks for the app descriptor before the channel request is sent.
        this.loadDescriptor();
        this.sendRequest(99, 0, params);
        // currentTab is set to 0 only after sending, so any earlier tab is kept as previousTab.
        this.previousTab = this.currentTab;
        this.currentTab = 0;
    }

    /**
     * Fills tab 0 from the channel reply, or shows a notice when it is empty, then on a first run
     * chains the top-news request and otherwise shows the tab and starts the loader.
     */
    private void onChannelsLoaded(Object response) {
        try {
            this.statusBar.notice("");
            Vector results;
            // An empty result replaces the section with one unselectable notice sized to the
            // display height minus footer and one item height.
            if((results = ((Filter)((ResponseNode)response).get("result")).values).size() == 0) {
                this.sections[0].reset();
                this.sections[0].clear();
                NoticeItem notice = new NoticeItem(null, Resources.string(335), 0, (byte)1, 0, ((Displayable)AppHost.current().displayable).getHeight() - Theme.footerHeight - itemHeight);
                notice.selectable = false;
                this.sections[0].add(notice);
                AppHost.current().hasItems = false;
            } else {
                Image image = Resources.image(2);

                try {
                    image = AppModel.scaleImage(image, ThumbnailItem.size, ThumbnailItem.size);
                } catch (Exception e) {
                    ;
                }

                this.itemsByTab[this.currentTab] = new Hashtable[results.size()];
                this.sections[0].reset();
                this.sections[0].clear();

                for(int index = 0; index < results.size(); ++index) {
                    // Each result contributes exactly one row, taken from its item node.
                    Hashtable fields = ((ResponseNode)((ResponseNode)results.elementAt(index)).fields.get("item")).fields;
                    this.itemsByTab[0][index] = fields;
                    String title = this.itemsByTab[0][index].get("title").toString();
                    this.thumbUrls.addElement(this.itemsByTab[0][index].get("thumbnailUrl"));
                    ThumbnailItem item;
                    (item = new ThumbnailItem(image, title, null, null, 4, itemHeight, Theme.thumbnailStyle, false)).columns = 2;
                    item.setImage(image);
                    this.items.addElement(item);
                    this.sections[0].add(item);
                }

                this.sections[0].layout();
                this.tabLoaded[0] = true;
                AppHost.current().hasItems = true;
            }
        } catch (Exception e) {
            ;
        }

        // Adding the placeholder ensures view has a child at slot 0, which setElementAt needs,
        // before section 0 replaces it.
        if(!AppHost.current().session.focused && !this.tabLoaded[1]) {
            Container placeholder;
            (placeholder = new Container(new Bounds(view.bounds))).add(new ButtonItem(this, "", 10, 10, 100, 101));
            view.add(placeholder);
            view.children.setElementAt(this.sections[0], 0);
            view.selected = 0;
            // The first channel load leads straight into the top-news load; the loader is started
            // by populateNews instead.
            this.requestTopNews();
        } else {
            view.children.setElementAt(this.sections[0], 0);
            view.selected = 0;
            this.cancelled = false;
            this.startImageLoader(this.thumbUrls.size());
            this.rotateAdHelper();
            this.setMenu(-1);
        }

        // Cleared on every reply, so only the load that set it runs in focused mode.
        AppHost.current().session.focused = false;
    }

    /**
     * Same shape as the top-news request but with a video channel alias; the reply also comes back
     * as type 49 and reaches populateVideos because currentTab is 3.
     */
    private void requestVideos() {
        this.previousTab = this.currentTab;
        this.currentTab = 3;
        Hashtable params = new Hashtable();
        params.put("channelAlias", "afp_videos");
        params.put("profileName", "SharefunMobile3gp");
        params.put("ordering", "recent");
        Vector fields;
        (fields = new Vector()).addElement("title");
        fields.addElement("thumbnailUrl");
        fields.addElement("guid");
        params.put("responseFilter", new Filter(fields));
        params.put("groupAlias", "my_news");
        params.put("offset", new Integer(0));
        params.put("count", new Integer(10));
        this.prepare();
        this.setMenu(2);
        this.sendRequest(49, 0, params);
    }

    /**
     * Fills tab 3 like populateNews but also gives each item its own placeholder image, shows the
     * section immediately and starts the loader.
     */
    private void populateVideos(Object response) {
        Image image = null;
        Vector results = null;

        try {
            results = ((Filter)((ResponseNode)response).get("result")).values;
            this.itemsByTab[this.currentTab] = new Hashtable[results.size()];

            for(int index = 0; index < results.size(); ++index) {
                this.itemsByTab[this.currentTab][index] = ((ResponseNode)results.elementAt(index)).fields;
            }
        } catch (Exception e) {
            ;
        }

        image = Resources.image(2);

        try {
            image = AppModel.scaleImage(image, ThumbnailItem.size, ThumbnailItem.size);
        } catch (Exception e) {
            ;
        }

        for(int index = 0; index < results.size(); ++index) {
            String title = this.itemsByTab[this.currentTab][index].get("title").toString();
            this.thumbUrls.addElement(this.itemsByTab[this.currentTab][index].get("thumbnailUrl"));
            ThumbnailItem item;
            (item = new ThumbnailItem(image, title, null, null, 4, itemHeight, Theme.thumbnailStyle, false)).columns = 2;
            item.setImage(image);
            item.placeholder = Resources.image(11);
            this.items.addElement(item);
            this.sections[3].add(item);
        }

        this.sections[3].layout();
        view.children.setElementAt(this.sections[3], 0);
        view.selected = 0;
        this.cancelled = false;
        this.startImageLoader(this.thumbUrls.size());
        this.rotateAdHelper();
        this.setMenu(-1);
        this.tabLoaded[3] = true;
    }

    /**
     * Requests up to ten slideshows sorted by count, each with its name, thumbnail and the title,
     * description and enclosure of its items; the reply type is 104.
     */
    private void requestSlideshows() {
        this.previousTab = this.currentTab;
        this.currentTab = 4;
        Hashtable params = new Hashtable();
        params.put("groupAlias", "my_news");
        params.put("channelAlias", "afp_slideshows");
        params.put("maxShows", new Integer(10));
        Vector fields;
        (fields = new Vector()).addElement("showName");
        fields.addElement("showThumb");
        fields.addElement("item&amptitle");
        fields.addElement("item&ampdescription");
        fields.addElement("item&ampenclosureUrl");
        params.put("responseFilter", new Filter(fields));
        params.put("sortBy", "count");
        params.put("profileName", "SharefunMobile3gp");
        this.prepare();
        this.setMenu(2);
        this.sendRequest(104, 0, params);
    }

    /**
     * Builds one thumbnail per show from its name and show thumbnail URL, keeps the reply nodes in
     * shows for handleKey, then shows tab 4 and starts the loader.
     */
    private void populateSlideshows(Object response) {
        Image image = Resources.image(2);

        try {
            // The scaled result is not kept, so items here use fixed images rather than this one.
            AppModel.scaleImage(image, ThumbnailItem.size, ThumbnailItem.size);
        } catch (Exception e) {
            ;
        }

        try {
            this.shows = ((Filter)((ResponseNode)response).get("result")).values;

            for(int index = 0; index < this.shows.size(); ++index) {
                showFields = ((ResponseNode)this.shows.elementAt(index)).fields;
                this.thumbUrls.addElement(showFields.get("showThumb"));
                ThumbnailItem item;
                (item = new ThumbnailItem(Resources.image(13), showFields.get("showName").toString(), null, null, 4, itemHeight, Theme.thumbnailStyle, false)).columns = 2;
                item.setImage(Resources.image(13));
                item.placeholder = Resources.image(15);
                this.items.addElement(item);
                this.sections[4].add(item);
            }

            this.sections[4].layout();
        } catch (Exception e) {
            ;
        }

        view.children.setElementAt(this.sections[4], 0);
        view.selected = 0;
        this.cancelled = false;
        this.startImageLoader(this.thumbUrls.size());
        this.rotateAdHelper();
        this.setMenu(-1);
        this.tabLoaded[4] = true;
    }

    /**
     * Reads record slot 1 of the subscription store: an int flag count, that many booleans (read
     * and discarded), an int channel count, then that many UTF strings.
     */
    private static String[] loadSubscribedChannels() {
        String[] channels = new String[0];
        byte[] data = Storage.read("SUBSCRIBE_INFO", 1);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);

        try {
            int flagCount = dataStream.readInt();
            boolean[] flags = new boolean[flagCount];

            for(int index = 0; index < flagCount; ++index) {
                flags[index] = dataStream.readBoolean();
            }

            int channelCount = dataStream.readInt();
            // If the data ends early, the array keeps its size and the unread entries stay null;
            // for example a count of 3 with two strings yields two aliases and a null.
            channels = new String[channelCount];

            for(int index = 0; index < channelCount; ++index) {
                channels[index] = dataStream.readUTF();
            }

            byteStream.close();
            dataStream.close();
        } catch (EOFException e) {
            ;
        } catch (IOException e) {
            ;
        } catch (Exception e) {
            ;
        }

        return channels;
    }

    /**
     * Puts either the ad or the next headline on the ticker: while a content screen is opening it
     * shows the ad for 15 s; otherwise every refreshEvery-th tick shows the ad and the others
     * advance the headline, each for 5 s.
     */
    public final void rotateAd() {
        // With no fetched ad, the fixed resource image and fixed click address are used.
        if(BaseScreen.loadedAd == null) {
            BaseScreen.currentAd = Resources.image(3);
            BaseScreen.adUrl = "http://www.newsportal.example/wap/";
        }

        if(AppHost.current().loading && BaseScreen.currentAd != null) {
            BaseScreen.adUrl = BaseScreen.loadedAd == null?"http://www.newsportal.example/wap/":BaseScreen.adClickUrl;
            BaseScreen.statusText = Resources.string(328);
            if(BaseScreen.active) {
                ((BaseScreen)AppHost.current().display().screen).setStatus(BaseScreen.statusText);
            }

            BaseScreen.ticker.show(BaseScreen.currentAd, null, 2, 15000);
        } else {
            Ticker ticker;
            Image image;
            String text;
            if(this.tickCount % this.refreshEvery == 0 && BaseScreen.currentAd != null) {
                BaseScreen.adUrl = BaseScreen.loadedAd == null?"http://www.newsportal.example/wap/":BaseScreen.adClickUrl;
                BaseScreen.statusText = Resources.string(328);
                if(BaseScreen.active) {
                    ((BaseScreen)AppHost.current().display().screen).setStatus(BaseScreen.statusText);
                }

                ticker = BaseScreen.ticker;
                image = BaseScreen.currentAd;
                text = null;
            } else {
                BaseScreen.statusText = Resources.string(327);
                if(BaseScreen.active) {
                    ((BaseScreen)AppHost.current().display().screen).setStatus(BaseScreen.statusText);
                }

                // Wraps the headline index; with ten headlines index 9 goes back to 0, and with
                // none it stays 0 and no text is shown.
                BaseScreen.newsIndex = BaseScreen.newsIndex >= BaseScreen.newsItems.length - 1?0:BaseScreen.newsIndex + 1;
                ticker = BaseScreen.ticker;
                image = ImageLoader.get(16);
                text = BaseScreen.newsItems.length == 0?null:BaseScreen.newsItems[BaseScreen.newsIndex].get("title").toString();
            }

            ticker.show(image, text, 2, 5000);
            // tickCount only advances in the alternating branch, so opening screens does not shift
            // the ad cadence.
            ++this.tickCount;
        }
    }

    /**
     * Fetches one ad image; on success it becomes the current ad and adIndex moves to the next id,
     * wrapping at adCount, so with three ids it goes 0, 1, 2, 0.
     */
    private void loadAdImage(String url) {
        try {
            BaseScreen.loadedAd = fetchImage(url);
            if(BaseScreen.loadedAd != null) {
                BaseScreen.currentAd = BaseScreen.loadedAd;
                ++BaseScreen.adIndex;
                if(BaseScreen.adIndex >= BaseScreen.adCount) {
                    BaseScreen.adIndex = 0;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failed fetch leaves loadedAd null, which makes rotateAd fall back to the fixed ad
            // image and address.
            BaseScreen.loadedAd = null;
        }
    }

    /**
     * Shows an error dialog for a failed request 49 or 99 and sends the matching command; for 99
     * it also clears keepRunning so the following command exits.
     */
    public final void handleServiceCommand(int requestId) {
        this.task = new RequestTask(this);
        switch(requestId) {
        case 49:
            this.showDialog(Resources.string(206), Resources.string(336));

            try {
                this.task.send(Resources.string(6), 0);
            } catch (Exception e) {
                ;
            }

            this.setMenu(0);
            break;
        case 99:
            this.showDialog(Resources.string(206), Resources.string(331));

            try {
                this.task.send(Resources.string(5), 0);
            } catch (Exception e) {
                ;
            }

            keepRunning = false;
            this.setMenu(0);
        }

    }

    /**
     * Handles a fault table only when it has a faultString or a faultCode; the string is preferred
     * as the message, and for requests 49, 99 and 104 it opens a dialog that sends command string
     * 5.
     */
    public final void onFault(int requestId, Hashtable fault) {
        Hashtable details = fault;
        if(fault.containsKey("faultString") || details.containsKey("faultCode")) {
            if(details.containsKey("faultCode")) {
                // The parsed value is discarded; a non-numeric faultCode makes this throw out of
                // the method.
                Integer.parseInt(details.get("faultCode").toString());
            }

            String message = (details.containsKey("faultString")?details.get("faultString"):details.get("faultCode")).toString();
            switch(requestId) {
            case 49:
            case 99:
                this.showDialog(Resources.string(206), message);
                this.task = new RequestTask(this);

                try {
                    this.task.send(Resources.string(5), 0);
                } catch (Exception e) {
                    ;
                }

                this.setMenu(0);
                return;
            case 104:
                this.showDialog(Resources.string(206), message);
                this.task = new RequestTask(this);

                try {
                    this.task.send(Resources.string(5), 0);
                } catch (Exception e) {
                    ;
                }

                this.setMenu(0);
            default:
            }
        }
    }

    /**
     * Any failure in fetching the descriptor is ignored, so the channel request still goes out.
     */
    private void loadDescriptor() {
        try {
            this.parseJadRequest("http://www.newsportal.example/mobile/mynews/352_416/MyNews.jad", "");
        } catch (NullPointerException e) {
            ;
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Compares the descriptor's version with the installed one as six-digit numbers; for example,
     * installed 1.2 becomes 10200 and descriptor 1.10 becomes 11000, so an update is flagged.
     */
    public final void checkJadVersion(byte[] jad) {
        this.parseJad(jad);
        StringBuffer installed = new StringBuffer(((MIDlet)AppHost.current().midlet).getAppProperty("MIDlet-Version").trim());
        padVersion(installed);
        int dot = 0;

        // Each pass finds the next dot from the last deleted position, so all dots are removed
        // while the loop still runs.
        for(int index = 0; index < installed.length(); ++index) {
            if((dot = installed.toString().indexOf(".", dot)) != -1) {
                installed.deleteCharAt(dot);
            }
        }

        // If the descriptor has no version, getJadProperty returns the key itself and the parse
        // below throws.
        StringBuffer available = new StringBuffer(this.getJadProperty("MIDlet-Version"));
        padVersion(available);
        dot = 0;

        for(int index = 0; index < available.length(); ++index) {
            if((dot = available.toString().indexOf(".", dot)) != -1) {
                available.deleteCharAt(dot);
            }
        }

        if(Integer.parseInt(available.toString()) > Integer.parseInt(installed.toString())) {
            AppHost.current().updateAvailable = true;
            this.showDialog(Resources.string(204), Resources.string(221));
            this.task = new RequestTask(this);

            try {
                this.task.send(Resources.string(5), 0);
            } catch (Exception e) {
                ;
            }

            this.setMenu(0);
        } else {
            AppHost.current().updateAvailable = false;
        }

    }

    // gives each of the three version parts two digits, so that the numbers left when the dots are removed compare as the versions do
    private static void padVersion(StringBuffer version) {
        int parts = 0;

        // Tracing "1.2": a zero goes before the 1, then before the 2, giving "01.02", and the loop
        // below appends ".00".
        for(int index = 0, start = 0; index <= version.length(); ++index) {
            if(index == version.length() || version.charAt(index) == '.') {
                if(index - start == 1) {
                    version.insert(start, '0');
                    // The index is advanced past the inserted zero so it still points at the dot
                    // or the end.
                    ++index;
                }

                ++parts;
                start = index + 1;
            }
        }

        for(; parts < 3; ++parts) {
            version.append(".00");
        }
    }

    /**
     * Splits the descriptor bytes into lines on byte 10, skipping comment lines and lines of two
     * characters or fewer, and stores each name before the first colon with the rest as its value.
     */
    private void parseJad(byte[] jad) {
        this.jadProperties = new Hashtable();

        try {
            boolean done = false;
            StringBuffer line = new StringBuffer();

            for(int position = 0; !done; ++position) {
                // Reaching the end counts as a line break, so a last line without one is still
                // stored; done is tested first so no byte past the end is read.
                if(position == jad.length) {
                    done = true;
                }

                if(done || jad[position] == 10) {
                    String text;
                    if(!(text = line.toString().trim()).startsWith("#") && text.length() > 2 && text.indexOf(58) != -1) {
                        String key = text.substring(0, text.indexOf(58)).trim().toLowerCase();
                        String value = text.substring(text.indexOf(58) + 1).trim();
                        this.jadProperties.put(key, value);
                    }

                    line.setLength(0);
                } else {
                    // Each byte is taken as one character, so only single-byte text comes through
                    // unchanged.
                    line.append((char)jad[position]);
                }
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Lookup is case-insensitive because parseJad lower-cases the keys; a missing key returns the
     * key itself rather than null.
     */
    private String getJadProperty(String key) {
        String value;
        return (value = (String)this.jadProperties.get(key.toLowerCase())) != null?value:key;
    }

    /**
     * Polls the ad service at once and then every 900000 ms (15 minutes); a good reply replaces
     * the base URLs and ad id list, resets adIndex to 0, and starts the rotation timer the first
     * time.
     */
    private void scheduleAdFetch(Timer timer) {
        timer.scheduleAtFixedRate(new TimerTask() {
            private final NewsBrowser owner;
            {
                this.owner = NewsBrowser.this;
            }

            public final void run() {
                try {
                    HttpConnection connection = (HttpConnection)Connector.open("http://www.newsportal.example/buzzcity/servlet/GetAds", Connector.READ_WRITE);
                    InputStream stream = connection.openInputStream();
                    // Only a 200 reply under 20000 declared bytes is read; anything else is
                    // dropped until the next poll.
                    if(connection.getResponseCode() == HttpConnection.HTTP_OK && connection.getLength() < 20000L) {
                        byte[] chunk = new byte[1024];
                        StringBuffer body = new StringBuffer();

                        int read;
                        // The body is read in 1 KB chunks until read returns 0 or -1.
                        while((read = stream.read(chunk)) > 0) {
                            body.append(new String(chunk, 0, read));
                        }

                        String text = body.toString();
                        Hashtable fields = ((ResponseNode)(new ResponseNode(text.toString())).get("result")).fields;
                        this.owner.clickUrl = fields.get("clickURL").toString();
                        this.owner.imageUrl = fields.get("imageURL").toString();
                        BaseScreen.adIds = ((Filter)fields.get("cids")).values;
                        BaseScreen.adCount = BaseScreen.adIds.size();
                        BaseScreen.adIndex = 0;
                        if(this.owner.imageRotateTimer == null) {
                            this.owner.imageRotateTimer = new Timer();
                            this.owner.scheduleAdRotation(this.owner.imageRotateTimer);
                        }

                        stream.close();
                        connection.close();
                        return;
                    }

                    stream.close();
                    connection.close();
                } catch (Exception e) {
                    ;
                }
            }
        }, 0L, 900000L);
    }

    public final void scheduleAdRotation(Timer timer) {
        // Every 15000 ms builds the image and click URLs for the current ad id and fetches the
        // image on the timer thread; adIndex only advances when that fetch succeeds.
        timer.scheduleAtFixedRate(new TimerTask() {
            private final NewsBrowser owner;
            {
                this.owner = NewsBrowser.this;
            }

            public final void run() {
                if(BaseScreen.adIds != null) {
                    BaseScreen.adImageUrl = new StringBuffer().append(this.owner.imageUrl).append(BaseScreen.adIds.elementAt(BaseScreen.adIndex).toString()).toString();
                    BaseScreen.adClickUrl = new StringBuffer().append(this.owner.clickUrl).append(BaseScreen.adIds.elementAt(BaseScreen.adIndex).toString()).toString();
                    NewsBrowser.showAd(this.owner, BaseScreen.adImageUrl);
                }
            }
        }, 0L, 15000);
    }

    /**
     * Static accessor that gives the anonymous loader class the flag array.
     */
    public static boolean[] getImageLoaded(NewsBrowser browser) {
        return browser.imageLoaded;
    }

    /**
     * The browser argument is not used; the result is just the dotted extension of the URL.
     */
    public static String toExtension(NewsBrowser browser, String url) {
        return fileExtension(url);
    }

    public static void showAd(NewsBrowser browser, String url) {
        browser.loadAdImage(url);
    }
}
