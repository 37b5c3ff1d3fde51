/*
 * Shows a tab strip of channels above a list of feed items and fills in the items' thumbnails from
 * a background thread. Entering state 7 builds the tabs, selects the current channel and sends an
 * RPC with code 49 for its recent items. onResult stores each answer in a cache slot per channel
 * index, parseFeed turns it into EpisodeItem entries with a placeholder image, and startLoader
 * downloads the real thumbnails one by one. Tab switches, pause and resume steer the loader
 * through the shared cancelled, active and loadedFlags fields: a running loader is stopped by
 * setting cancelled, and on stopping it calls retryLoading, which starts over only when active is
 * set.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Channel browse screen: a tab strip with one tab per channel and a list of
 * the channel's recent items. Feed results are cached per channel and the
 * item thumbnails are downloaded in the background.
 */
public final class ChannelBrowseScreen extends BaseScreen {

    // Feed entries of the current channel
    public Hashtable[] items;

    // Feed result cache, one slot per channel
    private Object[] cache;
    // Alias of the channel being shown
    private String currentChannel;
    // Set to stop the thumbnail download
    private boolean cancelled;
    // Image for the item being downloaded
    private Image pendingImage;
    // Per-item flag: thumbnail already loaded
    private boolean[] loadedFlags;
    // Background thumbnail download thread
    private Thread loaderThread;

    // List holding the channel's items
    private ItemList thumbnailList;
    // Thumbnail URL for each item
    private String[] thumbnailUrls;
    // Number of items in the current feed
    private int itemCount;
    // Channel index before a tab switch, restored when the switch is cancelled
    private int savedIndex;
    // Last item created for the list
    private EpisodeItem currentItem;
    // Whether a cancelled download may be restarted
    private boolean active;

    /**
     * Allocates ten download flags, the same number as the item count requested in
     * requestChannelFeed, and one cache slot per channel alias; active starts true so a cancelled
     * loader may restart.
     */
    public ChannelBrowseScreen() {
        this.loadedFlags = new boolean[10];
        this.itemCount = 0;
        this.thumbnailUrls = null;
        this.cache = new Object[Globals.channelAliases.length];
        this.currentChannel = null;
        this.cancelled = false;
        this.pendingImage = null;
        this.loaderThread = null;
        this.thumbnailList = null;
        this.currentItem = null;
        this.active = true;
    }

    /**
     * Only state 7 does work here: it stops any loader, shows a message and builds the tab strip
     * before asking for the current channel's feed. Settings are loaded once, and load failures
     * are swallowed.
     */
    public final void setState(int state) {
        this.state = state;

        // Load persistent settings
        try {
            if (this.settings == null) this.settings = Settings.load();
        } catch (Exception ignored) {}

        switch (state) {
        case 7:
            // A download left over from an earlier visit is stopped before the layout is rebuilt.
            cancelLoader();

            try {
                if (loader == null) loader = new LoadTask(this);
                showMessage(Strings.get(25), 1);
            } catch (Exception ignored) {}

            resetLayout();
            showStatus(1);

            // Remembered so that the cancel command in handleCommand can return to this channel.
            savedIndex = Globals.currentIndex;

            // Create the tab strip with the channel names, then step right
            // until the current channel's tab is selected.
            tabs = new Menu(new Rect(panel.bounds));
            for (int i = 0; i < Globals.tabNames.length; i++) {
                tabs.addItem(new MenuItem(this, Globals.tabNames[i], 5, 5, 70));
            }
            // The content panel moves down by the tab strip's height and shrinks by both the tab
            // and menu heights, so the list fits between them.
            panel.bounds =
                    new Rect(0,
                             panel.bounds.y + tabs.bounds.height,
                             panel.bounds.width,
                             panel.bounds.height - tabs.bounds.height - menu.bounds.height);

            int selected;
            // The loop ends only when the tab strip's selection equals Globals.currentIndex.
            do {
                tabs.handleKey(-4, 0);
                selected = tabs.selected;
            } while (selected != Globals.currentIndex);

            AppHolder.get().refresh();
            // Picks the alias whose position matches the current channel index.
            for (int i = 0; i < Globals.channelAliases.length; i++) {
                if (i == Globals.currentIndex) {
                    currentChannel = Globals.channelAliases[i];
                }
            }
            // The answer is handled under code 49, by onResult for a result or by onRpcResponse
            // for a fault.
            requestChannelFeed(currentChannel);
            ((BaseScreen) AppHolder.get().current().screen)
                    .onAction(BaseScreen.SCREEN_HOME);
            break;
        }
    }

