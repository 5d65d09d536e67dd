package com.renlavel.android.gms.games.internal.api;

import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One request of the tournaments and challenges APIs, sent by send() as
 * gamespcfcreq = {gameId: {part: {"action": requestType, ...}}}. The given game id is used, or the
 * current game's when it is empty. Once the answer is in, the result is posted once on the
 * client's looper.
 */
abstract class GameRequestImpl extends Games.BaseGamesApiMethodImpl<Object> {
    private Runnable deliverTask = null;
    private boolean delivered = false;

    GameRequestImpl(String type, RenlavelClient client, String gameId) {
        this.renlavelClient = client;
        this.requestType = type;
        if (gameId != null && !gameId.equals("")) {
            currentGameId = gameId;
        } else {
            Game mGame = Games.GamesMetadata.getCurrentGame(client);
            if (mGame != null && mGame.getApplicationId() != null) {
                currentGameId = mGame.getApplicationId();
            }
        }
    }

    /** Sends reqObject under the given part of the game's request. */
    GameRequestImpl send(String part, JSONObject reqObject) {
        try {
            reqObject.put("action", requestType);
            JSONObject gameObject = new JSONObject();
            if (!currentGameId.equals("")) {
                gameObject.put(currentGameId, new JSONObject().put(part, reqObject));
            }
            serverParams.put("gamespcfcreq", gameObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VGameUtils.getinstance().doProcess(renlavelClient, this);
        return this;
    }

    /** Reads a successful answer into the result. */
    abstract void parse(String response) throws Exception;

    @Override
    public HashMap<String, Object> getServerparams() {
        return serverParams;
    }

    @Override
    public Status getStatus() {
        return currentstatus;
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
                    parse(response);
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

    private synchronized void setCallback(Runnable task) {
        deliverTask = task;
        sendCallback();
    }

    /**
     * Posts the callback once, when both the callback and the status are there. Without a looper
     * nothing is posted.
     */
    private synchronized void sendCallback() {
        if (deliverTask != null && currentstatus != null && !delivered && renlavelClient.getLooper() != null) {
            delivered = true;
            new Handler(renlavelClient.getLooper()).post(deliverTask);
        }
    }

    /**
     * await() hands back the request as it stands; a callback gets it once the answer is in,
     * whether it is set before or after the answer arrives.
     */
    @SuppressWarnings("unchecked")
    <R> PendingResult<R> pendingResult() {
        final R result = (R) this;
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
                setCallback(new Runnable() {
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
}
