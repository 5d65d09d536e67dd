/*
 * Stand-in for another player's device in a real-time room, for the tests: the library keeps one signed-in player per
 * process, so the second player of a room is played here. It says and hears over MQTT what that device's service
 * would (its player's topic, the room's topics, msgtype 1 and 0 to the room server, framed game messages to the other
 * participants), and hands the requests its game would make for a room (gamespcfcreq.<gameId>.rtm) to the server's
 * RoomsArea as they come from the network.
 */
package standin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RoomPeer implements MqttCallback {

    private final GameServer server;
    public final String player;
    private final MqttClient mqtt;
    /** The JSON messages heard, in order: invitations on the player's topic and the room's news. */
    private final List<JSONObject> news = new CopyOnWriteArrayList<>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private String roomId;

    /** The player's device, online: it hears its player's topic. */
    public RoomPeer(GameServer server, String player) throws Exception {
        this.server = server;
        this.player = player;
        mqtt = new MqttClient("tcp://127.0.0.1:" + server.brokerPort(), "peer-" + player, new MemoryPersistence());
        mqtt.setCallback(this);
        mqtt.connect();
        mqtt.subscribe(server.appId + "/" + player, 0);
    }

    /** Makes the game's room request (createroom, joinroom, ...) and, if a room is answered, enters it; gives the answer. */
    public JSONObject request(JSONObject rtm) throws Exception {
        JSONObject request = new JSONObject().put("playerid", player)
                .put("gamespcfcreq", new JSONObject().put(server.appId, new JSONObject().put("rtm", rtm)));
        JSONObject answer = new JSONObject();
        server.area(RoomsArea.class).answer(request, answer);
        JSONObject gsp = answer.optJSONObject("gamespcfcreq");
        if (gsp != null) {
            roomId = gsp.getJSONObject(server.appId).getJSONObject("rtm").getJSONObject("room").getString("roomid");
            mqtt.subscribe(new String[]{"rtm/" + roomId + "/status", "rtm/" + roomId + "/" + participantId(),
                    "rtm_um" + roomId + "/" + participantId()}, new int[]{0, 0, 0});
            say(1);
        }
        return answer;
    }

    public String roomId() {
        return roomId;
    }

    public String participantId() {
        return roomId + "_" + player;
    }

    /** Tells the room server msgtype (1 connected, 0 leaving). */
    public void say(int msgtype) throws Exception {
        mqtt.publish("rtm/" + roomId + "/server", new JSONObject().put("msgtype", msgtype).put("roomid", roomId)
                .put("participantid", participantId()).toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** Sends a game message (msgtype 2 reliable, 3 unreliable) to a participant, framed as the library frames it. */
    public void send(int msgtype, byte[] data, String to) throws Exception {
        byte[] header = new JSONObject().put("msgtype", msgtype).put("participantid", participantId()).toString()
                .getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[1 + header.length + data.length];
        frame[0] = (byte) header.length;
        System.arraycopy(header, 0, frame, 1, header.length);
        System.arraycopy(data, 0, frame, 1 + header.length, data.length);
        mqtt.publish("rtm_um" + roomId + "/" + to, frame, 0, false);
    }

    /** The first message heard with this msgtype, or null. */
    public JSONObject heard(int msgtype) {
        for (JSONObject message : news) {
            if (message.optInt("msgtype", -1) == msgtype) {
                return message;
            }
        }
        return null;
    }

    /** The game messages heard, in order: each its header (msgtype, sender's participantid) with "data" added. */
    public List<JSONObject> messages() {
        return messages;
    }

    public void close() {
        try {
            mqtt.disconnect();
            mqtt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        byte[] frame = message.getPayload();
        if (topic.startsWith("rtm_um")) {
            // [header length][header JSON][data]
            int length = frame[0] & 0xFF;
            messages.add(new JSONObject(new String(frame, 1, length, StandardCharsets.UTF_8))
                    .put("data", Arrays.toString(Arrays.copyOfRange(frame, 1 + length, frame.length))));
        } else {
            news.add(new JSONObject(new String(frame, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