    /**
     * Acts only in state 7 with subState -1, and returns false in every case.
     */
    public final boolean handleKeyPressed(int keyCode, int keyState) {

        switch (this.state) {

        case 7:
            switch (subState) {
            case -1:
                switch (keyCode) {
                case -5: // select the highlighted item
                    // Stops the thumbnail loader and hands the selected item, the feed and the
                    // channel's tab name to the next screen through Globals before switching to
                    // screen 4.
                    cancelled = true;
                    Globals.selectedItem = thumbnailList.selected;
                    Globals.feedItems = items;
                    Globals.selectedChannel = Globals.tabNames[tabs.selected];
                    Globals.isPhoneOut = true;
                    AppHolder.main.view.stop();
                    AppHolder.get().showScreen(4);
                    break;
                case -3: // left
                case -4: // right
                    // Keys pointing past an edge are ignored: left at index 0, and right at the
                    // last cache slot, since there is one slot per alias.
                    if (keyCode == -3 && Globals.currentIndex == 0) break;
                    if (keyCode == -4 && Globals.currentIndex == cache.length - 1) break;
                    // Save index for fallback
                    savedIndex = Globals.currentIndex;
                    // The loader is told to stop, and with active false it does not restart when
                    // it sees cancelled; onResult may set active again.
                    currentItem = null;
                    cancelled = true;
                    active = false;
                    // The tab strip moves its selection by this key, and that selection becomes
                    // the new channel index.
                    tabs.handleKey(keyCode, keyState);
                    AppHolder.get().refresh();
                    Globals.currentIndex = tabs.selected;
                    resetLayout();
                    showStatus(2);
                    // Request the feed unless it is cached for this channel
                    if (cache[Globals.currentIndex] == null) {
                        for (int i = 0; i < Globals.channelAliases.length; i++) {
                            if (i == Globals.currentIndex) {
                                currentChannel = Globals.channelAliases[i];
                            }
                        }
                        requestChannelFeed(currentChannel);
                    } else {
                        onResult(49, cache[Globals.currentIndex]);
                    }
                    break;
                }
                break;
            }
            break;
        }
        return false;
    }

    public final boolean onKeyRepeat(int keyCode, int keyState) {
        return false;
    }

    public final void paint(Graphics g) {
        tabs.paint(g);
        menu.paint(g);
    }

    /**
     * Routes menu commands by subState: in -1 and 0 a matching command goes back, in 1 the cancel
     * command stops loading and goes back, and in 2 it undoes a tab switch.
     */
    public final void handleCommand(String command) {
        super.handleCommand(command);

        switch (subState) {
        case -1:
            if (command.equals(Strings.get(25)))
                    AppHolder.get().back();
            break;
        case 1:
            if (command.equals(Strings.get(26))) {
                stopLoading();
                AppHolder.get().back();
            }
            break;
        case 2:
            if (command.equals(Strings.get(26))) {
                // Cancel the request and switch back to the previous channel
                stopLoading();
                // Clearing cancelled lets the previous channel's download go on; startLoader is
                // called only if a loader thread is still referenced.
                cancelled = false;

                if (loaderThread != null) startLoader(itemCount);

                // Restore channel index
                if (savedIndex < Globals.currentIndex) {
                    tabs.handleKey(-3, 0);
                } else {
                    if (savedIndex > Globals.currentIndex) {
                        tabs.handleKey(-4, 0);
                    }
                }
                Globals.currentIndex = savedIndex;
            }
            break;
        case 0:
            if (command.equals(Strings.get(5)))
                    AppHolder.get().back();
            break;
        }
    }

