package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.tournament.Reward;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentBuffer;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentScoresActivity;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentsActivity;


import org.json.JSONObject;

/**
 * Tournaments API. Each request is sent as gamespcfcreq = {gameId: {"tournament": {"action": ...,
 * ...}}}; the answer is parsed by VPraserUtils and the result is posted on the client's looper.
 */
public final class TournamentsImpl implements Tournaments {

    private static final String TOURNAMENTS_LOAD = "gettournaments";
    private static final String TOURNAMENT_SCORE = "gettournamentscore";
    private static final String TOURNAMENT_JOIN = "jointournament";
    private static final String TOURNAMENT_CLAIM_REWARD = "claimreward";

    public TournamentsImpl() {

    }

    @Override
    public Intent getAllTournamentsIntent(RenlavelClient client) {
        Intent intent = new Intent(client.getContext(), VClientTournamentsActivity.class);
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
        return new TournamentRequestImpl(TOURNAMENTS_LOAD, renlavelClient, "", 0).pendingResult();
    }

    @Override
    public PendingResult<TournamentScoreResult> loadTournamentScore(RenlavelClient renlavelClient, String tournamentId,
                                                                    int maxResults) {
        return new TournamentRequestImpl(TOURNAMENT_SCORE, renlavelClient, tournamentId, maxResults).pendingResult();
    }

    @Override
    public PendingResult<TournamentResult> join(RenlavelClient renlavelClient, String tournamentId) {
        return new TournamentRequestImpl(TOURNAMENT_JOIN, renlavelClient, tournamentId, 0).pendingResult();
    }

    @Override
    public PendingResult<TournamentResult> claimReward(RenlavelClient renlavelClient, String tournamentId) {
        return new TournamentRequestImpl(TOURNAMENT_CLAIM_REWARD, renlavelClient, tournamentId, 0).pendingResult();
    }

    /**
     * One tournament request: loads the list, loads one tournament's scores, joins a tournament or
     * claims its reward, depending on requestType.
     */
    private static class TournamentRequestImpl extends GameRequestImpl {
        private final String tournamentId;
        private TournamentBuffer tournamentBuffer = null;
        private TournamentScoreBuffer scoreBuffer = null;
        private Tournament tournament = null;
        private Reward reward = null;

        TournamentRequestImpl(String type, RenlavelClient client, String tournamentId, int maxResults) {
            super(type, client, "");
            this.tournamentId = tournamentId;
            JSONObject reqObject = new JSONObject();
            try {
                if (!type.equals(TOURNAMENTS_LOAD)) {
                    reqObject.put("tournamentid", tournamentId);
                }
                if (type.equals(TOURNAMENT_SCORE)) {
                    reqObject.put("maxresults", "" + maxResults);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            } else if (requestType.equals(TOURNAMENT_SCORE)) {
                scoreBuffer = VPraserUtils.getTournamentscorefronjson(response, currentGameId, tournamentId);
                TournamentBuffer tournaments = VPraserUtils.getTournamentsfromjson(response, currentGameId);
                if (tournaments != null) {
                    for (Tournament t : tournaments) {
                        if (t.getTournamentId().equals(tournamentId)) {
                            tournament = t;
                        }
                    }
                }
            } else if (requestType.equals(TOURNAMENT_CLAIM_REWARD)) {
                reward = VPraserUtils.getRewardDataFromJson(response, currentGameId, tournamentId);
            }
        }
    }
}
