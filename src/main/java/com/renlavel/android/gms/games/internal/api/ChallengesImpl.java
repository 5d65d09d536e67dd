package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.challenges.ChallengeBuffer;
import com.renlavel.android.gms.games.challenges.Challenges;
import com.renlavel.android.gms.games.ui.activities.VClientChallengesActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Challenges API. Each request is sent from the ChallengeRequestImpl constructor as
 * gamespcfcreq = {gameId: {"challenges": {"action": ..., ...}}}; the answer is parsed by
 * VPraserUtils and the result is posted on the client's looper.
 */
public final class ChallengesImpl implements Challenges {

    private static final String CHALLENGES_LOAD = "getchallenges";
    private static final String CHALLENGE_SUBMIT_RESULT = "submitchallengeresult";

    public ChallengesImpl() {

    }

    @Override
    public Intent getAllChallengesIntent(RenlavelClient client, int[] challengeTypes, String[] leaderboardIds) {
        Intent intent = new Intent(client.getContext(), VClientChallengesActivity.class);
        intent.setPackage(client.getContext().getPackageName());
        Game mGame = Games.GamesMetadata.getCurrentGame(client);
        if (mGame != null) {
            intent.putExtra("gameid", mGame.getApplicationId());
        }
        intent.putExtra("leaderids", leaderboardIds);
        intent.putExtra("challengetype", challengeTypes);
        return intent;
    }

    @Override
    public PendingResult<LoadChallengesResult> loadChallenges(RenlavelClient renlavelClient, String gameId,
                                                              int[] challengeTypes, String[] leaderboardIds) {
        JSONObject reqObject = new JSONObject();
        try {
            JSONArray types = new JSONArray();
            if (challengeTypes != null) {
                for (int type : challengeTypes) {
                    types.put(type);
                }
            }
            JSONArray leaderboards = new JSONArray();
            if (leaderboardIds != null) {
                for (String leaderboardId : leaderboardIds) {
                    leaderboards.put(leaderboardId);
                }
            }
            reqObject.put("challengetype", types);
            reqObject.put("leaderboardids", leaderboards);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChallengeRequestImpl request = new ChallengeRequestImpl(CHALLENGES_LOAD, renlavelClient, gameId, reqObject);
        return pendingResult(request, request);
    }

    @Override
    public PendingResult<Result> submitResult(RenlavelClient renlavelClient, String gameId, String challengeId,
                                              String acceptorId, long score, boolean accepted, String message) {
        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put("challengeid", challengeId);
            reqObject.put("acceptorid", acceptorId);
            reqObject.put("score", "" + score);
            reqObject.put("accepted", "" + accepted);
            reqObject.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChallengeRequestImpl request = new ChallengeRequestImpl(CHALLENGE_SUBMIT_RESULT, renlavelClient, gameId, reqObject);
        return pendingResult(request, request);
    }

    /**
     * await() hands back the request object as it stands; a callback gets it once the answer is
     * in, whether it is set before or after the answer arrives.
     */
    private static <R> PendingResult<R> pendingResult(final ChallengeRequestImpl request, final R result) {
        return new PendingResult<R>() {
            @Override
            public R await() {
                return result;
            }

            @Override
            public R await(long time, TimeUnit unit) {
                return result;
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void setResultCallback(final ResultCallback<R> callback) {
                request.setCallback(new Runnable() {
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }

            @Override
            public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit) {
                setResultCallback(callback);
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }

            @Override
            public void cancel() {

            }
        };
    }

    /**
     * One challenges request: loads the challenges or submits a challenge result, depending on
     * requestType. The given game id is used, or the current game's when it is empty.
     */
    private static class ChallengeRequestImpl extends Games.BaseGamesApiMethodImpl<Object> {
        private ChallengeBuffer challengeBuffer = null;
        private Runnable deliverTask = null;
        private boolean delivered = false;

        ChallengeRequestImpl(String type, RenlavelClient client, String gameId, JSONObject reqObject) {
            this.renlavelClient = client;
            this.requestType = type;
            try {
                if (gameId != null && !gameId.equals("")) {
                    currentGameId = gameId;
                } else {
                    Game mGame = Games.GamesMetadata.getCurrentGame(client);
                    if (mGame != null && mGame.getApplicationId() != null) {
                        currentGameId = mGame.getApplicationId();
                    }
                }
                reqObject.put("action", type);
                JSONObject gameparamsObj = new JSONObject();
                gameparamsObj.put("challenges", reqObject);
                JSONObject gameObject = new JSONObject();
                if (!currentGameId.equals("")) {
                    gameObject.put(currentGameId, gameparamsObj);
                }
                serverParams.put("gamespcfcreq", gameObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            VGameUtils.getinstance().doProcess(client, this);
        }

        @Override
        public ChallengeBuffer getChallenges() {
            return challengeBuffer;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        synchronized void setCallback(Runnable task) {
            deliverTask = task;
            sendCallback();
        }

        /**
         * Posts the callback once, when both the callback and the status are there. Without a
         * looper nothing is posted.
         */
        private synchronized void sendCallback() {
            if (deliverTask != null && currentstatus != null && !delivered && renlavelClient.getLooper() != null) {
                delivered = true;
                new Handler(renlavelClient.getLooper()).post(deliverTask);
            }
        }

        /**
         * Transport failure (6) is reported as 4; a server failure as its statuscode, or 6 when it
         * gives none.
         */
        @Override
        public void setStatus(Status status, String response) {
            if (requestType.equals("")) {
                return;
            }
            int statuscode = status != null ? status.getStatusCode() : 6;
            if (statuscode == 0) {
                try {
                    JSONObject reqQueryObject = new JSONObject(response).getJSONObject("reqQuery");
                    String status_str = reqQueryObject.getString("status").trim();
                    int responseCode = reqQueryObject.optInt("statuscode", 0);
                    if (status_str.equalsIgnoreCase("success") && responseCode == 0) {
                        if (requestType.equals(CHALLENGES_LOAD)) {
                            challengeBuffer = VPraserUtils.getChallengesFromJson(response, currentGameId);
                        }
                    } else {
                        statuscode = responseCode != 0 ? responseCode : 6;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    statuscode = 6;
                }
            } else if (statuscode == 6) {
                statuscode = 4;
            }
            requestType = "";
            currentstatus = GamesStatusCodes.createStatusInstance(statuscode);
            sendCallback();
        }
    }
}
