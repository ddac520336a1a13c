/*
 * Runs an embedded moquette MQTT broker and a JDK HttpServer on loopback that together act as a
 * chat server, holding a log per user whose entries are numbered from 1. A type-6 message a client
 * publishes on im/<appkey>/up/<userId> goes into inbox, and a type-5 ack entry for it is logged
 * and pushed to im/<appkey>/<userId>. Subscribing to a three-part topic pushes a server-time
 * message (type 2) and a type-3 message with content "1". Requests to /app/<appkey>/<action> carry
 * form fields. login issues a token. pullmessage returns the log from the given versionid on, but
 * only when the token header maps to that user; otherwise it returns code 2001. send logs and
 * pushes an agent message, and kick pushes type 4. Every reply goes out as HTTP 200, with the
 * status in the JSON code and any exception turned into code 500.
 */
package chatstub;

import cn.lorrolor.network.message.protocal.NetWorkMessageProbuf.NetworkMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the chat server, which can't be had: an embedded MQTT broker (moquette) and the JDK's
 * HttpServer on loopback. It keeps a message log per user with increasing version ids, acks what clients
 * publish, pushes stored messages to im/<appkey>/<userId> and serves pulls. It never answers by itself:
 * an agent message enters only through POST /app/<appkey>/send. The summary tags are read from
 * stubs/server/summary.json.
 * Start: see README ("Stub chat server"); ports are the arguments (MQTT, HTTP).
 */
public class ChatStubServer {

    /** One entry of a user's log: a chat message (type 6) or an ack (type 5). */
    public static class Entry {
        public final int type;
        public final String messageid;
        public final String payload;
        public final long version;
        public final long time = System.currentTimeMillis();

        Entry(int type, String messageid, String payload, long version) {
            this.type = type;
            this.messageid = messageid;
            this.payload = payload;
            this.version = version;
        }
    }

    private final int mqttPort;
    private final int httpPort;
    private Server broker;
    private HttpServer http;
    private final Map<String, List<Entry>> logs = new ConcurrentHashMap<>();
    /** Login tokens and their users; a token no longer here gets code 2001 on pulls. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** What each user published (chat messages), in order. */
    public final Map<String, List<NetworkMessage>> inbox = new ConcurrentHashMap<>();
    /** Uploaded conversation summaries (lists of summary ids), per user. */
    public final Map<String, List<String>> summaries = new ConcurrentHashMap<>();
    /** Left messages, per user. */
    public final Map<String, List<String>> leftMessages = new ConcurrentHashMap<>();

    public ChatStubServer(int mqttPort, int httpPort) {
        this.mqttPort = mqttPort;
        this.httpPort = httpPort;
    }

