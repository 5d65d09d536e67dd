/*
 * Part of the stand-in game server (see GameServer): real-time rooms and the room server. Answers createroom,
 * joinroom, declineinvitation and dismissInvitation for rooms (rtm) and endless rooms (rtme), and invitertmplayers /
 * invitertmeplayers; room invitations go into MatchesArea's invitation store, so that the invited players hear of them
 * on their "<gameId>/<playerId>" topics and find them in their inbox. Each room's answer names the broker
 * (127.0.0.1 and its port, no encoding). Over MQTT a client of its own, subscribed to rtm/+/server, hears the
 * participants: msgtype 1 (connected), 21 (connected again: answered with 22), 0 (leaves) and 24 (dropped, its will).
 * It tells each participant its own news on rtm/<room>/<participantId> (connected to the room) and everybody the
 * room's on rtm/<room>/status, with the room as it now is (peer invited, joined, declined, left, peers connected and
 * disconnected, room connected once all who joined are connected and nobody is awaited, room closed when fewer than
 * two are left in it). The participants' game messages go between them through the broker.
 */
package standin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RoomsArea implements GameServer.Area, MqttCallback {

    /** Participant status. */
    private static final int INVITED = 1, JOINED = 2, DECLINED = 3, LEFT = 4;
    /** Room status. */
    private static final int INVITING = 0, AUTO_MATCHING = 1, CONNECTING = 2, ACTIVE = 3, DELETED = 4;

    private static final class Room {
        String id, creatorId;
        boolean endless, automatch;
        int variant, minAuto, maxAuto, slots, maxPlayers, status = INVITING;
        long exclusiveMask, created = System.currentTimeMillis();
        /** Player id -> participant status, in the order they came into the room. */
        final Map<String, Integer> players = new LinkedHashMap<>();
        final Set<String> connected = new HashSet<>();
    }

    private final GameServer server;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private MqttClient mqtt;

    public RoomsArea(GameServer server) {
        this.server = server;
    }

    /** Connects the room server to the broker (GameServer.start). */
    void start() throws Exception {
        mqtt = new MqttClient("tcp://127.0.0.1:" + server.brokerPort(), "standin-rooms", new MemoryPersistence());
        mqtt.setCallback(this);
        mqtt.connect();
        mqtt.subscribe("rtm/+/server", 1);
    }

    void stop() {
        try {
            if (mqtt != null) {
                mqtt.disconnect();
                mqtt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        String me = request.optString("playerid");
        JSONObject inv = GameServer.part(request, server.appId, "invitations");
        JSONObject rtm = GameServer.part(request, server.appId, "rtm");
        String key = rtm == null ? "rtme" : "rtm";
        rtm = rtm == null ? GameServer.part(request, server.appId, "rtme") : rtm;
        boolean inviting = inv != null && inv.optString("action").matches("invitertme?players");
        if (rtm == null && !inviting) {
            return false;
        }
        try {
            check(server.accounts.exists(me), "Sign in first");
            if (inviting) {
                invite(me, inv);
                return true;
            }
            String action = rtm.optString("action");
            Room room;
            if (action.equals("createroom")) {
                room = create(me, rtm, key.equals("rtme"));
            } else {
                String target = server.area(MatchesArea.class).consume(rtm.optString("invitationid"), me);
                room = target == null ? null : rooms.get(target);
                check(room != null, "No such invitation");
                if (action.equals("joinroom")) {
                    room.players.put(me, JOINED);
                    for (String other : room.players.keySet()) {
                        if (!other.equals(me)) {
                            server.area(PlayersArea.class).playedWith(me, other);
                        }
                    }
                    tell(room, 12, me);
                } else if (action.equals("declineinvitation")) {
                    room.players.put(me, DECLINED);
                    tell(room, 11, me);
                    closeIfAlone(room);
                }
                if (!action.equals("joinroom")) {
                    return true;
                }
            }
            JSONObject json = json(room).put("server", new JSONObject().put("ip", "127.0.0.1")
                    .put("port", String.valueOf(server.brokerPort())).put("clientid", participantId(room, me)).put("cne", ""));
            answer.put("gamespcfcreq", new JSONObject().put(server.appId, new JSONObject()
                    .put(key, new JSONObject().put("room", json))));
        } catch (IllegalStateException refused) {
            GameServer.fail(answer, refused.getMessage());
        }
        return true;
    }

    /** A new room of the creator with the invited players, or the creator's place in an open auto-matched room. */
    private Room create(String me, JSONObject rtm, boolean endless) throws Exception {
        JSONArray invited = rtm.optJSONArray("invitedPlayerIds");
        int maxAuto = rtm.optInt("max_automatch_players");
        int variant = rtm.optInt("variant", -1);
        for (int i = 0; invited != null && i < invited.length(); i++) {
            check(server.accounts.exists(invited.getString(i)) && !invited.getString(i).equals(me),
                    "Unknown player " + invited.getString(i));
        }
        check(endless || maxAuto > 0 || (invited != null && invited.length() > 0), "Invite a player or ask for an auto-match");
        if (invited == null || invited.length() == 0) {
            for (Room open : rooms.values()) {
                if (open.slots > 0 && open.endless == endless && open.variant == variant
                        && open.exclusiveMask == rtm.optLong("exclusive_bit_mask") && !open.players.containsKey(me)) {
                    open.players.put(me, JOINED);
                    open.slots--;
                    tell(open, 12, me);
                    return open;
                }
            }
        }
        Room room = new Room();
        room.id = "r" + (rooms.size() + 1);
        room.creatorId = me;
        room.endless = endless;
        room.variant = variant;
        room.minAuto = rtm.optInt("min_automatch_players");
        room.maxAuto = room.slots = maxAuto;
        room.exclusiveMask = rtm.optLong("exclusive_bit_mask");
        room.maxPlayers = rtm.optInt("max_players");
        room.automatch = maxAuto > 0 || rtm.optBoolean("isautomatch");
        room.players.put(me, JOINED);
        rooms.put(room.id, room);
        for (int i = 0; invited != null && i < invited.length(); i++) {
            room.players.put(invited.getString(i), INVITED);
            server.area(MatchesArea.class).invite(me, invited.getString(i), endless ? 2 : 0, room.id, variant, maxAuto);
        }
        return room;
    }

    /** Invites more players into the inviter's open room (V2); the room hears of them. */
    private void invite(String me, JSONObject inv) throws Exception {
        Room room = rooms.get(inv.optJSONObject("room") == null ? "" : inv.getJSONObject("room").optString("roomid"));
        check(room != null && room.players.get(me) != null && room.players.get(me) == JOINED, "No such room");
        JSONArray invited = inv.optJSONArray("invitedplayerids");
        JSONArray ids = new JSONArray();
        for (int i = 0; invited != null && i < invited.length(); i++) {
            String player = invited.getString(i);
            Integer status = room.players.get(player);
            if (server.accounts.exists(player) && (status == null || status == DECLINED || status == LEFT)) {
                room.players.put(player, INVITED);
                server.area(MatchesArea.class).invite(me, player, room.endless ? 2 : 0, room.id, room.variant, room.slots);
                ids.put(participantId(room, player));
            }
        }
        if (ids.length() > 0) {
            publish(room, "status", new JSONObject().put("msgtype", 10).put("participants", ids));
        }
    }

    /** A participant's message to the room server. */
    @Override
    public synchronized void messageArrived(String topic, MqttMessage message) {
        try {
            JSONObject said = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            Room room = rooms.get(said.optString("roomid"));
            String participant = said.optString("participantid");
            String player = room == null ? null : participant.substring(Math.min(participant.length(), room.id.length() + 1));
            if (room == null || room.players.get(player) == null || room.players.get(player) != JOINED) {
                return;
            }
            switch (said.optInt("msgtype", -1)) {
                case 1:
                    room.connected.add(player);
                    publish(room, participant, new JSONObject().put("msgtype", 14));
                    tell(room, 16, player);
                    if (status(room) == ACTIVE) {
                        publish(room, "status", new JSONObject().put("msgtype", 7).put("participants", new JSONArray()));
                    }
                    break;
                case 21:
                    room.connected.add(player);
                    publish(room, participant, new JSONObject().put("msgtype", 22));
                    break;
                case 0:
                    room.players.put(player, LEFT);
                    room.connected.remove(player);
                    tell(room, 13, player);
                    closeIfAlone(room);
                    break;
                case 24:
                    room.connected.remove(player);
                    tell(room, 17, player);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /** Tells the room that something happened to one player (its participant id is the news' subject). */
    private void tell(Room room, int msgtype, String player) throws Exception {
        publish(room, "status", new JSONObject().put("msgtype", msgtype)
                .put("participants", new JSONArray().put(participantId(room, player))));
    }

    /** A room with fewer than two players in it or awaited is closed, and its participants hear so. */
    private void closeIfAlone(Room room) throws Exception {
        int left = room.slots;
        for (int status : room.players.values()) {
            left += status == JOINED || status == INVITED ? 1 : 0;
        }
        if (left < 2 && !room.endless) {
            room.status = DELETED;
            rooms.remove(room.id);
            server.publish("rtm/" + room.id + "/status", new JSONObject().put("msgtype", 23).put("roomid", room.id));
        }
    }

    /** Publishes the news with the room as it now is to rtm/<room>/<to>. */
    private void publish(Room room, String to, JSONObject news) throws Exception {
        server.publish("rtm/" + room.id + "/" + to, news.put("roomid", room.id).put("room", json(room)));
    }

    private int status(Room room) {
        if (room.status == DELETED) {
            return DELETED;
        }
        if (room.players.containsValue(INVITED)) {
            return INVITING;
        }
        if (room.slots > 0) {
            return AUTO_MATCHING;
        }
        for (Map.Entry<String, Integer> player : room.players.entrySet()) {
            if (player.getValue() == JOINED && !room.connected.contains(player.getKey())) {
                return CONNECTING;
            }
        }
        return ACTIVE;
    }

    /** ROOM of the protocol, without the server. */
    private JSONObject json(Room room) throws Exception {
        JSONArray participants = new JSONArray();
        for (Map.Entry<String, Integer> player : room.players.entrySet()) {
            participants.put(server.accounts.player(player.getKey()).put("participantid", participantId(room, player.getKey()))
                    .put("status", player.getValue()).put("isconnected", room.connected.contains(player.getKey()))
                    .put("result", -1).put("placing", 0));
        }
        return new JSONObject().put("roomid", room.id).put("creatorid", room.creatorId).put("roomstatus", status(room))
                .put("variant", room.variant).put("creationtimestamp", room.created).put("roomdesc", "")
                .put("automatchcriteria", new JSONObject().put("min_automatch_players", room.minAuto)
                        .put("max_automatch_players", room.maxAuto).put("exclusive_bit_mask", room.exclusiveMask)
                        .put("isautomatch", room.automatch))
                .put("participants", participants).put("maxplayers", room.maxPlayers).put("automatchwaitseconds", 0);
    }

    private static String participantId(Room room, String player) {
        return room.id + "_" + player;
    }

    private static void check(boolean condition, String refusal) {
        if (!condition) {
            throw new IllegalStateException(refusal);
        }
    }
}
