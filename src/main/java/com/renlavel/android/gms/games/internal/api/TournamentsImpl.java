/*
 * Maps each tournaments call to one TournamentRequestImpl, which adds the tournament id and result
 * count to the body, sends it at once and is handed back as a PendingResult. The two screens are
 * opened through Intents instead. Submitting a score also records it through
 * VGameUtils.getSqliteInstance() before the request goes out. When the answer succeeds, parse
 * picks what to read by the action name.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.tournament.Reward;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentBuffer;
import com.renlavel.android.gms.games.tournament.TournamentScore;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.tournament.TournamentScoreEntity;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentScoresActivity;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tournaments API. Each request is sent as gamespcfcreq = {gameId: {"tournament": {"action": ...,
 * ...}}}; the answer is parsed by VPraserUtils and the result is posted on the client's looper.
 */
public final class TournamentsImpl implements Tournaments {

    /**
     * Action names sent as "action" in each body; both the constructor and parse branch on them.
     */
    private static final String TOURNAMENTS_LOAD = "gettournaments";
    private static final String TOURNAMENT_SCORE = "gettournamentscore";
    private static final String TOURNAMENT_JOIN = "jointournament";
    private static final String TOURNAMENT_CLAIM_REWARD = "claimreward";
    private static final String TOURNAMENT_SUBMIT_SCORE = "submitscore";

    public TournamentsImpl() {

    }

    @Override
    public Intent getAllTournamentsIntent(RenlavelClient client) {
        Intent intent = new Intent(client.getContext(), VClientTournamentsActivity.class);
        // Both Intents are limited to this app's package; only the scores Intent carries a
        // tournament id.
        intent.setPackage(client.getContext().getPackageName());
        return intent;
    }

    @Override
    public Intent getTournamentIntent(RenlavelClient client, String tournamentId) {
        Intent intent = new Intent(client.getContext(), VClientTournamentScoresActivity.class);
        intent.setPackage(client.getContext().getPackageName());
        intent.putExtra("tournamentid", tournamentId);
        return intent;
    }

    @Override
    public PendingResult<LoadTournamentsResult> loadTournaments(RenlavelClient renlavelClient) {
        // The list request has no tournament, so the empty id passed here never reaches the body.
        return new TournamentRequestImpl(TOURNAMENTS_LOAD, renlavelClient, "", 0).pendingResult();
    }

    @Override
    public PendingResult<TournamentScoreResult> loadTournamentScore(RenlavelClient renlavelClient, String tournamentId,
                                                                    int maxResults) {
        // maxResults only reaches the body for this action; the other calls pass 0, which is
        // ignored.
        return new TournamentRequestImpl(TOURNAMENT_SCORE, renlavelClient, tournamentId, maxResults).pendingResult();
    }

    @Override
    public PendingResult<TournamentResult> join(RenlavelClient renlavelClient, String tournamentId) {
        return new TournamentRequestImpl(TOURNAMENT_JOIN, renlavelClient, tournamentId, 0).pendingResult();
    }

    /** Sends the player's score for the tournament and keeps it as the tournament's local record. */
    @Override
    public PendingResult<TournamentResult> submitScore(RenlavelClient renlavelClient, String tournamentId, long score,
                                                       String scoreTag) {
        HashMap<String, String> scoreMap = new HashMap<String, String>();
        // The local record is written before the request and whatever its outcome, e.g. a score of
        // 5000 is stored as "5000" with an empty variant.
        scoreMap.put("tournamentId", tournamentId);
        scoreMap.put("score", "" + score);
        scoreMap.put("variant", "");
        // The date uses a 12-hour hour and unpadded minutes, so 15:05 is written as "3:5" after
        // the date.
        scoreMap.put("date", new SimpleDateFormat("yyyy/MM/dd h:m").format(Calendar.getInstance().getTime()));
        VGameUtils.getSqliteInstance().recordTournamentScores(scoreMap);
        ArrayList<TournamentScore> scores = new ArrayList<TournamentScore>();
        // The server request is built from a one-score buffer holding the score as a string, the
        // current time in milliseconds and the tag; the constructor then adds the tournament id to
        // that body.
        scores.add(new TournamentScoreEntity("", "", "" + score, "" + System.currentTimeMillis(), null, tournamentId,
                scoreTag));
        return new TournamentRequestImpl(TOURNAMENT_SUBMIT_SCORE, renlavelClient, tournamentId, 0,
                VPraserUtils.createsubmitscoreTournamentRequestQuery(new TournamentScoreBuffer(scores))).pendingResult();
    }

