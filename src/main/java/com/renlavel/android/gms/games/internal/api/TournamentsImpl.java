package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.tournament.Reward;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentBuffer;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentScoresActivity;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentsActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Tournaments API. Each request is sent from the TournamentRequestImpl constructor as
 * gamespcfcreq = {gameId: {"tournament": {"action": ..., ...}}}; the answer is parsed by
 * VPraserUtils and the result is posted on the client's looper.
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
        TournamentRequestImpl request = new TournamentRequestImpl(TOURNAMENTS_LOAD, renlavelClient, "", 0);
        return pendingResult(request, request);
    }

    @Override
    public PendingResult<TournamentScoreResult> loadTournamentScore(RenlavelClient renlavelClient, String tournamentId,
                                                                    int maxResults) {
        TournamentRequestImpl request = new TournamentRequestImpl(TOURNAMENT_SCORE, renlavelClient, tournamentId, maxResults);
        return pendingResult(request, request);
    }

    @Override
    public PendingResult<TournamentResult> join(RenlavelClient renlavelClient, String tournamentId) {
        TournamentRequestImpl request = new TournamentRequestImpl(TOURNAMENT_JOIN, renlavelClient, tournamentId, 0);
        return pendingResult(request, request);
    }

    @Override
    public PendingResult<TournamentResult> claimReward(RenlavelClient renlavelClient, String tournamentId) {
        TournamentRequestImpl request = new TournamentRequestImpl(TOURNAMENT_CLAIM_REWARD, renlavelClient, tournamentId, 0);
        return pendingResult(request, request);
    }

    /**
     * await() hands back the request object as it stands; a callback gets it once the answer is
     * in, whether it is set before or after the answer arrives.
     */
    private static <R> PendingResult<R> pendingResult(final TournamentRequestImpl request, final R result) {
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
     * One tournament request: loads the list, loads one tournament's scores, joins a tournament or
     * claims its reward, depending on requestType.
     */
    private static class TournamentRequestImpl extends Games.BaseGamesApiMethodImpl<Object> {
        private final String tournamentId;
        private TournamentBuffer tournamentBuffer = null;
        private TournamentScoreBuffer scoreBuffer = null;
        private Tournament tournament = null;
        private Reward reward = null;
        private Runnable deliverTask = null;
        private boolean delivered = false;

        TournamentRequestImpl(String type, RenlavelClient client, String tournamentId, int maxResults) {
            this.renlavelClient = client;
            this.requestType = type;
            this.tournamentId = tournamentId;
            try {
                Game mGame = Games.GamesMetadata.getCurrentGame(client);
                if (mGame != null && mGame.getApplicationId() != null) {
                    currentGameId = mGame.getApplicationId();
                }
                JSONObject reqObject = new JSONObject();
                reqObject.put("action", type);
                if (!type.equals(TOURNAMENTS_LOAD)) {
                    reqObject.put("tournamentid", tournamentId);
                }
                if (type.equals(TOURNAMENT_SCORE)) {
                    reqObject.put("maxresults", "" + maxResults);
                }
                JSONObject gameparamsObj = new JSONObject();
                gameparamsObj.put("tournament", reqObject);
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