    /**
     * Whatever the code, this sends a request labelled by string 5 and resets the status to 0;
     * code 49 first shows an alert.
     */
    public final void onAction(int code) {

        switch (code) {
        case 49:
            showAlert(Strings.get(206), Strings.get(336));
            break;
        }
        requestLoader = new LoadTask(this);
        try {
            requestLoader.request(Strings.get(5), 0);
        } catch (Exception ignored) {}
        showStatus(0);
    }

    public final void onRpcResponse(int requestCode, Hashtable ob) {
        Hashtable obj = ob;
        // Returns at once unless the response carries faultString or faultCode.
        if (!obj.containsKey("faultString") && !obj.containsKey("faultCode")) return;

        int faultCode = Integer.parseInt(obj.get("faultCode").toString());
        String faultString = obj.get("faultString").toString();

        // For the feed request the fault text is shown, followed by the same request and status
        // reset that onAction performs.
        switch (requestCode) {
        case 49:
            showAlert(Strings.get(206), faultString);
            requestLoader = new LoadTask(this);
            try {
                requestLoader.request(Strings.get(5), 0);
            } catch (Exception ignored) {}
            showStatus(0);
            break;
        }
    }

    /**
     * Drops the feed data, list, cache and thread references and asks for garbage collection; a
     * loader still running keeps its own reference to this screen through its screen field.
     */
    public final void release() {
        super.release();
        thumbnailUrls = null;
        loadedFlags = null;
        thumbnailList = null;
        cache = null;
        currentChannel = null;
        pendingImage = null;
        loaderThread = null;
        currentItem = null;
        System.gc();
    }

    /**
     * Code 49 is the channel feed. Example: the first answer for channel 2 fills cache[2], builds
     * the list and starts a download of all items; a later visit to channel 2 rebuilds the list
     * from cache[2] without a new request.
     */
    public final void onResult(int requestCode, Object result) {

        switch (requestCode) {
        case 49:
            int idx = Globals.currentIndex;

            if (cache[idx] == null) {
                // First time loading this channel — parse and start the loader
                cache[idx] = result;
                parseFeed(result);
                cancelled = false;
                // Reset all download flags for new channel data
                for (int fi = 0; fi < loadedFlags.length; fi++) loadedFlags[fi] = false;
                startLoader(itemCount);
            } else {
                // Cached data exists — show it
                parseFeed(cache[idx]);

                // A live loader is not replaced while it runs; it is flagged to stop with active
                // set, and then calls retryLoading, which clears the flags and starts over for the
                // new list.
                if (loaderThread != null && loaderThread.isAlive()) {
                    // Stop the running loader; it restarts itself through retryLoading()
                    active = true;
                    cancelled = true;
                } else {
                    cancelled = false;
                    for (int fi = 0; fi < loadedFlags.length; fi++) loadedFlags[fi] = false;
                    startLoader(itemCount);
                }
            }
            break;
        }
    }

    // Requests the channel's recent items
    private void requestChannelFeed(String alias) {
        Hashtable request = new Hashtable();
        request.put("channelAlias", alias);
        request.put("profileName", "SharefunMobile3gp");
        request.put("ordering", "recent");
        Vector v = new Vector();
        v.addElement("title");
        v.addElement("thumbnailUrl");
        v.addElement("guid");
        request.put("responseFilter", new VectorValue(v));
        // Offset 0 and count 10 match the ten entries of loadedFlags, which the loader indexes by
        // item position.
        request.put("offset", new Integer(0));
        request.put("count", new Integer(10));
        request.put("groupAlias", "my_news");
        sendRpc(49, 0, request);
    }

