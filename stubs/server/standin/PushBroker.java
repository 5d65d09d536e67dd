/*
 * Part of the stand-in game server (see GameServer): its push side. An MQTT broker (Moquette, in memory, anonymous,
 * on 127.0.0.1 at a free port); the push-broker lookup that the library's VGamesService asks before it connects
 * (POST /api/mqttConn.php over plain HTTP on 127.0.0.1, form fields ap, udaid, av, playerid, gameid, answered with
 * {"ip","port","clientid","u","p","toff"}); and the server's own MQTT client, which publishes to the players' topics.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.BrokerConstants;
import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

final class PushBroker {

    private final Server broker = new Server();
    /** Topic filter -> how many times a client has subscribed to it. */
    private final Map<String, Integer> subscriptions = new ConcurrentHashMap<>();
    private HttpServer lookup;
    private MqttClient publisher;

    void start() throws Exception {
        Properties config = new Properties();
        config.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        config.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "0");
        config.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        config.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        config.setProperty(BrokerConstants.ALLOW_ZERO_BYTE_CLIENT_ID_PROPERTY_NAME, "true");
        config.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        config.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        broker.startServer(new MemoryConfig(config), List.of(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscriptions.merge(message.getTopicFilter(), 1, Integer::sum);
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
        lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookup.createContext("/api/mqttConn.php", this::answerLookup);
        lookup.start();
        // the broker learns the port it was given a moment after it is bound, and reports 0 until then
        while (port() == 0) {
            Thread.sleep(10);
        }
        publisher = new MqttClient("tcp://127.0.0.1:" + port(), "standin-server", new MemoryPersistence());
        publisher.connect();
    }

    void stop() {
        try {
            if (publisher != null) {
                publisher.disconnect();
                publisher.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lookup != null) {
            lookup.stop(0);
        }
        // the broker takes seconds to wind its threads down: the caller need not wait for that
        new Thread(broker::stopServer).start();
    }

    int port() {
        try {
            return broker.getPort();
        } catch (java.util.ConcurrentModificationException e) {
            return 0;   // read while the broker records the port it was bound to: not known yet
        }
    }

    String lookupUrl() {
        return "http://127.0.0.1:" + lookup.getAddress().getPort() + "/api/mqttConn.php";
    }

    int subscriptions(String topic) {
        return subscriptions.getOrDefault(topic, 0);
    }

    /** Closes the connections of all clients but the server's own, as a network that fails does. */
    void dropConnections() {
        for (ClientDescriptor client : broker.listConnectedClients()) {
            if (!client.getClientID().equals(publisher.getClientId())) {
                broker.disconnectClient(client.getClientID());
            }
        }
    }

    void publish(String topic, JSONObject message) throws Exception {
        publisher.publish(topic, message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** The broker's address, with a client id of its own for each device and player. */
    private void answerLookup(HttpExchange exchange) {
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String clientId = "d-" + form.getOrDefault("gameid", "") + "-" + form.getOrDefault("playerid", "") + "-"
                    + form.getOrDefault("udaid", "");
            byte[] body = new JSONObject().put("ip", "127.0.0.1").put("port", String.valueOf(port()))
                    .put("clientid", clientId).put("u", "").put("p", "").put("toff", "0").toString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