    public static void main(String[] args) throws Exception {
        ChatStubServer server = new ChatStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 11883,
                args.length > 1 ? Integer.parseInt(args[1]) : 18080);
        server.start();
        System.out.println("chat stub: MQTT tcp://127.0.0.1:" + server.mqttPort + ", HTTP http://127.0.0.1:" + server.httpPort);
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        startBroker();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/app/", this::handle);
        http.start();
    }

    public void stop() {
        stopBroker();
        http.stop(0);
    }

    public void startBroker() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(mqttPort));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "chatstub";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    onClientPublish(msg.getTopicName(), ByteBufUtil.getBytes(msg.getPayload()));
                } finally {
                    msg.getPayload().release();
                }
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                String[] parts = msg.getTopicFilter().split("/");
                if (parts.length == 3) {
                    push(parts[1], parts[2], NetworkMessage.newBuilder().setType(2)
                            .setContent(String.valueOf(System.currentTimeMillis())).build());
                    push(parts[1], parts[2], NetworkMessage.newBuilder().setType(3).setContent("1").build());
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
    }

    public void stopBroker() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    /** im/<appkey>/up/<userId>: a chat message is kept and acked (the ack is logged and pushed). */
    private void onClientPublish(String topic, byte[] payload) {
        String[] parts = topic.split("/");
        if (parts.length != 4 || !"up".equals(parts[2])) return;
        try {
            NetworkMessage message = NetworkMessage.parseFrom(payload);
            if (message.getType() != 6) return;
            inbox.computeIfAbsent(parts[3], k -> Collections.synchronizedList(new ArrayList<>())).add(message);
            Entry ack = append(parts[3], 5, message.getMessageid(), "");
            push(parts[1], parts[3], toNetwork(ack));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Each user's log is numbered on its own: 1, 2, 3... as the client expects. */
    private synchronized Entry append(String userId, int type, String messageid, String payload) {
        List<Entry> log = logs.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()));
        Entry entry = new Entry(type, messageid, payload, log.size() + 1);
        log.add(entry);
        return entry;
    }

    /** How many MQTT clients are connected now. */
    public int connectedClients() {
        Server current = broker;
        return current == null ? 0 : current.listConnectedClients().size();
    }

    private static NetworkMessage toNetwork(Entry e) {
        NetworkMessage.Builder b = NetworkMessage.newBuilder().setType(e.type).setVersionid(e.version).setServerMsgTime(e.time);
        return e.type == 5 ? b.setTargetid(e.messageid).setMessageid("ack" + e.version).build()
                : b.setMessageid(e.messageid).setContentString(e.payload).build();
    }

    private void push(String appkey, String userId, NetworkMessage message) {
        Server current = broker;
        if (current == null) return;
        current.internalPublish(MqttMessageBuilders.publish().topicName("im/" + appkey + "/" + userId)
                .retained(false).qos(MqttQoS.AT_LEAST_ONCE).messageId(1)
                .payload(Unpooled.copiedBuffer(message.toByteArray())).build(), "chatstub");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject reply = new JSONObject();
        try {
            String appkey = path.length > 3 ? path[2] : "";
            Map<String, String> form = readForm(exchange.getRequestBody());
            reply = route(path.length > 3 ? path[3] : "", appkey, form, exchange.getRequestHeaders().getFirst("token"));
        } catch (Exception e) {
            reply = new JSONObject(Map.of("code", 500, "message", String.valueOf(e)));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    protected JSONObject route(String action, String appkey, Map<String, String> form, String token) throws Exception {
        JSONObject reply = new JSONObject().put("code", 200);
        switch (action) {
            case "login": {
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, form.get("userid"));
                return reply.put("token", newToken);
            }
            case "pullmessage": {
                JSONObject param = new JSONObject(form.get("param"));
                String userId = param.optString("userid");
                if (token == null || !userId.equals(tokens.get(token))) {
                    return new JSONObject().put("code", 2001);
                }
                JSONArray data = new JSONArray();
                long from = param.optLong("versionid");
                for (Entry e : snapshot(userId)) {
                    if (e.version < from) continue;
                    data.put(e.type == 5
                            ? new JSONObject().put("type", 5).put("orderMessage", new JSONObject().put("type", 0)
                                    .put("targetid", e.messageid).put("versionid", e.version).put("reviceMsgTime", e.time))
                            : new JSONObject().put("type", 6).put("messageid", e.messageid).put("documentMessage",
                                    new JSONObject().put("type", 0).put("contentString", e.payload).put("versionid", e.version)));
                }
                return reply.put("data", data);
            }
            case "send": {
                Entry entry = append(form.get("userid"), 6, UUID.randomUUID().toString(), form.get("message"));
                push(appkey, form.get("userid"), toNetwork(entry));
                return reply.put("versionid", entry.version).put("messageid", entry.messageid);
            }
            case "summary":
                return reply.put("data", new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/summary.json")), StandardCharsets.UTF_8)));
            case "summaryupload":
                summaries.put(form.get("userid"), List.of(form.get("summaryids").split(",")));
                return reply;
            case "leavemessage":
                leftMessages.computeIfAbsent(form.get("userid"), k -> Collections.synchronizedList(new ArrayList<>())).add(form.get("message"));
                return reply;
            case "kick":
                push(appkey, form.get("userid"), NetworkMessage.newBuilder().setType(4).build());
                return reply;
            default:
                return new JSONObject().put("code", 404);
        }
    }

    private List<Entry> snapshot(String userId) {
        List<Entry> log = logs.get(userId);
        if (log == null) return new ArrayList<>();
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