    // Builds the item list from a feed result, using a placeholder thumbnail
    private void parseFeed(Object result) {
        Vector resultVector = null;
        try {
            resultVector = ((VectorValue) ((ObjectData) result).get("result")).values;
            items = new Hashtable[resultVector.size()];
            for (int i = 0; i < resultVector.size(); i++) {
                items[i] = ((ObjectData) resultVector.elementAt(i)).data;
            }
        } catch (Exception ignored) {}

        // Icon 2 is scaled to a square of thumbWidth; if scaling fails the unscaled icon is used.
        Image adshouse = Strings.getIcon(2);
        try {
            adshouse = Globals.scaleImage(adshouse, EpisodeItem.thumbWidth, EpisodeItem.thumbWidth);
        } catch (Exception ignored) {}

        itemCount = resultVector.size();
        thumbnailUrls = null;
        // thumbnailUrls[i] belongs to list entry i, which the loader relies on when it sets entry
        // i's thumbnail.
        thumbnailUrls = new String[itemCount];
        thumbnailList = new ItemList(
                new Rect(panel.bounds.x, panel.bounds.y,
                        panel.bounds.width, panel.bounds.height));

        for (int i = 0; i < resultVector.size(); i++) {
            String name = items[i].get("title").toString();
            thumbnailUrls[i] = items[i].get("thumbnailUrl").toString();
            currentItem = new EpisodeItem(adshouse, name, null, null,
                    4, screenHeight, Colors.textColor, false);
            currentItem.maxLines = 3;
            currentItem.setThumbnail(adshouse);
            thumbnailList.add(currentItem);
        }
        thumbnailList.layout();
        // Replace the panel's first entry.
        if (panel.stack.size() == 0) {
            panel.push(thumbnailList);
        } else {
            panel.stack.setElementAt(thumbnailList, 0);
        }
        layoutItems();
        showStatus(-1);
    }

    // Downloads the thumbnails of the first total items in a background thread;
    // a loader still running is stopped instead and restarts itself through retryLoading()
    private void startLoader(final int total) {
        // The current-thread check lets a loader that calls retryLoading from its own thread start
        // its successor instead of flagging itself.
        if (loaderThread != null && loaderThread.isAlive() && loaderThread != Thread.currentThread()) {
            active = true;
            cancelled = true;
            return;
        }
        loaderThread = null;
        loaderThread = new Thread(new Runnable() {
            private final int count;
            private final ChannelBrowseScreen screen;
            { screen = ChannelBrowseScreen.this; count = total; }

            public final void run() {
                for (int itemIdx = 0; itemIdx < count; itemIdx++) {
                    // pendingImage is a screen field shared with the loader and is cleared before
                    // each item.
                    setPendingImage(screen, null);
                    // cancelled is checked before and after each slow step; on seeing it the
                    // thread calls retryLoading and ends, so a restart happens only if active is
                    // set.
                    if (isCancelled(screen)) { screen.retryLoading(); return; }
                    // Skip if already loaded for this channel
                    if (getLoadedFlags(screen)[itemIdx]) continue;

                    try {
                        String url = getThumbnailUrls(screen)[itemIdx];
                        String ext = getExtension(screen, url);

                        // A URL whose dot-prefixed extension string is .mp3 gets icon 8 without a
                        // download; a download that returns null falls back to icon 1.
                        if (ext.equals(".mp3")) {
                            setPendingImage(screen, Strings.getIcon(8));
                        } else {
                            setPendingImage(screen, screen.downloadImage(url));
                            if (getPendingImage(screen) == null) {
                                setPendingImage(screen, Strings.getIcon(1));
                            }
                        }
                        // Cancelled during download?
                        if (isCancelled(screen)) { screen.retryLoading(); return; }
                        // Mark as loaded
                        getLoadedFlags(screen)[itemIdx] = true;
                        if (isCancelled(screen)) { screen.retryLoading(); return; }
                        // The list is read again at this point, so after parseFeed replaces it the
                        // image goes into the new list's entry at the same position.
                        EpisodeItem options = (EpisodeItem) getThumbnailList(screen).entries.elementAt(itemIdx);
                        options.setThumbnail(getPendingImage(screen));
                        if (isCancelled(screen)) { screen.retryLoading(); return; }
                        AppHolder.get().refresh();
                    } catch (Exception e) {
                        try {
                            setPendingImage(screen, Strings.getIcon(1));
                            if (isCancelled(screen)) { screen.retryLoading(); return; }
                        } catch (Exception ignored2) {}
                    }
                }
                // All done — clear the loader state
                setActive(screen, false);
                setLoaderThread(screen, null);
            }
        });
        loaderThread.start();
    }

    // Restarts the thumbnail download from the first item
    public final void retryLoading() {
        if (active) {
            cancelled = false;
            for (int i = 0; i < loadedFlags.length; i++) loadedFlags[i] = false;
            startLoader(itemCount);
        }
    }

