/*
 * Drives a six-tab news screen in which each tab owns one ItemList in sections, and switching tabs
 * swaps that list into the scroller's first slot. Tabs fill on demand: a key press sends a JSON
 * request, and onResult routes the reply by currentTab and request id to a handler. The handler
 * stores records in tabItems and appends thumbnail URLs and list items to two parallel vectors. It
 * then starts a background thread that replaces placeholder icons with downloaded images. Two
 * timers feed a footer banner that alternates between a fetched ad image and headline titles. A
 * downloaded descriptor compared with the installed version can raise an update dialog, and
 * onMessage turns soft-key labels into cancel, exit or update actions.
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
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The UI thread, the thumbnail thread and the timer threads share state through plain fields. The
 * boolean finished is the only stop signal the loader thread reads.
 */
public final class MyNewsActivity extends BaseScreen
{

    /**
     * The per-tab arrays have six slots, one for each entry of the tab strip built in onCommand.
     * loadedThumbs has room for 200 thumbnail indexes in total, because thumbnailUrls keeps
     * growing across all tabs as they load.
     */
    public MyNewsActivity()
    {
        sections = new ItemList[6];
        thumbnailUrls = new Vector();
        rotationCount = 0;
        // With this value, onInit puts the ad image on the banner at rotation counts 0, 4, 8 and
        // so on, and shows headlines on the turns between.
        rotationInterval = 4;
        finished = false;
        loaderThread = null;
        properties = null;
        loadedThumbs = new boolean[200];
        currentTab = 0;
        previousTab = 0;
        tabLoaded = new boolean[6];
        tabItems = new Hashtable[6][];
        imageItems = new Vector();
        // This timer is handed to scheduleAds once the news channel reply has been shown.
        bannerTimer = new Timer();
        currentButton = null;
    }

    /**
     * Only id 3 builds the screen. The id is kept in screenId, which onKeyPressed, resume and
     * pause check before they act.
     */
    public final void onCommand(int id)
    {
        screenId = id;
        try
        {
            // A failure to get the fonts is swallowed so that the screen is still built.
            if(fonts == null)
                fonts = Fonts.getInstance();
        }
        catch(Exception e) { }
        switch(id)
        {
        case 3:
            initSoftKeyBars();
            statusEnabled = true;
            AppContext.getInstance().current = this;
            try
            {
                if(softKeyBar == null)
                    softKeyBar = new SoftKeyBar(this);
                // This label is the string that onMessage matches in state -1 to stop the timers
                // and exit.
                setSoftKeyLabel(Strings.get(6), 1);
            }
            catch(Exception e) { }
            // adBanner and the first footer are built from the full viewport so that
            // footer.bounds.height is known for the viewport arithmetic below. The footer is
            // rebuilt once the viewport has shrunk.
            adBanner = new ScrollingLabel(this, new Rect(scroller.viewport));
            footer = new ItemList(new Rect(adBanner.getBounds()));
            footer.enabled = false;
            tabs = new HorizontalStrip(new Rect(scroller.viewport));
            tabs.addItem(new LinkButton(this, Strings.get(320), 5, 5, 70));
            tabs.addItem(new LinkButton(this, Strings.get(322), 5, 5, 70));
            tabs.addItem(new LinkButton(this, Strings.get(321), 5, 5, 70));
            tabs.addItem(new LinkButton(this, Strings.get(330), 5, 5, 70));
            tabs.addItem(new LinkButton(this, Strings.get(332), 5, 5, 70));
            tabs.addItem(new LinkButton(this, Strings.get(180), 5, 5, 70));
            tabs.selectIndex(0);
            // The viewport moves down by the strip height and loses the strip and footer heights.
            // For example, y 20 and height 300 with a 30-high strip and a 40-high footer gives y
            // 50 and height 230.
            scroller.viewport = new Rect(0, scroller.viewport.y + tabs.bounds.height, scroller.viewport.width, scroller.viewport.height - tabs.bounds.height - footer.bounds.height);
            // Each tab's list gets its own rectangle copied from the shrunk viewport.
            for(int i = 0; i < 6; i++)
                sections[i] = new ItemList(new Rect(scroller.viewport.x, scroller.viewport.y, scroller.viewport.width, scroller.viewport.height));

            // The rebuilt footer sits directly under the shrunk viewport, at y 280 in the example
            // above, with the banner's height.
            footer = new ItemList(new Rect(scroller.viewport.x, scroller.viewport.y + scroller.viewport.height, scroller.viewport.width, adBanner.getBounds().height));
            footer.enabled = false;
            footer.addItem(adBanner);
            // Tab 5 holds two option items and only the first is enabled here. onKeyPressed tests
            // the first before the second when it picks the screen to open.
            firstButton = new OptionItem(this, Strings.get(323), scroller.viewport.x, scroller.viewport.y, Config.screenWidth - 10, 101);
            firstButton.setEnabled(true);
            secondButton = new OptionItem(this, Strings.get(324), scroller.viewport.x, scroller.viewport.y, Config.screenWidth - 10, 101);
            sections[5].addItem(firstButton);
            sections[5].addItem(secondButton);
            sections[5].selectCurrent();
            // Tab 2 gets one option item per category name from AppContext. Its selected index is
            // later handed to screen 7 as sectionIndex.
            for(int j = 0; j < AppContext.getInstance().categoryNames.length; j++)
            {
                currentButton = null;
                currentButton = new OptionItem(this, AppContext.getInstance().categoryNames[j], scroller.viewport.x, scroller.viewport.y, Config.screenWidth - 10, 101);
                sections[2].addItem(currentButton);
            }

            sections[2].selectCurrent();
            // The stored subscription tags become the channel list for the first feed request, so
            // the screen opens on tab 0 with a load already running.
            String subscriptions[] = loadSubscriptions();
            Vector tagList = new Vector();
            for(int k = 0; k < subscriptions.length; k++)
                tagList.addElement(subscriptions[k]);

            // State is set to -1 before requestFeed, which at once switches it to 1 or 2 for the
            // duration of the load.
            setState(-1);
            requestFeed(tagList);
            break;

        default:
            break;
        }
    }

