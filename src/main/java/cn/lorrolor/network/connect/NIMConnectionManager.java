/*
 * Owns one MQTT session built from an NIMClientConfig. connectIM runs connectLong on the SDK pool;
 * it creates the Paho client once, connects with user id and token, and subscribes to the
 * downstream topic. It then starts the router from pullVersion, starts the keepalive and reports
 * online. Outgoing packets go through the router and sendMessage's publish, and incoming ones
 * arrive in messageArrived, which dispatches them by type. connectionLost and a failed first
 * connect turn on ReConnectTask's reconnect status, and reTryLongConnection runs connectLong
 * again. disconnectAll sets stopped, so neither a late connect nor a lost-connection callback
 * restarts anything.
 */
package cn.lorrolor.network.connect;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.network.imAPI.config.NIMClientConfig;
import cn.lorrolor.network.message.IMMessageRouter;
import cn.lorrolor.network.message.NIMMessage;
import cn.lorrolor.network.message.protocal.NetWorkMessageProbuf;
import cn.lorrolor.network.scheduleTask.KeepaliveTask;
import cn.lorrolor.network.scheduleTask.ReConnectTask;

import com.lorrolor.nttools.NLogger.NLogger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.UUID;

/**
 * Owns the long (MQTT) connection of one config, with its router, keepalive and reconnect tasks.
 * The client subscribes to im/<appkey>/<userId> and publishes to im/<appkey>/up/<userId>.
 */
public class NIMConnectionManager implements MqttCallback {
    /** Reported through onDisconnected when the server no longer accepts the token (code 2001). */
    public static final int STATUS_NEED_RELOGIN = 2001;

    /**
     * A fresh random id for each manager instance.
     */
    public String sessionId = UUID.randomUUID().toString();
    public IMConnectionListener imConnectionListener;
    /**
     * Starts true and is set true again on each successful long connection.
     */
    public volatile boolean httpConnectSuccess = true;
    public volatile boolean mqttConnectionSuccess;

    private final NIMClientConfig config;
    private final IMMessageRouter router;
    private final KeepaliveTask keepaliveTask;
    private final ReConnectTask reConnectTask;
    /** The message version this session goes on from (0: the whole log). */
    private final long pullVersion;
    private MqttClient client;
    /**
     * volatile because connectIM and disconnectAll write it while pool threads and Paho callbacks
     * read it.
     */
    private volatile boolean stopped;

    public NIMConnectionManager(NIMClientConfig config, IMConnectionListener listener, long pullVersion) {
        this.config = config;
        this.imConnectionListener = listener;
        this.pullVersion = pullVersion;
        router = new IMMessageRouter(config, this);
        keepaliveTask = new KeepaliveTask(this);
        reConnectTask = new ReConnectTask(this);
    }

    public void connectIM() {
        // Clearing stopped lets a manager that was stopped earlier connect again.
        stopped = false;
        router.setIsUserDisconnect(false);
        reConnectTask.checkLongConnectionAvailable(true);
        NtThreadPools.getInstance().getThread().execute(() -> {
            // A failure reports offline and turns on reconnecting, unless disconnectAll ran in the
            // meantime.
            if (!connectLong() && !stopped) {
                imConnectionListener.onIMStatus(false);
                reConnectTask.updateReConnectStatus(true);
            }
        });
    }

