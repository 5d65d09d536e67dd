/*
 * Sends feed load and feed submit requests and hands back their results through PendingResult
 * wrappers. Each public method builds a LoadFeedsImpl or FeedSubmitImpl, and that object's
 * constructor writes the request JSON into serverParams under "gamespcfcreq" and passes itself to
 * VGameUtils straight away. The returned PendingResult wraps that same object: await hands it back
 * at once, and setResultCallback only stores a callback in it. setStatus parses the response
 * according to the stored request type, maps the status code, and posts the callback to the
 * client's looper. For snap views it also inflates a feed list into the caller's LinearLayout on
 * the main thread.
 */
package com.renlavel.android.gms.games.internal.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.adapters.LinearLayoutListView;
import com.renlavel.android.gms.games.ui.adapters.SeeMoreFeedsAdapter;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields of its own, so calls share no state; each request method creates a new worker
 * object and a new PendingResult around it.
 */
public class FeedsImpl implements Feeds {

    /**
     * Intent action used by both getFeedsActivityIntent overloads to open the feeds screen.
     */
    private static final String TOURNAMENT_META_INTENT = "com.veniso.android.games.VIEW_FEEDS";

    /**
     * Request-type tags. SUBMIT_FEEDS is also sent as the "action" of every submitted entry, and
     * GET_FEEDS as the "action" of every load entry. GET_FEEDS, GET_FEEDS_TYPE2 and GET_FEEDS_VIEW
     * then pick the parsing branch in LoadFeedsImpl.setStatus.
     */
    private static final String SUBMIT_FEEDS = "submitfeed";
    private static final String GET_FEEDS = "getfeed";
    private static final String GET_FEEDS_TYPE2 = "getfeed2";
    private static final String GET_FEEDS_VIEW = "getfeedview";

    public FeedsImpl(){

    }

    @Override
    public Intent getFeedsActivityIntent(RenlavelClient renlavelClient) {
        // A null client gives null. setPackage limits the intent to the client's own application
        // package, so only an activity in that package can handle the action.
        if (renlavelClient != null) {
            Intent mIntent = new Intent(TOURNAMENT_META_INTENT);
            mIntent.setPackage(renlavelClient.getContext().getPackageName());
            return mIntent;
        }
        return null;
    }

    @Override
    public Intent getFeedsActivityIntent(RenlavelClient renlavelClient, String gameId) {
        // A null or empty gameId gives null instead of an intent; a valid one is carried as the
        // "GAME_ID" extra.
        if (renlavelClient != null && gameId != null && !gameId.equals("")) {
            Intent mIntent = new Intent(TOURNAMENT_META_INTENT);
            mIntent.putExtra("GAME_ID",gameId);
            mIntent.setPackage(renlavelClient.getContext().getPackageName());
            return mIntent;
        }
        return null;
    }

    @Override
    public void getFeedSnapView(RenlavelClient renlavelClient) {
        //not implemented

    }

    @Override
    public void loadFeedOverlayIcon(RenlavelClient renlavelClient) {
            //not implemented
    }

