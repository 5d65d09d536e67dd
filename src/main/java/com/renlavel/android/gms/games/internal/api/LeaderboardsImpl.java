/*
 * Implements the leaderboard API with three request classes: metadata loads (LoadImpl), score
 * loads (LoadTopscoresImpl) and score submissions (SubmitScoreImmediateImpl). Each public load or
 * submit method builds one of these, and its constructor does the work at once: it reads the local
 * SQLite cache or builds a JSON map and passes the request to VGameUtils.getinstance().doProcess.
 * Each request handles its reply in setStatus, which parses msg, sets a Status and posts the
 * stored callback through a Handler on the client's looper. The returned PendingResult only wraps
 * that same object, so await gives it back at once. The intent methods build explicit intents
 * limited to the calling app's package.
 */
package com.renlavel.android.gms.games.internal.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VSqliteHelper;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.challenges.VClientCenteredScoresDialog;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;
import com.renlavel.android.gms.games.leaderboard.ScoreSubmissionData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LeaderboardsImpl is a class of operations allowed on Leaderboard in default
 * implementation of this {@link com.renlavel.android.gms.games.leaderboard.Leaderboards}
 * interface. This class connects to back end server and processes the request.
 */
public final class LeaderboardsImpl  implements Leaderboards {
    /**
     * Operation types. The load types are also sent as the "action" value. Of the submit types,
     * only the centric one changes the request: it sends LEADERBOARD_TOP_SCORE as its action. The
     * others are only compared in setStatus and sendCallback to choose which callback, if any,
     * gets the result.
     */
    private static final String LEADERBOARD_METADATA_LOAD = "getleadermeta";
    private static final String LEADERBOARD_TOP_SCORE = "getleaderdata";
    private static final String LEADERBOARD_SUBMIT_SCORE_IMME_TAG = "submitscoreimmediatetag";
    private static final String LEADERBOARD_SUBMIT_SCORE_IMME = "submitscoreimmediate";
    private static final String LEADERBOARD_SUBMIT_SCORE = "submitscore";
    private static final String LEADERBOARD_SUBMIT_SCORE_TAG = "submitscoretag";
    /**
     * Sent with "iscentric" set to "true", so the server builds the list around the player rather
     * than from the top.
     */
    private static final String LEADERBOARD_PLAYER_CENTERED_SCORE = "leaderboardcenteredscore";
    /**
     * Submits a score and reads the player-centred list back in one request. Its result is
     * delivered as a LoadScoresResult rather than a SubmitScoreResult.
     */
    private static final String LEADERBOARD_SUBMIT_SCORE_CENTRIC = "submitscorecentric";
    /**
     * Intent actions for the score and leaderboard screens. The intent methods also set the
     * package, so only components of the calling app can receive them.
     */
    private static final String ACHIEVEMENT_INTENT_ACTION_VIEW_TOPSCORES = "com.veniso.android.games.VIEW_TOPSCORES";
    private static final String ACHIEVEMENT_INTENT_ACTION_VIEW_LEADERBOARDS = "com.veniso.android.games.VIEW_LEADERBOARDS";



    /**
     * Passed to every centric submission this instance makes. The submission shows and keeps its
     * own dialog in its own field.
     */
    private VClientCenteredScoresDialog centeredScoreDailog = null;


