/*
 * Shows one news item in mode 4 and a full-screen picture in mode 9; onCommand's id selects the
 * mode. In mode 4, requestDetails sends request 66 for the item at NewsApp.pageNumber, and
 * onResult builds an image-and-text panel from the reply. Keys -4 and -3 step one item per page,
 * and -5 opens the item. The enclosure URL is handed to the platform for 3gp or stored in
 * NewsApp.pendingUrl for mode 9, which fetches, scales and centres it on a worker thread. The
 * state values 1, 2 and -1 decide what a soft-key message does.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EpisodeScreen extends BaseScreen {
    private String itemTitle;
    private String description;
    private String thumbnailUrl;
    private String enclosureUrl;
    private Image thumbnail;
    /**
     * Set by the worker thread once the photo is scaled; paintContent draws the photo only while
     * this is true.
     */
    private boolean showImage;
    /**
     * Set when fetching fails and icon 1 replaces the photo, so a cross is drawn over it.
     */
    private boolean showCross;
    private ImageTextPanel item;
    private Image photo;
    /**
     * Copied from NewsApp.sectionSettings length; with one item per page it equals pageCount.
     */
    private int itemCount;
    private int selectedIndex;
    private int pageCount;
    private int pageIndex;
    /**
     * The page in effect before a page change, restored if that change's request is cancelled in
     * state 2.
     */
    private int savedIndex;
    /**
     * Picture-loading thread. Clearing it on dispose or back drops only the reference; the thread
     * keeps running.
     */
    private Thread worker;

    public EpisodeScreen() {
        itemTitle = null;
        description = null;
        thumbnailUrl = null;
        enclosureUrl = null;
        thumbnail = null;
        showImage = false;
        showCross = false;
        photo = null;
        itemCount = 0;
        selectedIndex = 0;
        pageCount = 0;
        pageIndex = 0;
        worker = null;
    }

    public final void dispose() {
        worker = null;
    }

    public final void onError(final int errorCode) {}

    public final void onFault(final int faultCode, final Hashtable faultData) {}

    /**
     * Id 4 draws the footer, then puts '>' right of the screen centre and '<' left of it, each
     * vertically centred in the footer band. With footerHeight 30 and font height 16, the text top
     * sits at screen height minus 30 plus 7.
     */
    public final void paintContent(final Graphics g) {
        switch (screenId) {
            case 4: {
                footer.paint(g);
                if (hasNextPage()) {
                    g.setFont(Fonts.getFont(Config.fontId));
                    if (nextArrowWidth == 0) {
                        nextArrowWidth = g.getFont().stringWidth(">");
                    }
                    g.setColor(Config.arrowColor);
                    g.drawString(">", Config.screenWidth / 2 + g.getFont().stringWidth(">") + 2, AppContext.getInstance().getHeight() - Config.footerHeight + (Config.footerHeight - g.getFont().getHeight()) / 2, 0);
                }
                if (hasPrevPage()) {
                    g.setFont(Fonts.getFont(Config.fontId));
                    if (prevArrowWidth == 0) {
                        prevArrowWidth = g.getFont().stringWidth("<");
                    }
                    g.setColor(Config.arrowColor);
                    g.drawString("<", Config.screenWidth / 2 - g.getFont().stringWidth("<") - 2, AppContext.getInstance().getHeight() - Config.footerHeight + (Config.footerHeight - g.getFont().getHeight()) / 2, 0);
                    break;
                }
                break;
            }
            case 9: {
                if (showImage && photo != null) {
                    g.setColor(Config.backgroundColor);
                    // Clears the band between the top icon's height and the footer, then centres
                    // the photo in it. With a 240x320 screen, footer 30, icon height 20 and a
                    // 200x150 photo, the photo lands at x 20 and y (320-50-150)/2+20 = 80.
                    g.fillRect(0, Strings.getIcon(10).getHeight(), Config.screenWidth, AppContext.getInstance().getHeight() - (Config.footerHeight + Strings.getIcon(10).getHeight()));
                    g.drawImage(photo, (AppContext.getInstance().getWidth() - photo.getWidth()) / 2, (AppContext.getInstance().getHeight() - (Config.footerHeight + Strings.getIcon(10).getHeight()) - photo.getHeight()) / 2 + Strings.getIcon(10).getHeight(), 0);
                    if (showCross) {
                        Image img = null;
                        try {
                            img = Image.createImage("/cross_icon.png");
                        }
                        catch (Exception e) {}
                        // The cross is offset from the photo's top-left corner by one icon width
                        // and one icon height.
                        g.drawImage(img, (AppContext.getInstance().getWidth() - photo.getWidth()) / 2 + img.getWidth(), (AppContext.getInstance().getHeight() - (Config.footerHeight + Strings.getIcon(10).getHeight()) - photo.getHeight()) / 2 + Strings.getIcon(10).getHeight() + img.getHeight(), 0);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Always returns false, so no key is reported as consumed. In mode 4, a page change records
     * the old page before moving.
     */
    public final boolean onKeyPressed(final int keyCode, final int gameAction) {
        switch (screenId) {
            case 4: {
                switch (keyCode) {
                    case -4: {
                        if (hasNextPage() && pageIndex < pageCount - 1) {
                            savedIndex = NewsApp.pageNumber;
                            pageIndex++;
                            break;
                        }
                        return false;
                    }
                    case -3: {
                        if (hasPrevPage() && pageIndex > 0) {
                            savedIndex = NewsApp.pageNumber;
                            pageIndex--;
                            break;
                        }
                        return false;
                    }
                    // Acts only while the panel is enabled. A 3gp enclosure goes to
                    // platformRequest; any other opens id 9, which reads NewsApp.pendingUrl set by
                    // onResult.
                    case -5: {
                        if (item.enabled) {
                            if (MimeTypes.getExtension(enclosureUrl).equals("3gp")) {
                                try {
                                    AppContext.getInstance().midlet.platformRequest(enclosureUrl);
                                }
                                catch (Exception e) {}
                                return false;
                            }
                            AppContext.getInstance().showScreen(9);
                        }
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
                // a page change reloads the details of the newly selected item
                NewsApp.pageNumber = pageIndex;
                startRefresh();
                // State 2 marks a page-change request, which onMessage undoes differently from the
                // first load in state 1.
                setState(2);
                requestDetails();
                break;
            }
        }
        return false;
    }

    /**
     * Any tap while the list is enabled acts as key -5; the coordinates are ignored.
     */
    public final boolean onPointerPressed(final int x, final int y) {
        if (scroller != null && SelectionList.isEnabled()) {
            onKeyPressed(-5, 0);
        }
        return false;
    }

    public final void onMessage(final String string) {
        super.onMessage(string);
        // In id 4, Strings.get(26) cancels and goes back in state 1, or cancels and restores the
        // previous page in state 2. Strings.get(25) goes back in state -1. Id 9 hides the photo
        // and goes back on the matching string for its state.
        switch (screenId) {
            case 4: {
                switch (state) {
                    case 1: {
                        if (string.equals(Strings.get(26))) {
                            cancelRequest();
                            AppContext.getInstance().back();
                            break;
                        }
                        break;
                    }
                    case -1: {
                        if (string.equals(Strings.get(25))) {
                            worker = null;
                            AppContext.getInstance().back();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (string.equals(Strings.get(26))) {
                            cancelRequest();
                            // Restoring both values keeps the shared page number and the local
                            // index on the item still shown.
                            NewsApp.pageNumber = savedIndex;
                            pageIndex = savedIndex;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (state) {
                    case 1: {
                        if (string.equals(Strings.get(26))) {
                            showImage = false;
                            worker = null;
                            AppContext.getInstance().back();
                            break;
                        }
                        break;
                    }
                    case -1: {
                        if (string.equals(Strings.get(25))) {
                            showImage = false;
                            worker = null;
                            AppContext.getInstance().back();
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    public final void onCommand(final int id) {
        screenId = id;
        try {
            if (fonts == null) {
                fonts = Fonts.getInstance();
            }
        }
        catch (Exception e) {}
        switch (id) {
            case 4: {
                initSoftKeyBars();
                startRefresh();
                setState(1);
                requestDetails();
                // requestDetails has already copied NewsApp.pageNumber into selectedIndex, so
                // paging starts on the chosen item and savedIndex holds it.
                itemCount = NewsApp.sectionSettings.length;
                savedIndex = (pageIndex = selectedIndex);
                computePageCount();
                break;
            }
            case 9: {
                statusEnabled = false;
                initSoftKeyBars();
                try {
                    setSoftKeyLabel(Strings.get(25), 1);
                }
                catch (Exception ex) {}
                needsFill = true;
                showCross = false;
                // NewsApp.currentCategory holds the item title that onResult stored, and loadImage
                // fetches the enclosure URL stored in NewsApp.pendingUrl.
                itemTitle = NewsApp.currentCategory;
                startRefresh();
                setState(1);
                loadImage(NewsApp.pendingUrl);
                break;
            }
        }
    }

    public final void resume() {
        super.resume();
        switch (screenId) {
            case 4: {
                statusEnabled = true;
                NewsApp.useCache = true;
                ((BaseScreen)AppContext.getInstance().current).setStatusText(BaseScreen.statusText);
                break;
            }
        }
    }

    public final void pause() {
        super.pause();
        switch (screenId) {
            case 4: {
                return;
            }
            case 9: {
                statusEnabled = false;
                break;
            }
        }
    }

    public final void onResult(final int requestId, final Object result) {
        switch (requestId) {
            // Request 66 is the reply to requestDetails. If any of the four fields is missing, the
            // toString call fails and the whole update is skipped after a stack trace.
            case 66: {
                try {
                    loadingSoftKeyBar.setRightLabel("");
                    final Dictionary details = (Dictionary)((Dictionary)result).get("result");
                    itemTitle = details.get("title").toString();
                    NewsApp.currentCategory = itemTitle;
                    description = details.get("description").toString();
                    thumbnailUrl = details.get("thumbnailUrl").toString();
                    enclosureUrl = details.get("enclosureUrl").toString();
                    NewsApp.pendingUrl = enclosureUrl;
                    try {
                        setSoftKeyLabel(Strings.get(25), 1);
                    }
                    catch (Exception ex) {}
                    fillColor = Config.backgroundColor;
                    setTitle(NewsApp.locale);
                    // Old list and scroller contents are cleared first, so a page change replaces
                    // the panel instead of adding a second one.
                    if (contentList != null && contentList.items.size() > 0) {
                        contentList.clearItems();
                    }
                    if (scroller != null && scroller.items.size() > 0) {
                        scroller.items.removeAllElements();
                    }
                    // The list takes the scroller viewport minus the footer height.
                    contentList = new ItemList(new Rect(scroller.viewport.x, scroller.viewport.y, scroller.viewport.width, scroller.viewport.height - BaseScreen.footer.bounds.height));
                    try {
                        thumbnail = Image.createImage(Strings.getIcon(2));
                    }
                    catch (Exception ex2) {}
                    thumbnail = NewsApp.scaleImage(thumbnail, 100, 100);
                    try {
                        item = new ImageTextPanel(itemTitle, thumbnailUrl, description, new Rect(contentList.bounds));
                        item.setMaxSize(80, 80);
                        item.start();
                        item.setLayout(53, 20, 12);
                        item.drawBackground = false;
                        // Icon 11 marks a 3gp enclosure, which select passes to the platform, and
                        // icon 14 marks any other, which opens in id 9.
                        if (MimeTypes.getExtension(enclosureUrl).equals("3gp")) {
                            item.setIcon(Strings.getIcon(11), 40);
                        }
                        else {
                            item.setIcon(Strings.getIcon(14), 40);
                        }
                    }
                    catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    contentList.addItem(item);
                    scroller.addItem(contentList);
                    // State -1 ends loading; from here Strings.get(25) in onMessage goes back.
                    setState(-1);
                    ((BaseScreen)AppContext.getInstance().current).setStatusText(BaseScreen.statusText);
                    break;
                }
                catch (Exception ex4) {
                    ex4.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * The runnable writes photo, showCross and showImage on this screen from its own thread;
     * paintContent reads them.
     */
    private void loadImage(final String imageUrl) {
        worker = new Thread(new Runnable() {
            private final String url = imageUrl;

            public final void run() {
                try {
                    photo = fetchImage(url);
                    if (photo == null) {
                        photo = Strings.getIcon(1);
                        showCross = true;
                    }
                    final int maxWidth = AppContext.getInstance().getWidth();
                    final int height = AppContext.getInstance().getHeight();
                    final int maxHeight = height - (Config.headerHeight + Config.footerHeight + 4);
                    final int imageWidth = photo.getWidth();
                    final int imageHeight = photo.getHeight();
                    int newWidth = 0;
                    int newHeight = 0;
                    // Scales only when the photo exceeds the space, using an integer percent
                    // ratio. Wider images fit maxWidth: 640x480 gives ratio 133, height
                    // 240*100/133 = 180 and width 180*133/100 = 239. Taller or square ones fit
                    // maxHeight: 400x600 with maxHeight 256 gives ratio 150, width 170 and height
                    // 255.
                    if (imageWidth > maxWidth || imageHeight > maxHeight) {
                        if (imageWidth > imageHeight) {
                            final int ratio = imageWidth * 100 / imageHeight;
                            newHeight = maxWidth * 100 / ratio;
                            newWidth = newHeight * ratio / 100;
                        }
                        else if (imageHeight >= imageWidth) {
                            final int ratio = imageHeight * 100 / imageWidth;
                            newWidth = maxHeight * 100 / ratio;
                            newHeight = newWidth * ratio / 100;
                        }
                        photo = NewsApp.scaleImage(photo, newWidth, newHeight);
                    }
                    // Setting showImage after scaling makes paintContent start drawing. The title
                    // shows the item title and the state becomes -1.
                    showImage = true;
                    showMessage(itemTitle);
                    reset();
                    setState(-1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        worker.start();
    }

    /**
     * Returns a decoded image or null. Redirects 301 to 303 and 307 are followed through the
     * Location header. Only a 200 reply whose declared length is nonzero and under 102400 is
     * decoded; any other status, the hop limit or an exception gives null. A length of -1,
     * reported when the size is unknown, passes the size check.
     */
    public static Image fetchImage(String imageUrl) {
        int hopCount = 0;
        try {
            // follows up to five redirects
            do {
                if (hopCount >= 5) {
                    return null;
                }
                final HttpConnection connection = (HttpConnection)Connector.open(imageUrl, Connector.READ_WRITE);
                final InputStream is = connection.openInputStream();
                final int responseCode = connection.getResponseCode();
                if ((responseCode < HttpConnection.HTTP_MOVED_PERM || responseCode > HttpConnection.HTTP_SEE_OTHER) && responseCode != HttpConnection.HTTP_TEMP_REDIRECT) {
                    if (responseCode == HttpConnection.HTTP_OK && connection.getLength() < 102400L) {
                        if (connection.getLength() == 0L) {
                            is.close();
                            connection.close();
                            return null;
                        }
                        final Image image;
                        try {
                            image = Image.createImage(is);
                        }
                        finally {
                            is.close();
                            connection.close();
                        }
                        return image;
                    }
                    is.close();
                    connection.close();
                    return null;
                }
                imageUrl = connection.getHeaderField("location");
                is.close();
                connection.close();
            } while (++hopCount <= 5);
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With no items, pageCount is left unchanged. Otherwise, at one item per page, pageCount
     * becomes itemCount, so 7 items give pages 0 to 6.
     */
    private void computePageCount() {
        if (itemCount == 0) {
            return;
        }
        if (itemCount < 1) {
            pageCount = 1;
        }
        if (itemCount % 1 == 0) {
            pageCount = itemCount / 1;
            return;
        }
        if (itemCount % 1 == 0) {
            return;
        }
        pageCount = itemCount / 1 + 1;
    }

    /**
     * With pageCount 0 this is false at pageIndex 0, since 0 < -1 fails.
     */
    private boolean hasNextPage() {
        return pageIndex < pageCount - 1;
    }

    private boolean hasPrevPage() {
        return pageIndex > 0;
    }

    /**
     * Callers must set NewsApp.pageNumber first, because it picks the item whose guid is sent. The
     * response filter limits the reply to the four fields onResult reads, and the right soft-key
     * label set here is cleared there.
     */
    private void requestDetails() {
        this.loadingSoftKeyBar.setRightLabel(Strings.get(26));
        this.selectedIndex = NewsApp.pageNumber;
        final Hashtable params = new Hashtable();
        params.put("itemGuid", NewsApp.sectionSettings[this.selectedIndex].get("guid"));
        params.put("profileName", "NOKIA");
        final Vector filteredKeys = new Vector();
        filteredKeys.addElement("title");
        filteredKeys.addElement("thumbnailUrl");
        filteredKeys.addElement("enclosureUrl");
        filteredKeys.addElement("description");
        final ResponseFilter filter = new ResponseFilter(filteredKeys);
        params.put("responseFilter", filter);
        this.sendJsonRequest(66, 0, params);
    }

    private void showMessage(final String message) {
        this.setTitle(message);
    }
}
