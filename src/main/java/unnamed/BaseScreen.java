package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A screen of MyNews: Screen plus what the screens share, the banner under the list
 * (sharedMenu holding sharedResources), its soft-key label and ad state, and the
 * remote calls to the news service.
 */
public abstract class BaseScreen extends Screen {
    public static String baseUrl;
    public static ItemList sharedMenu;
    public static ScrollingLabel sharedResources;
    public static boolean syncEnabled;
    public static Hashtable[] recordBuffer;
    public static Hashtable[] recordCache;
    public static int retryCount;
    public static Image loadingIcon;
    public static Image errorIcon;
    public static String downloadUrl;
    public static String lastUrl;
    public static String lastMessage;
    public static Vector pendingItems;
    public static int pageOffset;
    public static int pendingRequest;

    public Fonts fonts;
    public HorizontalStrip pageInfo;
    public HorizontalStrip strip;
    public ItemList commandBar;
    public Hashtable currentRecord;
    public int focusIndex;
    public int scrollOffset;
    public SelectionList area = scroller;
    private RemoteApi remoteApi;

    // the soft key bars: softKeyBar for the screen, loadingSoftKeyBar (Cancel) while loading
    public final void initSoftKeyBars() {
        softKeyBar = new SoftKeyBar(this);
        loadingSoftKeyBar = new SoftKeyBar(this);
        loadingSoftKeyBar.setRightLabel(Strings.get(26));
    }

    public final void sendJsonRequest(int id, int retries, Hashtable params) {
        StringBuffer json = new StringBuffer();
        Dictionary.write(params, json);
        remoteApi = new RemoteApi(this);
        remoteApi.setRetries(retries);
        remoteApi.callAsync(id, json.toString());
    }

    // shows the banner's label on the left soft key
    public final void sendRequest(String label) {
        if (softKeyBar != null && label != null) {
            softKeyBar.setLeftLabel(label);
        }
    }

    // cancels the running request and shows the screen again
    public final void release() {
        if (remoteApi != null) {
            remoteApi.cancel();
        }
        reset();
        setState(-1);
    }

    // the banner's soft key: an ad opens its click URL
    public void onMessage(String msg) {
        if (msg.equals(Strings.get(328)) && downloadUrl != null) {
            try {
                AppContext.getInstance().midlet.platformRequest(downloadUrl);
            } catch (Exception e) {
            }
        }
    }
}
