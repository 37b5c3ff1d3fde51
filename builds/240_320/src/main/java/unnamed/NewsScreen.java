/*
 * Runs a six-tab news screen: for screen type 3 it builds the tab bar, one ItemList panel per tab
 * and a footer that holds the ad banner, then requests the subscribed channels read from a stored
 * record. Tabs 0, 1, 3 and 4 load on demand through RPC requests tagged 99, 49 and 104, and
 * onMessage uses `state` to route each reply to the handler that fills `items`, appends to the
 * shared `thumbUrls`/`itemViews` vectors and sets `tabLoaded`. A background thread downloads
 * thumbnails by index into those views and exits when `stopping` is set. Two timers fetch an ad
 * list every 15 minutes and cycle ad images every 15 seconds, while rotateAd alternates the footer
 * between an ad and ticker headlines. A fetched application descriptor is version-checked, and
 * `Globals.updateAvailable` then drives the update prompts.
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

public final class NewsScreen extends BaseScreen {
    /**
     * One list per tab, indexed by tab position 0–5. Panel 2 holds the category buttons, panel 5
     * the two navigation buttons, and the others hold loaded news rows.
     */
    public ItemList[] panels = new ItemList[6];
    /**
     * Per-thumbnail "done" flags, indexed like thumbUrls and itemViews. They stay set across
     * loader restarts, so a new loader thread skips entries that were already finished. The array
     * has room for 200 entries.
     */
    private boolean[] loadedFlags = new boolean[200];
    /**
     * Tab whose request or data is current. onMessage and onCommand switch on it, and each loader
     * sets it before sending its request so the reply reaches the right handler.
     */
    private int state = 0;
    /**
     * Tab that was current before the last state change. A confirmed loading dialog steers the tab
     * bar back toward it and restores it into `state`.
     */
    private int previousState = 0;
    /**
     * True once a tab's rows have been built. Until then Select on that tab does nothing, and
     * moving onto it starts a load instead of just showing the panel.
     */
    private boolean[] tabLoaded = new boolean[6];
    /**
     * Result records per tab, each row's field table in display order. The detail screen receives
     * the array for the selected tab.
     */
    public Hashtable[][] items = new Hashtable[6][];
    /**
     * Raw slideshow results for tab 4. They are kept so that Select can unpack the chosen show's
     * slide items.
     */
    public Vector shows;
    /**
     * Thumbnail URLs for every loaded tab, in one sequence. Each loader appends a URL and its view
     * together, so index i here matches index i in itemViews and loadedFlags.
     */
    public Vector thumbUrls = new Vector();
    public Vector itemViews = new Vector();
    private MenuItem firstButton;
    private MenuItem secondButton;
    private MenuItem button = null;
    /**
     * Created only after the first successful ad-list download, and then drives startAdRotation.
     * It is cancelled and cleared on exit.
     */
    public Timer adTimer;
    /**
     * Runs the periodic ad-list download, which starts once the top-news tab has loaded.
     */
    public Timer pageTimer = new Timer();
    /**
     * Counts rotateAd calls while no detail view is open. When tick is a multiple of
     * refreshInterval the ad is shown instead of a headline, e.g. ticks 0 and 4 show the ad and
     * ticks 1–3 show headlines.
     */
    public int tick = 0;
    public int refreshInterval = 4;
    /**
     * Polled by the thumbnail thread before and after each download. Setting it true makes the
     * thread clear `worker` and return.
     */
    public boolean stopping = false;
    public Thread worker = null;
    public String clickUrl;
    public String imageUrl;
    /**
     * Cleared when the channel request fails (sendRequest 99). Afterwards, confirming a dialog
     * with command 5 exits the application instead of returning to mode -1.
     */
    private static boolean keepRunning = true;
    /**
     * Descriptor attributes parsed by parseDescriptor, keyed by lower-cased name.
     */
    private Hashtable headers = null;
    
    /**
     * Only screen type 3 builds anything. The order matters: the footer is measured before the
     * content area is shrunk, the panels are sized from the shrunk area, and the channel request
     * is sent last, once every panel exists for its reply to fill.
     */
    public final void showScreen(int screenType) {
        super.screenId = screenType;
        try {
            // The settings singleton is fetched lazily, and a failure is ignored, so setup
            // continues without it.
            if (settings == null) {
                settings = Settings.getInstance();
            }
        }
        catch (Exception e) {
        }
        switch(screenType) {
            case 3:
                prepare();
                BaseScreen.statusEnabled = true;
                AppHolder.session.newsScreen = this;

                try {
                    if (menuCommands == null) {
                        menuCommands = new LoadTask(this);
                    }

                    addSoftKey(Strings.get(6), 1);
                }
                catch (Exception e) {
                }

                // The footer is first sized from the banner bounds only so that its height can be
                // subtracted below; it is rebuilt afterwards beneath the reduced content area.
                BaseScreen.adBanner = new AdBanner(this, new Rect(content.bounds));
                BaseScreen.footer = new ItemList(new Rect(BaseScreen.adBanner.getBounds()));
                BaseScreen.footer.focusable = false;
                // The order in which tabs are added fixes the tab indices 0–5 used by panels,
                // items, tabLoaded and state.
                tabs = new Menu(new Rect(content.bounds));
                TabItem tab = new TabItem(this, Strings.get(320), 5, 5, 70);
                tabs.add(tab);
                tab = new TabItem(this, Strings.get(322), 5, 5, 70);
                tabs.add(tab);
                tab = new TabItem(this, Strings.get(321), 5, 5, 70);
                tabs.add(tab);
                tab = new TabItem(this, Strings.get(330), 5, 5, 70);
                tabs.add(tab);
                tab = new TabItem(this, Strings.get(332), 5, 5, 70);
                tabs.add(tab);
                tab = new TabItem(this, Strings.get(180), 5, 5, 70);
                tabs.add(tab);
                tabs.select(0);
                // The content area moves down by the tab-bar height and loses the tab-bar and
                // footer heights. For example, with bounds y 20 and height 280, a 30-pixel tab bar
                // and a 40-pixel footer, the result is y 50 and height 210, and x is reset to 0.
                content.bounds = new Rect(0, content.bounds.y + tabs.bounds.height, content.bounds.width, content.bounds.height - tabs.bounds.height - BaseScreen.footer.bounds.height);

                // screenType is reused here as the panel counter; its earlier value was already
                // stored in screenId.
                for(screenType = 0; screenType < 6; ++screenType) {
                    this.panels[screenType] = new ItemList(new Rect(content.bounds.x, content.bounds.y, content.bounds.width, content.bounds.height));
                }

                // The footer is rebuilt directly below the reduced content area, with the banner's
                // height, and the banner becomes its only item.
                BaseScreen.footer = new ItemList(new Rect(content.bounds.x, content.bounds.y + content.bounds.height, content.bounds.width, BaseScreen.adBanner.getBounds().height));
                BaseScreen.footer.focusable = false;
                BaseScreen.footer.add(BaseScreen.adBanner);
                // The first navigation button starts focused, so Select on tab 5 acts on it until
                // focus moves.
                this.firstButton = new MenuItem(this, Strings.get(323), content.bounds.x, content.bounds.y, Colors.screenWidth - 10, 101);
                this.firstButton.setFocused(true);
                this.secondButton = new MenuItem(this, Strings.get(324), content.bounds.x, content.bounds.y, Colors.screenWidth - 10, 101);
                this.panels[5].add(this.firstButton);
                this.panels[5].add(this.secondButton);
                this.panels[5].layout();

                // One button per entry in Globals.categories; the selected row index later becomes
                // Globals.selectedCategory.
                int index = 0;
                while (true) {
                    if (index >= Globals.categories.length) {
                        break;
                    }
                    this.button = null;
                    this.button = new MenuItem(this, Globals.categories[index], content.bounds.x, content.bounds.y, Colors.screenWidth - 10, 101);
                    this.panels[2].add(this.button);
                    index++;
                }

                this.panels[2].layout();
                // The stored aliases are copied into a Vector because requestChannels sends them
                // wrapped as a VectorValue. An unreadable record gives an empty array and
                // therefore an empty request list.
                String[] channels = readSubscribeInfo();
                Vector channelList = new Vector();

                for(index = 0; index < channels.length; ++index) {
                    channelList.addElement(channels[index]);
                }

                // Mode -1 is set before the request, and requestChannels then switches to loading
                // mode 1 or 2.
                setMode(-1);
                this.requestChannels(channelList);
                return;
        }
    }
    
    /**
     * Acts only on screen 3 in mode -1. Key -5 (select) opens the selected entry; keys -4 and -3
     * move between tabs and then show or load the new tab. Every path returns false.
     */
    public final boolean onKey(int keyCode1, int keyCode2) {
        switch(super.screenId) {
            case 3:
                switch(super.mode) {
                    case -1:
                        switch(keyCode1) {
                            case -5:
                                int selectedTab;
                                // Routing on Select: tab 5 buttons switch to screens 6 or 2, tab 2
                                // to screen 7 with the chosen category, tabs 0, 1 and 3 to screen
                                // 4 with that tab's items, and tab 4 to screen 8 with the chosen
                                // show's slides.
                                if ((selectedTab = tabs.selectedIndex) == 5) {
                                    if (this.firstButton.focused) {
                                        AppHolder.getInstance().switchTo(6);
                                    } else if (this.secondButton.focused) {
                                        AppHolder.getInstance().switchTo(2);
                                    }
                                } else if (selectedTab == 2) {
                                    Globals.selectedCategory = this.panels[2].selectedIndex;
                                    AppHolder.getInstance().switchTo(7);
                                } else if (selectedTab == 1) {
                                    // Select is ignored until the tab's rows exist; otherwise the
                                    // selected index would refer to rows that were never built.
                                    if (this.tabLoaded[1]) {
                                        Globals.detailOpen = true;
                                        // With detailOpen already true, rotateAd shows the ad
                                        // image for 15000 ms instead of advancing the ticker.
                                        rotateAd();
                                        Globals.selectedItem = this.panels[selectedTab].selectedIndex;
                                        Globals.selectedItems = this.items[selectedTab];
                                        Globals.sectionTitle = Strings.get(322);
                                        AppHolder.getInstance().switchTo(4);
                                    }
                                } else if (selectedTab == 0) {
                                    if (this.tabLoaded[0]) {
                                        Globals.detailOpen = true;
                                        rotateAd();
                                        Globals.selectedItem = this.panels[selectedTab].selectedIndex;
                                        Globals.selectedItems = this.items[selectedTab];
                                        Globals.sectionTitle = Strings.get(320);
                                        AppHolder.getInstance().switchTo(4);
                                    }
                                } else if (selectedTab == 3) {
                                    if (this.tabLoaded[3]) {
                                        Globals.detailOpen = true;
                                        rotateAd();
                                        Globals.selectedItem = this.panels[selectedTab].selectedIndex;
                                        Globals.selectedItems = this.items[selectedTab];
                                        Globals.sectionTitle = Strings.get(330);
                                        AppHolder.getInstance().switchTo(4);
                                    }
                                } else if (selectedTab == 4) {
                                    if (this.tabLoaded[4]) {
                                        Globals.detailOpen = true;
                                        rotateAd();

                                        try {
                                            // The selected row index is also the show's position
                                            // in `shows`, because onSlideshowsLoaded adds one row
                                            // per show in the same order.
                                            Hashtable show = ((RpcResult)this.shows.elementAt(this.panels[selectedTab].selectedIndex)).values;
                                            // Throws when the show has no "showName" entry; the
                                            // catch below then leaves the screen where it is.
                                            show.get("showName").toString();
                                            Vector showItems;
                                            // Each slide record in the show's "item" vector
                                            // becomes one hashtable in the array handed to the
                                            // slideshow screen.
                                            Hashtable[] slideTable = new Hashtable[(showItems = ((VectorValue)show.get("item")).items).size()];

                                            for(int index = 0; index < slideTable.length; ++index) {
                                                slideTable[index] = ((RpcResult)showItems.elementAt(index)).values;
                                            }

                                            BaseScreen.slides = slideTable;
                                            AppHolder.getInstance().switchTo(8);
                                        }
                                        catch (Exception e) {
                                        }
                                    }
                                }
                                break;
                            case -4:
                            case -3:
                                // The tab bar handles the key first, so selectedIndex below is
                                // already the newly selected tab.
                                tabs.onKey(keyCode1, keyCode2);
                                AppHolder.getInstance().refresh();
                                Vector pages;
                                ItemList[] panelList;
                                int pageIndex;
                                // Cases that only need to show an existing panel set pageIndex and
                                // break to the shared page swap after the switch. Cases that start
                                // a load return early, and the reply handler installs the panel
                                // later.
                                label132:
                                switch(tabs.selectedIndex) {
                                    case 0:
                                        label133: {
                                            // The panel is shown directly only when tab 0 is
                                            // loaded or subscriptions exist and no reload was
                                            // requested. Every other combination falls through to
                                            // a fresh channel request.
                                            if (!this.tabLoaded[0]) {
                                                if (!Globals.hasSubscriptions) {
                                                    break label133;
                                                }
                                            }

                                            if (!AppHolder.session.reloadRequested) {
                                                this.previousState = this.state;
                                                this.state = 0;
                                                pages = content.pages;
                                                panelList = this.panels;
                                                pageIndex = 0;
                                                break label132;
                                            }
                                        }

                                        String[] channels = readSubscribeInfo();
                                        Vector channelList = new Vector();

                                        for(int index = 0; index < channels.length; ++index) {
                                            channelList.addElement(channels[index]);
                                        }

                                        this.requestChannels(channelList);
                                        return false;
                                    case 1:
                                        if (!this.tabLoaded[1]) {
                                            // Unlike the video and slideshow loads, this sends the
                                            // request without a loading dialog or a mode change.
                                            this.loadTopNews();
                                        } else {
                                            this.previousState = this.state;
                                            this.state = 1;
                                            pages = content.pages;
                                            panelList = this.panels;
                                            pageIndex = 1;
                                            break label132;
                                        }
                                        return false;
                                    case 3:
                                        if (!this.tabLoaded[3]) {
                                            // The current thumbnail thread is told to stop before
                                            // new rows are appended. The field is cleared, but the
                                            // thread itself ends only at its next stopping check.
                                            this.stopping = true;
                                            this.worker = null;
                                            this.loadVideos();
                                        } else {
                                            this.previousState = this.state;
                                            this.state = 3;
                                            pages = content.pages;
                                            panelList = this.panels;
                                            pageIndex = 3;
                                            break label132;
                                        }
                                        return false;
                                    case 4:
                                        if (!this.tabLoaded[4]) {
                                            this.stopping = true;
                                            this.worker = null;
                                            this.loadSlideshows();
                                        } else {
                                            this.previousState = this.state;
                                            this.state = 4;
                                            pages = content.pages;
                                            panelList = this.panels;
                                            pageIndex = 4;
                                            break label132;
                                        }
                                        return false;
                                    case 5:
                                        this.previousState = this.state;
                                        this.state = 5;
                                        pages = content.pages;
                                        panelList = this.panels;
                                        pageIndex = 5;
                                        break label132;
                                    case 2:
                                        this.previousState = this.state;
                                        this.state = 2;
                                        pages = content.pages;
                                        panelList = this.panels;
                                        pageIndex = 2;
                                        break label132;
                                    default:
                                        return false;
                                }

                                // Replaces page 0 of the content area with the selected tab's
                                // panel.
                                pages.setElementAt(panelList[pageIndex], 0);
                                return false;
                        }
                }
            default:
                return false;
        }
    }
    
    public final boolean onKeyRelease(int keyCode1, int keyCode2) {
        return false;
    }
    
    /**
     * Draws only the tab bar and the footer.
     */
    public final void paintScreen(Graphics graphics) {
        tabs.paint(graphics);
        BaseScreen.footer.paint(graphics);
    }
    
    /**
     * The base handler runs first. Dialog commands are then handled per `state` and `mode`: mode 1
     * (first load) confirmed with command 26 exits, and mode 2 (reload, video or slideshow load)
     * confirmed restarts thumbnails and returns to the previous tab. Soft-key commands in modes -1
     * and 0 are handled last.
     */
    public final void onCommand(String command) {
        super.onCommand(command);
        switch(this.state) {
            case 0:
                switch(super.mode) {
                    case 1:
                        // On the initial channel load, confirming this dialog stops the loader and
                        // footer and ends the MIDlet.
                        if (command.equals(Strings.get(26))) {
                            hideDialog();
                            this.stopping = true;
                            this.worker = null;
                            BaseScreen.footer.stop();
                            ((MIDlet)AppHolder.getInstance().midlet).notifyDestroyed();
                        }
                        break;
                    case 2:
                        if (command.equals(Strings.get(26))) {
                            hideDialog();
                            this.stopping = false;
                            // Restarting with the full URL count lets the new thread pick up every
                            // entry not yet flagged as loaded.
                            this.startImageLoader(this.thumbUrls.size());
                            // The tab bar is moved one step toward the previous tab by injecting a
                            // key. For example, previousState 1 and state 3 sends key -3, and
                            // equal values send nothing.
                            if (this.previousState < this.state) {
                                tabs.onKey(-3, 0);
                            } else if (this.previousState > this.state) {
                                tabs.onKey(-4, 0);
                            }

                            this.state = this.previousState;
                        }
                }
            // Case 0 falls through to here, so state 0 leaves the switch without further action.
            case 2:
            default:
                break;
            case 1:
                switch(super.mode) {
                    case 1:
                        if (command.equals(Strings.get(26))) {
                            hideDialog();
                            this.stopping = true;
                            this.worker = null;
                            BaseScreen.footer.stop();
                            ((MIDlet)AppHolder.getInstance().midlet).notifyDestroyed();
                        }
                }
                break;
            case 3:
                switch(super.mode) {
                    case 2:
                        if (command.equals(Strings.get(26))) {
                            hideDialog();
                            this.stopping = false;
                            this.startImageLoader(this.thumbUrls.size());
                            if (this.previousState < this.state) {
                                tabs.onKey(-3, 0);
                            } else if (this.previousState > this.state) {
                                tabs.onKey(-4, 0);
                            }

                            this.state = this.previousState;
                        }
                }
                break;
            case 4:
                switch(super.mode) {
                    case 2:
                        if (command.equals(Strings.get(26))) {
                            hideDialog();
                            this.stopping = false;
                            this.startImageLoader(this.thumbUrls.size());
                            if (this.previousState < this.state) {
                                tabs.onKey(-3, 0);
                            } else if (this.previousState > this.state) {
                                tabs.onKey(-4, 0);
                            }

                            this.state = this.previousState;
                        }
                }
        }

        // Command 6 quits: it stops the thumbnail thread and footer, cancels both timers so no
        // task keeps running, then destroys the MIDlet. Exceptions are swallowed, so a failure
        // partway skips the remaining steps.
        if (super.mode == -1) {
            if (command.equals(Strings.get(6))) {
                try {
                    this.stopping = true;
                    this.worker = null;
                    BaseScreen.footer.stop();
                    if (this.adTimer != null) {
                        this.adTimer.cancel();
                        this.adTimer = null;
                    }

                    if (this.pageTimer != null) {
                        this.pageTimer.cancel();
                        this.pageTimer = null;
                    }

                    ((MIDlet)AppHolder.getInstance().midlet).notifyDestroyed();
                }
                catch (Exception e) {
                }
            } else if (command.equals(Strings.get(5))) {
                if (Globals.updateAvailable) {
                    // When an update is available, the platform is asked to open the descriptor
                    // location and the app exits; if either call throws, the screen just repaints.
                    try {
                        ((MIDlet)AppHolder.getInstance().midlet).platformRequest("http://apps.example/mobile/mynews/240_320/MyNews.jad");
                        ((MIDlet)AppHolder.getInstance().midlet).notifyDestroyed();
                        AppHolder.getInstance().midlet.destroyApp(true);
                    }
                    catch (Exception e) {
                        AppHolder.getInstance().refresh();
                    }
                }

                // keepRunning is false only after a failed channel request, and in that case
                // confirming exits instead of returning to the idle mode.
                if (!keepRunning) {
                    try {
                        this.stopping = true;
                        this.worker = null;
                        BaseScreen.footer.stop();
                        ((MIDlet)AppHolder.getInstance().midlet).notifyDestroyed();
                    }
                    catch (Exception e) {
                    }
                } else {
                    setMode(-1);
                }
            }
        } else if (super.mode == 0 && command.equals(Strings.get(5))) {
            // Same update-or-exit handling as above, for a confirmation arriving while a dialog
            // (mode 0) is open.
            if (Globals.updateAvailable) {
                try {
                    ((MIDlet)AppHolder.getInstance().midlet).platformRequest("http://apps.example/mobile/mynews/240_320/MyNews.jad");
                    ((MIDlet)AppHolder.getInstance().midlet).notifyDestroyed();
                    AppHolder.getInstance().midlet.destroyApp(true);
                }
                catch (Exception e) {
                    AppHolder.getInstance().refresh();
                }
            }

            if (!keepRunning) {
                try {
                    this.stopping = true;
                    this.worker = null;
                    BaseScreen.footer.stop();
                    ((MIDlet)AppHolder.getInstance().midlet).notifyDestroyed();
                }
                catch (Exception e) {
                }
            } else {
                setMode(-1);
            }
        }

    }
    
    /**
     * Request id 49 serves both top news and videos, so `state` decides which handler runs. A
     * reply whose id does not match the current state's case is dropped.
     */
    public final void onMessage(int screenType, Object screenObject) {
        switch(this.state) {
            case 0:
                switch(screenType) {
                    case 99:
                        this.onChannelsLoaded(screenObject);
                    default:
                }
                break;
            case 1:
                switch(screenType) {
                    case 49:
                        this.populateTopNews(screenObject);
                    default:
                }
                break;
            case 3:
                switch(screenType) {
                    case 49:
                        this.onVideosLoaded(screenObject);
                    default:
                }
                break;
            case 4:
                switch(screenType) {
                    case 104:
                        this.onSlideshowsLoaded(screenObject);
                }
        }

    }
    
    /**
     * Asks for the 10 most recent top-news items with only the title, thumbnailUrl and guid
     * fields. state is set to 1 before sending so that the id-49 reply reaches populateTopNews.
     */
    private void loadTopNews() {
        this.previousState = this.state;
        this.state = 1;
        Hashtable request;
        (request = new Hashtable()).put("channelAlias", "afp_topnews");
        request.put("profileName", "SharefunMobile3gp");
        request.put("ordering", "recent");
        Vector filter;
        (filter = new Vector()).addElement("title");
        filter.addElement("thumbnailUrl");
        filter.addElement("guid");
        request.put("responseFilter", new VectorValue(filter));
        request.put("groupAlias", "my_news");
        request.put("offset", new Integer(0));
        request.put("count", new Integer(10));
        this.sendRpc(49, 0, request);
    }
    
    /**
     * Converts the result vector into items[1], adds one row per item (appending its URL and
     * view), and makes those items the ticker source. It then shows the first headline, starts the
     * periodic ad-list fetch and the thumbnail thread, marks tab 1 loaded and, if an update is
     * known, opens the update prompt.
     */
    private void populateTopNews(Object object) {
        Vector results = null;
        ItemList panel;
        EpisodeItem view;
        String title;
        int index;
        Image placeholder;

        try {
            results = ((VectorValue)((RpcResult)object).get("result")).items;
            // state is 1 here because loadTopNews set it before sending, so items[state] is
            // items[1].
            this.items[this.state] = new Hashtable[results.size()];

            for(index = 0; index < results.size(); ++index) {
                this.items[this.state][index] = ((RpcResult)results.elementAt(index)).values;
            }
        }
        catch (Exception e) {
        }

        // If scaling fails, the unscaled placeholder is used as is.
        placeholder = Strings.getImage(2);

        try {
            placeholder = Globals.scaleImage(placeholder, EpisodeItem.thumbSize, EpisodeItem.thumbSize);
        }
        catch (Exception e) {
        }

        for(index = 0; index < results.size(); ++index) {
            title = this.items[this.state][index].get("title").toString();
            // The URL and the view are appended together so the thumbnail thread's index i
            // addresses both.
            this.thumbUrls.addElement(this.items[this.state][index].get("thumbnailUrl"));
            (view = new EpisodeItem(placeholder, title, null, null, 4, lineHeight, Colors.fontColor, false)).maxLines = 3;
            view.setThumbnail(placeholder);
            this.itemViews.addElement(view);
            panel = this.panels[1];
            panel.add(view);
        }

        this.panels[1].layout();
        this.stopping = false;
        // rotateAd cycles through these records, reading BaseScreen.tickerIndex as a position in
        // this array.
        BaseScreen.tickerItems = this.items[1];
        if (BaseScreen.statusEnabled) {
            BaseScreen.statusText = Strings.get(327);
            ((BaseScreen)AppHolder.getNavigator().current).setStatusText(BaseScreen.statusText);
        }

        // The banner shows the headline at the current ticker position for 5000 ms.
        BaseScreen.adBanner.show(Icons.get(16), this.items[1][BaseScreen.tickerIndex].get("title").toString(), 2, 5000);
        this.redraw();
        this.setMode(-1);
        // The ad-list task runs once immediately and then every 900000 ms (15 minutes).
        this.startAdFetch(this.pageTimer);
        this.startImageLoader(this.thumbUrls.size());
        this.tabLoaded[1] = true;
        // The update prompt is raised after loading, in mode 0, so its command-5 confirmation goes
        // through the update handling in onCommand.
        if (Globals.updateAvailable) {
            this.showDialog(Strings.get(204), Strings.get(305));
            super.dialogCommands = new LoadTask(this);

            try {
                super.dialogCommands.addCommand(Strings.get(5), 0);
            }
            catch (Exception e) {
            }

            this.setMode(0);
            this.redraw();
        }
    }
    
    /**
     * Starts a new thread that walks the first loadCount URLs. Entries flagged as loaded are
     * skipped, a URL ending in ".mp3" gets a fixed icon instead of a download, and a failed
     * download gets a fallback image. Each finished entry is flagged, its view's thumbnail is
     * replaced and the screen repaints. The count is captured at start, so rows appended later
     * need another call; an earlier thread is not joined and stops only through `stopping`.
     */
    private void startImageLoader(final int loadCount) {
        this.worker = new Thread(new Runnable() {
            private final int count;
            private final NewsScreen owner;
            
            {
                // The owner and the count are captured when the runnable is created.
                this.owner = NewsScreen.this;
                this.count = loadCount;
            }
            public final void run() {
                Image nullImage = null;

                for(int i = 0; i < this.count; ++i) {
                    if (this.owner.stopping) {
                        this.owner.worker = null;
                        return;
                    }

                    // Entries finished by an earlier thread are skipped, so restarts after onShow
                    // or a tab load do not download again.
                    if (!NewsScreen.getLoaded(this.owner)[i]) {
                        try {
                            String url = this.owner.thumbUrls.elementAt(i).toString();
                            String extension;
                            // The extension is taken from the URL text alone, with the dot that
                            // extensionOf adds.
                            if ((extension = NewsScreen.extensionFor(this.owner, url)).equals(".mp3")) {
                                nullImage = Strings.getImage(8);
                            } else if ((nullImage = NewsScreen.fetchImage(url)) == null) {
                                nullImage = Strings.getImage(1);
                            }

                            // Fallback images also set the flag, so a URL that returned nothing is
                            // not requested again.
                            NewsScreen.getLoaded(this.owner)[i] = true;
                            EpisodeItem view = (EpisodeItem)this.owner.itemViews.elementAt(i);
                            view.setThumbnail(nullImage);
                            // After each thumbnail the flag is checked again, so a stop request
                            // takes effect between downloads rather than only at the top of the
                            // loop.
                            if (!this.owner.stopping) {
                                AppHolder.getInstance().refresh();
                                continue;
                            }

                            this.owner.worker = null;
                            return;
                        } catch (Exception e) {
                            try {
                                nullImage = Strings.getImage(1);
                                if (this.owner.stopping) {
                                    this.owner.worker = null;
                                    return;
                                }
                            } catch (Exception e1) {
                            }
                        }
                    }
                }

                // Clearing the field when the loop ends marks that no loader is active.
                this.owner.worker = null;
            }
        });
        this.worker.start();
    }
    
    /**
     * Downloads and decodes an image and returns null on any non-image outcome. Statuses 301–303
     * and 307 are followed through the "location" header, up to 5 hops. Only a 200 response with
     * reported length under 20000 is decoded. For example, 302 then 302 then 200 with length 8000
     * returns the image after two redirects.
     */
    public static Image fetchImage(String url) {
        int count = 0;
        Image result = null;
        HttpConnection conn = null;
        InputStream in = null;

        try {
            while(true)
            {
                if(count >= 5)
                    break;

                conn = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
                in = conn.openInputStream();
                // A 200 response that reports zero length returns null without attempting to
                // decode.
                if(conn.getLength() == 0L && conn.getResponseCode() == HttpConnection.HTTP_OK)
                {
                    in.close();
                    conn.close();
                    return null;
                }

                int statusCode = conn.getResponseCode();
                // Statuses 301, 302, 303 and 307 are treated as redirects; any other status ends
                // the loop.
                if((statusCode < HttpConnection.HTTP_MOVED_PERM || statusCode > HttpConnection.HTTP_SEE_OTHER) && statusCode != HttpConnection.HTTP_TEMP_REDIRECT)
                {
                    // getLength returns -1 when the server gives no length, which also passes this
                    // check, so responses of unknown length are decoded too.
                    if(statusCode == HttpConnection.HTTP_OK && conn.getLength() < 20000L)
                    {
                        result = Image.createImage(in);
                        in.close();
                        conn.close();
                        return result;
                    } else
                    {
                        in.close();
                        conn.close();
                        return null;
                    }
                }
                // follow the redirect
                url = conn.getHeaderField("location");
                in.close();
                conn.close();
                // After the fifth redirect the loop condition fails and the method returns null
                // below.
                count++;
                if(count > 5)
                    return null;
            }
        }
        catch(Exception e)
        {
            // Either reference may still be null here; closing it throws, and that throw is
            // swallowed like any other.
            try { in.close(); } catch(Exception e1) { }
            try { conn.close(); } catch(Exception e1) { }
            return null;

        }
        return null;
    }
    
    /**
     * The dot is prefixed so that the result can be compared with values such as ".mp3".
     */
    private static String extensionOf(String url) {
        return "." + UrlUtil.getExtension(url);
    }
    
    /**
     * For screen 3 it re-raises the update prompt when one is pending and clears detailOpen so
     * rotateAd goes back to alternating ads and headlines. It also restarts the thumbnail thread
     * that onHide stopped and re-applies the status text.
     */
    public final void onShow() {
        super.onShow();
        switch(super.screenId) {
            case 3:
                if (Globals.updateAvailable) {
                    this.showDialog(Strings.get(204), Strings.get(305));
                    super.dialogCommands = new LoadTask(this);

                    try {
                        super.dialogCommands.addCommand(Strings.get(5), 0);
                    }
                    catch (Exception e) {
                    }

                    this.setMode(0);
                    this.redraw();
                }

                Globals.detailOpen = false;
                this.stopping = false;
                this.startImageLoader(this.thumbUrls.size());
                BaseScreen.statusEnabled = true;
                ((BaseScreen)AppHolder.getNavigator().current).setStatusText(BaseScreen.statusText);
        }

    }
    
    /**
     * Stops thumbnail loading while the screen is hidden; loading resumes in onShow.
     */
    public final void onHide() {
        super.onHide();
        switch(super.screenId) {
            case 3:
                this.stopping = true;
                this.worker = null;
                ((BaseScreen)AppHolder.getNavigator().current).setStatusText(BaseScreen.statusText);
        }
    }
    
    /**
     * Requests the newest 10 items for each given channel alias, filtered to the channel alias and
     * the item title, thumbnail and guid. Mode 2 is used when a reload was requested, so
     * confirming the dialog returns to the previous tab, and mode 1 otherwise, so confirming
     * exits. The descriptor fetch for the version check is issued before the channel request.
     */
    private void requestChannels(Vector vector) {
        super.titleBar.setText(Strings.get(26));
        Hashtable request;
        (request = new Hashtable()).put("channelsAliases", new VectorValue(vector));
        // The server receives the window 432000 as an integer under "modifiedSinceInterval".
        request.put("modifiedSinceInterval", new Integer(432000));
        request.put("profileName", "SharefunMobile3gp");
        request.put("ordering", "recent");
        request.put("offset", new Integer(0));
        Vector filter;
        (filter = new Vector()).addElement("channelAlias");
        filter.addElement("item&amptitle");
        filter.addElement("item&ampthumbnailUrl");
        filter.addElement("item&ampguid");
        request.put("responseFilter", new VectorValue(filter));
        request.put("groupAlias", "my_news");
        request.put("count", new Integer(10));
        this.showLoading();
        ScreenBase target = this;
        int newMode;
        if (AppHolder.session.reloadRequested) {
            newMode = 2;
        } else {
            newMode = 1;
        }

        target.setMode(newMode);
        this.loadDescriptor();
        this.sendRpc(99, 0, request);
        // previousState keeps the tab that was active, so a cancelled reload can return to it.
        this.previousState = this.state;
        this.state = 0;
    }
    
    /**
     * An empty result replaces panel 0 with a message, clears hasSubscriptions and leaves tab 0
     * marked unloaded. Otherwise each channel's single "item" record becomes one row. On a first
     * load, with no reload and top news not loaded, it then chains into loadTopNews; otherwise it
     * shows panel 0 and restarts thumbnails. reloadRequested is cleared in both cases.
     */
    private void onChannelsLoaded(Object object) {
        try {
            super.titleBar.setText("");
            Vector channels;
            if ((channels = ((VectorValue)((RpcResult)object).get("result")).items).size() == 0) {
                this.panels[0].removeAll();
                this.panels[0].resetScroll();
                TextItem emptyMessage;
                (emptyMessage = new TextItem(null, Strings.get(335), 0, (byte)1, 0, ((Displayable)AppHolder.getInstance().canvas).getHeight() - Colors.menuHeight - lineHeight)).selectable = false;
                this.panels[0].add(emptyMessage);
                Globals.hasSubscriptions = false;
            } else {
                Hashtable entry;
                Image placeholder = Strings.getImage(2);

                try {
                    placeholder = Globals.scaleImage(placeholder, EpisodeItem.thumbSize, EpisodeItem.thumbSize);
                } catch (Exception e) {
                }

                // state is 0 at this point, so this allocates items[0], the same array the loop
                // fills.
                this.items[this.state] = new Hashtable[channels.size()];
                this.panels[0].removeAll();
                this.panels[0].resetScroll();

                for(int index = 0; index < channels.size(); ++index) {
                    // Each channel entry carries exactly one "item" record, and that record's
                    // fields become the row.
                    entry = ((RpcResult)((RpcResult)channels.elementAt(index)).values.get("item")).values;
                    this.items[0][index] = entry;
                    String title = this.items[0][index].get("title").toString();
                    this.thumbUrls.addElement(this.items[0][index].get("thumbnailUrl"));
                    EpisodeItem view;
                    (view = new EpisodeItem(placeholder, title, null, null, 4, lineHeight, Colors.fontColor, false)).maxLines = 3;
                    view.setThumbnail(placeholder);
                    this.itemViews.addElement(view);
                    this.panels[0].add(view);
                }

                this.panels[0].layout();
                this.tabLoaded[0] = true;
                // hasSubscriptions lets a later move onto tab 0 show this panel without another
                // request.
                Globals.hasSubscriptions = true;
            }
        } catch (Exception e) {
        }

        // On startup the two first tabs load back to back. A throwaway one-item page is pushed,
        // page 0 is set to panel 0, and the top-news request follows.
        if (!AppHolder.session.reloadRequested && !this.tabLoaded[1]) {
            ItemList loadingList;
            (loadingList = new ItemList(new Rect(content.bounds))).add(new MenuItem(this, "", 10, 10, 100, 101));
            content.push(loadingList);
            content.pages.setElementAt(this.panels[0], 0);
            content.currentPage = 0;
            this.loadTopNews();
        } else {
            content.pages.setElementAt(this.panels[0], 0);
            content.currentPage = 0;
            this.stopping = false;
            this.startImageLoader(this.thumbUrls.size());
            this.redraw();
            this.setMode(-1);
        }
        // Cleared only after the choice above has used it, so the next move onto tab 0 shows the
        // panel again rather than reloading.
        AppHolder.session.reloadRequested = false;
    }
    
    /**
     * Same request shape as loadTopNews but for the video channel. It shows a loading dialog in
     * mode 2, and state 3 makes the id-49 reply go to onVideosLoaded.
     */
    private void loadVideos() {
        this.previousState = this.state;
        this.state = 3;
        Hashtable request;
        (request = new Hashtable()).put("channelAlias", "afp_videos");
        request.put("profileName", "SharefunMobile3gp");
        request.put("ordering", "recent");
        Vector filter;
        (filter = new Vector()).addElement("title");
        filter.addElement("thumbnailUrl");
        filter.addElement("guid");
        request.put("responseFilter", new VectorValue(filter));
        request.put("groupAlias", "my_news");
        request.put("offset", new Integer(0));
        request.put("count", new Integer(10));
        this.showLoading();
        this.setMode(2);
        this.sendRpc(49, 0, request);
    }
    
    /**
     * Builds tab 3 the same way as the top-news tab, adds an overlay icon to each row, installs
     * panel 3 as the content page, starts thumbnails and marks the tab loaded.
     */
    private void onVideosLoaded(Object object) {
        Vector results = null;
        ItemList panel;
        EpisodeItem view;
        String title;
        int index;
        Image placeholder;

        try {
            results = ((VectorValue)((RpcResult)object).get("result")).items;
            // state is 3 here, so items[3] receives the video records.
            this.items[this.state] = new Hashtable[results.size()];

            for(index = 0; index < results.size(); ++index) {
                this.items[this.state][index] = ((RpcResult)results.elementAt(index)).values;
            }
        }
        catch (Exception e) {
        }

        placeholder = Strings.getImage(2);

        try {
            placeholder = Globals.scaleImage(placeholder, EpisodeItem.thumbSize, EpisodeItem.thumbSize);
        }
        catch (Exception e) {
        }

        for(index = 0; index < results.size(); ++index) {
            title = this.items[this.state][index].get("title").toString();
            this.thumbUrls.addElement(this.items[this.state][index].get("thumbnailUrl"));
            (view = new EpisodeItem(placeholder, title, null, null, 4, lineHeight, Colors.fontColor, false)).maxLines = 3;
            view.setThumbnail(placeholder);
            view.overlayIcon = Strings.getImage(11);
            this.itemViews.addElement(view);
            panel = this.panels[3];
            panel.add(view);
        }

        this.panels[3].layout();
        content.pages.setElementAt(this.panels[3], 0);
        content.currentPage = 0;
        this.stopping = false;
        this.startImageLoader(this.thumbUrls.size());
        this.redraw();
        this.setMode(-1);
        this.tabLoaded[3] = true;
    }
    
    /**
     * Asks for up to 10 shows sorted by "count", returning each show's name and thumbnail plus the
     * title, description and enclosure URL of its items. The reply carries id 104.
     */
    private void loadSlideshows() {
        this.previousState = this.state;
        this.state = 4;
        Hashtable request;
        (request = new Hashtable()).put("groupAlias", "my_news");
        request.put("channelAlias", "afp_slideshows");
        request.put("maxShows", new Integer(10));
        Vector filter;
        (filter = new Vector()).addElement("showName");
        filter.addElement("showThumb");
        filter.addElement("item&amptitle");
        filter.addElement("item&ampdescription");
        filter.addElement("item&ampenclosureUrl");
        request.put("responseFilter", new VectorValue(filter));
        request.put("sortBy", "count");
        request.put("profileName", "SharefunMobile3gp");
        this.showLoading();
        this.setMode(2);
        this.sendRpc(104, 0, request);
    }
    
    /**
     * Keeps the raw show list for Select, then adds one row per show using a fixed image until the
     * show's "showThumb" URL downloads. If parsing throws partway, the rows built so far are still
     * shown and the tab is still marked loaded.
     */
    private void onSlideshowsLoaded(Object object) {
        Image placeholder = Strings.getImage(2);

        try {
            Globals.scaleImage(placeholder, EpisodeItem.thumbSize, EpisodeItem.thumbSize);
        }
        catch (Exception e) {
        }

        try {
            this.shows = ((VectorValue)((RpcResult)object).get("result")).items;

            for(int index = 0; index < this.shows.size(); ++index) {
                currentShow = ((RpcResult)this.shows.elementAt(index)).values;
                this.thumbUrls.addElement(currentShow.get("showThumb"));
                EpisodeItem view;
                (view = new EpisodeItem(Strings.getImage(13), currentShow.get("showName").toString(), null, null, 4, lineHeight, Colors.fontColor, false)).maxLines = 3;
                view.setThumbnail(Strings.getImage(13));
                view.overlayIcon = Strings.getImage(15);
                this.itemViews.addElement(view);
                this.panels[4].add(view);
            }

            this.panels[4].layout();
        } catch (Exception e) {
        }

        content.pages.setElementAt(this.panels[4], 0);
        content.currentPage = 0;
        this.stopping = false;
        this.startImageLoader(this.thumbUrls.size());
        this.redraw();
        this.setMode(-1);
        this.tabLoaded[4] = true;
    }
    
    /**
     * Reads a stored record laid out as an int count, that many booleans, an int count, and then
     * that many UTF strings; the strings are returned. For example, 1, true, 2, "a", "b" yields
     * {"a","b"}. If the data ends before the string array is allocated, an empty array is
     * returned.
     */
    private static String[] readSubscribeInfo() {
        String[] subscribedChannels = null;
        byte[] serialized = ResourceReader.read("SUBSCRIBE_INFO", 1);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(serialized);
        DataInputStream dataStream = new DataInputStream(byteStream);

        try {
            // The booleans are read only to move the stream to the channel list that follows them.
            boolean[] trackChanges = new boolean[dataStream.readInt()];

            int i;
            for(i = 0; i < trackChanges.length; ++i) {
                trackChanges[i] = dataStream.readBoolean();
            }

            subscribedChannels = new String[dataStream.readInt()];

            for(i = 0; i < subscribedChannels.length; ++i) {
                subscribedChannels[i] = dataStream.readUTF();
            }

            byteStream.close();
            dataStream.close();
        } catch (EOFException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }

        return subscribedChannels != null ? subscribedChannels : new String[0];
    }
    
    /**
     * With no detail view open, every refreshInterval-th call shows the ad image for 5000 ms and
     * the other calls advance the ticker and show the next headline, with tick counting the calls.
     * With a detail view open and an ad image available, the ad is shown for 15000 ms and tick is
     * left unchanged.
     */
    public final void rotateAd() {
        // Until an ad has been downloaded, the bundled image and a fixed link stand in for it.
        if (BaseScreen.fetchedAd == null) {
            BaseScreen.adImage = Strings.getImage(3);
            BaseScreen.adLink = "http://apps.example/wap/";
        }

        if (!Globals.detailOpen || BaseScreen.adImage == null) {
            if (this.tick % this.refreshInterval == 0 && BaseScreen.adImage != null) {
                BaseScreen.adLink = BaseScreen.fetchedAd == null ? "http://apps.example/wap/" : BaseScreen.adClickUrl;
                BaseScreen.statusText = Strings.get(328);
                if (BaseScreen.statusEnabled) {
                    ((BaseScreen)AppHolder.getNavigator().current).setStatusText(BaseScreen.statusText);
                }

                BaseScreen.adBanner.show(BaseScreen.adImage, (String)null, 2, 5000);
            } else {
                BaseScreen.statusText = Strings.get(327);
                if (BaseScreen.statusEnabled) {
                    ((BaseScreen)AppHolder.getNavigator().current).setStatusText(BaseScreen.statusText);
                }

                int nextIndex;
                // The ticker index wraps at the last record. With 10 headlines, index 9 goes to 0
                // and index 3 goes to 4.
                if ((nextIndex = BaseScreen.tickerIndex) >= BaseScreen.tickerItems.length - 1) {
                    nextIndex = 0;
                } else {
                    nextIndex++;
                }

                BaseScreen.tickerIndex = nextIndex;
                AdBanner banner = BaseScreen.adBanner;
                Image icon = Icons.get(16);
                Hashtable tickerItem = BaseScreen.tickerItems[BaseScreen.tickerIndex];
                banner.show(icon, tickerItem.get("title").toString(), 2, 5000);
            }

            ++this.tick;
        } else {
            // adLink uses the fixed link until an ad has been fetched, and the downloaded ad's
            // click URL after that.
            BaseScreen.adLink = BaseScreen.fetchedAd == null ? "http://apps.example/wap/" : BaseScreen.adClickUrl;
            BaseScreen.statusText = Strings.get(328);
            if (BaseScreen.statusEnabled) {
                ((BaseScreen)AppHolder.getNavigator().current).setStatusText(BaseScreen.statusText);
            }

            BaseScreen.adBanner.show(BaseScreen.adImage, (String)null, 2, 15000);
        }
    }
    
    /**
     * Downloads one ad image. On success it becomes the displayed ad and adIndex moves to the next
     * id, wrapping at adCount; a null download leaves adIndex unchanged, so the same id is tried
     * on the next tick. An exception clears fetchedAd, so rotateAd falls back to the bundled
     * image.
     */
    private void showAd(String imageUrl) {
        try {
            BaseScreen.fetchedAd = fetchImage(imageUrl);
            if (BaseScreen.fetchedAd != null) {
                BaseScreen.adImage = BaseScreen.fetchedAd;
                ++BaseScreen.adIndex;
                if (BaseScreen.adIndex >= BaseScreen.adCount) {
                    BaseScreen.adIndex = 0;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            BaseScreen.fetchedAd = null;
        }
    }
    
    /**
     * Opens an error dialog for a request id. For 49 the dialog offers command 6, which quits from
     * mode 0. For 99 it offers command 5 and clears keepRunning, so confirming ends the app.
     */
    public final void sendRequest(int screenType) {
        super.dialogCommands = new LoadTask(this);
        switch(screenType) {
            case 49:
                this.showDialog(Strings.get(206), Strings.get(336));

                try {
                    super.dialogCommands.addCommand(Strings.get(6), 0);
                } catch (Exception e) {
                }

                this.setMode(0);
                break;
            case 99:
                this.showDialog(Strings.get(206), Strings.get(331));

                try {
                    super.dialogCommands.addCommand(Strings.get(5), 0);
                } catch (Exception e) {
                }

                keepRunning = false;
                this.setMode(0);
                break;
        }

    }
    
    /**
     * Acts only on fault replies. When either fault key is present, faultString is shown in a
     * dialog with command 5 and the mode is set to 0. Non-fault replies are left to other
     * handlers.
     */
    public final void onRpcResponse(int screenType, Hashtable response) {
        String faultMessage;

        if (response.containsKey("faultString") || response.containsKey("faultCode")) {
            Integer.parseInt(response.get("faultCode").toString());
            faultMessage = response.get("faultString").toString();

            switch(screenType) {
                case 49:
                case 99:
                    this.showDialog(Strings.get(206), faultMessage);
                    super.dialogCommands = new LoadTask(this);

                    try {
                        super.dialogCommands.addCommand(Strings.get(5), 0);
                    } catch (Exception e) {
                    }

                    this.setMode(0);
                    break;
                case 104:
                    this.showDialog(Strings.get(206), faultMessage);
                    super.dialogCommands = new LoadTask(this);

                    try {
                        super.dialogCommands.addCommand(Strings.get(5), 0);
                    } catch (Exception e) {
                    }

                    this.setMode(0);
            }
        }

    }
    
    /**
     * Failures are swallowed so that the channel request that follows still runs.
     */
    private void loadDescriptor() {
        try {
            this.requestFile("http://apps.example/mobile/mynews/240_320/MyNews.jad", "");
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }

    }
    
    /**
     * Removes the dots from both version strings and compares the results as integers. For
     * example, a local "1.0.3" becomes 103 and a remote "1.1.0" becomes 110, and since 110 > 103
     * an update is flagged and a dialog opens. A missing or non-numeric remote version makes
     * parseInt throw to the caller.
     */
    public final void checkVersion(byte[] descriptorData) {
        this.parseDescriptor(descriptorData);
        // versions are compared as integers with the dots removed
        StringBuffer currentVersion = new StringBuffer(((MIDlet)AppHolder.getInstance().midlet).getAppProperty("MIDlet-Version").trim());
        int dotIndex = 0;

        int newerVersion;
        // Each pass removes the next dot at or after the previous position. For "1.0.3" the first
        // pass gives "10.3", the second "103", and the remaining passes find no dot.
        for(newerVersion = 0; newerVersion < currentVersion.length(); ++newerVersion) {
            if ((dotIndex = currentVersion.toString().indexOf(".", dotIndex)) != -1) {
                currentVersion.deleteCharAt(dotIndex);
            }
        }

        StringBuffer availableVersion = new StringBuffer(this.getDescriptorValue("MIDlet-Version"));
        newerVersion = 0;

        int v1;
        for(v1 = 0; v1 < availableVersion.length(); ++v1) {
            if ((newerVersion = availableVersion.toString().indexOf(".", newerVersion)) != -1) {
                availableVersion.deleteCharAt(newerVersion);
            }
        }

        int remoteVersion = Integer.parseInt(availableVersion.toString());
        int localVersion = Integer.parseInt(currentVersion.toString());
        if (remoteVersion > localVersion) {
            Globals.updateAvailable = true;
            this.showDialog(Strings.get(204), Strings.get(221));
            super.dialogCommands = new LoadTask(this);

            try {
                super.dialogCommands.addCommand(Strings.get(5), 0);
            } catch (Exception e) {
            }

            this.setMode(0);
        } else {
            Globals.updateAvailable = false;
        }
    }
    
    /**
     * Splits the bytes on newline (10), trims each line, which also drops a trailing carriage
     * return, and skips lines that start with '#', are 2 characters or shorter, or have no ':'
     * (58). Only text followed by a newline is stored. Bytes are cast straight to char, so
     * multi-byte characters are not decoded.
     */
    private void parseDescriptor(byte[] descriptorData) {
        this.headers = new Hashtable();

        try {
            boolean finished = false;
            StringBuffer line = new StringBuffer();
            int position = 0;

            while(!finished) {
                if (position != descriptorData.length) {
                    if (descriptorData[position] == 10) {
                        String key;
                        String value;
                        String entry;
                        if (!(entry = line.toString().trim()).startsWith("#") && entry.length() > 2 && entry.indexOf(58) != -1) {
                            // The split is at the first colon, so values that contain colons stay
                            // whole. For example, "MIDlet-Version: 1.2.0" stores "midlet-version"
                            // → "1.2.0".
                            key = entry.substring(0, entry.indexOf(58)).trim().toLowerCase();
                            value = entry.substring(entry.indexOf(58) + 1).trim();
                            this.headers.put(key, value);
                        }

                        line.setLength(0);
                    } else {
                        line.append((char)descriptorData[position]);
                    }
                } else {
                    finished = true;
                }

                ++position;
            }
        } catch (Exception e) {
        }

    }
    
    /**
     * The lookup is case-insensitive because stored keys are lower-cased. A missing attribute
     * returns the requested name itself, not null.
     */
    private String getDescriptorValue(String headerName) {
        String value;
        if ((value = (String)this.headers.get(headerName.toLowerCase())) != null) {
            return value;
        } else {
            return headerName;
        }
    }
    
    /**
     * The task runs at once and then every 900000 ms. A 200 response with reported length under
     * 20000 is read fully, parsed as an RPC result, and its click prefix, image prefix and id list
     * are stored with adIndex reset to 0. The first successful run creates adTimer and starts
     * rotation; later runs only refresh the data.
     */
    private void startAdFetch(Timer adTimer) {
        adTimer.scheduleAtFixedRate(new TimerTask() {
            private final NewsScreen owner;

            {
                this.owner = NewsScreen.this;
            }

            public final void run() {
                HttpConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpConnection)Connector.open("http://apps.example/ads/servlet/GetAds", Connector.READ_WRITE);
                    in = connection.openInputStream();
                    if (connection.getResponseCode() == HttpConnection.HTTP_OK && connection.getLength() < 20000L) {
                        byte[] readBuffer = new byte[1024];
                        StringBuffer xmlBuffer = new StringBuffer();

                        int bytesRead;
                        // Each 1024-byte chunk is decoded separately with the platform default
                        // encoding and appended.
                        while ((bytesRead = in.read(readBuffer)) > 0) {
                            xmlBuffer.append(new String(readBuffer, 0, bytesRead));
                        }

                        RpcResult rpcResult = new RpcResult(xmlBuffer.toString());
                        Hashtable responseTable = ((RpcResult)rpcResult.get("result")).values;
                        // This block locks the owner, as the rotation task does when it reads the
                        // prefixes and ids, so the rotation task never combines a new prefix with
                        // an old id list.
                        synchronized (this.owner) {
                            this.owner.clickUrl = responseTable.get("clickURL").toString();
                            this.owner.imageUrl = responseTable.get("imageURL").toString();
                            BaseScreen.adIds = ((VectorValue)responseTable.get("cids")).items;
                            BaseScreen.adCount = BaseScreen.adIds.size();
                            BaseScreen.adIndex = 0;
                        }
                        
                        // The rotation timer is created only once; later list refreshes reuse the
                        // running task.
                        if (this.owner.adTimer == null) {
                            this.owner.adTimer = new Timer();
                            this.owner.startAdRotation(this.owner.adTimer);
                        }

                        in.close();
                        connection.close();
                    } else {
                        in.close();
                        connection.close();
                    }
                    return;
                } catch (Exception e) {
                    try { in.close(); } catch (Exception e1) { }
                    try { connection.close(); } catch (Exception e1) { }
                    return;
                }
            }
            
            
        }, 0L, (long)900000);
    }
    
    /**
     * Every 15000 ms, starting at once, it builds the image and click URLs by appending the
     * current ad id to the stored prefixes and downloads that image. For example, with ids [a, b]
     * and index 0 it requests prefix+"a", a success moves the index to 1, and after "b" it wraps
     * to 0.
     */
    public final void startAdRotation(Timer adTimer) {
        adTimer.scheduleAtFixedRate(new TimerTask() {
            private final NewsScreen owner;
            
            {
                this.owner = NewsScreen.this;
            }
            
            public final void run() {
                // Nothing happens until the ad-list task has stored an id list.
                if (BaseScreen.adIds != null) {
                    synchronized (this.owner) {
                        BaseScreen.adImageUrl = this.owner.imageUrl + BaseScreen.adIds.elementAt(BaseScreen.adIndex).toString();
                        BaseScreen.adClickUrl = this.owner.clickUrl + BaseScreen.adIds.elementAt(BaseScreen.adIndex).toString();
                    }
                    // The download runs outside the lock, so a slow fetch does not block the
                    // ad-list task.
                    NewsScreen.showAdFor(this.owner, BaseScreen.adImageUrl);
                }
            }
        }, 0L, (long)15000);
    }

    // Accessors used by the anonymous inner classes
    public static boolean[] getLoaded(NewsScreen owner) {
        // Returns the screen's own flag array, so writes through it change the screen's loading
        // state directly.
        return owner.loadedFlags;
    }

    public static String extensionFor(NewsScreen owner, String url) {
        // The owner argument is not used; the result depends only on the URL.
        return extensionOf(url);
    }

    public static void showAdFor(NewsScreen owner, String url) {
        // Runs the ad download on the timer thread that calls it.
        owner.showAd(url);
    }
}
