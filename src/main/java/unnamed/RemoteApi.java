package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class RemoteApi {
    public boolean cancelled = false;
    public HttpClient client;
    private Screen listener;
    /**
     * A method's position in this array is its id, passed to callAsync and handed back to the
     * listener. Entries repeat, so callers depend on positions rather than names, and reordering
     * or removing an entry changes every later id.
     */
    public static final String[] methodNames = {
        "sharefun.getSupportedCarriers",
        "sharefun.createAccount",
        "sharefun.subscribe",
        "sharefun.unsubscribe",
        "rssapi.createGroup",
        "rssapi.createFeed",
        "userprofile.getUserGroups",
        "user.requestKeyToRegisterEmail",
        "channel.shareChannel",
        "channel.subscribe",
        "channel.getSubscriptions",
        "channel.getNumberOfSubscriptions",
        "user.requestKeyToRegisterPhone",
        "user.register",
        "user.unregister",
        "user.getUserInfo",
        "user.changePassword",
        "user.requestKeyToAddPhone",
        "user.requestKeyToAddEmail",
        "user.addPhoneOrEmail",
        "user.removePhoneOrEmail",
        "channel.getNumberOfSubscriptions",
        "channel.getSubscriptions",
        "channel.subscribe",
        "channel.unsubscribe",
        "channel.getNumberOfChannels",
        "phone.getSupportedCountries",
        "channel.getChannels",
        "channel.getChannel",
        "phone.getSupportedCarriers",
        "channel.createChannel",
        "channel.removeChannel",
        "channel.updateChannel",
        "channel.reportAbuse",
        "channel.getNumberOfComments",
        "channel.getComments",
        "channel.postComment",
        "channel.removeComment",
        "channel.shareChannel",
        "channel.getPublicChannels",
        "member.getPermissions",
        "member.getMembers",
        "member.requestToJoin",
        "member.acceptRequestToJoin",
        "member.inviteMemberByLogin",
        "member.inviteMemberByEmail",
        "member.inviteMemberByPhone",
        "member.addMember",
        "member.removeMember",
        "item.getItems",
        "item.remove",
        "item.update",
        "item.ratePercent",
        "item.share",
        "item.comment",
        "item.markAbuse",
        "",
        "channel.getNumberOfPublicChannels",
        "item.getPublicItems",
        "item.getNumberOfPublicItems",
        "item.getNumberOfItems",
        "search.getCount",
        "search.search",
        "user.getUserType",
        "member.getNumberOfMembers",
        "channel.uploadThumbnail",
        "item.getItem",
        "member.getNumberOfJoinRequestsByOwner",
        "member.getJoinRequestsByOwner",
        "member.getNumberOfJoinRequestsByApplicant",
        "member.getJoinRequestsByApplicant",
        "user.getQuestion",
        "user.isUserExist",
        "user.resetPassword",
        "muvee.getStyles",
        "muvee.getStyle",
        "muvee.processMuvee",
        "muvee.checkStatus",
        "member.getNumberOfJoinRequestsByOwner",
        "seeqpod.search",
        "seeqpod.trackImport",
        "seeqpod.tracksImport",
        "category.getNumberOfCategories",
        "category.getCategories",
        "category.getCategory",
        "phone.getSupportedCountries",
        "user.getPhoneOrEmailInfo",
        "channel.getUserChannels",
        "user.getChallenge",
        "user.registerWithCAPTCHAByPhone",
        "item.getNumberOfComments",
        "item.getComments",
        "item.postComment",
        "item.removeComment",
        "channel.getTopChannels",
        "channel.getNumberOfTopChannels",
        "channel.getNumberOfUpdatedSubscriptionsByInterval",
        "channel.getUpdatedSubscriptionsByInterval",
        "item.getNumberOfUpdatedItemsByInterval",
        "item.getUpdatedItemsByInterval",
        "category.getNumberOfCategories",
        "category.getCategories",
        "channel.getNumberOfChannelsByCategory",
        "channel.getChannelsByCategory",
        "discovery.getSlideshows",
        "advertisement.getAds"
   };
    public Object lastResponse = null;

    public RemoteApi(Screen listener) {
        this.listener = listener;
        this.client = new HttpClient("http://feeds.example/mynews/services/");
    }

    public final void callAsync(final int index, final String param) throws NullPointerException {
        // The client keeps this base URL after the call. Ids 61 and 62 go to the search endpoint
        // and every other id to the feeds endpoint. It is set before the argument checks, so a
        // rejected call still changes it.
        switch (index) {
            case 61:
            case 62:
                this.client.baseUrl = "http://search.example/rsssearch/httprpc/";
                break;
            case 104:
            default:
                this.client.baseUrl = "http://feeds.example/mynews/services/";
                break;
        }

        // A null param throws, while an index out of range returns with no callback at all.
        if (param == null) {
            throw new NullPointerException("No RecordControl found!");
        } else if ((index < 0) || (index >= methodNames.length)) {
            return;
        }

        // Each call runs on its own thread, so the listener callbacks arrive off the UI thread.
        new Thread() {
            private final String requestParam;
            private final int methodIndex;
            private final RemoteApi api;

            public final void run() {
                api.execute(requestParam, RemoteApi.methodNames[methodIndex], methodIndex);
            }

            {
                this.api = RemoteApi.this;

                requestParam = param;
                methodIndex = index;
            }
        }.start();
    }

    public final void setRetries(int count) {
        this.client.retryCount = count;
    }

    public final void execute(String param, String method, int index) {
        try {
            // The response is stored in lastResponse even when the call has been cancelled.
            this.lastResponse = this.client.request(method, param);
            // Cancellation is only checked once the request returns. The flag is cleared so the
            // next call is not dropped, and no callback fires for the cancelled one.
            if (this.cancelled) {
                this.cancelled = false;
                return;
            }
            Dictionary json = new Dictionary(this.lastResponse.toString());

            String result = json.get("result").toString();

            // A result of null means the error object, with errorCode and errorMessage, is passed
            // on as faultCode and faultString. A response with no result key fails on toString()
            // and ends in onError instead.
            if (result.equals("null")) {
                Hashtable error = ((Dictionary) json.get("error")).table;
                Hashtable fault = new Hashtable();

                fault.put("faultCode", error.get("errorCode"));
                fault.put("faultString", error.get("errorMessage"));
                listener.onFault(index, fault);
                this.listener.reset();
            } else {
                listener.onResult(index, json);
            }
        } catch (IOException ex1) {
            this.listener.onError(index);
            this.listener.reset();
        } catch (Exception ex2) {
            this.listener.onError(index);
            this.listener.reset();
        }
    }

    public final void cancel() {
        this.cancelled = true;
        this.client.cancel();
    }

}
