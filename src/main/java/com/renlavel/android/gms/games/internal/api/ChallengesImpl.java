/*
 * Turns each challenges call into a JSON body and hands it to a ChallengeRequestImpl, whose
 * constructor sends it at once; the caller gets that request back as a PendingResult. Only a load
 * fills a ChallengeBuffer from the answer; a submitted result carries its status alone.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.challenges.ChallengeBuffer;
import com.renlavel.android.gms.games.challenges.Challenges;
import com.renlavel.android.gms.games.ui.activities.VClientChallengesActivity;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Challenges API. Each request is sent as gamespcfcreq = {gameId: {"challenges": {"action": ...,
 * ...}}}; the answer is parsed by VPraserUtils and the result is posted on the client's looper.
 */
public final class ChallengesImpl implements Challenges {

    /**
     * Action names put into the request body as "action" and compared in parse to tell the two
     * request kinds apart.
     */
    private static final String CHALLENGES_LOAD = "getchallenges";
    private static final String CHALLENGE_SUBMIT_RESULT = "submitchallengeresult";

    public ChallengesImpl() {

    }

    @Override
    public Intent getAllChallengesIntent(RenlavelClient client, int[] challengeTypes, String[] leaderboardIds) {
        Intent intent = new Intent(client.getContext(), VClientChallengesActivity.class);
        // Limits the Intent to this app's own package, so only its copy of the challenges screen
        // is started.
        intent.setPackage(client.getContext().getPackageName());
        Game mGame = Games.GamesMetadata.getCurrentGame(client);
        // The gameid extra is set only when the client has a current game.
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
            // Null arrays become empty JSON arrays, e.g. types {1, 2} and null leaderboard ids
            // give {"challengetype":[1,2],"leaderboardids":[]} before send adds the action.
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
        return new ChallengeRequestImpl(CHALLENGES_LOAD, renlavelClient, gameId, reqObject).pendingResult();
    }

    @Override
    public PendingResult<Result> submitResult(RenlavelClient renlavelClient, String gameId, String challengeId,
                                              String acceptorId, long score, boolean accepted, String message) {
        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put("challengeid", challengeId);
            reqObject.put("acceptorid", acceptorId);
            // Score and flag go out as strings, e.g. 1500 and true become "1500" and "true"; a
            // null id or message leaves its key out, as org.json's put removes a key when given
            // null.
            reqObject.put("score", "" + score);
            reqObject.put("accepted", "" + accepted);
            reqObject.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ChallengeRequestImpl(CHALLENGE_SUBMIT_RESULT, renlavelClient, gameId, reqObject).pendingResult();
    }

    /**
     * One challenges request: loads the challenges or submits a challenge result, depending on
     * requestType.
     */
    private static class ChallengeRequestImpl extends GameRequestImpl {
        /**
         * Stays null unless a load answer succeeded and was parsed.
         */
        private ChallengeBuffer challengeBuffer = null;

        ChallengeRequestImpl(String type, RenlavelClient client, String gameId, JSONObject reqObject) {
            super(type, client, gameId);
            // Because it sends inside the constructor, the request is already under way before
            // pendingResult lets the caller attach a callback.
            send("challenges", reqObject);
        }

        @Override
        public ChallengeBuffer getChallenges() {
            return challengeBuffer;
        }

        @Override
        void parse(String response) {
            // Runs only on a successful answer and before setStatus clears requestType, so the
            // action name is still there to check.
            if (requestType.equals(CHALLENGES_LOAD)) {
                challengeBuffer = VPraserUtils.getChallengesFromJson(response, currentGameId);
            }
        }
    }
}
