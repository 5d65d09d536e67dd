/*
 * Implements real-time multiplayer on top of a games service reached through the client: it builds
 * intents for opponent selection and waiting-room screens, sends create, join, decline and dismiss
 * requests, and publishes leave notices and game messages. Create and join build a request object
 * whose constructor hands its parameters to VGameUtils; its setStatus parses the reply into a room
 * and server config, starts the service subscription and posts onRoomCreated or onJoinedRoom to
 * the client's looper. The shared state is mGameService, refreshed by getServiceInstance from
 * whichever client a call passes in and read by the request objects through gameService().
 * Outgoing game data is framed as a one-byte header length, a JSON header naming the sender, then
 * the payload, and published on topics built from the room and participant ids. The endless-room
 * methods follow the same paths through RTMEGamesclientImpl, which wraps the request under "rtme"
 * instead of "rtm".
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.VServerConfig;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.RenlavelClientImpl;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.renlavel.android.gms.games.multiplayer.realtime.Room;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomConfig;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealTimeMultiplayerImpl implements RealTimeMultiplayer {
    /**
     * Intents built with these actions are also pinned with setPackage to the calling app's
     * package, so they resolve only to components inside that app.
     */
    private static final String REALTIME_INTENT_ACTION_SELECT_OPPONENTS = "com.veniso.android.games.SELECT_OPPONENTS";
    private static final String REALTIME_INTENT_ACTION_SHOW_WAITING_ROOM = "com.veniso.android.games.SHOW_WAITING_ROOM";
    /**
     * Each operation name is sent as the reqQuery value and as the "action" field, and the request
     * classes pick their branch by exact, case-sensitive equals against these constants, so
     * renaming one changes both the request sent and which code handles the reply.
     */
    private static final String REALTIME_ML_OPERATION_CREATE_ROOM = "createroom";
    private static final String REALTIME_ML_OPERATION_DECLINE_INVITATION = "declineinvitation";
    private static final String REALTIME_ML_OPERATION_DISMISS_INVITATION = "dismissInvitation";
    private static final String REALTIME_ML_OPERATION_JOIN_ROOM = "joinroom";
    private static final String REALTIME_ML_OPERATION_LEAVE_ROOM = "leaveroom";
    /**
     * Null until getServiceInstance first finds a service. Each call with a client takes that
     * client's service; getCurrentRoom uses the last one taken.
     */
    private VGamesService mGameService = null;

    /**
     * Returns the stored service as it is, without looking at any client; the request classes call
     * this when a reply arrives, so they use whatever service the last call stored.
     */
    private VGamesService gameService() {
        return mGameService;
    }

    @Override
    public Room getCurrentRoom() {
        // No client is passed here, so nothing can refresh the field; before any call has stored a
        // service the result is null.
        if (mGameService != null) {
            return mGameService.getCurrentRoom();
        }
        return null;
    }

    @Override
    public Intent getWaitingRoomIntent(RenlavelClient renlavelClient, Room room, int minPlayers) {
        // The client must be non-null because its context is read without a check; min_players
        // goes under the same key the opponent-selection intents use.
        Intent intent = new Intent(REALTIME_INTENT_ACTION_SHOW_WAITING_ROOM);
        intent.setPackage(renlavelClient.getContext().getPackageName());
        intent.putExtra("min_players", minPlayers);
        intent.putExtra("room", room);
        return intent;
    }

    @Override
    public Intent getSelectOpponentsIntent(RenlavelClient renlavelClient, int minPlayers, int maxPlayers) {
        // This overload always asks for automatch; the four-argument overload lets the caller turn
        // it off.
        Intent intent = new Intent(REALTIME_INTENT_ACTION_SELECT_OPPONENTS);
        intent.setPackage(renlavelClient.getContext().getPackageName());
        intent.putExtra("min_players", minPlayers);
        intent.putExtra("max_players", maxPlayers);
        intent.putExtra("automatch", true);
        return intent;
    }

    @Override
    public Intent getSelectOpponentsIntent(RenlavelClient renlavelClient, int minOpponents, int maxOpponents, boolean automatch) {
        Intent intent = new Intent(REALTIME_INTENT_ACTION_SELECT_OPPONENTS);
        intent.setPackage(renlavelClient.getContext().getPackageName());
        // The opponent bounds are stored under the same min_players and max_players keys the other
        // overloads use for player counts, so a receiver reads them the same way.
        intent.putExtra("min_players", minOpponents);
        intent.putExtra("max_players", maxOpponents);
        intent.putExtra("automatch", automatch);
        return intent;
    }

    @Override
    public void create(RenlavelClient renlavelClient, RoomConfig roomConfig) {
        // Order matters here: the request is built and handed off first, then the client and the
        // config's room listeners are registered on the service. Without a service, onRoomCreated
        // gets status 2; any exception escaping here gives status 1. The request constructor
        // catches its own failures and reports status 1 itself, so those do not reach this catch.
        try {
            new GamesclientImpl(REALTIME_ML_OPERATION_CREATE_ROOM, renlavelClient, roomConfig, null, this);
            // getServiceInstance may take the service from this client or keep one from an earlier
            // client, so the listeners can land on an earlier client's service when this client's
            // service is not bound yet.
            if (getServiceInstance(renlavelClient)) {
                mGameService.initClient(renlavelClient, false);
                mGameService.initRoomListensers(roomConfig);
                return;
            }
            updateClient(renlavelClient, roomConfig, 2, false);
        } catch (Exception e) {
            e.printStackTrace();
            updateClient(renlavelClient, roomConfig, 1, false);
        }
    }

    /**
     * Reports a local failure with a null room: through onJoinedRoom for a join, else through
     * onRoomCreated. It is posted to the client's looper so the listener runs on that thread. It does
     * nothing when the client, looper, config or listener is missing.
     */
    private void updateClient(RenlavelClient renlavelClient, final RoomConfig roomConfig, final int statusCode, final boolean joined) {
        try {
            if (!(renlavelClient == null || renlavelClient.getLooper() == null || roomConfig == null || roomConfig.getRoomUpdateListener() == null)) {
                // A new Handler is made on each call, and posting means the listener runs after
                // create or join has returned, even when they were called on that looper's own
                // thread.
                new Handler(renlavelClient.getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (joined) {
                            roomConfig.getRoomUpdateListener().onJoinedRoom(statusCode, null);
                        } else {
                            roomConfig.getRoomUpdateListener().onRoomCreated(statusCode, null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void join(RenlavelClient renlavelClient, RoomConfig roomConfig) {
        // Same sequence as create, but failures go to onJoinedRoom because the joined flag is
        // true; the join request carries the invitation id from the config, not a room id.
        try {
            new GamesclientImpl(REALTIME_ML_OPERATION_JOIN_ROOM, renlavelClient, roomConfig, null, this);
            if (getServiceInstance(renlavelClient)) {
                mGameService.initClient(renlavelClient, false);
                mGameService.initRoomListensers(roomConfig);
                return;
            }
            updateClient(renlavelClient, roomConfig, 2, true);
        } catch (Exception e) {
            e.printStackTrace();
            updateClient(renlavelClient, roomConfig, 1, true);
        }
    }

    /**
     * Takes the service of the client passed in once it is bound, else keeps the last one. The
     * cast requires a RenlavelClientImpl, and in the callers that catch exceptions another client
     * type ends in their catch block. It returns whether a service is available.
     */
    private boolean getServiceInstance(RenlavelClient renlavelClient) {
        // Example: after a call with client A whose service is bound, a call with client B whose
        // service is still null returns true and keeps A's service. A null client skips the cast,
        // so the result is true only if a service was stored earlier.
        if (renlavelClient != null && ((RenlavelClientImpl)renlavelClient).getGamesService() != null) {
            mGameService = ((RenlavelClientImpl)renlavelClient).getGamesService();
        }
        if (mGameService != null) {
            return true;
        }
        return false;
    }

    @Override
    public void leave(final RenlavelClient renlavelClient, final  RoomUpdateListener paramRoomUpdateListener, final String roomId) {
        // Leave is fire-and-forget: it publishes a msgtype 0 notice and reports success without
        // waiting for any reply. Example: room "r1" and current player "p9" give participantid
        // "r1_p9" on topic "rtm/r1/server". Success is posted to the client's looper, while the
        // failure paths call onLeftRoom with status 1 directly on the calling thread.
        try {
            if (getServiceInstance(renlavelClient)) {
                // The listener is set on the service before publishing, so it is already
                // registered when the notice goes out.
                mGameService.setroomUpdateListener(paramRoomUpdateListener);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("msgtype", 0);
                jSONObject.put("roomid", roomId);
                jSONObject.put("participantid", roomId + "_" + Games.Players.getCurrentPlayerId(renlavelClient));
                String message = jSONObject.toString();
                mGameService.publishMessage("rtm/" + roomId + "/server", message);
                // With a null client the notice has still been published, but no onLeftRoom is
                // posted.
                if (renlavelClient != null) {
                    new Handler(renlavelClient.getLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (paramRoomUpdateListener != null) {
                                paramRoomUpdateListener.onLeftRoom(0, roomId);
                            }
                        }
                    });
                    return;
                }
                return;
            }
            if (paramRoomUpdateListener != null) {
                paramRoomUpdateListener.onLeftRoom(1, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (paramRoomUpdateListener != null) {
                paramRoomUpdateListener.onLeftRoom(1, roomId);
            }
        }
    }

    @Override
    public int sendReliableMessage(RenlavelClient renlavelClient, ReliableMessageSentCallback reliableMessageSentCallback, byte[] messageData, String roomId, String recipientParticipantId) {
        // Returns the value from the callback-taking publishMessage as it is; every rejection
        // gives -1: null data, more than 1400 bytes, a null room id, no service, or an exception
        // such as a missing current participant. Example: room "r1" and recipient "p2" give topic
        // "rtm_umr1/p2".
        try {
            if (messageData != null) {
                // The limit covers only the caller's payload; the length byte and the JSON header
                // are added after the check, so the published frame can exceed 1400 bytes.
                if (messageData.length <= 1400) {
                    if (roomId != null) {
                        if (getServiceInstance(renlavelClient)) {
                            JSONObject jSONObject = new JSONObject();
                            // msgtype 2 is used by the reliable sender, 3 by the unreliable
                            // senders and 0 by leave notices.
                            jSONObject.put("msgtype", 2);
                            jSONObject.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
                            return mGameService.publishMessage(reliableMessageSentCallback, "rtm_um" + roomId + "/" + recipientParticipantId, getTotalBytes(jSONObject.toString(), messageData), recipientParticipantId);
                        }
                        return -1;
                    }
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // Layout: one byte header length, the header bytes, then the payload.
    private byte[] getTotalBytes(String header, byte[] payload) {
        try {
            // getBytes uses the platform default charset, so the stored count is bytes, not
            // characters. Example: a 30-byte header and a 100-byte payload give 131 bytes, with
            // result[0] = 30, the header at indexes 1 to 30 and the payload at 31 to 130.
            byte[] bytes = header.getBytes();
            int length = bytes.length;
            int payloadLength = payload.length;
            byte[] result = new byte[((bytes.length + payload.length) + 1)];
            // The length is cast to a single byte, so a reader takes the header length from the
            // first byte alone.
            result[0] = (byte) length;
            for (int i = 0; i < length; i++) {
                result[i + 1] = bytes[i];
            }
            // The offset is one past the header, counting the length byte; the variable length is
            // then reused as the payload index.
            int offset = length + 1;
            for (length = 0; length < payloadLength; length++) {
                result[offset + length] = payload[length];
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    @Override
    public int sendUnreliableMessage(RenlavelClient renlavelClient, byte[] messageData, String roomId, String recipientParticipantId) {
        // Sends one frame to one recipient and returns 0 once publishMessage returns, with no
        // delivery callback; the limit is 1168 bytes, lower than the reliable sender's 1400, and a
        // null recipient is rejected with -1.
        try {
            if (messageData != null) {
                if (messageData.length <= 1168) {
                    if (!(roomId == null || recipientParticipantId == null)) {
                        if (getServiceInstance(renlavelClient)) {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("msgtype", 3);
                            jSONObject.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
                            mGameService.publishMessage("rtm_um" + roomId + "/" + recipientParticipantId, getTotalBytes(jSONObject.toString(), messageData));
                            return 0;
                        }
                        return -1;
                    }
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int sendUnreliableMessage(RenlavelClient renlavelClient, byte[] messageData, String roomId, List<String> list) {
        // All recipients get the same frame: one topic per id, then a single publishMessage call
        // with the whole list. Example: room "r1" and ids "a" and "b" give "rtm_umr1/a" and
        // "rtm_umr1/b". A null or empty list returns -1.
        try {
            if (messageData != null) {
                if (messageData.length <= 1168) {
                    if (!(roomId == null || list == null || list.size() <= 0)) {
                        if (getServiceInstance(renlavelClient)) {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("msgtype", 3);
                            jSONObject.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
                            List arrayList = new ArrayList();
                            for (int i = 0; i < list.size(); i++) {
                                arrayList.add("rtm_um" + roomId + "/" + ((String)list.get(i)));
                            }
                            mGameService.publishMessage(arrayList, getTotalBytes(jSONObject.toString(), messageData));
                            return 0;
                        }
                        return -1;
                    }
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int sendUnreliableMessageToOthers(RenlavelClient renlavelClient, byte[] messageData, String roomId) {
        // Only the room id is passed on; the service builds the destination itself, so no
        // recipient id is needed.
        try {
            if (messageData != null) {
                if (messageData.length <= 1168) {
                    if (roomId != null) {
                        if (getServiceInstance(renlavelClient)) {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("msgtype", 3);
                            jSONObject.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
                            mGameService.publishMessageToOthers(roomId, getTotalBytes(jSONObject.toString(), messageData));
                            return 0;
                        }
                        return -1;
                    }
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void declineInvitation(RenlavelClient renlavelClient, String invitationId) {
        // Nothing is reported back: a failing constructor passes a null config to updateClient,
        // which then does nothing, and setStatus posts no callback for decline or dismiss.
        new GamesclientImpl(REALTIME_ML_OPERATION_DECLINE_INVITATION, renlavelClient, null, invitationId, this);
    }

    @Override
    public void dismissInvitation(RenlavelClient renlavelClient, String invitationId) {
        // Dismiss differs from decline only in its action string; both send the invitation id and
        // report nothing back.
        new GamesclientImpl(REALTIME_ML_OPERATION_DISMISS_INVITATION, renlavelClient, null, invitationId, this);
    }

    @Override
    public int sendUnreliableMessageToGameServer(RenlavelClient renlavelClient, byte[] messageData) {
        return 0;
    }

    @Override
    public int sendReliableMessageToGameServer(RenlavelClient renlavelClient, byte[] messageData) {
        // Sends the raw data with no length byte or JSON header to the topic
        // "rtm_um<roomId>/glserver" of the current room, with the 1168-byte limit.
        // getServiceInstance runs before getCurrentRoom, so the room comes from the service just
        // refreshed. Unlike the other senders there is no catch here, so an exception from
        // publishing reaches the caller.
        if (!(messageData == null || messageData.length > 1168 || !getServiceInstance(renlavelClient) || getCurrentRoom() == null || getCurrentRoom().getRoomId() == null)) {
            mGameService.publishMessage("rtm_um" + getCurrentRoom().getRoomId() + "/glserver", messageData);
            return 0;
        }
        return -1;
    }

    /**
     * Request object for the "rtm" API; requestType, renlavelClient, serverParams, currentGameId
     * and currentstatus are not declared here and come from the base class. Its constructor builds
     * and hands off the request at once, and setStatus acts on one reply, after which requestType
     * is cleared so later calls do nothing.
     */
    private static class GamesclientImpl extends Games.BaseGamesApiMethodImpl<Object> {
        /**
         * Set by setStatus and read by the posted runnables, so each listener sees the values as
         * they stand when its runnable runs.
         */
        Room roomObject = null;
        /**
         * Starts at 0; setStatus overwrites it with the server code, with 7000 for a code of 6, or
         * with 1 on any parse failure.
         */
        int operationStatus = 0;
        RealTimeMultiplayerImpl multiplayerInstance = null;
        RoomConfig roomConfig;

        public GamesclientImpl(String requestType, RenlavelClient renlavelClient, RoomConfig roomConfig, String invitationId, RealTimeMultiplayerImpl multiplayerInstance) {
            try {
                this.multiplayerInstance = multiplayerInstance;
                this.renlavelClient = renlavelClient;
                this.roomConfig = roomConfig;
                this.requestType = requestType;
                this.serverParams = new HashMap<>();
                // If there is no current game, this throws, and the outer catch reports the failure
                // instead of sending.
                this.currentGameId = Games.GamesMetadata.getCurrentGame(this.renlavelClient).getApplicationId();
                JSONObject jSONObject = new JSONObject();
                this.serverParams.put("reqQuery", this.requestType);
                jSONObject.put("action", this.requestType);
                // Create payload example: two invited ids, variant 2 and criteria with min 1 and
                // max 3 give "invitedPlayerIds":["x","y"], "variant":"2",
                // "min_automatch_players":1, "max_automatch_players":3 plus exclusive_bit_mask.
                // Missing keys in the Bundle read as 0, and an empty invite list or empty criteria
                // leaves those fields out.
                if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM)) {
                    if (roomConfig != null) {
                        String[] invitedPlayerIds = roomConfig.getInvitedPlayerIds();
                        if (invitedPlayerIds != null && invitedPlayerIds.length > 0) {
                            JSONArray jSONArray = new JSONArray();
                            for (String playerId : invitedPlayerIds) {
                                jSONArray.put(playerId);
                            }
                            jSONObject.put("invitedPlayerIds", jSONArray);
                        }
                        jSONObject.put("variant", "" + roomConfig.getVariant());
                        Bundle autoMatchCriteria = this.roomConfig.getAutoMatchCriteria();
                        if (!(autoMatchCriteria == null || autoMatchCriteria.isEmpty())) {
                            int minAutoMatchPlayers = autoMatchCriteria.getInt("min_automatch_players");
                            int maxAutoMatchPlayers = autoMatchCriteria.getInt("max_automatch_players");
                            long exclusiveBitMask = autoMatchCriteria.getLong("exclusive_bit_mask");
                            jSONObject.put("min_automatch_players", minAutoMatchPlayers);
                            jSONObject.put("max_automatch_players", maxAutoMatchPlayers);
                            jSONObject.put("exclusive_bit_mask", exclusiveBitMask);
                        }
                    }
                } else if (requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_DECLINE_INVITATION)) {
                    // Decline and dismiss send only the invitation id; a null id sends just the
                    // action.
                    if (invitationId != null) {
                        jSONObject.put("invitationid", invitationId);
                    }
                } else if (requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_DISMISS_INVITATION)) {
                    if (invitationId != null) {
                        jSONObject.put("invitationid", invitationId);
                    }
                } else if (requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM) && roomConfig != null && !roomConfig.getInvitationId().equals("")) {
                    jSONObject.put("invitationid", roomConfig.getInvitationId());
                }
                try {
                    // The body ends up nested as {"<appId>": {"rtm": {...}}} under gamespcfcreq,
                    // next to reqQuery. A failure in this block is only printed, and the request
                    // is still processed, possibly without gamespcfcreq.
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("rtm", jSONObject);
                    JSONObject jSONObject3 = new JSONObject();
                    Game currentGame = Games.GamesMetadata.getCurrentGame(this.renlavelClient);
                    if (currentGame != null) {
                        jSONObject3.put(currentGame.getApplicationId(), jSONObject2);
                    }
                    this.serverParams.put("gamespcfcreq", jSONObject3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs last so that serverParams is complete when the request is handed to
                // VGameUtils.
                process();
            } catch (Exception e2) {
                e2.printStackTrace();
                // nothing was sent, so a create or join hears the failure here
                multiplayerInstance.updateClient(renlavelClient, roomConfig, 1, REALTIME_ML_OPERATION_JOIN_ROOM.equals(requestType));
            }
        }

        @Override
        public void setServerparams(HashMap<String, Object> hashMap) {
            this.serverParams = hashMap;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return this.serverParams;
        }

        private void process() {
            VGameUtils.getinstance().doProcess(this.renlavelClient, this);
        }

        @Override
        public Status getStatus() {
            return this.currentstatus;
        }

        @Override
        public void setStatus(Status status, String response) {
            // Acts only while requestType is non-empty; the reset to "" at the end runs on every
            // path, so each object acts on at most one reply, and a null status or empty response
            // just clears it.
            if (!(status == null || this.requestType.equals("") || response == null || response.equals(""))) {
                VServerConfig vServerConfig = null;
                try {
                    // The reply must carry a reqQuery object with a status string, or the JSON
                    // calls throw and the status becomes 1; a missing statuscode reads as 0 and
                    // takes the success path.
                    JSONObject jSONObject = new JSONObject(response).getJSONObject("reqQuery");
                    jSONObject.getString("status").trim();
                    this.operationStatus = jSONObject.optInt("statuscode", 0);
                    if (this.operationStatus == 0) {
                        this.operationStatus = 0;
                        if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM)) {
                            // Create and join parse the reply the same way; for decline and
                            // dismiss the room and config stay null, so the finally block sets
                            // status 1, though no listener is called for them.
                            this.roomObject = VPraserUtils.getRealtimeRoom(response, true, this.currentGameId, false);
                            vServerConfig = VPraserUtils.getSConfigfromjson(response, this.currentGameId, false);
                        } else if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM)) {
                            this.roomObject = VPraserUtils.getRealtimeRoom(response, true, this.currentGameId, false);
                            vServerConfig = VPraserUtils.getSConfigfromjson(response, this.currentGameId, false);
                        }
                    } else {
                        // Only code 6 is remapped; any other non-zero code reaches the listener
                        // unchanged.
                        if (this.operationStatus == 6) {
                            this.operationStatus = 7000;
                        }
                    }
                } catch (Exception e2) {
                    this.operationStatus = 1;
                    vServerConfig = null;
                    e2.printStackTrace();
                } finally {
                    // a successful reply without room or server config still counts as a failure
                    if (this.operationStatus == 0 && (this.roomObject == null || vServerConfig == null)) {
                        this.operationStatus = 1;
                    }
                }
                try {
                    // Without a looper there is neither a subscription nor a callback.
                    if (!(this.renlavelClient == null || this.renlavelClient.getLooper() == null)) {
                        Runnable runnable = null;
                        try {
                            // The subscription starts only for a successful create or join with a
                            // parsed room id and config, and with a service already stored on the
                            // outer instance; the service is read at reply time, so it depends on
                            // an earlier getServiceInstance call.
                            if (!(this.operationStatus != 0 || !(this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM) || this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM)) || this.multiplayerInstance == null || this.multiplayerInstance.gameService() == null || this.roomObject == null || this.roomObject.getRoomId() == null || vServerConfig == null)) {
                                this.multiplayerInstance.gameService().initSubscription(vServerConfig, this.roomObject);
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        // On failure the listener is still called, with the status code and the
                        // room as parsed, which may be null.
                        if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM)) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (GamesclientImpl.this.roomConfig != null && GamesclientImpl.this.roomConfig.getRoomUpdateListener() != null) {
                                        GamesclientImpl.this.roomConfig.getRoomUpdateListener().onRoomCreated(GamesclientImpl.this.operationStatus, GamesclientImpl.this.roomObject);
                                    }
                                }
                            };
                        } else if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM)) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (GamesclientImpl.this.roomConfig != null && GamesclientImpl.this.roomConfig.getRoomUpdateListener() != null) {
                                        GamesclientImpl.this.roomConfig.getRoomUpdateListener().onJoinedRoom(GamesclientImpl.this.operationStatus, GamesclientImpl.this.roomObject);
                                    }
                                }
                            };
                        }
                        if (runnable != null) {
                            new Handler(this.renlavelClient.getLooper()).post(runnable);
                        }
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            this.requestType = "";
        }
    }

    /**
     * Same request flow as GamesclientImpl for endless rooms: the body is wrapped under "rtme", a
     * create also sends isautomatch, and the reply is parsed with the parsers' last flag set to
     * true.
     */
    private static class RTMEGamesclientImpl extends Games.BaseGamesApiMethodImpl<Object> {
        Room roomObject = null;
        int operationStatus = 0;
        RealTimeMultiplayerImpl multiplayerInstance = null;
        /**
         * Read only when building a create request; the other request types ignore it.
         */
        boolean isautomatch = false;
        RoomConfig roomConfig;

        public RTMEGamesclientImpl(String requestType, RenlavelClient renlavelClient, RoomConfig roomConfig, String invitationId, RealTimeMultiplayerImpl multiplayerInstance, boolean isautomatch) {
            try {
                this.multiplayerInstance = multiplayerInstance;
                this.renlavelClient = renlavelClient;
                this.roomConfig = roomConfig;
                this.requestType = requestType;
                this.serverParams = new HashMap<>();
                this.isautomatch = isautomatch;
                this.currentGameId = Games.GamesMetadata.getCurrentGame(this.renlavelClient).getApplicationId();
                JSONObject jSONObject = new JSONObject();
                this.serverParams.put("reqQuery", this.requestType);
                jSONObject.put("action", this.requestType);
                if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM)) {
                    if (roomConfig != null) {
                        String[] invitedPlayerIds = roomConfig.getInvitedPlayerIds();
                        if (invitedPlayerIds != null && invitedPlayerIds.length > 0) {
                            JSONArray jSONArray = new JSONArray();
                            for (String playerId : invitedPlayerIds) {
                                jSONArray.put(playerId);
                            }
                            jSONObject.put("invitedPlayerIds", jSONArray);
                        }
                        jSONObject.put("isautomatch", this.isautomatch);
                        jSONObject.put("variant", "" + roomConfig.getVariant());
                        Bundle autoMatchCriteria = this.roomConfig.getAutoMatchCriteria();
                        // The endless create sends max_automatch_players, exclusive_bit_mask and
                        // max_players but no min_automatch_players. Example: criteria with max 3
                        // and max_players 4 give "max_automatch_players":3 and "max_players":4,
                        // and missing keys read as 0.
                        if (autoMatchCriteria != null && !autoMatchCriteria.isEmpty()) {
                            int maxAutoMatchPlayers = autoMatchCriteria.getInt("max_automatch_players");
                            long exclusiveBitMask = autoMatchCriteria.getLong("exclusive_bit_mask");
                            jSONObject.put("max_automatch_players", maxAutoMatchPlayers);
                            jSONObject.put("exclusive_bit_mask", exclusiveBitMask);
                            jSONObject.put("max_players", autoMatchCriteria.getInt("max_players"));
                        }
                    }
                } else if (requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_DECLINE_INVITATION)) {
                    if (invitationId != null) {
                        jSONObject.put("invitationid", invitationId);
                    }
                } else if (requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_DISMISS_INVITATION)) {
                    if (invitationId != null) {
                        jSONObject.put("invitationid", invitationId);
                    }
                } else if (requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM) && roomConfig != null && !roomConfig.getInvitationId().equals("")) {
                    jSONObject.put("invitationid", roomConfig.getInvitationId());
                }
                try {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("rtme", jSONObject);
                    JSONObject jSONObject3 = new JSONObject();
                    Game currentGame = Games.GamesMetadata.getCurrentGame(this.renlavelClient);
                    if (currentGame != null) {
                        jSONObject3.put(currentGame.getApplicationId(), jSONObject2);
                    }
                    this.serverParams.put("gamespcfcreq", jSONObject3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                process();
            } catch (Exception e2) {
                e2.printStackTrace();
                // nothing was sent, so a create or join hears the failure here
                multiplayerInstance.updateClient(renlavelClient, roomConfig, 1, REALTIME_ML_OPERATION_JOIN_ROOM.equals(requestType));
            }
        }

        @Override
        public void setServerparams(HashMap<String, Object> hashMap) {
            this.serverParams = hashMap;
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return this.serverParams;
        }

        private void process() {
            VGameUtils.getinstance().doProcess(this.renlavelClient, this);
        }

        @Override
        public Status getStatus() {
            return this.currentstatus;
        }

        @Override
        public void setStatus(Status status, String response) {
            if (!(status == null || this.requestType.equals("") || response == null || response.equals(""))) {
                VServerConfig sConfigfromjson = null;
                try {
                    JSONObject jSONObject = new JSONObject(response).getJSONObject("reqQuery");
                    jSONObject.getString("status").trim();
                    this.operationStatus = jSONObject.optInt("statuscode", 0);
                    // Same status handling as the rtm reply: 6 becomes 7000, other codes pass
                    // through, and a missing statuscode counts as success.
                    if (this.operationStatus != 0) {
                        if (this.operationStatus == 6) {
                            this.operationStatus = 7000;
                        }
                        sConfigfromjson = null;
                    } else {
                        this.operationStatus = 0;
                        if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM)) {
                            this.roomObject = VPraserUtils.getRealtimeRoom(response, true, this.currentGameId, true);
                            sConfigfromjson = VPraserUtils.getSConfigfromjson(response, this.currentGameId, true);
                            try {
                                Bundle matchcriteria = this.roomObject.getEndlessMatchCriteria();
                                this.roomObject.getRoomId();
                                if (matchcriteria != null) {
                                    matchcriteria.getInt("max_automatch_players");
                                    matchcriteria.getLong("exclusive_bit_mask");
                                    matchcriteria.getInt("max_players");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM)) {
                            // A join reads the room and config as a create does, without the
                            // criteria lookup.
                            this.roomObject = VPraserUtils.getRealtimeRoom(response, true, this.currentGameId, true);
                            sConfigfromjson = VPraserUtils.getSConfigfromjson(response, this.currentGameId, true);
                        }
                    }
                } catch (Exception e3) {
                    this.operationStatus = 1;
                    e3.printStackTrace();
                } finally {
                    // a successful reply without room or server config still counts as a failure
                    if (this.operationStatus == 0 && (this.roomObject == null || sConfigfromjson == null)) {
                        this.operationStatus = 1;
                    }
                }
                try {
                    if (!(this.renlavelClient == null || this.renlavelClient.getLooper() == null)) {
                        Runnable runnable;
                        try {
                            // Same guard as the rtm reply: only a successful create or join with a
                            // room id, a config and a stored service starts the subscription.
                            if (!(this.operationStatus != 0 || !(this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM) || this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM)) || this.multiplayerInstance == null || this.multiplayerInstance.gameService() == null || this.roomObject == null || this.roomObject.getRoomId() == null || sConfigfromjson == null)) {
                                this.multiplayerInstance.gameService().initSubscription(sConfigfromjson, this.roomObject);
                            }
                        } catch (Exception e32) {
                            e32.printStackTrace();
                        }
                        // Both listener calls run on the client's looper and read the fields at
                        // run time, as in the rtm class.
                        if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_CREATE_ROOM)) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (RTMEGamesclientImpl.this.roomConfig != null && RTMEGamesclientImpl.this.roomConfig.getRoomUpdateListener() != null) {
                                        RTMEGamesclientImpl.this.roomConfig.getRoomUpdateListener().onRoomCreated(RTMEGamesclientImpl.this.operationStatus, RTMEGamesclientImpl.this.roomObject);
                                    }
                                }
                            };
                        } else if (this.requestType.equals(RealTimeMultiplayerImpl.REALTIME_ML_OPERATION_JOIN_ROOM)) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (RTMEGamesclientImpl.this.roomConfig != null && RTMEGamesclientImpl.this.roomConfig.getRoomUpdateListener() != null) {
                                        RTMEGamesclientImpl.this.roomConfig.getRoomUpdateListener().onJoinedRoom(RTMEGamesclientImpl.this.operationStatus, RTMEGamesclientImpl.this.roomObject);
                                    }
                                }
                            };
                        } else {
                            runnable = null;
                        }
                        if (runnable != null) {
                            new Handler(this.renlavelClient.getLooper()).post(runnable);
                        }
                    }
                } catch (Exception e322) {
                    e322.printStackTrace();
                }
            }
            this.requestType = "";
        }
    }

    /**
     * Same extras as the four-argument overload, plus isendless.
     */
    @Override
    public Intent getSelectOpponentsIntent(RenlavelClient renlavelClient, int minPlayers, int maxPlayers, boolean automatch, boolean isEndless) {
        Intent intent = new Intent(REALTIME_INTENT_ACTION_SELECT_OPPONENTS);
        intent.setPackage(renlavelClient.getContext().getPackageName());
        intent.putExtra("min_players", minPlayers);
        intent.putExtra("max_players", maxPlayers);
        intent.putExtra("automatch", automatch);
        intent.putExtra("isendless", isEndless);
        return intent;
    }

    @Override
    public void createEndlessRoom(RenlavelClient renlavelClient, RoomConfig roomConfig, boolean isautomatch) {
        // Same sequence as create, but through RTMEGamesclientImpl, which puts isautomatch into
        // the create body; status 2 means no service and 1 an exception, both reported to
        // onRoomCreated.
        try {
            new RTMEGamesclientImpl(REALTIME_ML_OPERATION_CREATE_ROOM, renlavelClient, roomConfig, null, this, isautomatch);
            if (getServiceInstance(renlavelClient)) {
                mGameService.initClient(renlavelClient, false);
                mGameService.initRoomListensers(roomConfig);
                return;
            }
            updateClient(renlavelClient, roomConfig, 2, false);
        } catch (Exception e) {
            e.printStackTrace();
            updateClient(renlavelClient, roomConfig, 1, false);
        }
    }

    @Override
    public void joinEndlessRoom(RenlavelClient renlavelClient, RoomConfig roomConfig) {
        try {
            // isautomatch is false here because only a create request reads it.
            new RTMEGamesclientImpl(REALTIME_ML_OPERATION_JOIN_ROOM, renlavelClient, roomConfig, null, this, false);
            if (getServiceInstance(renlavelClient)) {
                mGameService.initClient(renlavelClient, false);
                mGameService.initRoomListensers(roomConfig);
                return;
            }
            updateClient(renlavelClient, roomConfig, 2, true);
        } catch (Exception e) {
            e.printStackTrace();
            updateClient(renlavelClient, roomConfig, 1, true);
        }
    }

    @Override
    public void leaveEndlessRoom(final RenlavelClient renlavelClient, final  RoomUpdateListener paramRoomUpdateListener, final String roomId) {
        // Builds and publishes the same msgtype 0 notice on the same "rtm/<roomId>/server" topic
        // as leave, and reports onLeftRoom the same way.
        try {
            if (getServiceInstance(renlavelClient)) {
                mGameService.setroomUpdateListener(paramRoomUpdateListener);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("msgtype", 0);
                jSONObject.put("roomid", roomId);
                jSONObject.put("participantid", roomId + "_" + Games.Players.getCurrentPlayerId(renlavelClient));
                String message = jSONObject.toString();
                mGameService.publishMessage("rtm/" + roomId + "/server", message);
                if (renlavelClient != null) {
                    new Handler(renlavelClient.getLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (paramRoomUpdateListener != null) {
                                paramRoomUpdateListener.onLeftRoom(0, roomId);
                            }
                        }
                    });
                    return;
                }
                return;
            }
            if (paramRoomUpdateListener != null) {
                paramRoomUpdateListener.onLeftRoom(1, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (paramRoomUpdateListener != null) {
                paramRoomUpdateListener.onLeftRoom(1, roomId);
            }
        }
    }

    @Override
    public void declineEndlessRoomInvitation(RenlavelClient renlavelClient, String invitationId) {
        // As with declineInvitation, nothing reaches a listener; the request goes out under
        // "rtme".
        new RTMEGamesclientImpl(REALTIME_ML_OPERATION_DECLINE_INVITATION, renlavelClient, null, invitationId, this, false);
    }

    @Override
    public void dismissEndlessRoomInvitation(RenlavelClient renlavelClient, String invitationId) {
        // Works like the endless decline, with the dismissInvitation action under "rtme".
        new RTMEGamesclientImpl(REALTIME_ML_OPERATION_DISMISS_INVITATION, renlavelClient, null, invitationId, this, false);
    }
}
