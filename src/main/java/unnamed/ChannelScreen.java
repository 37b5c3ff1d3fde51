/*
 * Shows a tabbed list of recent entries per category. The tab strip picks a section, a JSON
 * request with code 49 fetches up to ten entries with title, thumbnail URL and guid, and
 * buildItems turns the reply into rows showing a placeholder image. A background loader thread
 * then fetches thumbnails one row at a time and swaps them in. Replies are cached per section in
 * entries, so going back to a tab rebuilds the list without a new request. The flags cancelled and
 * resumable are shared between the UI and the loader and decide whether a running loader stops for
 * good or restarts from the first row, while loaderThread marks which loader still owns the rows.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChannelScreen extends BaseScreen {
    /**
     * Checked by the loader thread and downloadImage between steps; when set, the loader stops and
     * hands over to resetLoading.
     */
    private boolean cancelled;
    /**
     * Read by resetLoading: true makes a cancelled loader start again from the first row, false
     * lets it end. pause and tab switches clear it.
     */
    private boolean resumable;
    /**
     * The loader that currently owns the rows; an older thread that finds itself replaced stops
     * without touching the list.
     */
    private Thread loaderThread;
    private ItemList itemList;
    private ImageListItem currentItem;
    private int itemCount;
    private String[] thumbnailUrls;
    /**
     * One flag per row whose thumbnail has been set, with ten slots to match the count of 10 sent
     * by requestChannel. Rows already flagged are skipped when a loader starts again without
     * clearing them, as resume does.
     */
    private boolean[] loadedFlags;
    private Image currentImage;
    /**
     * Section shown before the last tab move, used to step the strip back if loading the new
     * section is cancelled.
     */
    private int savedIndex;
    /**
     * Field tables of the current section's results, in list order; handed to the app context when
     * a row is chosen.
     */
    public Hashtable[] items;
    private String currentChannel;
    /**
     * Raw reply per section index, filled on first load; a non-null slot lets a tab switch skip
     * the network.
     */
    private Object[] entries;

    public ChannelScreen() {
        super();
        this.itemCount = 0;
        this.thumbnailUrls = null;
        this.loadedFlags = new boolean[10];
        this.itemList = null;
        // Sized to the number of category keys so a slot can be indexed by sectionIndex.
        this.entries = new Object[AppContext.getInstance().categoryKeys.length];
        this.currentChannel = null;
        this.cancelled = false;
        this.currentImage = null;
        this.loaderThread = null;
        this.currentItem = null;
        this.resumable = true;
    }

    /**
     * Only id 7 sets the screen up: soft keys, state 1 while loading, a tab strip with one button
     * per category name, and then the request for the stored section.
     */
    public final void onCommand(int id) {
        int i2;
        this.screenId = id;
        try {
            if (this.fonts == null) {
                this.fonts = Fonts.getInstance();
            }
        } catch (Exception e) {
        }
        switch (id) {
            case 7:
                initSoftKeyBars();
                try {
                    if (this.softKeyBar == null) {
                        this.softKeyBar = new SoftKeyBar(this);
                    }
                    setSoftKeyLabel(Strings.get(25), 1);
                } catch (Exception e2) {
                }
                startRefresh();
                setState(1);
                this.savedIndex = AppContext.getInstance().sectionIndex;
                this.tabs = new HorizontalStrip(new Rect(this.scroller.viewport));
                i2 = 0;
                while (i2 < AppContext.getInstance().categoryNames.length) {
                    this.tabs.addItem(new LinkButton(this, AppContext.getInstance().categoryNames[i2], 5, 5, 70));
                    i2++;
                }
                // Shrinks the list area to sit below the tabs and above the footer; for example, a
                // viewport at y 20 with height 300, tabs 30 high and a footer 25 high becomes y 50
                // with height 245.
                this.scroller.viewport = new Rect(0, this.scroller.viewport.y + this.tabs.bounds.height, this.scroller.viewport.width, (this.scroller.viewport.height - this.tabs.bounds.height) - this.footer.bounds.height);
                // step the strip until it shows the stored section
                do {
                    // The loop tests only after the press, so the strip moves at least once even
                    // when it already shows the section.
                    this.tabs.handleKeyEvent(-4, 0);
                    i2 = this.tabs.selectedIndex;
                } while (i2 != AppContext.getInstance().sectionIndex);
                AppContext.getInstance().repaint();
                // Picks categoryKeys[sectionIndex]; if sectionIndex is outside the array,
                // currentChannel keeps its previous value, which is null on first entry.
                i2 = 0;
                while (i2 < AppContext.getInstance().categoryKeys.length) {
                    if (i2 == AppContext.getInstance().sectionIndex) {
                        this.currentChannel = AppContext.getInstance().categoryKeys[i2];
                    }
                    i2++;
                }
                requestChannel(this.currentChannel);
                ((BaseScreen) AppContext.getInstance().current).setStatusText(statusText);
                return;
            default:
                return;
        }
    }

    /**
     * Keys are handled only on screen 7 in state -1, once a list is shown; every path returns
     * false.
     */
    public final boolean onKeyPressed(int keyCode, int gameAction) {
        switch (this.screenId) {
            case 7:
                switch (this.state) {
                    case -1:
                        switch (keyCode) {
                            // Select stops the current loader pass, passes the chosen row, the
                            // section's items and its tab name to the app context, and opens
                            // screen 4.
                            case -5:
                                this.cancelled = true;
                                AppContext.getInstance().pageNumber = this.itemList.selectedIndex;
                                AppContext.getInstance().sectionSettings = this.items;
                                AppContext.getInstance().locale = AppContext.getInstance().categoryNames[this.tabs.selectedIndex];
                                AppContext.getInstance().useCache = true;
                                AppContext.getInstance().homeScreen.onInit();
                                AppContext.getInstance().showScreen(4);
                                return false;
                            case -4:
                            case -3:
                                // -3 is ignored on the first section and -4 on the last; otherwise
                                // the strip moves one step and the new section loads. A refused
                                // key falls through to return false.
                                if ((keyCode == -3 && AppContext.getInstance().sectionIndex != 0) || (keyCode == -4 && AppContext.getInstance().sectionIndex != this.entries.length - 1)) {
                                    this.savedIndex = AppContext.getInstance().sectionIndex;
                                    this.currentItem = null;
                                    // Setting cancelled with resumable false makes a running
                                    // loader end instead of restarting, since its rows belong to
                                    // the old list.
                                    this.cancelled = true;
                                    this.resumable = false;
                                    this.tabs.handleKeyEvent(keyCode, gameAction);
                                    AppContext.getInstance().repaint();
                                    AppContext.getInstance().sectionIndex = this.tabs.selectedIndex;
                                    startRefresh();
                                    setState(2);
                                    // An uncached section is fetched; a cached one is passed
                                    // straight to onResult as if its reply had just arrived.
                                    if (this.entries[AppContext.getInstance().sectionIndex] == null) {
                                        int i = 0;
                                        while (i < AppContext.getInstance().categoryKeys.length) {
                                            if (i == AppContext.getInstance().sectionIndex) {
                                                this.currentChannel = AppContext.getInstance().categoryKeys[i];
                                            }
                                            i++;
                                        }
                                        requestChannel(this.currentChannel);
                                        return false;
                                    }
                                    onResult(49, this.entries[AppContext.getInstance().sectionIndex]);
                                    break;
                                }
                            default:
                                return false;
                        }
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final void paintContent(Graphics graphics) {
        this.tabs.paint(graphics);
        this.footer.paint(graphics);
    }

    /**
     * Maps soft key labels to actions by state: in the list state the label 25 set in onCommand
     * goes back, in the error dialog label 5 goes back, and label 26 cancels a load.
     */
    public final void onMessage(String str) {
        super.onMessage(str);
        switch (this.state) {
            case -1:
                if (str.equals(Strings.get(25))) {
                    AppContext.getInstance().back();
                    return;
                }
                return;
            case 0:
                if (str.equals(Strings.get(5))) {
                    AppContext.getInstance().back();
                    return;
                }
                return;
            case 1:
                // During the first load, cancelling leaves the screen, since no list exists yet.
                if (str.equals(Strings.get(26))) {
                    cancelRequest();
                    AppContext.getInstance().back();
                    return;
                }
                return;
            case 2:
                // Cancelling a tab switch keeps the old list: the request is dropped, the earlier
                // loader pass is restarted, and the strip steps one place back toward savedIndex,
                // undoing the single step taken in onKeyPressed.
                if (str.equals(Strings.get(26))) {
                    cancelRequest();
                    this.cancelled = false;
                    if (this.loaderThread != null) {
                        startLoading(this.itemCount);
                    }
                    if (this.savedIndex < AppContext.getInstance().sectionIndex) {
                        this.tabs.handleKeyEvent(-3, 0);
                    } else if (this.savedIndex > AppContext.getInstance().sectionIndex) {
                        this.tabs.handleKeyEvent(-4, 0);
                    }
                    AppContext.getInstance().sectionIndex = this.savedIndex;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Request code 49 gets a dialog with messages 206 and 336; for any code the dialog gets one
     * soft key with label 5 and state 0, where onMessage maps that label to back.
     */
    public final void onError(int i) {
        switch (i) {
            case 49:
                showDialog(Strings.get(206), Strings.get(336));
                break;
        }
        this.dialogSoftKeyBar = new SoftKeyBar(this);
        try {
            this.dialogSoftKeyBar.setLabel(Strings.get(5), 0);
        } catch (Exception e) {
        }
        setState(0);
    }

    /**
     * Acts only when the fault table has faultString or faultCode, and prefers faultString as the
     * dialog text. A faultCode that is not a decimal int makes parseInt throw
     * NumberFormatException out of this method before any dialog appears.
     */
    public final void onFault(int i, Hashtable rootDictionary) {
        String message;
        if (rootDictionary.containsKey("faultString") || rootDictionary.containsKey("faultCode")) {
            if (rootDictionary.containsKey("faultCode")) {
                Integer.parseInt(rootDictionary.get("faultCode").toString());
            }
            message = (rootDictionary.containsKey("faultString") ? rootDictionary.get("faultString") : rootDictionary.get("faultCode")).toString();
            switch (i) {
                case 49:
                    showDialog(Strings.get(206), message);
                    this.dialogSoftKeyBar = new SoftKeyBar(this);
                    try {
                        this.dialogSoftKeyBar.setLabel(Strings.get(5), 0);
                    } catch (Exception e) {
                    }
                    setState(0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Drops the lists, the per-section cache and the loader reference, then hints the collector
     * with System.gc.
     */
    public final void dispose() {
        super.dispose();
        this.thumbnailUrls = null;
        this.loadedFlags = null;
        this.itemList = null;
        this.entries = null;
        this.currentChannel = null;
        this.currentImage = null;
        this.loaderThread = null;
        this.currentItem = null;
        System.gc();
    }

    /**
     * On the first reply for the section, caches it, builds the rows and starts a loader with all
     * flags cleared.
     */
    public final void onResult(int i, Object response) {
        switch (i) {
            case 49:
                if (this.entries[AppContext.getInstance().sectionIndex] == null) {
                    this.entries[AppContext.getInstance().sectionIndex] = response;
                    buildItems(response);
                    this.cancelled = false;
                    for (int i2 = 0; i2 < this.loadedFlags.length; i2++) {
                        this.loadedFlags[i2] = false;
                    }
                    startLoading(this.itemCount);
                    return;
                }
                // For a cached section the rows are rebuilt from the stored reply. With no loader,
                // a fresh one starts; with one still set, cancelled plus resumable true makes that
                // loader call resetLoading at its next check and restart from the first row.
                buildItems(this.entries[AppContext.getInstance().sectionIndex]);
                if (this.loaderThread == null) {
                    this.cancelled = false;
                    for (int i3 = 0; i3 < this.loadedFlags.length; i3++) {
                        this.loadedFlags[i3] = false;
                    }
                    startLoading(this.itemCount);
                    return;
                }
                this.resumable = true;
                this.cancelled = true;
                return;
            default:
                return;
        }
    }

    /**
     * Builds the parameters for request code 49: the ten most recent entries from offset 0 for the
     * given channel alias, filtered to title, thumbnailUrl and guid. The reply comes back through
     * onResult, onError or onFault.
     */
    private void requestChannel(String channelAlias) {
        Hashtable requestData = new Hashtable();
        requestData.put("channelAlias", channelAlias);
        requestData.put("profileName", "NOKIA");
        requestData.put("ordering", "recent");
        Vector fields = new Vector();
        fields.addElement("title");
        fields.addElement("thumbnailUrl");
        fields.addElement("guid");
        requestData.put("responseFilter", new ResponseFilter(fields));
        requestData.put("offset", new Integer(0));
        requestData.put("count", new Integer(10));
        requestData.put("groupAlias", "my_news");
        sendJsonRequest(49, 0, requestData);
    }

    /**
     * Turns the reply's result vector into rows: field tables go to items, each thumbnail URL goes
     * into thumbnailUrls at the same index the loader uses, and each row gets the placeholder
     * image and its title, at most three lines.
     */
    private void buildItems(Object responseData) {
        Image placeholderImage;
        Vector results = null;
        try {
            results = ((ResponseFilter) ((Dictionary) responseData).get("result")).values;
            this.items = new Hashtable[results.size()];
            for (int j = 0; j < results.size(); j++) {
                this.items[j] = ((Dictionary) results.elementAt(j)).table;
            }
        } catch (Exception ex) {
        }
        // Icon 2 is scaled to a square of the row's content width; if scaling fails, the unscaled
        // icon is used.
        placeholderImage = Strings.getIcon(2);
        try {
            placeholderImage = AppContext.getInstance().scaleImage(placeholderImage, ImageListItem.contentWidth, ImageListItem.contentWidth);
        } catch (Exception ex2) {
        }
        this.itemCount = results.size();
        this.thumbnailUrls = null;
        this.thumbnailUrls = new String[this.itemCount];
        this.itemList = new ItemList(new Rect(this.scroller.viewport.x, this.scroller.viewport.y, this.scroller.viewport.width, this.scroller.viewport.height));
        for (int i = 0; i < results.size(); i++) {
            String title = this.items[i].get("title").toString();
            this.thumbnailUrls[i] = this.items[i].get("thumbnailUrl").toString();
            this.currentItem = new ImageListItem(placeholderImage, title, null, null, 4, this.headerHeight, Config.cellHeight, false);
            this.currentItem.maxLines = 3;
            this.currentItem.setImage(placeholderImage);
            this.itemList.addItem(this.currentItem);
        }
        this.itemList.selectCurrent();
        // The list sits at the scroller's first position, so a rebuild replaces it instead of
        // stacking lists.
        if (this.scroller.items.size() == 0) {
            this.scroller.addItem(this.itemList);
        } else {
            this.scroller.items.setElementAt(this.itemList, 0);
        }
        // reset and state -1 show the list and turn on the key handling in onKeyPressed.
        reset();
        setState(-1);
    }

    /**
     * Starts a new loader over rows 0 to count-1 and records it in loaderThread, which is how a
     * loader still running learns it has been replaced.
     */
    private void startLoading(final int count) {
        this.loaderThread = null;
        this.loaderThread = new Thread(new Runnable() {
            public final void run() {
                int i = 0;
                while (i < count) {
                    Image image = null;
                    // Cancellation is checked before the download and again after each step that
                    // takes time or touches the list, so a cancel takes effect quickly; each
                    // cancel exit goes through resetLoading, which restarts only when resumable is
                    // set.
                    if (ChannelScreen.this.cancelled) {
                        ChannelScreen.this.resetLoading();
                        return;
                    } else if (!ChannelScreen.this.loadedFlags[i]) {
                        try {
                            String url = ChannelScreen.this.thumbnailUrls[i];
                            // Entries whose URL has an .mp3 extension get icon 8 and no download;
                            // failed downloads get icon 1.
                            if (extensionOf(url).equals(".mp3")) {
                                image = Strings.getIcon(8);
                            } else {
                                image = ChannelScreen.this.downloadImage(url);
                                if (image == null) {
                                    image = Strings.getIcon(1);
                                }
                            }
                            if (ChannelScreen.this.cancelled) {
                                ChannelScreen.this.resetLoading();
                                return;
                            }
                            // a newer loader (resume or another section) has taken over the rows
                            if (ChannelScreen.this.loaderThread != Thread.currentThread()) {
                                return;
                            }
                            ChannelScreen.this.loadedFlags[i] = true;
                            if (ChannelScreen.this.cancelled) {
                                ChannelScreen.this.resetLoading();
                                return;
                            }
                            ((ImageListItem) ChannelScreen.this.itemList.items.elementAt(i)).setImage(image);
                            if (ChannelScreen.this.cancelled) {
                                ChannelScreen.this.resetLoading();
                                return;
                            }
                            AppContext.getInstance().repaint();
                        } catch (Exception e) {
                            try {
                                image = Strings.getIcon(1);
                                if (ChannelScreen.this.cancelled) {
                                    ChannelScreen.this.resetLoading();
                                    return;
                                }
                                if (ChannelScreen.this.loaderThread == Thread.currentThread()) {
                                    ((ImageListItem) ChannelScreen.this.itemList.items.elementAt(i)).setImage(image);
                                }
                            } catch (Exception e2) {
                            }
                        }
                    }
                    i++;
                }
                // Only the owning loader clears loaderThread and resumable at the end, so onResult
                // can see that no loader is running.
                if (ChannelScreen.this.loaderThread == Thread.currentThread()) {
                    ChannelScreen.this.resumable = false;
                    ChannelScreen.this.loaderThread = null;
                }
            }
        });
        this.loaderThread.start();
    }

    /**
     * Fetches one image over HTTP, following 301, 302, 303 and 307 redirects. Only a 200 reply
     * with length under 20000 bytes is decoded; getLength gives -1 when the length is unknown,
     * which also passes. Any other status, cancellation or an exception gives null, and the stream
     * and connection are closed before returning.
     */
    public final Image downloadImage(String imageUrl) {
        HttpConnection httpConn = null;
        InputStream inputStream = null;
        Image image = null;
        int intRedirectCount = 0;
        try {
            if (this.cancelled) {
                return null;
            }
            do {
                if (intRedirectCount >= 5) {
                    return null;
                }
                if (this.cancelled) {
                    return null;
                }
                httpConn = (HttpConnection) Connector.open(imageUrl, Connector.READ_WRITE);
                inputStream = httpConn.openInputStream();
                // A 200 reply that declares length 0 has nothing to decode.
                if (httpConn.getLength() == 0L && httpConn.getResponseCode() == HttpConnection.HTTP_OK) {
                    inputStream.close();
                    httpConn.close();
                    return null;
                }
                int resp = httpConn.getResponseCode();
                // Any status outside 301 to 303 and 307 ends the loop here.
                if ((resp < HttpConnection.HTTP_MOVED_PERM || resp > HttpConnection.HTTP_SEE_OTHER) && resp != HttpConnection.HTTP_TEMP_REDIRECT) {
                    if (resp == HttpConnection.HTTP_OK && httpConn.getLength() < 20000L) {
                        image = Image.createImage(inputStream);
                        // A cancel during decoding discards the decoded image.
                        if (this.cancelled) {
                            image = null;
                        }
                        inputStream.close();
                        httpConn.close();
                        return image;
                    }
                    inputStream.close();
                    httpConn.close();
                    return null;
                }
                // follow the redirect
                imageUrl = httpConn.getHeaderField("location");
                inputStream.close();
                httpConn.close();
                if (++intRedirectCount > 5) {
                    return null;
                }
            } while (!this.cancelled);
            return null;
        } catch (Exception e) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (Exception e2) {
            }
            return null;
        }
    }

    /**
     * Puts a dot in front of the extension MimeTypes derives from the URL, so it can be compared
     * with ".mp3".
     */
    private static String extensionOf(String url) {
        return new StringBuffer().append(".").append(MimeTypes.getExtension(url)).toString();
    }

    /**
     * Restarts loading on screen 7 without clearing loadedFlags, so rows finished before the pause
     * keep their images and are skipped.
     */
    public final void resume() {
        super.resume();
        switch (this.screenId) {
            case 7:
                this.cancelled = false;
                this.resumable = true;
                startLoading(this.itemCount);
                statusEnabled = true;
                AppContext.getInstance().useCache = false;
                ((BaseScreen) AppContext.getInstance().current).setStatusText(statusText);
                return;
            default:
                return;
        }
    }

    /**
     * Sets cancelled with resumable false, so the loader ends at its next check without
     * restarting.
     */
    public final void pause() {
        super.pause();
        switch (this.screenId) {
            case 7:
                this.cancelled = true;
                this.resumable = false;
                return;
            default:
                return;
        }
    }

    /**
     * Called by the loader when it sees cancelled: with resumable set it clears cancelled and
     * every flag and starts a fresh pass over itemCount rows; otherwise the loader just ends.
     */
    public final void resetLoading() {
        if (this.resumable) {
            this.cancelled = false;
            for (int i = 0; i < this.loadedFlags.length; i++) {
                this.loadedFlags[i] = false;
            }
            startLoading(this.itemCount);
        }
    }
}