    /**
     * synchronized with disconnectAll, so a stop waits for a connect in progress, and the stopped
     * check then keeps any connect from starting after a stop.
     */
    private synchronized boolean connectLong() {
        if (stopped) {
            return false;
        }
        try {
            if (client == null) {
                // The client is created once and reused on reconnects; the MQTT client id is the
                // user id, and memory persistence keeps nothing on disk.
                client = new MqttClient(config.get_mqtt_serverUri(), config.get_userId(), new MemoryPersistence());
                client.setCallback(this);
            }
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                // With a clean session the broker keeps no subscription between connects, so the
                // QoS 1 subscribe is repeated after every connect.
                options.setCleanSession(true);
                options.setConnectionTimeout(10);
                options.setUserName(config.get_userId());
                // String.valueOf turns a null token into "null" instead of throwing.
                options.setPassword(String.valueOf(config.get_token()).toCharArray());
                client.connect(options);
                client.subscribe("im/" + config.get_appkey() + "/" + config.get_userId(), 1);
            }
        } catch (Exception e) {
            // A failure in create, connect or subscribe returns false and leaves the client for
            // the next attempt.
            NLogger.t("IMCC-连接").e("长连接失败: " + e);
            return false;
        }
        // Also reached when the client was already connected, so a retry on a live connection runs
        // these steps again, including the router call with pullVersion and the keepalive start.
        mqttConnectionSuccess = true;
        httpConnectSuccess = true;
        reConnectTask.checkLongConnectionAvailable(false);
        reConnectTask.updateReConnectStatus(false);
        router.setIMConnectSuccessed(pullVersion);
        keepaliveTask.startKeepalive();
        imConnectionListener.onIMStatus(true);
        return true;
    }

    public void reTryLongConnection(boolean fromRetryTask) {
        NLogger.t("IMCC-恢复").i("重连长连接, 来自重连任务: " + fromRetryTask);
        connectLong();
    }

    public long getMaxMsgVersion() {
        return router.getMaxMsgVersion();
    }

    public void sendMessageOuter2Inner(NIMMessage message) {
        router.sendMessage(message);
    }

    /**
     * Publishes a packet. With no mode it goes with QoS 1; a given mode is the QoS to use.
     */
    public void sendMessage(NIMMessage message, int... mode) {
        // A local copy keeps the checks and the publish on one client while disconnectAll may set
        // the field to null.
        MqttClient current = client;
        // When not connected, the packet is dropped without queueing or a result.
        if (current == null || !current.isConnected()) {
            return;
        }
        try {
            // Example: appkey A and user U publish to im/A/up/U; sendKalive passes mode 0, so
            // keepalives go with QoS 0.
            current.publish("im/" + config.get_appkey() + "/up/" + config.get_userId(),
                    message.toNetwork().toByteArray(), mode.length > 0 ? mode[0] : 1, false);
            // Any successful publish counts as activity for the keepalive timer.
            keepaliveTask.setLastExecuteTime(System.currentTimeMillis());
        } catch (Exception e) {
            // Publish errors are only logged here; nothing reaches the listener.
            NLogger.t("IMCC-消息").e("发送失败: " + e);
        }
    }

    public void sendKalive() {
        sendMessage(router.creater.createKeepalive(), 0);
    }

    /**
     * Stops every task and closes the long connection; byHand is 1 when the user logs out. It waits for
     * a connect in progress, so nothing that connect starts outlives the stop.
     */
    public synchronized void disconnectAll(int byHand) {
        NLogger.t("IMCC-连接").i("断开所有连接, byHand: " + byHand);
        // Set first, so a lost-connection callback during teardown skips its reconnect, and a
        // connectLong called after the stop returns at once.
        stopped = true;
        router.setIsUserDisconnect(true);
        router.destroy();
        keepaliveTask.stopKeepalive();
        reConnectTask.updateReConnectStatus(false);
        reConnectTask.checkLongConnectionAvailable(false);
        mqttConnectionSuccess = false;
        if (client != null) {
            try {
                // Waits up to 1000 ms for the disconnect, then closes; because a closed client is
                // discarded, the next connect builds a new one.
                if (client.isConnected()) client.disconnect(1000);
                client.close();
            } catch (Exception e) {
                NLogger.t("IMCC-连接").e("断开失败: " + e);
            }
            client = null;
        }
        // The listener hears offline after every stop, including logouts.
        imConnectionListener.onIMStatus(false);
    }

    /** The server refused the token (2001): close everything and ask for a fresh login. */
    public void onNeedRelogin(int code, String reason, String extra) {
        NLogger.t("IMCC-连接").i("需要重新登录: " + code);
        // Stops first, so nothing retries with the refused token, then reports 2001, on which
        // SDKCoreManager reruns its login.
        disconnectAll(0);
        imConnectionListener.onDisconnected(config.get_appkey(), STATUS_NEED_RELOGIN);
    }

    /** The server reported this client offline over HTTP (2003). */
    public void onClientOfflineByshort() {
        imConnectionListener.onClientOffline();
    }

    @Override
    public void connectionLost(Throwable cause) {
        // The flag and the keepalive change even after a stop; only the notice and the reconnect
        // are skipped.
        mqttConnectionSuccess = false;
        keepaliveTask.stopKeepalive();
        if (stopped) {
            return;
        }
        NLogger.t("IMCC-连接").e("长连接断开: " + cause);
        imConnectionListener.onConnectLost();
        reConnectTask.updateReConnectStatus(true);
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        // The payload is a protobuf NetworkMessage; a parse failure throws out of this Paho
        // callback.
        NIMMessage message = NIMMessage.fromNetwork(NetWorkMessageProbuf.NetworkMessage.parseFrom(mqttMessage.getPayload()));
        message.setConnectionType(1);
        switch (message.getType()) {
            case 2:
                // Type 2 content must be a decimal number, or parseLong throws.
                imConnectionListener.onServerTime(Long.parseLong(message.getContent()));
                break;
            case 3:
                // Typing is switched on only for content "1".
                imConnectionListener.onTypingSwitch("1".equals(message.getContent()));
                break;
            case 4:
                // Paho forbids disconnecting from its own callback thread.
                NtThreadPools.getInstance().getThread().execute(() -> imConnectionListener.onClientOffline());
                break;
            case 5:
            case 6:
                // Types 5 and 6 go to the router; other types are ignored.
                router.receiveMessage(message);
                break;
            default:
                break;
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
