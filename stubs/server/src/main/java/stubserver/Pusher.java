// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The server's push channel: publishes a user's pushes to the MQTT broker whose address the
 * login hands to the app (channelServer), on that user's topic "USERID/message", which the app
 * subscribes as "USERID/#". Without a broker address nothing is pushed.
 */
class Pusher {
    private final String brokerUri;
    private final String clientId;
    private MqttClient client;

    Pusher(String brokerUri, String clientId) {
        this.brokerUri = brokerUri;
        this.clientId = clientId;
    }

    /** Publishes one push (QoS 1) to the user's message topic; false when it can't be sent. */
    synchronized boolean push(String userId, JsonObject payload) {
        if (brokerUri == null) {
            return false;
        }
        try {
            if (client == null || !client.isConnected()) {
                client = new MqttClient(brokerUri, clientId, new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                client.connect(options);
            }
            client.publish(userId + "/message", payload.toString().getBytes(StandardCharsets.UTF_8), 1, false);
            return true;
        } catch (MqttException e) {
            StubServer.log("push to " + userId + " failed: " + e);
            return false;
        }
    }

    /** Subscribes the server's own client to a topic of the broker; false when it can't. */
    synchronized boolean subscribe(String topic, IMqttMessageListener listener) {
        if (brokerUri == null) {
            return false;
        }
        try {
            if (client == null || !client.isConnected()) {
                client = new MqttClient(brokerUri, clientId, new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                client.connect(options);
            }
            client.subscribe(topic, 1, listener);
            return true;
        } catch (MqttException e) {
            StubServer.log("subscribe to " + topic + " failed: " + e);
            return false;
        }
    }

    synchronized void close() {
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (MqttException ignore) {
            }
            client = null;
        }
    }
}