    /**
     * Keys are handled only for screen 3 in state -1, so they are ignored while a load or a dialog
     * is active, and the method always returns false. Code -5 opens the content of the selected
     * tab. Codes -3 and -4 go to the tab strip, and the newly selected tab is then shown or
     * requested.
     */
    public final boolean onKeyPressed(int keyCode, int gameAction)
    {
        switch(screenId)
        {
        case 3:
            switch(state)
            {
            case -1:
                switch(keyCode)
                {
                case -5:
                {
                    int tab = tabs.selectedIndex;
                    // Tab 5 opens screen 6 when the first option is enabled, otherwise screen 2
                    // when the second is, and otherwise nothing happens.
                    if(tab == 5)
                    {
                        if(firstButton.enabled)
                        {
                            AppContext.getInstance().showScreen(6);
                            break;
                        }
                        if(secondButton.enabled)
                            AppContext.getInstance().showScreen(2);
                        break;
                    }
                    // Tab 2 passes the selected category row to screen 7.
                    if(tab == 2)
                    {
                        AppContext.getInstance().sectionIndex = sections[2].selectedIndex;
                        AppContext.getInstance().showScreen(7);
                        break;
                    }
                    // Tabs 0, 1 and 3 open screen 4 the same way, differing only in the locale
                    // string, and only after their records have loaded. pageNumber is the selected
                    // row and sectionSettings is that tab's record array.
                    if(tab == 1)
                    {
                        if(tabLoaded[1])
                        {
                            // With useCache true, the call to onInit puts the ad image on the
                            // banner with the longer duration and returns early, without advancing
                            // the rotation.
                            AppContext.getInstance().useCache = true;
                            onInit();
                            AppContext.getInstance().pageNumber = sections[tab].selectedIndex;
                            AppContext.getInstance().sectionSettings = tabItems[tab];
                            AppContext.getInstance().locale = Strings.get(322);
                            AppContext.getInstance().showScreen(4);
                        }
                        break;
                    }
                    if(tab == 0)
                    {
                        if(tabLoaded[0])
                        {
                            AppContext.getInstance().useCache = true;
                            onInit();
                            AppContext.getInstance().pageNumber = sections[tab].selectedIndex;
                            AppContext.getInstance().sectionSettings = tabItems[tab];
                            AppContext.getInstance().locale = Strings.get(320);
                            AppContext.getInstance().showScreen(4);
                        }
                        break;
                    }
                    if(tab == 3)
                    {
                        if(tabLoaded[3])
                        {
                            AppContext.getInstance().useCache = true;
                            onInit();
                            AppContext.getInstance().pageNumber = sections[tab].selectedIndex;
                            AppContext.getInstance().sectionSettings = tabItems[tab];
                            AppContext.getInstance().locale = Strings.get(330);
                            AppContext.getInstance().showScreen(4);
                        }
                        break;
                    }
                    // Tab 4 has no record array. The selected show's item list is converted into
                    // an array of tables and left in slides for screen 8. A missing key or a
                    // failed cast is swallowed, and screen 8 is then not shown.
                    if(tab == 4 && tabLoaded[4])
                    {
                        AppContext.getInstance().useCache = true;
                        onInit();
                        try
                        {
                            Hashtable show = ((Dictionary)showList.elementAt(sections[tab].selectedIndex)).table;
                            String showName = show.get("showName").toString();
                            Vector returnedItems = ((ResponseFilter)show.get("item")).values;
                            Hashtable records[] = new Hashtable[returnedItems.size()];
                            for(int i = 0; i < records.length; i++)
                                records[i] = ((Dictionary)returnedItems.elementAt(i)).table;

                            slides = records;
                            AppContext.getInstance().showScreen(8);
                        }
                        catch(Exception e) { }
                    }
                    break;
                }

                case -4:
                case -3:
                {
                    // The strip moves its selection first, and the branches below act on the index
                    // it then reports.
                    tabs.handleKeyEvent(keyCode, gameAction);
                    AppContext.getInstance().repaint();
                    int tab = tabs.selectedIndex;
                    if(tab == 0)
                    {
                        // firstRun is true after a feed with items, and pending comes from
                        // AppContext; either flag decides whether the built list can be shown as
                        // it is.
                        if((tabLoaded[0] || AppContext.getInstance().firstRun) && !AppContext.getInstance().pending)
                        {
                            previousTab = currentTab;
                            currentTab = 0;
                            scroller.items.setElementAt(sections[0], 0);
                            break;
                        }
                        // feed not shown yet or a reload is pending: fetch it again
                        String subscriptions[] = loadSubscriptions();
                        Vector tagList = new Vector();
                        for(int k = 0; k < subscriptions.length; k++)
                            tagList.addElement(subscriptions[k]);

                        requestFeed(tagList);
                        break;
                    }
                    if(tab == 1)
                    {
                        // The first time tab 1 is selected it is only requested; showNewsItems
                        // later builds sections[1] and marks it loaded.
                        if(!tabLoaded[1])
                        {
                            requestNewsChannel();
                            break;
                        }
                        previousTab = currentTab;
                        currentTab = 1;
                        scroller.items.setElementAt(sections[1], 0);
                    }
                    else
                    if(tab == 3)
                    {
                        if(!tabLoaded[3])
                        {
                            // Setting finished makes any running thumbnail loader stop at its next
                            // check before the new request goes out. The reply handler clears the
                            // flag and starts a fresh loader.
                            finished = true;
                            loaderThread = null;
                            requestVideos();
                            break;
                        }
                        previousTab = currentTab;
                        currentTab = 3;
                        scroller.items.setElementAt(sections[3], 0);
                    }
                    else
                    if(tab == 4)
                    {
                        if(!tabLoaded[4])
                        {
                            finished = true;
                            loaderThread = null;
                            requestSlideshows();
                            break;
                        }
                        previousTab = currentTab;
                        currentTab = 4;
                        scroller.items.setElementAt(sections[4], 0);
                    }
                    else
                    if(tab == 5)
                    {
                        // Tabs 5 and 2 are built in onCommand, so they are swapped in without a
                        // request.
                        previousTab = currentTab;
                        currentTab = 5;
                        scroller.items.setElementAt(sections[5], 0);
                    }
                    else
                    if(tab == 2)
                    {
                        previousTab = currentTab;
                        currentTab = 2;
                        scroller.items.setElementAt(sections[2], 0);
                    }
                    break;
                }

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

    /**
     * Pointer input is not handled on this screen.
     */
    public final boolean onPointerPressed(int x, int y)
    {
        return false;
    }

    /**
     * Only the tab strip and the footer are painted here.
     */
    public final void paintContent(Graphics g)
    {
        tabs.paint(g);
        footer.paint(g);
    }

    /**
     * The base class sees every message first. String 26 is the right-hand label that requestFeed
     * puts on the loading bar, so it means cancel while a request runs. State 2 marks a refresh or
     * a tab request, and state 1 marks the initial feed load.
     */
    public final void onMessage(String msg)
    {
        super.onMessage(msg);
        switch(currentTab)
        {
        case 0:
            switch(state)
            {
            case 2:
                if(msg.equals(Strings.get(26)))
                {
                    // Clearing finished and starting a loader resumes thumbnail downloads, which
                    // skip indexes already marked in loadedThumbs.
                    cancelRequest();
                    finished = false;
                    startThumbnailLoader(thumbnailUrls.size());
                    // The key sent to the strip depends on whether previousTab lies before or
                    // after currentTab. currentTab then returns to the tab that was shown before
                    // the cancelled request.
                    if(previousTab < currentTab)
                        tabs.handleKeyEvent(-3, 0);
                    else
                    if(previousTab > currentTab)
                        tabs.handleKeyEvent(-4, 0);
                    currentTab = previousTab;
                }
                break;

            case 1:
                // Cancelling the initial load ends the application instead of returning to a
                // half-built screen.
                if(msg.equals(Strings.get(26)))
                {
                    cancelRequest();
                    finished = true;
                    loaderThread = null;
                    footer.deselectCurrent();
                    AppContext.getInstance().midlet.notifyDestroyed();
                }
                break;
            }
            break;

        case 3:
            switch(state)
            {
            case 2:
                if(msg.equals(Strings.get(26)))
                {
                    cancelRequest();
                    finished = false;
                    startThumbnailLoader(thumbnailUrls.size());
                    if(previousTab < currentTab)
                        tabs.handleKeyEvent(-3, 0);
                    else
                    if(previousTab > currentTab)
                        tabs.handleKeyEvent(-4, 0);
                    currentTab = previousTab;
                }
                break;
            }
            break;

        case 4:
            switch(state)
            {
            case 2:
                if(msg.equals(Strings.get(26)))
                {
                    cancelRequest();
                    finished = false;
                    startThumbnailLoader(thumbnailUrls.size());
                    if(previousTab < currentTab)
                        tabs.handleKeyEvent(-3, 0);
                    else
                    if(previousTab > currentTab)
                        tabs.handleKeyEvent(-4, 0);
                    currentTab = previousTab;
                }
                break;
            }
            break;

        case 1:
            switch(state)
            {
            // On the first load, handleNewsResponse chains into requestNewsChannel without leaving
            // state 1, so cancelling at that point also exits.
            case 1:
                if(msg.equals(Strings.get(26)))
                {
                    cancelRequest();
                    finished = true;
                    loaderThread = null;
                    footer.deselectCurrent();
                    AppContext.getInstance().midlet.notifyDestroyed();
                }
                break;
            }
            break;
        }
        if(state == -1)
        {
            // String 6 is the exit label set in onCommand. Both timers are cancelled and nulled so
            // that no more ad tasks run, and the loader is stopped before the midlet is destroyed.
            if(msg.equals(Strings.get(6)))
            {
                try
                {
                    finished = true;
                    loaderThread = null;
                    footer.deselectCurrent();
                    if(adTimer != null)
                    {
                        adTimer.cancel();
                        adTimer = null;
                    }
                    if(bannerTimer != null)
                    {
                        bannerTimer.cancel();
                        bannerTimer = null;
                    }
                    AppContext.getInstance().midlet.notifyDestroyed();
                    return;
                }
                catch(Exception e) { return; }
            }
            // Any message other than string 5, the label placed on dialog soft-key bars, is
            // ignored in this state.
            if(!msg.equals(Strings.get(5)))
                return;
            // newsLoaded is set by onData when a newer version is published. The descriptor is
            // then handed to the platform and the midlet ends. If that throws, the screen repaints
            // and falls through to the checks below.
            if(AppContext.getInstance().newsLoaded)
                try
                {
                    AppContext.getInstance().midlet.platformRequest("http://www.newsportal.example/mobile/mynews/nokia_n72/MyNews.jad");
                    AppContext.getInstance().midlet.notifyDestroyed();
                    AppContext.getInstance().midlet.destroyApp(true);
                }
                catch(Exception e) {
                    AppContext.getInstance().repaint();
                }
            // defaultAdsEnabled is static and starts true. Only an error on request 99 clears it,
            // and after that, confirming the dialog exits instead of returning to state -1.
            if(defaultAdsEnabled)
            {
                setState(-1);
                return;
            }
            try
            {
                finished = true;
                loaderThread = null;
                footer.deselectCurrent();
                AppContext.getInstance().midlet.notifyDestroyed();
                return;
            }
            catch(Exception exception) { return; }
        } else
        if(state == 0 && msg.equals(Strings.get(5)))
        {
            if(AppContext.getInstance().newsLoaded)
                try
                {
                    AppContext.getInstance().midlet.platformRequest("http://www.newsportal.example/mobile/mynews/nokia_n72/MyNews.jad");
                    AppContext.getInstance().midlet.notifyDestroyed();
                    AppContext.getInstance().midlet.destroyApp(true);
                }
                catch(Exception e) {
                    AppContext.getInstance().repaint();
                }
            if(defaultAdsEnabled)
            {
                setState(-1);
                return;
            }
            try
            {
                finished = true;
                loaderThread = null;
                footer.deselectCurrent();
                AppContext.getInstance().midlet.notifyDestroyed();
                return;
            }
            catch(Exception exception1) { return; }
        }
    }

    /**
     * Request 49 serves both the news channel and the video list, so the handler is chosen by
     * currentTab, which requestNewsChannel and requestVideos set before they send. A reply that
     * doesn't match the current tab is dropped.
     */
    public final void onResult(int requestId, Object results)
    {
        switch(currentTab)
        {
        case 0:
            switch(requestId)
            {
            case 99:
                handleNewsResponse(results);
                break;
            }
            break;

        case 3:
            switch(requestId)
            {
            case 49:
                showVideoItems(results);
                break;
            }
            break;

        case 4:
            switch(requestId)
            {
            case 104:
                showSlideshows(results);
                break;
            }
            break;

        case 1:
            switch(requestId)
            {
            case 49:
                showNewsItems(results);
                break;
            }
            break;
        }
    }

    /**
     * Asks for the first 10 recent items of a fixed channel, limited to title, thumbnail URL and
     * guid. It runs either chained from handleNewsResponse on the first load or on the first
     * switch to tab 1, and it leaves the state unchanged.
     */
    private void requestNewsChannel()
    {
        previousTab = currentTab;
        currentTab = 1;
        Hashtable params;
        (params = new Hashtable()).put("channelAlias", "afp_topnews");
        params.put("profileName", "NOKIA");
        params.put("ordering", "recent");
        Vector fields;
        (fields = new Vector()).addElement("title");
        fields.addElement("thumbnailUrl");
        fields.addElement("guid");
        params.put("responseFilter", new ResponseFilter(fields));
        params.put("groupAlias", "my_news");
        params.put("offset", new Integer(0));
        params.put("count", new Integer(10));
        sendJsonRequest(49, 0, params);
    }

    /**
     * Copies each result dictionary's table into tabItems for the current tab, then adds one list
     * item per record to tab 1. Each item starts with a scaled placeholder icon until its
     * thumbnail loads. It then starts the headline ticker, ad scheduling and the thumbnail loader.
     */
    private void showNewsItems(Object results)
    {
        Vector records = null;
        try
        {
            records = ((ResponseFilter)((Dictionary)results).get("result")).values;
            tabItems[currentTab] = new Hashtable[records.size()];
            for(int i = 0; i < records.size(); i++)
                tabItems[currentTab][i] = ((Dictionary)records.elementAt(i)).table;

        }
        catch(Exception e) { }
        Image scaled = Strings.getIcon(2);
        try {
            // If scaling fails, the unscaled icon is used.
            scaled = NewsApp.scaleImage(scaled, ImageListItem.contentWidth, ImageListItem.contentWidth);
        }
        catch (Exception e) {}
        for(int i = 0; i < records.size(); i++)
        {
            String title = tabItems[currentTab][i].get("title").toString();
            // thumbnailUrls and imageItems must grow together, because the loader uses one index i
            // into both.
            thumbnailUrls.addElement(tabItems[currentTab][i].get("thumbnailUrl"));
            ImageListItem item = new ImageListItem(scaled, title, null, null, 4, headerHeight, Config.lineHeight, false);
            item.maxLines = 3;
            item.setImage(scaled);
            imageItems.addElement(item);
            sections[1].addItem(item);
        }

        sections[1].selectCurrent();
        finished = false;
        // tickerItems is the array that onInit steps through for banner headlines.
        tickerItems = tabItems[1];
        if(statusEnabled)
        {
            statusText = Strings.get(327);
            ((BaseScreen)AppContext.getInstance().current).setStatusText(statusText);
        }
        // The first headline goes on the banner at once when tickerIndex is inside the array.
        if(tickerIndex < tabItems[1].length)
            adBanner.setContent(ImageCache.getImage(16), tabItems[1][tickerIndex].get("title").toString(), 2, 5000);
        reset();
        setState(-1);
        // Each run of this handler schedules another repeating ad-listing task on bannerTimer.
        scheduleAds(bannerTimer);
        startThumbnailLoader(thumbnailUrls.size());
        tabLoaded[1] = true;
        // newsLoaded may already be true from the version check, and the update dialog then
        // replaces the normal state.
        if(AppContext.getInstance().newsLoaded)
        {
            showDialog(Strings.get(204), Strings.get(305));
            dialogSoftKeyBar = new SoftKeyBar(this);
            try
            {
                dialogSoftKeyBar.setLabel(Strings.get(5), 0);
            }
            catch(Exception e) { }
            setState(0);
            reset();
        }
    }

    /**
     * count is the vector size at the moment of the call, so URLs appended later wait for the next
     * call. finished is checked before and after each download, so a pause or a new tab request
     * stops the thread within one image.
     */
    private void startThumbnailLoader(final int count)
    {
        loaderThread = new Thread(new Runnable() {

            public final void run()
            {
                for(int i = 0; i < count; i++)
                {
                    if(finished)
                    {
                        loaderThread = null;
                        break;
                    }
                    // Indexes already done are skipped, so a restart from 0 after a pause or
                    // cancel fetches only what remains.
                    if(loadedThumbs[i])
                        continue;
                    try
                    {
                        String url = thumbnailUrls.elementAt(i).toString();
                        String fext;
                        Image img;
                        // A URL whose derived extension is .mp3 gets icon 8 without a download,
                        // and a failed download gets icon 1.
                        if((fext = getFileExtension(MyNewsActivity.this, url)).equals(".mp3"))
                            img = Strings.getIcon(8);
                        else
                        if((img = loadImage(url)) == null)
                            img = Strings.getIcon(1);
                        // The index is marked even when a fallback icon is used, so later loader
                        // runs don't retry it.
                        loadedThumbs[i] = true;
                        ((ImageListItem)imageItems.elementAt(i)).setImage(img);
                        if(finished)
                        {
                            loaderThread = null;
                            break;
                        }
                        AppContext.getInstance().repaint();
                    }
                    catch(Exception e)
                    {
                        // When an exception occurs the index stays unmarked, so a later run
                        // retries it. The loop goes on to the next index unless finished is set.
                        try
                        {
                            Strings.getIcon(1);
                            if(finished)
                            {
                                loaderThread = null;
                                break;
                            }
                        }
                        catch(Exception e2) {}
                    }
                }

                loaderThread = null;
            }
        });
        loaderThread.start();
    }

    /**
     * Makes up to five connections. Each 301, 302, 303 or 307 reply replaces url with the Location
     * header and tries again. For example, three redirects followed by a 200 return the image on
     * the fourth attempt, while five redirects in a row return null. Any exception closes what was
     * opened and returns null.
     */
    public static Image loadImage(String url)
    {
        Image image = null;
        InputStream messageStream = null;
        HttpConnection messageConnection = null;
        // follows up to five redirects
        for(int attempt = 0; attempt < 5; attempt++)
        {
            try
            {
                messageConnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
                messageStream = messageConnection.openInputStream();
                // A 200 reply that declares length 0 returns null before anything is read.
                if(messageConnection.getLength() == 0L && messageConnection.getResponseCode() == HttpConnection.HTTP_OK)
                {
                    messageStream.close();
                    messageConnection.close();
                    return null;
                }
                int responseCode = messageConnection.getResponseCode();
                if(responseCode >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT)
                {
                    url = messageConnection.getHeaderField("location");
                    messageStream.close();
                    messageConnection.close();
                } else
                if(responseCode == HttpConnection.HTTP_OK && messageConnection.getLength() < 20000L)
                {
                    image = Image.createImage(messageStream);
                    messageStream.close();
                    messageConnection.close();
                    return image;
                } else
                {
                    messageStream.close();
                    messageConnection.close();
                    return null;
                }
            }
            catch(Exception e)
            {
                try
                {
                    messageStream.close();
                    messageConnection.close();
                }
                catch(Exception e2) { }
                return null;
            }
        }

        return null;
    }

    /**
     * Puts a dot before the extension that MimeTypes derives from the URL, so that a result of mp3
     * becomes .mp3, the form the loader compares against.
     */
    private static String buildExtension(String urlPath)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(".");
        buf.append(MimeTypes.getExtension(urlPath));
        return buf.toString();
    }

    /**
     * For screen 3, the update dialog is shown again if newsLoaded is set. useCache, which the key
     * handler turned on before opening screen 4, is turned off. The thumbnail loader restarts and
     * the status text is restored.
     */
    public final void resume()
    {
        super.resume();
        switch(screenId)
        {
        case 3:
            if(AppContext.getInstance().newsLoaded)
            {
                showDialog(Strings.get(204), Strings.get(305));
                dialogSoftKeyBar = new SoftKeyBar(this);
                try
                {
                    dialogSoftKeyBar.setLabel(Strings.get(5), 0);
                }
                catch(Exception e) { }
                setState(0);
                reset();
            }
            AppContext.getInstance().useCache = false;
            finished = false;
            startThumbnailLoader(thumbnailUrls.size());
            statusEnabled = true;
            ((BaseScreen)AppContext.getInstance().current).setStatusText(statusText);
            break;
        }
    }

    /**
     * For screen 3, setting finished makes the loader exit at its next check, and the thread
     * reference is dropped.
     */
    public final void pause()
    {
        super.pause();
        switch(screenId)
        {
        case 3:
            finished = true;
            loaderThread = null;
            ((BaseScreen)AppContext.getInstance().current).setStatusText(statusText);
            break;
        }
    }

    /**
     * The cancel label enables the string 26 handling in onMessage. State becomes 2 when a refresh
     * is pending and 1 otherwise, and cancelling in state 1 exits. The descriptor is also fetched
     * for the version check in onData. currentTab becomes 0 after the send, and previousTab keeps
     * the earlier tab for a cancel.
     */
    private void requestFeed(Vector topics)
    {
        loadingSoftKeyBar.setRightLabel(Strings.get(26));
        Hashtable params;
        (params = new Hashtable()).put("channelsAliases", new ResponseFilter(topics));
        params.put("modifiedSinceInterval", new Integer(0x69780));
        params.put("profileName", "NOKIA");
        params.put("ordering", "recent");
        params.put("offset", new Integer(0));
        Vector fields;
        (fields = new Vector()).addElement("channelAlias");
        fields.addElement("item&amptitle");
        fields.addElement("item&ampthumbnailUrl");
        fields.addElement("item&ampguid");
        params.put("responseFilter", new ResponseFilter(fields));
        params.put("groupAlias", "my_news");
        params.put("count", new Integer(10));
        startRefresh();
        setState(AppContext.getInstance().pending ? 2 : 1);
        fetchDescriptor();
        sendJsonRequest(99, 0, params);
        previousTab = currentTab;
        currentTab = 0;
    }

    /**
     * An empty result gives tab 0 a single text item and clears firstRun. Otherwise each result
     * entry carries its record under item, and that record fills tabItems[0] and one list item
     * with a placeholder icon. Parse errors are swallowed so the display steps below still run.
     */
    private void handleNewsResponse(Object response)
    {
        try
        {
            loadingSoftKeyBar.setRightLabel("");
            Dictionary dict = (Dictionary)response;
            Vector tagItems;
            if((tagItems = ((ResponseFilter)dict.get("result")).values).size() == 0)
            {
                sections[0].clearItems();
                sections[0].reset();
                WrappedTextItem emptyText = new WrappedTextItem(null, Strings.get(335), 0, (byte)1, 0, AppContext.getInstance().getHeight() - Config.footerHeight - headerHeight);
                emptyText.visible = false;
                sections[0].addItem(emptyText);
                AppContext.getInstance().firstRun = false;
            } else
            {
                Image scaled = Strings.getIcon(2);
                try {
                    scaled = NewsApp.scaleImage(scaled, ImageListItem.contentWidth, ImageListItem.contentWidth);
                }
                catch (Exception e) {}
                tabItems[currentTab] = new Hashtable[tagItems.size()];
                sections[0].clearItems();
                sections[0].reset();
                for(int i = 0; i < tagItems.size(); i++)
                {
                    Hashtable record = ((Dictionary)tagItems.elementAt(i)).table;
                    record = ((Dictionary)record.get("item")).table;
                    tabItems[0][i] = record;
                    String title = tabItems[0][i].get("title").toString();
                    thumbnailUrls.addElement(tabItems[0][i].get("thumbnailUrl"));
                    ImageListItem item = new ImageListItem(scaled, title, null, null, 4, headerHeight, Config.lineHeight, false);
                    item.maxLines = 3;
                    item.setImage(scaled);
                    imageItems.addElement(item);
                    sections[0].addItem(item);
                }

                sections[0].selectCurrent();
                tabLoaded[0] = true;
                // firstRun set here lets later tab-0 switches show the list directly.
                AppContext.getInstance().firstRun = true;
            }
        }
        catch(Exception e) { }
        // On a refresh, or when tab 1 has already loaded, the list is shown and thumbnails start.
        // On the first load, a scroller list holding a blank option is added and the news channel
        // is requested. Its handler later sets state -1 and starts the loader.
        if(AppContext.getInstance().pending || tabLoaded[1])
        {
            scroller.items.setElementAt(sections[0], 0);
            scroller.selectedIndex = 0;
            finished = false;
            startThumbnailLoader(thumbnailUrls.size());
            reset();
            setState(-1);
        } else
        {
            ItemList progress = new ItemList(new Rect(scroller.viewport));
            progress.addItem(new OptionItem(this, "", 10, 10, 100, 101));
            scroller.addItem(progress);
            scroller.items.setElementAt(sections[0], 0);
            scroller.selectedIndex = 0;
            requestNewsChannel();
        }
        // pending is cleared on every reply, so later tab-0 switches depend on tabLoaded and
        // firstRun.
        AppContext.getInstance().pending = false;
    }

    /**
     * Same request shape as requestNewsChannel, but for the video channel. State 2 means a cancel
     * in onMessage returns to the previous tab.
     */
    private void requestVideos()
    {
        previousTab = currentTab;
        currentTab = 3;
        Hashtable params;
        (params = new Hashtable()).put("channelAlias", "afp_videos");
        params.put("profileName", "NOKIA");
        params.put("ordering", "recent");
        Vector fields;
        (fields = new Vector()).addElement("title");
        fields.addElement("thumbnailUrl");
        fields.addElement("guid");
        params.put("responseFilter", new ResponseFilter(fields));
        params.put("groupAlias", "my_news");
        params.put("offset", new Integer(0));
        params.put("count", new Integer(10));
        startRefresh();
        setState(2);
        sendJsonRequest(49, 0, params);
    }

    /**
     * Builds tab 3 the way showNewsItems builds tab 1, adds badge icon 11 to each item and swaps
     * sections[3] into the scroller at once.
     */
    private void showVideoItems(Object results)
    {
        Vector records = null;
        try
        {
            records = ((ResponseFilter)((Dictionary)results).get("result")).values;
            tabItems[currentTab] = new Hashtable[records.size()];
            for(int i = 0; i < records.size(); i++)
                tabItems[currentTab][i] = ((Dictionary)records.elementAt(i)).table;

        }
        catch(Exception e) { }
        Image scaled = Strings.getIcon(2);
        try {
            scaled = NewsApp.scaleImage(scaled, ImageListItem.contentWidth, ImageListItem.contentWidth);
        }
        catch (Exception e) {}
        for(int i = 0; i < records.size(); i++)
        {
            String title = tabItems[currentTab][i].get("title").toString();
            thumbnailUrls.addElement(tabItems[currentTab][i].get("thumbnailUrl"));
            ImageListItem item = new ImageListItem(scaled, title, null, null, 4, headerHeight, Config.lineHeight, false);
            item.maxLines = 3;
            item.setImage(scaled);
            item.badge = Strings.getIcon(11);
            imageItems.addElement(item);
            sections[3].addItem(item);
        }

        sections[3].selectCurrent();
        scroller.items.setElementAt(sections[3], 0);
        scroller.selectedIndex = 0;
        finished = false;
        startThumbnailLoader(thumbnailUrls.size());
        reset();
        setState(-1);
        tabLoaded[3] = true;
    }

    /**
     * Asks for up to 10 shows sorted by count. Each show carries its name and thumbnail, plus
     * title, description and enclosure URL for each of its items.
     */
    private void requestSlideshows()
    {
        previousTab = currentTab;
        currentTab = 4;
        Hashtable params;
        (params = new Hashtable()).put("groupAlias", "my_news");
        params.put("channelAlias", "afp_slideshows");
        params.put("maxShows", new Integer(10));
        Vector fields;
        (fields = new Vector()).addElement("showName");
        fields.addElement("showThumb");
        fields.addElement("item&amptitle");
        fields.addElement("item&ampdescription");
        fields.addElement("item&ampenclosureUrl");
        params.put("responseFilter", new ResponseFilter(fields));
        params.put("sortBy", "count");
        params.put("profileName", "NOKIA");
        startRefresh();
        setState(2);
        sendJsonRequest(104, 0, params);
    }

    /**
     * Keeps the raw show list in showList, where the key handler reads a show's items for screen
     * 8. Each show adds one item with icon 13, badge 15 and its showThumb URL. If the loop fails
     * partway, the earlier items remain and the tab is still marked loaded.
     */
    private void showSlideshows(Object results)
    {
        Image defaultIcon = Strings.getIcon(2);
        try {
            NewsApp.scaleImage(defaultIcon, ImageListItem.contentWidth, ImageListItem.contentWidth);
        }
        catch (Exception e) {}
        try
        {
            showList = ((ResponseFilter)((Dictionary)results).get("result")).values;
            for(int i = 0; i < showList.size(); i++)
            {
                currentRecord = ((Dictionary)showList.elementAt(i)).table;
                thumbnailUrls.addElement(currentRecord.get("showThumb"));
                ImageListItem item = new ImageListItem(Strings.getIcon(13), currentRecord.get("showName").toString(), null, null, 4, headerHeight, Config.lineHeight, false);
                item.maxLines = 3;
                item.setImage(Strings.getIcon(13));
                item.badge = Strings.getIcon(15);
                imageItems.addElement(item);
                sections[4].addItem(item);
            }

            sections[4].selectCurrent();
        }
        catch(Exception e) { }
        scroller.items.setElementAt(sections[4], 0);
        scroller.selectedIndex = 0;
        finished = false;
        startThumbnailLoader(thumbnailUrls.size());
        reset();
        setState(-1);
        tabLoaded[4] = true;
    }

    /**
     * Reads the stored record as an int count followed by that many booleans, then an int count
     * followed by that many UTF strings. Only the strings are returned.
     */
    private static String[] loadSubscriptions()
    {
        String items[] = new String[0];
        byte data[] = Storage.read("SUBSCRIBE_INFO", 1);
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(input);
        boolean availableTags[];
        try
        {
            // The boolean flags are read only to move past them to the string list.
            availableTags = new boolean[dis.readInt()];
            for(int i = 0; i < availableTags.length; i++)
                availableTags[i] = dis.readBoolean();

            items = new String[dis.readInt()];
            for(int j = 0; j < items.length; j++)
                items[j] = dis.readUTF();

            input.close();
            dis.close();
        }
        catch(EOFException e) { }
        catch(IOException e) { }
        catch(Exception e) { }
        // If the data is cut short, the result is either the empty array or an array whose unread
        // entries are null.
        return items;
    }

    /**
     * Picks the next banner content. When no ad was fetched, the bundled icon and a default link
     * are used. With useCache set, the ad is shown for 15000 and the method returns early without
     * advancing rotationCount. Otherwise the count decides between the ad and the next headline.
     */
    public final void onInit()
    {
        if(fetchedAd == null)
        {
            adImage = Strings.getIcon(3);
            adLink = "http://www.newsportal.example/wap/";
        }
        if(AppContext.getInstance().useCache && adImage != null)
        {
            adLink = fetchedAd != null ? adClickUrl : "http://www.newsportal.example/wap/";
            statusText = Strings.get(328);
            if(statusEnabled)
                ((BaseScreen)AppContext.getInstance().current).setStatusText(statusText);
            adBanner.setContent(adImage, null, 2, 15000);
            return;
        }
        // every rotationInterval-th turn shows the banner instead of the next headline
        if(rotationCount % rotationInterval == 0 && adImage != null)
        {
            adLink = fetchedAd != null ? adClickUrl : "http://www.newsportal.example/wap/";
            statusText = Strings.get(328);
            if(statusEnabled)
                ((BaseScreen)AppContext.getInstance().current).setStatusText(statusText);
            adBanner.setContent(adImage, null, 2, 5000);
        } else
        {
            statusText = Strings.get(327);
            if(statusEnabled)
                ((BaseScreen)AppContext.getInstance().current).setStatusText(statusText);
            // tickerIndex wraps, so with 10 items index 9 becomes 0 and any lower index goes up by
            // one. It advances before the length check.
            tickerIndex = tickerIndex >= tickerItems.length - 1 ? 0 : tickerIndex + 1;
            if(tickerItems.length > 0)
                adBanner.setContent(ImageCache.getImage(16), tickerItems[tickerIndex].get("title").toString(), 2, 5000);
        }
        rotationCount++;
    }

    /**
     * adIndex advances only when an image arrives, so a failed image is requested again on the
     * next rotation tick. With adCount 3 the index runs 0, 1, 2, 0.
     */
    private void fetchAdImage(final String url)
    {
        try
        {
            fetchedAd = loadImage(url);
            if(fetchedAd != null)
            {
                adImage = fetchedAd;
                adIndex++;
                if(adIndex >= adCount)
                    adIndex = 0;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fetchedAd = null;
        }
    }

    /**
     * Request 49 gets a dialog with soft key string 6. Request 99 gets string 5 and also clears
     * defaultAdsEnabled, so confirming that dialog exits. Any other id only receives a new
     * soft-key bar.
     */
    public final void onError(int requestId)
    {
        dialogSoftKeyBar = new SoftKeyBar(this);
        switch(requestId)
        {
        case 49:
            showDialog(Strings.get(206), Strings.get(336));
            try
            {
                dialogSoftKeyBar.setLabel(Strings.get(6), 0);
            }
            catch(Exception e) { }
            setState(0);
            break;

        case 99:
            showDialog(Strings.get(206), Strings.get(331));
            try
            {
                dialogSoftKeyBar.setLabel(Strings.get(5), 0);
            }
            catch(Exception e) { }
            defaultAdsEnabled = false;
            setState(0);
            break;
        }
    }

    /**
     * Acts only when the fault carries a faultString or a faultCode. The dialog text is the
     * faultString when present and otherwise the code's text. Ids 104, 49 and 99 all show it with
     * soft key string 5 in state 0.
     */
    public final void onFault(int requestId, Hashtable errorData)
    {
        if(errorData.containsKey("faultString") || errorData.containsKey("faultCode"))
        {
            int faultCode = errorData.containsKey("faultCode") ? Integer.parseInt(errorData.get("faultCode").toString()) : 0;
            String faultString = (errorData.containsKey("faultString") ? errorData.get("faultString") : errorData.get("faultCode")).toString();
            switch(requestId)
            {
            case 104:
            {
                showDialog(Strings.get(206), faultString);
                dialogSoftKeyBar = new SoftKeyBar(this);
                try
                {
                    dialogSoftKeyBar.setLabel(Strings.get(5), 0);
                }
                catch(Exception e) { }
                setState(0);
                break;
            }

            case 49:
            case 99:
            {
                showDialog(Strings.get(206), faultString);
                dialogSoftKeyBar = new SoftKeyBar(this);
                try
                {
                    dialogSoftKeyBar.setLabel(Strings.get(5), 0);
                }
                catch(Exception e) { }
                setState(0);
                break;
            }

            }
        }
    }

    /**
     * Any exception while opening the descriptor page is swallowed so that the feed request still
     * goes ahead.
     */
    private void fetchDescriptor()
    {
        try
        {
            openSubPage("http://www.newsportal.example/mobile/mynews/nokia_n72/MyNews.jad", "");
        }
        catch(NullPointerException ex) { }
        catch(Exception ex) { }
    }

    /**
     * Parses the descriptor text, then compares the published MIDlet-Version with the installed
     * one.
     */
    public final void onData(byte data[])
    {
        parseProperties(data);
        // compare the installed and the published version as numbers, a part at a time
        StringBuffer installed = new StringBuffer(String.valueOf(SplashLoader.versionNumber(AppContext.getInstance().midlet.getAppProperty("MIDlet-Version").trim())));
        int i = 0;
        for(int j = 0; j < installed.length(); j++)
            if((i = installed.toString().indexOf(".", i)) != -1)
                installed.deleteCharAt(i);

        StringBuffer published = new StringBuffer(String.valueOf(SplashLoader.versionNumber(getProperty("MIDlet-Version").trim())));
        int k = 0;
        for(int l = 0; l < published.length(); l++)
            if((k = published.toString().indexOf(".", k)) != -1)
                published.deleteCharAt(k);

        // With installed 1.2.3 turned into 123 and published 1.3.0 turned into 130, the published
        // number is larger, so newsLoaded is set and the update dialog is shown. An equal or lower
        // number clears newsLoaded.
        if(Integer.parseInt(published.toString()) > Integer.parseInt(installed.toString()))
        {
            AppContext.getInstance().newsLoaded = true;
            showDialog(Strings.get(204), Strings.get(221));
            dialogSoftKeyBar = new SoftKeyBar(this);
            try
            {
                dialogSoftKeyBar.setLabel(Strings.get(5), 0);
            }
            catch(Exception e) { }
            setState(0);
        } else
        {
            AppContext.getInstance().newsLoaded = false;
        }
    }

    /**
     * Splits the bytes into lines at byte 10, casting each byte to a char. Lines that start with
     * #, are two characters or shorter, or have no colon are skipped. The key is the text before
     * the first colon, lower-cased, and the value is the rest, so later colons stay in the value.
     * trim also removes a trailing carriage return.
     */
    private void parseProperties(byte data[])
    {
        properties = new Hashtable();
        try
        {
            boolean done = false;
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; !done; i++)
            {
                // the end of the data ends the last line as a newline would
                if(i == data.length)
                {
                    done = true;
                }
                if(done || data[i] == 10)
                {
                    String line;
                    if(!(line = buffer.toString().trim()).startsWith("#") && line.length() > 2 && line.indexOf(':') != -1)
                    {
                        String key = line.substring(0, line.indexOf(':')).trim().toLowerCase();
                        String value = line.substring(line.indexOf(':') + 1).trim();
                        properties.put(key, value);
                    }
                    buffer.setLength(0);
                } else
                {
                    buffer.append((char)data[i]);
                }
            }

        }
        catch(Exception e) { }
    }

    /**
     * Lookup ignores case because parseProperties stores lower-cased keys. A missing key returns
     * the name itself instead of null.
     */
    private String getProperty(String name)
    {
        String value;
        if((value = (String)properties.get(name.toLowerCase())) != null)
            return value;
        else
            return name;
    }

    /**
     * Runs at fixed rate with no initial delay. Each run fetches an ad listing and sets the click
     * base, image base, id list and count, resetting adIndex to 0. adTimer is created only once,
     * so later runs just refresh the ids that the rotation task reads.
     */
    private void scheduleAds(Timer timer)
    {
        TimerTask adTask = new TimerTask() {

            public final void run()
            {
                InputStream in = null;
                HttpConnection c = null;
                try
                {
                    c = (HttpConnection)Connector.open("http://www.newsportal.example/buzzcity/servlet/GetAds", Connector.READ_WRITE);
                    in = c.openInputStream();
                    int rc = c.getResponseCode();
                    if(rc == HttpConnection.HTTP_OK && c.getLength() < 20000L)
                    {
                        byte buffer[] = new byte[1024];
                        StringBuffer sb = new StringBuffer();
                        int bytesRead = 0;
                        // Reads 1024-byte chunks until read returns 0 or less, turning each chunk
                        // into a String with the platform default encoding.
                        for(; (bytesRead = in.read(buffer)) > 0; sb.append(new String(buffer, 0, bytesRead)));

                        String result = sb.toString();
                        Dictionary serverRecords = new Dictionary(result.toString());
                        Hashtable adInfo = ((Dictionary)serverRecords.get("result")).table;
                        clickUrl = adInfo.get("clickURL").toString();
                        imageUrl = adInfo.get("imageURL").toString();
                        adIds = ((ResponseFilter)adInfo.get("cids")).values;
                        adCount = adIds.size();
                        adIndex = 0;
                        if(adTimer == null)
                        {
                            adTimer = new Timer();
                            scheduleAdRotation(adTimer);
                        }
                        in.close();
                        c.close();
                        return;
                    } else
                    {
                        in.close();
                        c.close();
                        return;
                    }
                }
                catch(Exception ex) { }
            }
        };
        timer.scheduleAtFixedRate(adTask, 0L, 0xdbba0L);
    }

    /**
     * Every 15000 ms, appends the id at adIndex to the image and click bases and loads that image.
     * It does nothing until scheduleAds has set adIds.
     */
    public final void scheduleAdRotation(Timer adTimer)
    {
        TimerTask adTask = new TimerTask() {

            public final void run()
            {
                if(adIds != null)
                {
                    adImageUrl = (new StringBuffer()).append(imageUrl).append(adIds.elementAt(adIndex).toString()).toString();
                    adClickUrl = (new StringBuffer()).append(clickUrl).append(adIds.elementAt(adIndex).toString()).toString();
                    loadAd(MyNewsActivity.this, adImageUrl);
                }
            }
        };
        adTimer.scheduleAtFixedRate(adTask, 0L, 15000L);
    }

    public static boolean[] getLoadedThumbs(MyNewsActivity activity)
    {
        return activity.loadedThumbs;
    }

    /**
     * The activity argument is not used; the result depends only on the URL.
     */
    public static String getFileExtension(MyNewsActivity activity, String url)
    {
        return buildExtension(url);
    }

    public static void loadAd(MyNewsActivity activity, String url)
    {
        activity.fetchAdImage(url);
    }

    /**
     * Indexed by tab strip position; the scroller shows one of these at a time in slot 0.
     */
    public ItemList sections[];
    /**
     * Indexed like thumbnailUrls and imageItems; true once a slot has an image or a fallback icon.
     */
    private boolean loadedThumbs[];
    private int currentTab;
    private int previousTab;
    private boolean tabLoaded[];
    /**
     * Record tables per tab, filled for tabs 0, 1 and 3 by their reply handlers.
     */
    public Hashtable tabItems[][];
    /**
     * Raw show dictionaries from the last slideshow reply.
     */
    public Vector showList;
    public Vector thumbnailUrls;
    public Vector imageItems;
    private OptionItem firstButton;
    private OptionItem secondButton;
    private OptionItem currentButton;
    public Timer adTimer;
    public Timer bannerTimer;
    public String clickUrl;
    public String imageUrl;
    public int rotationCount;
    public int rotationInterval;
    /**
     * Stop flag that the thumbnail thread checks; set by pause, exit and new tab requests, and
     * cleared before each loader start.
     */
    public boolean finished;
    public Thread loaderThread;
    /**
     * Static, so every instance sees it cleared once any instance has an error on request 99.
     */
    private static boolean defaultAdsEnabled = true;
    /**
     * Lower-cased key to value map from the last descriptor parsed.
     */
    private Hashtable properties;

}