    /**
     * Loads the leaderboard metadata list. Cached leaderboards are used
     * unless forceReload is set, otherwise the back end server is called.
     *
     * @param renlavelClient
     * @param forceReload true when server should be called.
     * @return pending result for the leaderboard metadata
     */
    @Override
    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(
            final RenlavelClient renlavelClient, boolean forceReload) {
        // Creating the request starts the work straight away, even if the caller never uses the
        // PendingResult. An empty id asks for every leaderboard of the current game. This line is
        // outside the try, so a failure while building the request reaches the caller instead of
        // turning into a null return.
        final LoadImpl localUpdateinsnace = new LoadImpl(LEADERBOARD_METADATA_LOAD, forceReload, renlavelClient, "");
        try {

            // await returns the request object at once, whether or not a reply has arrived. Its
            // getStatus stays null until the cache is served or setStatus runs, so callers should
            // read results in the callback.
            PendingResult<LeaderboardMetadataResult> pendingAchievemntMetrdataResult = new PendingResult<LeaderboardMetadataResult>() {
                @Override
                public LeaderboardMetadataResult await() {
                    return localUpdateinsnace;
                }

                @Override
                public LeaderboardMetadataResult await(long arg0, TimeUnit arg1) {
                    return localUpdateinsnace;
                }

                @Override
                public void setResultCallback(ResultCallback<LeaderboardMetadataResult> callLoadResult) {
                    // The callback is stored before sendCallback is called, because the posted
                    // runnable reads loadResultObject only when it runs. Trace of a cache hit: the
                    // constructor set status 0 and posted a runnable while no callback existed.
                    // This line stores the callback, and the first runnable that runs delivers the
                    // result and sets delivered. The second runnable then finds delivered true and
                    // does nothing.
                    localUpdateinsnace.loadResultObject = callLoadResult;
                    localUpdateinsnace.sendCallback();
                }

                @Override
                public void setResultCallback(
                        ResultCallback<LeaderboardMetadataResult> callLoadResult,
                        long arg1, TimeUnit arg2) {
                    // The timed variant only stores the callback and ignores the timeout. It is
                    // used when a later setStatus calls sendCallback.
                    localUpdateinsnace.loadResultObject = callLoadResult;
                }

                // Does nothing. The request runs from its constructor and nothing here can stop
                // it, so isCanceled always reports false.
                @Override
                public void cancel() {

                }

                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void addBatchCallback(BatchCallback batchCallback) {

                }
            };
            return pendingAchievemntMetrdataResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the anonymous PendingResult throws, because the request
        // itself was created before the try.
        return null;
    }

    /**
     * Loads leaderboard metadata for the given leaderboard id. Cached
     * leaderboards are used unless forceReload is set, otherwise the back
     * end server is called.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param forceReload    true when server should be called.
     * @return pending result for the leaderboard metadata
     */
    @Override
    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(
            final RenlavelClient renlavelClient, String leaderboardId, boolean forceReload) {
        // Loads the same way with a single leaderboard id. In the constructor, a cache hit then
        // holds only that leaderboard, and the server is asked for it by id.
        final LoadImpl localUpdateinsnace = new LoadImpl(LEADERBOARD_METADATA_LOAD, forceReload, renlavelClient, leaderboardId);
        try {

            PendingResult<LeaderboardMetadataResult> pendingAchievemntMetrdataResult = new PendingResult<LeaderboardMetadataResult>() {
                @Override
                public LeaderboardMetadataResult await() {
                    return localUpdateinsnace;
                }

                @Override
                public LeaderboardMetadataResult await(long arg0, TimeUnit arg1) {
                    return localUpdateinsnace;
                }

                @Override
                public void setResultCallback(ResultCallback<LeaderboardMetadataResult> callLoadResult) {
                    localUpdateinsnace.loadResultObject = callLoadResult;
                    localUpdateinsnace.sendCallback();
                }

                @Override
                public void setResultCallback(
                        ResultCallback<LeaderboardMetadataResult> callLoadResult,
                        long arg1, TimeUnit arg2) {
                    localUpdateinsnace.loadResultObject = callLoadResult;
                }

                @Override
                public void cancel() {

                }

                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void addBatchCallback(BatchCallback batchCallback) {

                }
            };
            return pendingAchievemntMetrdataResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * This method connects to back end server,
     * Load top leaderboard score from response json.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param timeSpan       time span
     * @param collection     leaderboard collection
     * @param maxResults     max leadeboard result
     * @return pending result for the loaded scores
     */
    @Override
    public PendingResult<LoadScoresResult> loadTopScores(
            final RenlavelClient renlavelClient, String leaderboardId,
            int timeSpan, int collection, int maxResults) {
        try {
            // Score loads have no cache: the constructor always builds the request and sends it.
            // An empty game id makes the request use the current game's application id as its key.
            // The false argument sends "iscentric" as "false", which asks for the top of the list.
            final LoadTopscoresImpl localUpdateinsnace =
                    new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, renlavelClient,
                            leaderboardId, timeSpan, collection, maxResults, false, "");

            PendingResult<LoadScoresResult> pendingAchievemntMetrdataResult =
                    new PendingResult<LoadScoresResult>() {
                        @Override
                        public LoadScoresResult await() {
                            return localUpdateinsnace;
                        }

                        @Override
                        public LoadScoresResult await(long arg0, TimeUnit arg1) {
                            return localUpdateinsnace;
                        }

                        @Override
                        public void setResultCallback(ResultCallback<LoadScoresResult> callLoadResult) {
                            // Only stores the callback. LoadTopscoresImpl delivers results only
                            // from setStatus, whose posted runnable reads loadResultObject when it
                            // runs, so a callback set before the reply arrives is the one that
                            // receives it.
                            localUpdateinsnace.loadResultObject = callLoadResult;
                        }

                        @Override
                        public void setResultCallback(
                                ResultCallback<LoadScoresResult> callLoadResult,
                                long arg1, TimeUnit arg2) {
                            localUpdateinsnace.loadResultObject = callLoadResult;

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }

                        @Override
                        public void addBatchCallback(BatchCallback batchCallback) {

                        }
                    };
            return pendingAchievemntMetrdataResult;
        } catch (Exception e) {
            // Unlike the metadata loads, the request is built inside the try, so a failure in its
            // constructor is printed and the method returns null.
            e.printStackTrace();
        }
        return null;

    }


    /**
     * This method connects to back end server,
     * Load top leaderboard score for game-id specified from response json.
     *
     * @param renlavelClient
     * @param gameId         game-id (Game.getApplicationId)
     * @param leaderboardId  leaderboard id
     * @param timeSpan       time span
     * @param collection     leaderboard collection
     * @param maxResults     max leadeboard result
     * @return pending result for the loaded scores
     */
    @Override
    public PendingResult<LoadScoresResult> loadTopScores(
            final RenlavelClient renlavelClient, String gameId,
            String leaderboardId, int timeSpan, int collection, int maxResults) {
        try {
            // A non-empty gameId becomes the JSON key of the request and the game id used to parse
            // the reply, in place of the current game's id.
            final LoadTopscoresImpl localUpdateinsnace =
                    new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, renlavelClient,
                            leaderboardId, timeSpan, collection, maxResults, false, gameId);

            PendingResult<LoadScoresResult> pendingAchievemntMetrdataResult =
                    new PendingResult<LoadScoresResult>() {
                        @Override
                        public LoadScoresResult await() {
                            return localUpdateinsnace;
                        }

                        @Override
                        public LoadScoresResult await(long arg0, TimeUnit arg1) {
                            return localUpdateinsnace;
                        }

                        @Override
                        public void setResultCallback(ResultCallback<LoadScoresResult> callLoadResult) {
                            localUpdateinsnace.loadResultObject = callLoadResult;
                        }

                        @Override
                        public void setResultCallback(
                                ResultCallback<LoadScoresResult> callLoadResult,
                                long arg1, TimeUnit arg2) {
                            localUpdateinsnace.loadResultObject = callLoadResult;

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }

                        @Override
                        public void addBatchCallback(BatchCallback batchCallback) {

                        }
                    };
            return pendingAchievemntMetrdataResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * This method connects to back end server,
     * Load top leaderboard score from response json.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param timeSpan       time span
     * @param collection     leaderboard collection
     * @param maxResults     max leadeboard result
     * @param forceReload    not used.
     * @return pending result for the loaded scores
     */
    @Override
    public PendingResult<LoadScoresResult> loadTopScores(
            final RenlavelClient renlavelClient, String leaderboardId,
            int timeSpan, int collection, int maxResults, boolean forceReload) {
        try {
            // Builds the same request as the five-argument overload: the forceReload argument is
            // not passed on.
            final LoadTopscoresImpl localUpdateinsnace =
                    new LoadTopscoresImpl(LEADERBOARD_TOP_SCORE, renlavelClient,
                            leaderboardId, timeSpan, collection, maxResults, false, "");

            PendingResult<LoadScoresResult> pendingAchievemntMetrdataResult =
                    new PendingResult<LoadScoresResult>() {
                        @Override
                        public LoadScoresResult await() {
                            return localUpdateinsnace;
                        }

                        @Override
                        public LoadScoresResult await(long arg0, TimeUnit arg1) {
                            return localUpdateinsnace;
                        }

                        @Override
                        public void setResultCallback(ResultCallback<LoadScoresResult> callLoadResult) {
                            localUpdateinsnace.loadResultObject = callLoadResult;
                        }

                        @Override
                        public void setResultCallback(
                                ResultCallback<LoadScoresResult> callLoadResult,
                                long arg1, TimeUnit arg2) {
                            localUpdateinsnace.loadResultObject = callLoadResult;

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }

                        @Override
                        public void addBatchCallback(BatchCallback batchCallback) {
                        }
                    };
            return pendingAchievemntMetrdataResult;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method connects to back end server,
     * Load top leaderboard score for player score centered from response json.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param timeSpan       time span
     * @param collection     leaderboard collection
     * @param maxResults     max leadeboard result
     * @return pending result for the loaded scores
     */
    @Override
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(
            final RenlavelClient renlavelClient, String leaderboardId,
            int timeSpan, int collection, int maxResults) {
        try {
            // Passes true for the centric flag, so "iscentric" is sent as "true" with the
            // player-centred action.
            final LoadTopscoresImpl localUpdateinsnace =
                    new LoadTopscoresImpl(LEADERBOARD_PLAYER_CENTERED_SCORE, renlavelClient,
                            leaderboardId, timeSpan, collection, maxResults, true, "");

            PendingResult<LoadScoresResult> pendingAchievemntMetrdataResult =
                    new PendingResult<LoadScoresResult>() {
                        @Override
                        public LoadScoresResult await() {
                            return localUpdateinsnace;
                        }

                        @Override
                        public LoadScoresResult await(long arg0, TimeUnit arg1) {
                            return localUpdateinsnace;
                        }

                        @Override
                        public void setResultCallback(ResultCallback<LoadScoresResult> callLoadResult) {
                            localUpdateinsnace.loadResultObject = callLoadResult;
                        }

                        @Override
                        public void setResultCallback(
                                ResultCallback<LoadScoresResult> callLoadResult,
                                long arg1, TimeUnit arg2) {
                            localUpdateinsnace.loadResultObject = callLoadResult;

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }

                        @Override
                        public void addBatchCallback(BatchCallback batchCallback) {

                        }
                    };
            return pendingAchievemntMetrdataResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method connects to back end server,
     * Load top leaderboard score for player score centered from response json.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param timeSpan       time span
     * @param collection     leaderboard collection
     * @param maxResults     max leadeboard result
     * @param forceReload    not used.
     * @return pending result for the loaded scores
     */
    @Override
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(
            final RenlavelClient renlavelClient, String leaderboardId,
            int timeSpan, int collection, int maxResults, boolean forceReload) {
        try {

            // Builds the same request as the five-argument player-centred overload.
            final LoadTopscoresImpl localUpdateinsnace =
                    new LoadTopscoresImpl(LEADERBOARD_PLAYER_CENTERED_SCORE, renlavelClient,
                            leaderboardId, timeSpan, collection, maxResults, true, "");

            PendingResult<LoadScoresResult> pendingAchievemntMetrdataResult =
                    new PendingResult<LoadScoresResult>() {
                        @Override
                        public LoadScoresResult await() {
                            return localUpdateinsnace;
                        }

                        @Override
                        public LoadScoresResult await(long arg0, TimeUnit arg1) {
                            return localUpdateinsnace;
                        }

                        @Override
                        public void setResultCallback(ResultCallback<LoadScoresResult> callLoadResult) {
                            localUpdateinsnace.loadResultObject = callLoadResult;
                        }

                        @Override
                        public void setResultCallback(
                                ResultCallback<LoadScoresResult> callLoadResult,
                                long arg1, TimeUnit arg2) {
                            localUpdateinsnace.loadResultObject = callLoadResult;

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }

                        @Override
                        public void addBatchCallback(BatchCallback batchCallback) {

                        }
                    };
            return pendingAchievemntMetrdataResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Intent getAllLeaderboardsIntent(RenlavelClient client) {
        // The intent carries no extras, so the receiving screen gets only the action and the app's
        // package.
        Intent stateShowIntent = new Intent(LeaderboardsImpl.ACHIEVEMENT_INTENT_ACTION_VIEW_LEADERBOARDS);
        stateShowIntent.setPackage(client.getContext().getPackageName());
        return stateShowIntent;
    }

    @Override
    public Intent getLeaderboardIntent(RenlavelClient client, String leaderboardId) {
        Intent stateShowIntent = new Intent(LeaderboardsImpl.ACHIEVEMENT_INTENT_ACTION_VIEW_TOPSCORES);
        stateShowIntent.setPackage(client.getContext().getPackageName());
        // Stored under the "leaderboardid" key. "fromfeed" is false because no game id is passed.
        stateShowIntent.putExtra("leaderboardid",leaderboardId);
        stateShowIntent.putExtra("fromfeed",false);
        return stateShowIntent;
    }

    @Override
    public Intent getLeaderboardIntent(RenlavelClient client, String gameId, String leaderboardId) {
        Intent stateShowIntent = new Intent(LeaderboardsImpl.ACHIEVEMENT_INTENT_ACTION_VIEW_TOPSCORES);
        stateShowIntent.setPackage(client.getContext().getPackageName());
        stateShowIntent.putExtra("leaderboardid",leaderboardId);
        // When a game id is given, it is sent under "gameid" and "fromfeed" is set to true, the
        // only overload that does so.
        stateShowIntent.putExtra("gameid",gameId);
        stateShowIntent.putExtra("fromfeed",true);
        return stateShowIntent;
    }

    @Override
    public Intent getLeaderboardIntent(RenlavelClient client, String leaderboardId, int timeSpan) {
        Intent stateShowIntent = new Intent(LeaderboardsImpl.ACHIEVEMENT_INTENT_ACTION_VIEW_TOPSCORES);
        stateShowIntent.setPackage(client.getContext().getPackageName());
        stateShowIntent.putExtra("leaderboardid",leaderboardId);
        // Adds the time span as the int extra "timespan". The overloads without it add no such
        // extra.
        stateShowIntent.putExtra("timespan",timeSpan);
        stateShowIntent.putExtra("fromfeed",false);
        return stateShowIntent;
    }



    /**
     * This method connects to back end server,
     * Submit a score for Leaderboards.
     * Score submission request is asynchronous method.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param score          score submitted.
     */
    @Override
    public void submitScore(RenlavelClient renlavelClient,
                            String leaderboardId, long score) {

        // The request is not kept. Its type is neither an immediate nor a centric type, so
        // setStatus posts nothing, and no result ever reaches the caller. The null activity means
        // no dialog is shown.
        new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE, renlavelClient,
                leaderboardId, score, "",false,false,false,"",-1,null,null);

    }

    /**
     * This method connects to back end server,
     * Submit a score for Leaderboards.
     * Score submission request is asynchronous method.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param score          score submitted.
     * @param scoretag       a game-defined tag associated with score submitted
     */

    @Override
    public void submitScore(RenlavelClient renlavelClient,
                            String leaderboardId, long score, String scoretag) {
        // Same as the plain submitScore, but the tag travels with the score entry and the type is
        // LEADERBOARD_SUBMIT_SCORE_TAG. Again, no result is delivered.
        new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_TAG, renlavelClient,
                leaderboardId, score, scoretag,false,false,false,"",-1,null,null);
    }

    /**
     * This method connects to back end server,
     * Submit a score for Leaderboards and loads the player-centred scores,
     * shown in a dialog on the given activity.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param score          score submitted.
     * @param scoretag       a game-defined tag associated with score submitted.
     * @return pending result for the loaded scores, or null when a required argument is missing
     */
    @Override
    public PendingResult<LoadScoresResult> submitScore(Activity activity, RenlavelClient renlavelClient,
                                                       String leaderboardId, long score, String scoretag,
                                                       String localgameid, boolean isResultOffline,boolean isOffline,boolean showLeaderboardDialog) {
        try {

            // Without an activity, a client and a non-empty leaderboard id, nothing is sent or
            // recorded and the method returns null.
            if(activity!=null && renlavelClient!=null &&
                    leaderboardId !=null && !leaderboardId.equals("")){
                // Kept in the instance field, so each centric call overwrites the value left by
                // the previous one. An empty or null argument falls back to the current game's
                // application id, so the centric request normally has a key to send under.
                LeaderboardsImpl.this.localgameid = localgameid;
                if(localgameid==null || localgameid.equals("")){
                    LeaderboardsImpl.this.localgameid = Games.GamesMetadata.getCurrentGame(renlavelClient).getApplicationId();
                }
                // Arguments by position: isResultOffline becomes the centric flag sent as
                // "iscentric", and isOffline becomes isResultback. Together with
                // showLeaderboardDialog, isResultback decides in setStatus whether the dialog is
                // refreshed, whether the callback gets the result, or both. The constructor shows
                // the dialog and sends the request.
                final LeaderboardsImpl.SubmitScoreImmediateImpl submitScoreinsnace = new LeaderboardsImpl.SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_CENTRIC,

                        renlavelClient, leaderboardId, score, scoretag,isResultOffline,isOffline,showLeaderboardDialog,LeaderboardsImpl.this.localgameid,1,activity,centeredScoreDailog);

                // The submit request also acts as the LoadScoresResult here. Its getScores returns
                // the list parsed from the centric reply.
                PendingResult<LoadScoresResult> submitScoreCentrictResult = new PendingResult<LeaderboardsImpl.LoadScoresResult>() {

                    @Override
                    public LoadScoresResult await() {
                        return submitScoreinsnace;
                    }

                    @Override
                    public LoadScoresResult await(long arg0, TimeUnit arg1) {
                        return submitScoreinsnace;
                    }

                    @Override
                    public void setResultCallback(final ResultCallback<LoadScoresResult> scoreResult) {
                        // Centric results go through scoresResultObject, not loadResultObject, and
                        // sendCallback chooses between them by the request type.
                        submitScoreinsnace.scoresResultObject = scoreResult;
                        submitScoreinsnace.sendCallback();

                    }

                    @Override
                    public void setResultCallback(
                            final ResultCallback<LoadScoresResult> scoreResult,
                            long arg1, TimeUnit arg2) {
                        // The timed variant only stores the callback. Delivery then depends on the
                        // branch that setStatus takes.
                        submitScoreinsnace.scoresResultObject = scoreResult;
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public boolean isCanceled() {
                        return false;
                    }

                    @Override
                    public void addBatchCallback(BatchCallback batchCallback) {
                    }
                };
                return submitScoreCentrictResult;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when a required argument is missing, or when building the request or its
        // PendingResult throws.
        return null;
    }

    /**
     * This method connects to back end server,
     * Submit a score for Leaderboards. <p/>
     * SubmitScoreImmediate is a asynchronous method.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param score          score submitted.
     * @return pending result for the score submission
     */
    @Override
    public PendingResult<SubmitScoreResult> submitScoreImmediate(
            final RenlavelClient renlavelClient, String leaderboardId, long score) {
        try {
            // The immediate types are the only submit types whose setStatus posts a result to
            // loadResultObject.
            final SubmitScoreImmediateImpl submitScoreinsnace = new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_IMME,
                    renlavelClient, leaderboardId, score, "",false,false,false,"",-1,null,null);
            PendingResult<SubmitScoreResult> submitScoreimmediateResult = new PendingResult<SubmitScoreResult>() {

                @Override
                public SubmitScoreResult await() {
                    return submitScoreinsnace;
                }

                @Override
                public SubmitScoreResult await(long arg0, TimeUnit arg1) {
                    return submitScoreinsnace;
                }

                @Override
                public void setResultCallback(ResultCallback<SubmitScoreResult> scoreResult) {
                    // Setting the callback after the reply still delivers the result, because
                    // sendCallback posts as soon as a status exists. Before the reply,
                    // sendCallback does nothing because getStatus is still null, and setStatus
                    // delivers the result later.
                    submitScoreinsnace.loadResultObject = scoreResult;
                    submitScoreinsnace.sendCallback();
                }

                @Override
                public void setResultCallback(
                        ResultCallback<SubmitScoreResult> scoreResult,
                        long arg1, TimeUnit arg2) {
                    submitScoreinsnace.loadResultObject = scoreResult;
                }

                @Override
                public void cancel() {

                }

                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void addBatchCallback(BatchCallback batchCallback) {
                }
            };
            return submitScoreimmediateResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method connects to back end server,
     * Submit a score for Leaderboards. <p/>
     * SubmitScoreImmediate is a asynchronous method.
     *
     * @param renlavelClient
     * @param leaderboardId  leaderboard id
     * @param score          score submitted.
     * @param scoretag       a game-defined tag associated with score submitted.
     * @return pending result for the score submission
     */

    @Override
    public PendingResult<SubmitScoreResult> submitScoreImmediate(
            final RenlavelClient renlavelClient, String leaderboardId,
            long score, String scoretag) {
        try {
            // Same as the untagged immediate submit, but the tag goes into the score entry and the
            // type is LEADERBOARD_SUBMIT_SCORE_IMME_TAG.
            final SubmitScoreImmediateImpl submitScoreinsnace = new SubmitScoreImmediateImpl(LEADERBOARD_SUBMIT_SCORE_IMME_TAG,
                    renlavelClient, leaderboardId, score, scoretag,false,false,false,"",-1,null,null);
            PendingResult<SubmitScoreResult> submitScoreimmediateResult = new PendingResult<SubmitScoreResult>() {

                @Override
                public SubmitScoreResult await() {
                    return submitScoreinsnace;
                }

                @Override
                public SubmitScoreResult await(long arg0, TimeUnit arg1) {
                    return submitScoreinsnace;
                }

                @Override
                public void setResultCallback(ResultCallback<SubmitScoreResult> scoreResult) {
                    submitScoreinsnace.loadResultObject = scoreResult;
                    submitScoreinsnace.sendCallback();
                }

                @Override
                public void setResultCallback(
                        ResultCallback<SubmitScoreResult> scoreResult,
                        long arg1, TimeUnit arg2) {
                    submitScoreinsnace.loadResultObject = scoreResult;
                }

                @Override
                public void cancel() {

                }

                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void addBatchCallback(BatchCallback batchCallback) {
                }
            };
            return submitScoreimmediateResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Not implemented; always returns null.
     */
    @Override
    public PendingResult<Leaderboards.LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            RenlavelClient renlavelClient, String leaderboardId, int collection,
            int timeSpan) {

        return null;
    }

    /**
     * Not implemented; always returns null.
     */
    @Override
    public PendingResult<LoadScoresResult> loadMoreScores(
            RenlavelClient renlavelClient, LeaderboardScoreBuffer scoreBuffer,
            int maxResults, int pageDirection) {
        return null;

    }


    public LeaderboardsImpl() {

    }

    /**
     * Game id of the latest centric submission, filled in by submitScore before the request is
     * built.
     */
    String localgameid = "";

    /**
     * One metadata load. The constructor either serves the SQLite cache at once or sends a server
     * request. setStatus then parses the reply into leaderboardBuffer, and sendCallback delivers
     * the result at most once.
     */
    private static class LoadImpl extends
            Games.BaseGamesApiMethodImpl<LeaderboardMetadataResult> {
        /**
         * Read only inside the posted runnable, so a callback set after sendCallback but before
         * the runnable runs still receives the result.
         */
        private ResultCallback<LeaderboardMetadataResult> loadResultObject;
        private boolean forceReload = false;
        private String requestType = "";
        /**
         * Null until the cache is served or a reply is handled. sendCallback posts nothing while
         * it is null.
         */
        private Status currentstatus;
        private LeaderboardBuffer leaderboardBuffer = null;
        /**
         * Reference to this request, so that the anonymous runnables can pass it to onResult as
         * the result.
         */
        private LoadImpl mInstace = null;
        private VSqliteHelper sqliteHelper;
        private String leaderboardid = "";
        /**
         * Set on the first delivery, so repeated sendCallback calls cannot deliver the result
         * twice.
         */
        private boolean delivered = false;

        public LoadImpl(String type, boolean forceReload,
                        RenlavelClient renlavelClient, String leaderboardid) {
            this.renlavelClient = renlavelClient;
            this.requestType = type;
            this.forceReload = forceReload;

            sqliteHelper = new VSqliteHelper(renlavelClient.getContext());
            mInstace = this;
            this.leaderboardid = leaderboardid;

            serverParams = new HashMap<String, Object>();

            // Assumes the client has a current game: the call is not guarded here. setStatus uses
            // the id to parse the reply.
            currentGameId = Games.GamesMetadata.getCurrentGame(this.renlavelClient).getApplicationId();
            // Read before the decision below, so a non-empty cache also fills the buffer that
            // getLeaderboards() returns; a load of one id keeps only that one.
            if (leaderboardid != null && !leaderboardid.equals("")) {
                // A missing cached entry becomes an empty buffer. Its count of zero then sends the
                // request to the server instead of returning nothing.
                Leaderboard cached = VGameUtils.getSqliteInstance().getLeaderboardDetails(leaderboardid);
                leaderboardBuffer = new LeaderboardBuffer(cached == null ? new ArrayList<Leaderboard>() : new ArrayList<Leaderboard>(Arrays.asList(cached)));
            } else {
                leaderboardBuffer = VGameUtils.getSqliteInstance().getAllLeaderboards();
            }

            // Cached leaderboards are served unless a reload is forced.
            if(leaderboardBuffer!=null&&leaderboardBuffer.getCount()>0&&!LoadImpl.this.forceReload){
                // The status must be set before sendCallback, which posts nothing while getStatus
                // is null.
                currentstatus = GamesStatusCodes.createStatusInstance(0);

                sendCallback();
                currentstatus = GamesStatusCodes.createStatusInstance(0);
                // Clearing the type makes any later setStatus skip its whole body, so a
                // cache-served load keeps its buffer and status 0.
                requestType = "";
            }
            else {
                try {
                    // The request has the shape {"gamespcfcreq": {appId: {"leaderboard":
                    // {"action": "getleadermeta", "leaderboardid": id}}}}, with an empty id when
                    // all leaderboards are wanted.
                    JSONObject reqObject = new JSONObject();
                    reqObject.put("action", LoadImpl.this.requestType);
                    reqObject.put("leaderboardid", LoadImpl.this.leaderboardid);

                    JSONObject gameparamsObj = new JSONObject();
                    gameparamsObj.put("leaderboard", reqObject);
                    JSONObject gameObject = new JSONObject();
                    Game mGame = Games.GamesMetadata
                            .getCurrentGame(LoadImpl.this.renlavelClient);
                    // With no current game, gameObject stays empty but is still put into
                    // serverParams.
                    if (mGame != null) {
                        String identifier = mGame.getApplicationId();
                        gameObject.put(identifier, gameparamsObj);
                    }


                    JSONArray mJsonParams = new JSONArray();
                    serverParams.put("gamespcfcreq", gameObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                // Passes this request and its serverParams to doProcess. The reply is handled in
                // setStatus.
                VGameUtils.getinstance().doProcess(renlavelClient, this);
            }

        }

        /**
         * Returns the cached buffer, the buffer parsed from a successful reply, or null after a
         * status-6 reply. It can also be null when the cache lookup returned null and no reply has
         * been handled yet.
         */
        @Override
        public LeaderboardBuffer getLeaderboards() {
            if (null != this.leaderboardBuffer) {
                return this.leaderboardBuffer;
            }
            return null;
        }

        /**
         * Lets the caller replace the whole request map that getServerparams returns.
         */
        @Override
        public void setServerparams(HashMap<String, Object> params) {
            this.serverParams = params;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return this.serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Posts to the client's looper rather than calling onResult directly, so the callback runs
         * on that looper's thread. Does nothing when there is no looper or no status yet.
         */
        private void sendCallback(){
            if (null != renlavelClient.getLooper() && getStatus() != null) {
                Runnable r = new Runnable() {
                    public void run() {
                        if (null != loadResultObject && null != mInstace && !delivered) {
                            delivered = true;
                            loadResultObject.onResult(mInstace);
                        }
                    }
                };
                Handler h = new Handler(renlavelClient.getLooper());
                h.post(r);
            }
        }
        /**
         * Handles a reply only while requestType is set. After a cache hit or an earlier reply it
         * skips its whole body, apart from clearing requestType again.
         */
        @Override
        public void setStatus(Status status, String msg) {
            if (null != status && requestType.equals("") == false) {

                int statuscode = status.getStatusCode();

                // Status 0 replaces the buffer with the leaderboards parsed from msg for the
                // current game. This also replaces any cached list that a forced reload had read.
                if (statuscode == 0) {
                    if (requestType.equals(LEADERBOARD_METADATA_LOAD) == true) {
                        leaderboardBuffer = VPraserUtils.getLeadeboardsfromjson(msg,currentGameId);
                    }
                } else if (statuscode == 6) {
                    // Status 6 is reported as 4 and the buffer is dropped. Example: a forced
                    // reload with three cached leaderboards gets a status-6 reply, so getStatus
                    // gives 4 and getLeaderboards returns null. Any other code is passed through
                    // unchanged and keeps the cached buffer.
                    statuscode = 4;
                    if (requestType.equals(LEADERBOARD_METADATA_LOAD) == true) {
                        leaderboardBuffer = null;
                    }
                }

                currentstatus = GamesStatusCodes.createStatusInstance(statuscode);

                sendCallback();
            }

            // Cleared even when the status is null, so a reply is only ever processed once.
            requestType = "";

        }

    };


    /**
     * Loads the top scores or the player-centred scores of a leaderboard.
     */
    private static class LoadTopscoresImpl extends
            Games.BaseGamesApiMethodImpl<LoadScoresResult> {
        /**
         * Read only when the runnable posted by setStatus runs.
         */
        private ResultCallback<LoadScoresResult> loadResultObject;
        private boolean forceReload = false;
        private String requestType = "";
        private String leaderboardId = "";
        /**
         * The constructor always overwrites span, collection and max results with the caller's
         * values. These defaults only matter before it runs.
         */
        private int span = 2;
        private int leaderboardColl = 1;
        private int maxResults = 30;
        private LeaderboardScoreBuffer leaderboardBuffer = null;
        private LoadTopscoresImpl mInstace = null;
        /**
         * Sent as the string "true" or "false" under "iscentric".
         */
        private boolean isCentric = false;
        private Status currentstatus;
        /**
         * First leaderboard found in the metadata of a successful reply, or null.
         */
        private Leaderboard leaderboard = null;
        /**
         * A non-empty value replaces the current game as the JSON key and as the game id used to
         * parse scores.
         */
        private String gameId = "";
        // Own client field; hides the one of the base class.
        protected RenlavelClient renlavelClient;

        public LoadTopscoresImpl(String type,
                                 RenlavelClient renlavelClient, String leaderboardId, int timeSpan,
                                 int collection, int maxResults, boolean iscentric,String gameId) {

            this.renlavelClient = renlavelClient;
            this.requestType = type;
            this.leaderboardId = leaderboardId;
            this.span = timeSpan;
            this.leaderboardColl = collection;
            this.maxResults = maxResults;
            mInstace = this;
            this.isCentric = iscentric;
            // Assumes the client has a current game: the call is not guarded. The value is
            // replaced below when an explicit gameId is given.
            LoadTopscoresImpl.this.currentGameId = Games.GamesMetadata
                    .getCurrentGame(LoadTopscoresImpl.this.renlavelClient).getApplicationId();
            this.gameId = gameId;

            serverParams = new HashMap<String, Object>();
            JSONObject reqObject = null;
            try {
                // The numbers are sent as strings. For example, timeSpan 2, collection 1 and
                // maxResults 25 become "2", "1" and "25".
                reqObject = new JSONObject();
                reqObject.put("action", LoadTopscoresImpl.this.requestType);
                reqObject.put("iscentric", "" + LoadTopscoresImpl.this.isCentric);
                reqObject.put("leaderboardid", LoadTopscoresImpl.this.leaderboardId);
                reqObject.put("leaderboardspan", "" + this.span);
                reqObject.put("leaderboardcoll", "" + this.leaderboardColl);
                reqObject.put("maxresults", "" + this.maxResults);
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            try {

                JSONObject gameparamsObj = new JSONObject();
                gameparamsObj.put("leaderboard", reqObject);
                JSONObject gameObject = new JSONObject();
                String identifier = "";
                // The explicit gameId wins over the current game. If both are empty, gameObject
                // stays empty but is still sent under "gamespcfcreq".
                if(LoadTopscoresImpl.this.gameId != null && !LoadTopscoresImpl.this.gameId.equals("")) {

                    identifier = LoadTopscoresImpl.this.gameId;
                    gameObject.put(identifier, gameparamsObj);
                    currentGameId = identifier;
                }
                else
                if(currentGameId!=null && !currentGameId.equalsIgnoreCase("")) {
                    identifier = currentGameId;
                    gameObject.put(identifier, gameparamsObj);
                }
                JSONArray mJsonParams = new JSONArray();
                serverParams.put("gamespcfcreq", gameObject);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            // The request is sent from the constructor, before any callback can be attached.
            VGameUtils.getinstance().doProcess(this.renlavelClient, this);
        }

        /**
         * Returns null both before a reply and when the parsed list is empty, so callers cannot
         * tell an empty leaderboard from a failed load by this value alone.
         */
        @Override
        public LeaderboardScoreBuffer getScores() {
            if (null != leaderboardBuffer && leaderboardBuffer.getCount() > 0) {
                for (int i = 0; i < leaderboardBuffer.getCount(); i++) {
                    leaderboardBuffer.get(i);
                }
                return leaderboardBuffer;
            }
            return null;

        }

        /**
         * Null until a successful reply whose metadata parses to at least one leaderboard.
         */
        @Override
        public Leaderboard getLeaderboard() {
            return leaderboard;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return this.serverParams;
        }


        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Maps the reply to a status code. Transport 0 with reqQuery status "success" and
         * statuscode 0 or absent gives 0. "success" with statuscode 3 gives 3. A parse error keeps
         * the default 4. Transport 6 gives 4 and drops the buffer. Other transport codes pass
         * through. A null status or a cleared type gives -1.
         */
        @Override
        public void setStatus(Status status, String msg) {

            int statuscode = 4;
            if (null != status && requestType.equals("") == false) {
                int currentstatusCode = status.getStatusCode();

                if (currentstatusCode == 0) {
                    try {
                        // msg must be a JSON object holding a "reqQuery" object with string
                        // "status" and "msg" fields. A missing field throws, which the catch turns
                        // into code 4 with no scores.
                        JSONObject reqQueryObject = new JSONObject(msg).getJSONObject("reqQuery");
                        String status_str = reqQueryObject.getString("status").trim();
                        // The value is discarded. Reading it still makes a reply without "msg"
                        // fail.
                        reqQueryObject.getString("msg").trim();
                        // A missing "statuscode" counts as 0, so "status" alone decides success.
                        int responseCode = reqQueryObject.optInt("statuscode", 0);
                        if (status_str.equalsIgnoreCase("success") && responseCode == 0) {
                            if (requestType.equals(LEADERBOARD_TOP_SCORE) == true
                                    || requestType
                                    .equals(LEADERBOARD_PLAYER_CENTERED_SCORE) == true) {
                                // Parsed for currentGameId, which holds the explicit gameId when
                                // one was given, and for this leaderboard.
                                leaderboardBuffer = VPraserUtils.getLeaderboardscorefronjson(
                                        msg, currentGameId, leaderboardId);
                                // Metadata parsing has its own try, so a reply without leaderboard
                                // metadata still loads its scores with status 0.
                                try{
                                    LeaderboardBuffer leaderboardsmeta = VPraserUtils.getLeadeboardsfromjson(msg,currentGameId);
                                    if(leaderboardsmeta!=null && leaderboardsmeta.getCount()>0){
                                        leaderboard  = leaderboardsmeta.get(0);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            statuscode = 0;
                        } else {
                            leaderboardBuffer = null;
                            statuscode = responseCode;
                        }
                    } catch (Exception e) {
                        leaderboardBuffer = null;
                        e.printStackTrace();
                    }
                } else if (currentstatusCode == 6) {
                    if (requestType.equals(LEADERBOARD_TOP_SCORE) == true
                            || requestType
                            .equals(LEADERBOARD_PLAYER_CENTERED_SCORE) == true) {
                        leaderboardBuffer = null;
                    }
                } else {
                    statuscode = currentstatusCode;
                }
            } else {
                statuscode = -1;
            }
            currentstatus = GamesStatusCodes.createStatusInstance(statuscode);

            // Posts on every call, with no delivered flag. The -1 status from a cleared type is
            // posted too.
            if (null != renlavelClient.getLooper()) {
                Runnable r = new Runnable() {
                    public void run() {
                        if (null != loadResultObject && null != mInstace) {
                            loadResultObject.onResult(mInstace);
                        }
                    }
                };
                Handler h = new Handler(renlavelClient.getLooper());
                h.post(r);
            }
            // Clearing the type makes a later call report -1 without touching the buffer.
            requestType = "";
        }

    }

    /**
     * Submits a score. The centric request also loads the player-centred
     * scores and shows them in a dialog on the given activity.
     */
    private static class SubmitScoreImmediateImpl extends
            Games.BaseGamesApiMethodImpl<SubmitScoreResult> {
        private ResultCallback<SubmitScoreResult> loadResultObject;
        private String requestType = "";
        private String leaderboardId = "";
        /**
         * Set only by a successful centric reply.
         */
        private LeaderboardScoreBuffer leaderScoreBuffer = null;
        private SubmitScoreImmediateImpl mInstace = null;
        private long score = 0;
        private String scoretag = "";
        private Status currentstatus;
        /**
         * Built locally by setStatus after a non-centric success or a status-6 reply. Otherwise
         * null.
         */
        private ScoreSubmissionData scoreResult;
        /**
         * Result of the local recordScores call the constructor makes before sending.
         */
        private boolean isNewBestScore = false;
        private boolean isCentric = false;
        /**
         * For centric requests with a dialog: true also delivers the result to the callback, false
         * only refreshes the dialog.
         */
        private boolean isResultback = false;
        private boolean showLeaderboardDialog = true;
        private String gameId = "";
        /**
         * Sent as "leaderboardcoll". Nothing in this class changes it from 1.
         */
        private int leaderboardColl = 1;
        /**
         * Callback for centric requests. loadResultObject serves the immediate types.
         */
        private ResultCallback<LoadScoresResult> scoresResultObject;
        /**
         * Assigned on the UI thread by the runnable below.
         */
        private VClientCenteredScoresDialog centeredScoreDailog = null;
        private Activity mActivity = null;

        public SubmitScoreImmediateImpl(String type,
                                        RenlavelClient renlavelClient,
                                        String leaderboardId, long score, String scoretag,
                                        boolean iscentric,boolean isResultback, boolean showLeaderboardDialog,
                                        String gameid,int collection,Activity mact,VClientCenteredScoresDialog centeredScoreDailog) {

            this.renlavelClient = renlavelClient;
            mActivity = mact;
            this.requestType = type;
            this.leaderboardId = leaderboardId;
            this.score = score;
            mInstace = this;
            this.scoretag = scoretag;
            serverParams = new HashMap<String, Object>();
            this.isCentric = iscentric;
            this.isResultback = isResultback;
            this.showLeaderboardDialog = showLeaderboardDialog;
            // The dialog is shown when an activity is given and showLeaderboardDialog is set, before
            // the request is sent. It is built on the UI thread, so the field can still be null when
            // setStatus runs, and both later uses check for null. Back presses and outside touches
            // cannot dismiss it.
            if(mActivity!=null && showLeaderboardDialog){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SubmitScoreImmediateImpl.this.centeredScoreDailog =
                                new VClientCenteredScoresDialog(mact,renlavelClient, null, leaderboardId, score,gameid );
                        SubmitScoreImmediateImpl.this.centeredScoreDailog.show();
                        SubmitScoreImmediateImpl.this.centeredScoreDailog.setCancelable(false);
                        SubmitScoreImmediateImpl.this.centeredScoreDailog.setCanceledOnTouchOutside(false);
                    }
                });
            }

            // The centric request asks for the scores (action LEADERBOARD_TOP_SCORE, span "2", max
            // "30") and carries the new score under "submitscore", so one round trip submits and
            // reads back.
            if(requestType.equals(LEADERBOARD_SUBMIT_SCORE_CENTRIC)) {
                this.gameId = gameid;
                try {

                    JSONObject reqObject = new JSONObject();
                    reqObject.put("action", LEADERBOARD_TOP_SCORE);
                    reqObject.put("iscentric", "" + this.isCentric);
                    reqObject.put("leaderboardid", this.leaderboardId);
                    reqObject.put("leaderboardspan", "" + 2);
                    reqObject.put("leaderboardcoll", "" + this.leaderboardColl);
                    reqObject.put("maxresults", "" + 30);
                    ArrayList<LeaderboardScoreEntity> mlist = new ArrayList<LeaderboardScoreEntity>();
                    // A one-entry buffer holding this score and tag, timestamped with the current
                    // millis. createsubmitscoreRequestQuery turns it into the JSON array.
                    mlist.add(new LeaderboardScoreEntity("", "", "" + this.score, "" + System.currentTimeMillis(), null, this.leaderboardId, this.scoretag));
                    LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(mlist);
                    JSONArray scoreArray = VPraserUtils.createsubmitscoreRequestQuery(buffer);
                    JSONObject getScoreObj = new JSONObject();
                    if (scoreArray != null) {
                        reqObject.put("submitscore", scoreArray);
                    }

                    JSONObject gameparamsObj = new JSONObject();
                    gameparamsObj.put("leaderboard", reqObject);
                    JSONObject gameObject = new JSONObject();

                    String identifier = "";
                    // The centric request is keyed only by the gameId passed in. If that is empty,
                    // "gamespcfcreq" is never put into serverParams.
                    if (gameId != null && !gameId.equals("")) {
                        identifier = gameId;
                        gameObject.put(identifier, gameparamsObj);
                        currentGameId = identifier;

                        serverParams.put("gamespcfcreq", gameObject);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            else {

                // A non-centric submit sends only the "submitscore" array, with no action, keyed
                // by the current game's application id. If there is no current game, an empty
                // object is sent.
                ArrayList<LeaderboardScoreEntity> mlist = new ArrayList<LeaderboardScoreEntity>();
                mlist.add(new LeaderboardScoreEntity("", "", "" + this.score, "" + System.currentTimeMillis(), null, this.leaderboardId, this.scoretag));
                LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(mlist);
                JSONArray scoreArray = VPraserUtils.createsubmitscoreRequestQuery(buffer);
                JSONObject reqObject = new JSONObject();
                try {
                    if (scoreArray != null)
                        reqObject.put("submitscore", scoreArray);

                    JSONObject gameparamsObj = new JSONObject();
                    gameparamsObj.put("leaderboard", reqObject);
                    JSONObject gameObject = new JSONObject();
                    Game mGame = Games.GamesMetadata
                            .getCurrentGame(SubmitScoreImmediateImpl.this.renlavelClient);
                    if (mGame != null) {
                        String identifier = mGame.getApplicationId();
                        gameObject.put(identifier, gameparamsObj);
                    }
                    serverParams.put("gamespcfcreq", gameObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            try{

                // The score is recorded locally before the request goes out, and recordScores
                // decides isNewBestScore. The date uses the pattern "yyyy/MM/dd h:m": a 12-hour
                // hour without an AM/PM marker, and minutes without padding.
                HashMap<String,String> scoreMap = new HashMap<String,String>();
                scoreMap.put("leaderboardId",this.leaderboardId);
                scoreMap.put("score",""+this.score);
                scoreMap.put("variant","");
                SimpleDateFormat dateformate = new SimpleDateFormat("yyyy/MM/dd h:m");
                scoreMap.put("date",dateformate.format(Calendar.getInstance().getTime()));
                isNewBestScore =VGameUtils.getSqliteInstance().recordScores(scoreMap);

            }catch (Exception e){
                e.printStackTrace();
            }
            // Sent last, after the local record, so isNewBestScore is already known when the reply
            // arrives.
            VGameUtils.getinstance().doProcess(renlavelClient, this);

        }

        /**
         * Null except after a successful centric reply.
         */
        @Override
        public LeaderboardScoreBuffer getScores() {
            return this.leaderScoreBuffer;

        }

        /**
         * Null until setStatus builds it. It stays null for centric successes, which fill
         * leaderScoreBuffer instead.
         */
        @Override
        public ScoreSubmissionData getScoreData() {
            return this.scoreResult;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return this.serverParams;
        }


        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Picks scoresResultObject for the centric type and loadResultObject otherwise. The chosen
         * callback is read when the runnable runs, and nothing is posted while getStatus is null.
         */
        private void sendCallback(){

            if (null != renlavelClient.getLooper() && getStatus()!=null) {
                if(this.requestType.equalsIgnoreCase(LEADERBOARD_SUBMIT_SCORE_CENTRIC)==true) {
                    Runnable r = new Runnable() {
                        public void run() {
                            if (null != scoresResultObject && null != mInstace) {
                                scoresResultObject.onResult(mInstace);
                            }
                        }
                    };
                    Handler h = new Handler(renlavelClient.getLooper());
                    h.post(r);
                }
                else {
                    Runnable r = new Runnable() {
                        public void run() {
                            if (null != loadResultObject && null != mInstace) {
                                loadResultObject.onResult(mInstace);
                            }
                        }
                    };
                    Handler h = new Handler(renlavelClient.getLooper());
                    h.post(r);
                }



            }
        }
        /**
         * Code starts at 4. Transport 0 with "success" and statuscode 0 gives 0. "success" with
         * another statuscode gives that code. A parse error keeps 4. Transport 6 gives 0. Any
         * other transport code keeps 4 rather than passing it through. A null status or cleared
         * type also gives 4.
         */
        @Override
        public void setStatus(Status status, String msg) {

            int code = 4;
            if (null != status && requestType.equals("") == false) {
                int currentstatusCode = status.getStatusCode();
                String status_str = "";

                if (currentstatusCode == 0) {
                    try {
                        JSONObject reqResponseobject = new JSONObject(msg);
                        JSONObject reqQueryObject = reqResponseobject.getJSONObject("reqQuery");
                        status_str = reqQueryObject.getString("status").trim();
                        // The value is not used. Reading it makes a reply without "msg" throw,
                        // which leaves code 4.
                        String statusmsg = reqQueryObject.getString("msg").trim();
                        int statuscode = reqQueryObject.optInt("statuscode", 0);
                        if (status_str.equalsIgnoreCase("success") && statuscode == 0) {

                            // The centric reply is parsed with the gameId the request was keyed
                            // by, so the returned list belongs to that game.
                            if(requestType.equals(LEADERBOARD_SUBMIT_SCORE_CENTRIC)==true) {
                                leaderScoreBuffer = VPraserUtils.getLeaderboardscorefronjson(msg, gameId, leaderboardId);
                            }else{
                                // Built from the submitted values and the local isNewBestScore,
                                // not from the reply body.
                                scoreResult = new ScoreSubmissionData(leaderboardId, "", score, scoretag, isNewBestScore);
                            }
                            code = 0;
                        } else {
                            scoreResult = null;
                            code = statuscode;
                        }
                    } catch (Exception e) {
                        scoreResult = null;
                        e.printStackTrace();
                    }
                } else if (currentstatusCode == 6) {
                    // Queued offline: keep the score as pending and report success.
                    try{
                        // The pending row holds the same keys as the earlier recordScores call,
                        // plus "timestamp" in millis.
                        HashMap<String,String> scoresubmitMap = new HashMap<String, String>();
                        scoresubmitMap.put("leaderboardId",SubmitScoreImmediateImpl.this.leaderboardId);
                        scoresubmitMap.put("score",""+SubmitScoreImmediateImpl.this.score);
                        scoresubmitMap.put("variant","");
                        SimpleDateFormat dateformate = new SimpleDateFormat("yyyy/MM/dd h:m");
                        scoresubmitMap.put("date",dateformate.format(Calendar.getInstance().getTime()));
                        scoresubmitMap.put("timestamp",""+System.currentTimeMillis());
                        VGameUtils.getSqliteInstance().recordpendingLeaderboards(scoresubmitMap);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Also runs for centric requests, which get no score list here, so their
                    // getScores stays null.
                    scoreResult = new ScoreSubmissionData(leaderboardId, "", score, scoretag, isNewBestScore);

                    code = 0;
                } else {
                    // Other transport codes leave code at 4 and clear any score data.
                    scoreResult = null;
                }
            } else {
                scoreResult = null;
            }
            currentstatus = GamesStatusCodes.createStatusInstance(code);

            // Delivery depends on the type. The immediate types post to loadResultObject. The
            // plain and tagged submitScore types post nothing. The centric type uses one of the
            // three branches below.
            if(requestType.equalsIgnoreCase(LEADERBOARD_SUBMIT_SCORE_IMME)==true
                    || requestType.equalsIgnoreCase(LEADERBOARD_SUBMIT_SCORE_IMME_TAG)==true){
                if (null != renlavelClient.getLooper()) {
                    Runnable r = new Runnable() {
                        public void run() {
                            if (null != loadResultObject && null != mInstace) {
                                loadResultObject.onResult(mInstace);
                            }
                        }
                    };
                    Handler h = new Handler(renlavelClient.getLooper());
                    h.post(r);
                }
            }else if(requestType.equals(LEADERBOARD_SUBMIT_SCORE_CENTRIC)==true){
                // With the dialog and isResultback both set, the dialog's list is refreshed on the
                // UI thread and the result is also posted to scoresResultObject.
                if(showLeaderboardDialog && isResultback){
                    if(renlavelClient!=null && mActivity!=null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(SubmitScoreImmediateImpl.this.centeredScoreDailog!=null){
                                    // getScores runs inside the UI runnable, so it reads the
                                    // buffer that setStatus has already set.
                                    SubmitScoreImmediateImpl.this.centeredScoreDailog.updateList(getScores());
                                }
                            }
                        });
                        Runnable r = new Runnable() {
                            public void run() {
                                if (null != scoresResultObject && null != mInstace) {
                                    scoresResultObject.onResult(mInstace);
                                }
                            }
                        };
                        Handler h = new Handler(renlavelClient.getLooper());
                        h.post(r);
                    }

                }
                else if(showLeaderboardDialog){
                    // Only the dialog is refreshed; no result is delivered in this mode.
                    Runnable r = new Runnable() {
                        public void run() {
                            if(mActivity!=null){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(SubmitScoreImmediateImpl.this.centeredScoreDailog!=null){
                                            SubmitScoreImmediateImpl.this.centeredScoreDailog.updateList(getScores());
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // The refresh goes through the client's looper first and then moves to the
                    // activity's UI thread.
                    Handler h = new Handler(renlavelClient.getLooper());
                    h.post(r);
                }
                else{
                    // Without the dialog, the result is only posted to scoresResultObject, and
                    // only when a looper exists.
                    if (null != renlavelClient.getLooper()) {
                        Runnable r = new Runnable() {
                            public void run() {
                                if (null != scoresResultObject && null != mInstace) {
                                    scoresResultObject.onResult(mInstace);
                                }
                            }
                        };
                        Handler h = new Handler(renlavelClient.getLooper());
                        h.post(r);
                    }
                }
            }
            // After this, a further setStatus takes the else branch: scoreResult becomes null, the
            // status becomes 4 and nothing is posted.
            requestType = "";
        }
    };




}