    @Override
    public PendingResult<TournamentResult> claimReward(RenlavelClient renlavelClient, String tournamentId) {
        return new TournamentRequestImpl(TOURNAMENT_CLAIM_REWARD, renlavelClient, tournamentId, 0).pendingResult();
    }

    /**
     * One tournament request: loads the list, loads one tournament's scores, joins a tournament,
     * submits a score to it or claims its reward, depending on requestType.
     */
    private static class TournamentRequestImpl extends GameRequestImpl {
        /**
         * Kept for parse, which needs it after the body is sent to pick this tournament out of the
         * answer.
         */
        private final String tournamentId;
        /**
         * Each result field stays null until a successful answer fills the one that matches
         * requestType.
         */
        private TournamentBuffer tournamentBuffer = null;
        private TournamentScoreBuffer scoreBuffer = null;
        private Tournament tournament = null;
        private Reward reward = null;

        TournamentRequestImpl(String type, RenlavelClient client, String tournamentId, int maxResults) {
            this(type, client, tournamentId, maxResults, new JSONObject());
        }

        TournamentRequestImpl(String type, RenlavelClient client, String tournamentId, int maxResults,
                              JSONObject reqObject) {
            // An empty game id makes the base class use the client's current game for every
            // tournament request.
            super(type, client, "");
            this.tournamentId = tournamentId;
            try {
                // For example a score request for id t with maxResults 25 adds "tournamentid":"t"
                // and "maxresults":"25"; a list request adds neither.
                if (!type.equals(TOURNAMENTS_LOAD)) {
                    reqObject.put("tournamentid", tournamentId);
                }
                if (type.equals(TOURNAMENT_SCORE)) {
                    reqObject.put("maxresults", "" + maxResults);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent here, so the request is already under way by the time pendingResult wraps it.
            send("tournament", reqObject);
        }

        @Override
        public TournamentBuffer getTournaments() {
            return tournamentBuffer;
        }

        @Override
        public TournamentScoreBuffer getTournamentScore() {
            return scoreBuffer;
        }

        @Override
        public Tournament getTournament() {
            return tournament;
        }

        @Override
        public Reward getReward() {
            return reward;
        }

        @Override
        void parse(String response) {
            if (requestType.equals(TOURNAMENTS_LOAD)) {
                tournamentBuffer = VPraserUtils.getTournamentsfromjson(response, currentGameId);
            } else if (requestType.equals(TOURNAMENT_SCORE) || requestType.equals(TOURNAMENT_JOIN)
                    || requestType.equals(TOURNAMENT_SUBMIT_SCORE)) {
                // Only the score request reads a score list; score, join and submit answers all
                // then look for this tournament in the answer's tournament list.
                if (requestType.equals(TOURNAMENT_SCORE)) {
                    scoreBuffer = VPraserUtils.getTournamentscorefronjson(response, currentGameId, tournamentId);
                }
                TournamentBuffer tournaments = VPraserUtils.getTournamentsfromjson(response, currentGameId);
                if (tournaments != null) {
                    for (Tournament t : tournaments) {
                        // If several entries share the id, the last one wins; if none matches,
                        // getTournament stays null.
                        if (t.getTournamentId().equals(tournamentId)) {
                            tournament = t;
                        }
                    }
                }
            } else if (requestType.equals(TOURNAMENT_CLAIM_REWARD)) {
                // Claiming reads only the reward; the other result fields stay null.
                reward = VPraserUtils.getRewardDataFromJson(response, currentGameId, tournamentId);
            }
        }
    }
}
