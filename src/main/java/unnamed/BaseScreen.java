package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A screen of MyNews: Screen plus what the screens share, the banner under the list
 * (footer holding adBanner), its soft-key label and ad state, and the
 * remote calls to the news service.
 */
public abstract class BaseScreen extends Screen {
    public static String statusText;
    public static ItemList footer;
    public static ScrollingLabel adBanner;
    public static boolean statusEnabled;
    public static Hashtable[] slides;
    public static Hashtable[] tickerItems;
    public static int tickerIndex;
    public static Image fetchedAd;
    public static Image adImage;
    public static String adLink;
    public static String adClickUrl;
    public static String adImageUrl;
    public static Vector adIds;
    public static int adCount;
    public static int adIndex;

    public Fonts fonts;
    public HorizontalStrip tabs;
    public ItemList contentList;
    public Hashtable currentRecord;
    public int nextArrowWidth;
    public int prevArrowWidth;
    private RemoteApi remoteApi;

    // the soft key bars: softKeyBar for the screen, loadingSoftKeyBar (Cancel) while loading
    public final void initSoftKeyBars() {
        // Both bars are rebuilt on every call, so any labels set earlier are lost.
        softKeyBar = new SoftKeyBar(this);
        loadingSoftKeyBar = new SoftKeyBar(this);
        loadingSoftKeyBar.setRightLabel(Strings.get(26));
    }

    /**
     * Each call replaces remoteApi, so cancelRequest only cancels the most recent request. The id
     * is the one the screen's onResult cases switch on, for example 49 in ChannelScreen.
     */
    public final void sendJsonRequest(int id, int retries, Hashtable params) {
        StringBuffer json = new StringBuffer();
        Dictionary.write(params, json);
        remoteApi = new RemoteApi(this);
        remoteApi.setRetries(retries);
        remoteApi.callAsync(id, json.toString());
    }

    // shows the banner's label on the left soft key
    public final void setStatusText(String label) {
        // Does nothing before initSoftKeyBars or when there is no label.
        if (softKeyBar != null && label != null) {
            softKeyBar.setLeftLabel(label);
        }
    }

    // cancels the running request and shows the screen again
    public final void cancelRequest() {
        // Null when no request has been sent; reset and state -1 still run.
        if (remoteApi != null) {
            remoteApi.cancel();
        }
        reset();
        setState(-1);
    }

    // the banner's soft key: an ad opens its click URL
    public void onMessage(String msg) {
        // Acts only on the label Strings.get(328) while an ad link is set; a failing
        // platformRequest is ignored.
        if (msg.equals(Strings.get(328)) && adLink != null) {
            try {
                AppContext.getInstance().midlet.platformRequest(adLink);
            } catch (Exception e) {
            }
        }
    }
}
