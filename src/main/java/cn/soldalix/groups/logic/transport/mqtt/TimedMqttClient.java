/*
 * Paho MqttClient whose disconnect waits on the async client's disconnect token for at most
 * getTimeToWait milliseconds, logging the start time, the wait limit and the elapsed time.
 */
package cn.soldalix.groups.logic.transport.mqtt;

import cn.soldalix.groups.utils.FileLogger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

public class TimedMqttClient extends MqttClient {
    public TimedMqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    @Override
    public void disconnect() throws MqttException {
        long time = System.currentTimeMillis();
        FileLogger.debug("MqttEvent", "disconnect_start_time:" + time + "; and time to wait: " + getTimeToWait());
        // Blocks until the disconnect completes or the wait limit passes; an MqttException from
        // the token propagates to the caller and skips the cost log.
        aClient.disconnect().waitForCompletion(getTimeToWait());
        FileLogger.debug("MqttEvent", "cost_time" + (System.currentTimeMillis() - time));
    }
}