    @Override
    public PendingResult<FeedsResult> getFeedSnapView(Activity parrentActivity,
                                                      RenlavelClient renlavelClient, FeedRequest feedrequest,
                                                      LinearLayout parentView, int count) {

        // Any null argument or a count of zero or less makes this return null instead of a
        // PendingResult, so callers must check the result for null.
        if (parrentActivity != null
                && renlavelClient != null && parentView != null && count > 0 && feedrequest != null) {
            ArrayList<FeedRequest> mArrayList = new ArrayList<>();
            mArrayList.add(feedrequest);

            // postType 1 and loadedCount -1 are passed, with no loaded-id lists, together with the
            // caller's view and activity. The request starts inside this constructor, before the
            // PendingResult exists.
            final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS_VIEW,renlavelClient, mArrayList, count, null, 1,-1,null, null, parentView, parrentActivity,null);

            // await returns loadInstance at once, with no blocking and no timeout, so its feed
            // data may still be null then. Both setResultCallback overloads ignore the time limit.
            // Batch callbacks and cancel do nothing, and isCanceled is always false.
            return new PendingResult<FeedsResult>() {
                @Override
                public FeedsResult await() {
                    return loadInstance;
                }

                @Override
                public FeedsResult await(long time, TimeUnit timeunit) {
                    return loadInstance;
                }

                @Override
                public void setResultCallback(ResultCallback<FeedsResult> callback) {
                    // The callback field is read only when the runnable posted by setStatus runs.
                    // A callback stored after that point is never invoked for this request.
                    loadInstance.loadFeedsResult = callback;
                }

                @Override
                public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                    loadInstance.loadFeedsResult = callback;
                }

                @Override
                public void addBatchCallback(BatchCallback bc) {

                }

                @Override
                public void cancel() {

                }

                @Override
                public boolean isCanceled() {
                    return false;
                }
            };
        }
        return null;
    }

    @Override
    public PendingResult<FeedsResult> getFeedSnapView(Activity parrentActivity,
                                                      RenlavelClient renlavelClient, String gameId,
                                                      LinearLayout parentView, int count) {
        if (parrentActivity != null
                && renlavelClient != null && parentView != null && count > 0 && gameId != null) {
            // Builds one request for the given game, covering every feed type, and hands it to the
            // same snap-view loader as the FeedRequest overload.
            ArrayList<FeedRequest> mArrayList = new ArrayList<>();

            FeedRequest mFeedRequest = new FeedRequest();

            mFeedRequest.gameId = gameId;
            // Types 0 to 8 are all requested, so the snap view covers every feed type for the
            // game. A null gameId returns null, like the other missing arguments.
            mFeedRequest.feedType.add(0);
            mFeedRequest.feedType.add(1);
            mFeedRequest.feedType.add(2);
            mFeedRequest.feedType.add(3);
            mFeedRequest.feedType.add(4);
            mFeedRequest.feedType.add(5);
            mFeedRequest.feedType.add(6);
            mFeedRequest.feedType.add(7);
            mFeedRequest.feedType.add(8);

            mArrayList.add(mFeedRequest);

            final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS_VIEW,renlavelClient, mArrayList, count, null, 1,-1,null, null, parentView, parrentActivity,null);

            return new PendingResult<FeedsResult>() {
                @Override
                public FeedsResult await() {
                    return loadInstance;
                }

                @Override
                public FeedsResult await(long time, TimeUnit timeunit) {
                    return loadInstance;
                }

                @Override
                public void setResultCallback(ResultCallback<FeedsResult> callback) {
                    loadInstance.loadFeedsResult = callback;
                }

                @Override
                public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                    loadInstance.loadFeedsResult = callback;
                }

                @Override
                public void addBatchCallback(BatchCallback bc) {

                }

                @Override
                public void cancel() {

                }

                @Override
                public boolean isCanceled() {
                    return false;
                }
            };
        }
        return null;
    }

    @Override
    public PendingResult<FeedsResult> getFeedsByAppId(RenlavelClient renlavelClient,
                                                      ArrayList<FeedRequest> feedrequest, int feedCount) {

        // No argument checks here. A null or empty feedrequest list, with no keyed map, leaves the
        // "gamespcfcreq" object empty, though it is still sent to the processor.
        final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS,renlavelClient, feedrequest, feedCount,null, 1,-1,null, null, null, null,null);

        return new PendingResult<FeedsResult>() {
            @Override
            public FeedsResult await() {
                return loadInstance;
            }

            @Override
            public FeedsResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    @Override
    public PendingResult<FeedsResult> getFeedsByAppId(RenlavelClient renlavelClient,
                                                      ArrayList<FeedRequest> feedrequest, int postType, int feedCount) {
        // postType is copied into each entry as "posttype"; passing -1 leaves that key out.
        final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS,renlavelClient, feedrequest, feedCount,null, postType,-1,null,null, null, null,null);

        return new PendingResult<FeedsResult>() {
            @Override
            public FeedsResult await() {
                return loadInstance;
            }

            @Override
            public FeedsResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback) {
                loadInstance.loadFeedsResult = callback;

            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                loadInstance.loadFeedsResult = callback;

            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    @Override
    public PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient,
                                                       HashMap<Integer, FeedRequest> feedrequest,
                                                       int feedCount) {
        // The list argument is null, so the constructor builds its requests from the keyed map.
        // With GET_FEEDS_TYPE2, setStatus fills getRequestedFeedData, keyed by those integer
        // codes, rather than getFeedData.
        final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS_TYPE2,renlavelClient, null, feedCount,feedrequest, 1,-1,null, null, null, null,null);

        return new PendingResult<FeedsResult>() {
            @Override
            public FeedsResult await() {
                return loadInstance;
            }

            @Override
            public FeedsResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    @Override
    public PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient,
                                                       ArrayList<FeedRequest> feedrequest, int feedCount) {

        final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS,renlavelClient, feedrequest, feedCount,null, 1,-1,null, null, null, null,null);

        return new PendingResult<FeedsResult>() {
            @Override
            public FeedsResult await() {
                return loadInstance;
            }

            @Override
            public FeedsResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    @Override
    public PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient,
                                                       ArrayList<FeedRequest> feedrequest, int postType,
                                                       int feedCount, int loadedCount,
                                                       ArrayList<String> loadedAchievementgameidList,
                                                       ArrayList<String> loadedTournamentgameidList) {
        // loadedCount is sent as "loaded", and the two id lists as "loadedldrids" and
        // "loadedtrnids" arrays; an empty or null list leaves its key out.
        final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS,renlavelClient, feedrequest, feedCount,null, postType,loadedCount,loadedAchievementgameidList, loadedTournamentgameidList, null, null,null);

        return new PendingResult<FeedsResult>() {
            @Override
            public FeedsResult await() {
                return loadInstance;
            }

            @Override
            public FeedsResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    @Override
    public PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient,
                                                       ArrayList<FeedRequest> feedrequest, int postType,
                                                       int feedCount, int achcount,
                                                       ArrayList<String> loadedAchievementgameidList,
                                                       ArrayList<String> loadedTournamentgameidList,Player oldPlayer) {
        // achcount fills the loadedCount slot. A non-null oldPlayer is used in place of looking up
        // the current player in the constructor.
        final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS,renlavelClient, feedrequest, feedCount,null, postType,achcount,loadedAchievementgameidList, loadedTournamentgameidList, null, null,oldPlayer);

        return new PendingResult<FeedsResult>() {
            @Override
            public FeedsResult await() {
                return loadInstance;
            }

            @Override
            public FeedsResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    @Override
    public PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient,
                                                       ArrayList<FeedRequest> feedrequest, int postType, int feedCount,int loadedcount) {
        // Same as the longer overload, but with no loaded-id lists, so only "loaded" carries the
        // paging count.
        final LoadFeedsImpl loadInstance = new LoadFeedsImpl(GET_FEEDS,renlavelClient, feedrequest, feedCount, null, postType,loadedcount,null, null, null, null,null);
        return new PendingResult<FeedsResult>() {
            @Override
            public FeedsResult await() {
                return loadInstance;
            }

            @Override
            public FeedsResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void setResultCallback(ResultCallback<FeedsResult> callback, long time, TimeUnit timeunit) {
                loadInstance.loadFeedsResult = callback;
            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    @Override
    public PendingResult<SubmitFeedResult> submitFeed(RenlavelClient renlavelClient,
                                                      ArrayList<FeedRequest> feedrequests) {
        // The constructor builds the submission and, depending on the first request's video path
        // and feed type, sends it either as a plain request or as a file upload.
        final FeedSubmitImpl loadInstance = new FeedSubmitImpl(SUBMIT_FEEDS,renlavelClient,feedrequests);
        return new PendingResult<SubmitFeedResult>() {
            @Override
            public SubmitFeedResult await() {
                return loadInstance;
            }

            @Override
            public SubmitFeedResult await(long time, TimeUnit timeunit) {
                return loadInstance;
            }

            @Override
            public void setResultCallback(ResultCallback<SubmitFeedResult> callback) {
                loadInstance.submitFeedsResult = callback;

            }

            @Override
            public void setResultCallback(ResultCallback<SubmitFeedResult> callback, long time, TimeUnit timeunit) {
                loadInstance.submitFeedsResult = callback;
            }

            @Override
            public void addBatchCallback(BatchCallback bc) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    /**
     * Acts as both the outgoing request, through serverParams, and the FeedsResult handed to the
     * callback. A single setStatus call fills its buffers.
     */
    private static class LoadFeedsImpl extends Games.BaseGamesApiMethodImpl<FeedsResult> {
        /**
         * Stored by the PendingResult and read on the client's looper when the result is
         * delivered.
         */
        private ResultCallback<FeedsResult> loadFeedsResult;
        private Status currentstatus;
        /**
         * Chooses the parsing branch in setStatus. It is reset to "" at the end of setStatus, so
         * any later setStatus call on the same instance changes nothing.
         */
        private String requestType = "";
        /**
         * Always overwritten by the constructor's feedCount argument, which is sent as "count".
         */
        private int feedCount = 15;
        private ArrayList<FeedRequest> feedRequests = new ArrayList<FeedRequest>();
        private FeedBuffer feedsBuffer = null;
        /**
         * Self reference passed to the callback. The posted runnable uses it because inside the
         * Runnable "this" would mean the Runnable.
         */
        private  LoadFeedsImpl mInstace = null;
        private  Player currPlayer = null;
        private int posttype = 1;

        /**
         * Keyed requests for GET_FEEDS_TYPE2. The constructor may set it to null when a list
         * request is used.
         */
        private HashMap<Integer,FeedRequest> reqType2 = new HashMap<>();
        /**
         * Response map keyed by the same codes as reqType2. setStatus sets it to null for
         * GET_FEEDS and GET_FEEDS_VIEW results.
         */
        private HashMap<Integer,Feed> req2Response = new HashMap<>();

        /**
         * reqCodes and reqestedGameIds both follow the order of feedRequests. When the map path is
         * used, index i in each refers to the same entry.
         */
        private ArrayList<Integer> reqCodes = new ArrayList<>();
        private ArrayList<String> reqestedGameIds = new ArrayList<String>();

        private int loadedCount = 0;

        private LinearLayout parentView = null;

        private Activity mActivity = null;

        /**
         * Holds the gameId of the last request built, which the snap-view adapter receives.
         */
        private String feedGameId = "";

        /**
         * All work happens here, in this order: copy the arguments, resolve the game and player,
         * build the JSON, then start processing. doProcess must come last so serverParams is
         * complete when it is read.
         */
        public LoadFeedsImpl(String requestfor,RenlavelClient googleClient,ArrayList<FeedRequest> feedrequest,int feedCount,HashMap<Integer,FeedRequest> feedRequest2,int postType,int loadedCount,ArrayList<String> loadedAchievementgameidList,ArrayList<String> loadedTournamentgameidList,LinearLayout mParentView,Activity mActivity,Player currPlayer){
            this.renlavelClient = googleClient;
            this.requestType = requestfor;
            this.parentView = mParentView;
            this.mInstace = this;
            serverParams = new HashMap<>();
            this.feedCount = feedCount;
            this.mActivity = mActivity;

            feedRequests.clear();

            if(feedrequest != null && feedrequest.size() > 0){
                feedRequests.addAll(feedrequest);
            }

            this.posttype = postType;
            this.loadedCount = loadedCount;
            // Dereferences the current game's metadata, so the client must already have a current
            // game when any load method is called.
            currentGameId = Games.GamesMetadata.getCurrentGame(renlavelClient).getApplicationId();

            if(currPlayer != null){
                this.currPlayer = currPlayer;
            }else {
                this.currPlayer = Games.Players.getCurrentPlayer(renlavelClient);
            }

            // Overwrites the empty default map with the argument, which is null for every
            // list-based overload.
            this.reqType2 = feedRequest2;

            try {
                JSONObject oRequest = new JSONObject();

                // keyed requests: each request is remembered with its code for the response mapping
                if(feedRequests == null || feedRequests.size() <= 0){
                    reqCodes.clear();
                    // HashMap iteration order is not fixed, but feedRequests and reqCodes are
                    // filled in the same pass, so their positions match even though the order
                    // between calls may differ.
                    if(reqType2 != null && reqType2.size() > 0){
                        Iterator<Map.Entry<Integer, FeedRequest>> entries = reqType2.entrySet().iterator();
                        while (entries.hasNext()) {

                            Map.Entry<Integer, FeedRequest> entry = entries.next();
                            FeedRequest mFeedRequest = entry.getValue();
                            feedRequests.add(mFeedRequest);

                            int code = entry.getKey();
                            reqCodes.add(code);

                        }
                    }
                }

                // Each request becomes one entry of oRequest named by its gameId, holding a "feed"
                // object with the paging, count, type and id fields.
                if(feedRequests != null && feedRequests.size() > 0){

                    reqestedGameIds.clear();

                    for (int i = 0; i < feedRequests.size(); i++) {
                        FeedRequest mRequest = feedRequests.get(i);

                        JSONObject oRqlst = new JSONObject();

                        // The action is always GET_FEEDS, even for view and keyed requests;
                        // requestType only affects how the response is parsed.
                        oRqlst.put("action", GET_FEEDS);

                        if(loadedAchievementgameidList != null && loadedAchievementgameidList.size() > 0){
                            JSONArray loadedAchgameidArray = new JSONArray();

                            for (int j = 0; j < loadedAchievementgameidList.size(); j++) {
                                loadedAchgameidArray.put(loadedAchievementgameidList.get(j));
                            }

                            oRqlst.put("loadedldrids",loadedAchgameidArray);

                        }

                        if(loadedTournamentgameidList != null && loadedTournamentgameidList.size() > 0){
                            JSONArray loadedTrngameidArray = new JSONArray();

                            for (int j = 0; j < loadedTournamentgameidList.size(); j++) {
                                loadedTrngameidArray.put(loadedTournamentgameidList.get(j));
                            }

                            oRqlst.put("loadedtrnids",loadedTrngameidArray);
                        }

                        // Sent even when it is the -1 default used by overloads without a loaded
                        // count.
                        oRqlst.put("loaded", this.loadedCount);

                        // Each entry gets its own timestamp, taken as that entry is built.
                        long ts = System.currentTimeMillis();
                        oRqlst.put("ts", ts);

                        oRqlst.put("count", this.feedCount);

                        JSONArray feedtypes = new JSONArray();

                        if(mRequest.feedType != null && mRequest.feedType.size() > 0){

                            for (int j = 0; j < mRequest.feedType.size(); j++) {
                                feedtypes.put(mRequest.feedType.get(j));
                            }
                        }
                        // "type" is left out when the request has no feed types, unlike the submit
                        // path, which always sends it.
                        if(feedtypes.length() > 0) {
                            oRqlst.put("type", feedtypes);
                        }

                        oRqlst.put("leaderboardid", mRequest.leaderboardId);
                        oRqlst.put("tournamentid", mRequest.tournamentId);

                        // Tests the postType parameter, which has the same value as the field.
                        // With -1 the key is left out, so the server gets no post type.
                        if(postType != -1)
                        oRqlst.put("posttype",this.posttype);

                        JSONObject oReq = new JSONObject();
                        oReq.put("feed",oRqlst);

                        // Entries are keyed by gameId, so two requests for the same game keep only
                        // the last one in the JSON. Both copies of the id still go into
                        // reqestedGameIds. For example, requests for game "g" with types [0] and
                        // then [1] send only [1].
                        oRequest.put(mRequest.gameId, oReq);

                        feedGameId = mRequest.gameId;
                        reqestedGameIds.add(mRequest.gameId);

                    }
                }

                // If any put above throws, the catch below only logs it and this line is skipped,
                // yet processing still starts with whatever serverParams holds.
                serverParams.put("gamespcfcreq",oRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sends this object to the processor; the results are applied later in setStatus.
            VGameUtils.getinstance().doProcess(renlavelClient, this);
        }

        /**
         * Filled only by a successful GET_FEEDS_TYPE2 response; null after a successful list or
         * view response.
         */
        @Override
        public HashMap<Integer, Feed> getRequestedFeedData() {
            return req2Response;
        }

        /**
         * Null before a response arrives, after a failure with code 6, and after a GET_FEEDS_TYPE2
         * response.
         */
        @Override
        public FeedBuffer getFeedData() {
            if(feedsBuffer != null){
                return feedsBuffer;
            }else {
                return null;
            }
        }


        /**
         * The caller's LinearLayout, or null once a failure with code 6 or an empty buffer has
         * cleared it.
         */
        @Override
        public View getSnapView(){
            return parentView;
        }

        @Override
        public void setServerparams(HashMap<String, Object> hashMap) {
            this.serverParams = hashMap;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return this.serverParams;
        }


        @Override
        public Status getStatus() {
            return this.currentstatus;
        }

        /**
         * Does nothing when status is null or the request type is already cleared. Code 0 parses
         * the response for the requested game ids, code 6 is reported as 4 and clears the results,
         * and any other code is passed through unchanged with the buffers left as they were.
         */
        @Override
        public void setStatus(Status status,String response) {
            if(status != null && !requestType.equals("")){
                int statusCode = status.getStatusCode();
                if(statusCode == 0){
                    statusCode = 0;


                    if(requestType.equals(GET_FEEDS)){
                        // The parser gets the requested game ids in request order, to match the
                        // response to them.
                        feedsBuffer = VPraserUtils.getFeedBufferFromJson(response,reqestedGameIds);
                        req2Response = null;
                    }else if(requestType.equals(GET_FEEDS_TYPE2)){
                        // The parser gets both the codes and the game ids, whose positions line
                        // up, and returns feeds keyed by code.
                        req2Response = VPraserUtils.getFeedBufferFromJson(response,reqCodes,reqestedGameIds);
                        feedsBuffer = null;
                    }
                    else if(requestType.equals(GET_FEEDS_VIEW)){
                        //GOT all feeds
                        feedsBuffer = VPraserUtils.getFeedBufferFromJson(response,reqestedGameIds);
                        req2Response = null;
                        // The view is filled before the callback is posted. When the client's
                        // looper is the main looper, the inflation runnable is queued first, so
                        // the list is in place when the callback runs.
                        inflateFeedsSnapView(feedsBuffer);
                    }
                }else if(statusCode == 6){
                    // Example: a server status of 6 yields
                    // GamesStatusCodes.createStatusInstance(4) for getStatus.
                    statusCode = 4;
                    if(requestType.equals(GET_FEEDS) || requestType.equals(GET_FEEDS_VIEW)){

                        feedsBuffer = null;
                        // Clearing parentView makes getSnapView return null after a failed view
                        // load.
                        parentView = null;

                    }
                }
                // Built for every code, so getStatus is non-null after any setStatus call that
                // gets past the guard.
                this.currentstatus = GamesStatusCodes.createStatusInstance(statusCode);

                if(requestType.equals(GET_FEEDS) || requestType.equals(GET_FEEDS_TYPE2) || requestType.equals(GET_FEEDS_VIEW)){
                    // If the client has no looper, the callback is never called, and the result
                    // can only be read through await and getStatus.
                    if(renlavelClient.getLooper() != null){

                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (loadFeedsResult != null && mInstace != null) {

                                    loadFeedsResult.onResult(mInstace);
                                }
                            }
                        };
                        Handler mHandler = new Handler(renlavelClient.getLooper());
                        mHandler.post(mRunnable);
                    }
                }
            }
            // Runs even when status was null, so the first setStatus call always ends the
            // instance's handling.
            requestType = "";
        }

        /**
         * Adds a vertical container holding the inflated list to parentView. With a null or empty
         * buffer, or no parentView, it clears parentView instead.
         */
        private void inflateFeedsSnapView(final FeedBuffer mBuffer){
            try {
                if(mBuffer != null && mBuffer.getCount() > 0 && parentView != null) {

                    try {

                        // The wrapper layout is created on the calling thread, but it is only
                        // attached on the main thread below.
                        final LinearLayout parent  = new LinearLayout(mActivity);
                        final LinearLayout.LayoutParams parnetparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        parent.setLayoutParams(parnetparams);
                        parent.setOrientation(LinearLayout.VERTICAL);

                        // Android views may only be changed on the main thread, so inflation,
                        // adapter setup and addView run in a runnable posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater linflater;
                            View snapView;

                            LinearLayoutListView mListView;

                            linflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            snapView =linflater.inflate(R.layout.n_view_linearlayoutlistview, null);
                            mListView = (LinearLayoutListView)snapView.findViewById(R.id.vertical_list);

                            parentView.setLayoutParams(parnetparams);

                            // The current player is looked up again here rather than taken from
                            // currPlayer.
                            Player mxPlayer = Games.Players.getCurrentPlayer(renlavelClient);

                            if(mBuffer != null && mBuffer.getCount() > 0) {
                                try {
                                    // The adapter gets the whole buffer and the gameId of the last
                                    // request built.
                                    mListView.setAdapter(new SeeMoreFeedsAdapter(mActivity, mBuffer,mxPlayer,renlavelClient,feedGameId));

                                    parent.addView(snapView);

                                    // Each successful load appends another container to parentView
                                    // without removing earlier children.
                                    parentView.addView(parent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // An empty result leaves nothing to show, so getSnapView returns null for it.
                    parentView = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and sends a feed submission, then reports "success" or "fail" through
     * getSubmissionStatus to the stored callback.
     */
    private static class FeedSubmitImpl extends Games.BaseGamesApiMethodImpl<SubmitFeedResult> {

        private String requestType = "";

        private ResultCallback<SubmitFeedResult> submitFeedsResult;

        private ArrayList<FeedRequest> feedRequests = new ArrayList<FeedRequest>();
        /**
         * Self reference handed to the callback from the posted runnable.
         */
        private SubmitFeedResult mInstace = null;
        /**
         * Stays "" unless setStatus sees code 0 ("success") or 6 ("fail"); any other code leaves
         * it empty.
         */
        private String sStatus = "";
        private Status currentstatus;

        /**
         * feedrequest must be non-null, because ArrayList.addAll throws NullPointerException on
         * null. The request is sent before the constructor returns.
         */
        public FeedSubmitImpl(String requestfor, RenlavelClient googleClient,ArrayList<FeedRequest> feedrequest) {
            this.renlavelClient = googleClient;
            this.requestType = requestfor;
            this.mInstace = this;
            serverParams = new HashMap<>();

            feedRequests.clear();
            feedRequests.addAll(feedrequest);

            String vidpath = "";
            int posttype = 0;

            try {

                JSONObject oRequest = new JSONObject();

                for (int i = 0; i < feedRequests.size(); i++) {
                    FeedRequest mRequest = feedRequests.get(i);

                    JSONObject oRqlst = new JSONObject();
                    // The action here is the request type, which is SUBMIT_FEEDS for every caller.
                    oRqlst.put("action", this.requestType);

                    long ts = System.currentTimeMillis();
                    oRqlst.put("ts", ts);

                    JSONArray feedtypes = new JSONArray();

                    if(mRequest.feedType != null && mRequest.feedType.size() > 0){

                        for (int j = 0; j < mRequest.feedType.size(); j++) {
                            feedtypes.put(mRequest.feedType.get(j));
                        }
                    }

                    // Always sent, as an empty array when the request has no feed types.
                    oRqlst.put("type", feedtypes);

                    // vidpath and posttype both come from the first request, so the upload
                    // decision depends on one entry.
                    if (i == 0) {
                        vidpath = mRequest.video1;
                    }
                    oRqlst.put("text1", mRequest.text1);
                    oRqlst.put("image1", mRequest.image1);

                    // Image size and ratio keys are sent only when positive, so 0 or negative
                    // values leave them out.
                    if(mRequest.imgWt > 0){
                        oRqlst.put("wt",mRequest.imgWt);
                    }
                    if(mRequest.imgHt > 0){
                        oRqlst.put("ht",mRequest.imgHt);
                    }
                    if(mRequest.imgHtRatio > 0){
                        oRqlst.put("htratio",mRequest.imgHtRatio);
                    }
                    if(mRequest.imgWtRatio > 0){
                        oRqlst.put("wtratio",mRequest.imgWtRatio);
                    }

                    oRqlst.put("video1", mRequest.video1);
                    oRqlst.put("leaderboardid", mRequest.leaderboardId);

                    JSONObject oReq = new JSONObject();
                    oReq.put("feed",oRqlst);
                    // Keyed by gameId like load requests, so a later entry for the same game
                    // replaces an earlier one in the JSON.
                    oRequest.put(mRequest.gameId,oReq);

                }

                serverParams.put("gamespcfcreq",oRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // posttype is the first type of the first request. An empty list or empty type
                // list throws here, is logged, and leaves posttype at 0, which selects the plain
                // request below.
                posttype = feedRequests.get(0).feedType.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // a file is uploaded only for feed types 5 and 2 with a non-empty path
            if((vidpath.trim().equals("") || !(posttype == 5 || posttype == 2))){

                VGameUtils.getinstance().doProcess(renlavelClient, this);
            }else {
                VGameUtils.getinstance().doFileProcess(renlavelClient, this,vidpath);
            }
        }

        @Override
        public String getSubmissionStatus() {
            return sStatus;
        }

        @Override
        public void setServerparams(HashMap<String, Object> hashMap) {
            this.serverParams = hashMap;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return this.serverParams;
        }

        @Override
        public Status getStatus() {
            return this.currentstatus;
        }

        /**
         * Applies the submission result once: code 0 and 6 set sStatus, code 6 is reported as 4,
         * and the callback is posted to the client's looper.
         */
        @Override
        public void setStatus(Status status, String respnse) {
            if(status != null && !requestType.equals("")){
                int statusCode = status.getStatusCode();

                if(statusCode == 0){
                    statusCode = 0;
                    if (requestType.equals(SUBMIT_FEEDS)) {
                        sStatus = "success";
                    }
                }else if(statusCode == 6){
                    statusCode = 4;
                    if (requestType.equals(SUBMIT_FEEDS)) {
                        sStatus = "fail";
                    }
                }
                // Built for every status code that gets past the guard, including codes other than
                // 0 and 6.
                this.currentstatus = GamesStatusCodes.createStatusInstance(statusCode);

                if(requestType.equals(SUBMIT_FEEDS)){
                    // Without a looper on the client the callback is skipped, and the outcome is
                    // only readable through getStatus and getSubmissionStatus.
                    if(renlavelClient.getLooper() != null){

                        Runnable mRunnable = new Runnable() {

                            @Override
                            public void run() {
                                if (submitFeedsResult != null && mInstace != null) {

                                    submitFeedsResult.onResult(mInstace);
                                }
                            }
                        };
                        Handler mHandler = new Handler(renlavelClient.getLooper());
                        mHandler.post(mRunnable);
                    }
                }
            }
            // Clearing the request type makes any later setStatus call on this instance do
            // nothing.
            requestType = "";
        }
    }
}