    // Fetches an image over HTTP, following up to 5 redirects; null on any failure
    public final Image downloadImage(String url) {
        HttpConnection connection = null;
        InputStream inputStream = null;
        Image image = null;
        int iteration = 0;

        try {
            if (cancelled) return null;

            do {
                // Example: a URL that redirects every time opens connections at iterations 0 to 4;
                // the fifth redirect raises iteration to 5 and this check returns null, so four
                // redirects are followed.
                if (iteration >= 5) return null;

                if (cancelled) return null;

                connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                inputStream = connection.openInputStream();
                // An OK response of zero length has nothing to decode.
                if (connection.getLength() == 0L && connection.getResponseCode() == HttpConnection.HTTP_OK) {
                    inputStream.close(); connection.close();
                    return null;
                }

                int responseCode = connection.getResponseCode();
                // The range covers 301 to 303 and 307 is tested on its own; the next URL comes
                // from the Location header.
                if (responseCode >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
                    // Follow the redirect
                    url = connection.getHeaderField("location");
                    inputStream.close(); connection.close();
                    if (++iteration > 5) return null;
                    if (cancelled) return null;
                    continue;
                }

                // Only OK responses with a reported length under 20000 bytes are decoded;
                // getLength returns -1 when the length is unknown, which also passes.
                if (responseCode == HttpConnection.HTTP_OK && connection.getLength() < 20000L) {
                    image = Image.createImage(inputStream);
                    // A cancel during decoding discards the image, and the loader's next check
                    // then sees cancelled.
                    if (cancelled) image = null;
                    inputStream.close(); connection.close();
                    return image;
                }
                inputStream.close(); connection.close();
                return null;
            } while (true);
        } catch (Exception e) {
            try { inputStream.close(); } catch (Exception ignored) {}
            try { connection.close(); } catch (Exception ignored) {}
            return null;
        }
    }

    // Extension of the URL's file, with a leading dot
    private static String extensionOf(String url) {
        String tail = UrlUtil.fileName(url);
        return new StringBuffer().append(".").append(tail).toString();
    }

    /**
     * Returning to state 7 allows restarts again and starts the loader without clearing
     * loadedFlags, so only items not yet marked are fetched; if a loader is still alive,
     * startLoader flags it to stop, and its retryLoading call then starts over from the first
     * item.
     */
    public final void onResume() {
        super.onResume();
        switch (state) {
        case 7:
            cancelled = false;
            active = true;
            startLoader(itemCount);
            resumed = true;
            // Undoes the flag set when an item was opened with the select key.
            Globals.isPhoneOut = false;
            ((BaseScreen) AppHolder.get().current().screen).onAction(BaseScreen.SCREEN_HOME);
            break;
        }
    }

    /**
     * Stops the loader without allowing a restart; onResume sets both flags back.
     */
    public final void onPause() {
        super.onPause();
        switch (state) {
        case 7:
            cancelled = true;
            active = false;
            break;
        }
    }

    // Field accessors used by the loader thread.

    public static Image setPendingImage(ChannelBrowseScreen s, Image v) {
        // The loader's Runnable reads and writes the screen's fields through these static helpers;
        // each setter returns the value it stored.
        s.pendingImage = v;
        return v;
    }
    public static boolean isCancelled(ChannelBrowseScreen s) { return s.cancelled; }
    public static boolean[] getLoadedFlags(ChannelBrowseScreen s) { return s.loadedFlags; }
    public static String[] getThumbnailUrls(ChannelBrowseScreen s) { return s.thumbnailUrls; }
    public static String getExtension(ChannelBrowseScreen s, String url) { return extensionOf(url); }
    public static Image getPendingImage(ChannelBrowseScreen s) { return s.pendingImage; }
    public static ItemList getThumbnailList(ChannelBrowseScreen s) { return s.thumbnailList; }
    public static boolean setActive(ChannelBrowseScreen s, boolean v) { s.active = v; return v; }
    public static Thread setLoaderThread(ChannelBrowseScreen s, Thread v) { s.loaderThread = v; return v; }
}
