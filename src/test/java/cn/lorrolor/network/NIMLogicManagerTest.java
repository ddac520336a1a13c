/*
 * Drives NIMLogicManager against the in-process stub server from StubServerRule and observes it
 * only through a Recorder callback, which turns each event into a string or keeps the arrived
 * message. Where a test needs a token, it logs in over the stub's HTTP side first. It then builds
 * a manager with initManager followed by connectNIM and polls with waitFor until the expected
 * strings appear. The tests cover sending, pushed and pulled delivery, losing and regaining the
 * broker, a retry task that outlives a thrown retry, a token the server never issued, and a kicked
 * client.
 */
package cn.lorrolor.network;

import static cn.lorrolor.network.StubServerRule.field;
import static cn.lorrolor.network.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lorrolor.network.connect.NIMConnectionManager;
import cn.lorrolor.network.imAPI.NIMCallback;
import cn.lorrolor.network.imAPI.config.NIMClientConfig;
import cn.lorrolor.network.message.MessageCreater;
import cn.lorrolor.network.message.NIMMessage;
import cn.lorrolor.network.scheduleTask.ReConnectTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NIMLogicManagerTest {
    static final String SITE = "kf_1";

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Records what NIMLogicManager hands outward, one line per callback. */
    static class Recorder implements NIMCallback {
        /**
         * Copy-on-write lists let the test thread read events in waitFor while callbacks append to
         * them, with no locking.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<NIMMessage> arrived = new CopyOnWriteArrayList<>();

        public void onLoginStatus(String appkey, int status) { events.add("status " + appkey + " " + status); }
        /**
         * Keeps only whether the send time is positive, so an expected string reads "sent <uuid>
         * <result> true" without knowing the exact time.
         */
        public void onMessageSendStatus(String uuid, boolean result, long t) { events.add("sent " + uuid + " " + result + " " + (t > 0)); }
        public void onMessageArrived(NIMMessage message) { arrived.add(message); }
        public void clientOffline() { events.add("offline"); }
        public void onServerTime(long serverTime) { events.add("time"); }
        public void onTypingSwitch(boolean on) { events.add("typing " + on); }

        boolean has(String event) { return events.contains(event); }
        /**
         * Matches arrived messages by content string, so a pushed copy and a pulled copy count the
         * same.
         */
        boolean got(String content) { return arrived.stream().anyMatch(m -> m.getContentString().equals(content)); }
    }

    /**
     * Every config points the client at the stub's HTTP and MQTT addresses under the same site id.
     */
    private NIMClientConfig config(String user, String token) {
        return new NIMClientConfig(SITE, user, token, stub.http(), stub.mqtt());
    }

    /**
     * Calls initManager with the config and recorder before connectNIM, the order each test here
     * uses.
     */
    private NIMLogicManager connect(NIMClientConfig config, Recorder recorder) {
        NIMLogicManager manager = new NIMLogicManager();
        manager.initManager(config, recorder);
        manager.connectNIM();
        return manager;
    }

    @Test
    public void connectSendPushPullLoseAndRecover() throws Exception {
        // Logs u1 in at the stub so the session below uses a token the stub issued.
        String token = stub.post(SITE, "login", "userid", "u1").getString("token");
        Recorder recorder = new Recorder();
        NIMLogicManager manager = connect(config("u1", token), recorder);
        // Waits for a status event with value 10 for kf_1 together with the server-time and
        // typing-on callbacks, all from the one connect.
        waitFor("connected", () -> recorder.has("status kf_1 10") && recorder.has("time") && recorder.has("typing true"));

        NIMMessage out = new MessageCreater(null, "s", config("u1", token)).createChatMessage("{\"body\":{\"msg\":\"hi\"}}");
        manager.sendMessage(out);
        waitFor("ack", () -> recorder.has("sent " + out.getMessageid() + " true true"));
        // The stub keeps what it received per user, so the first entry of u1's inbox must carry
        // exactly the JSON that was sent.
        assertEquals("{\"body\":{\"msg\":\"hi\"}}", stub.server.inbox.get("u1").get(0).getContentString());

        stub.post(SITE, "send", "userid", "u1", "message", "pushed");
        waitFor("push", () -> recorder.got("pushed"));
        // The message delivered while the broker runs is expected with connection type 1; the one
        // fetched after the broker stops is expected with 0.
        assertEquals(1, recorder.arrived.get(0).getConnectionType());

        stub.server.stopBroker();
        // Stopping the broker must clear enableConnection; the message sent next can then reach
        // the client only through the pull path.
        waitFor("connection lost", () -> !manager.enableConnection);
        stub.post(SITE, "send", "userid", "u1", "message", "while away");
        waitFor("pull", () -> recorder.got("while away"));
        assertEquals(0, recorder.arrived.get(1).getConnectionType());

        stub.server.startBroker();
        NIMConnectionManager connection = field(manager, "nimConnectionManager");
        // Reads the private connection manager and retries once by hand, with the retry-task flag
        // set, instead of waiting for the task's timer.
        connection.reTryLongConnection(true);
        assertTrue(connection.mqttConnectionSuccess);
        // The second status 10 comes from this reconnect, so exactly two are expected.
        assertEquals(2, recorder.events.stream().filter("status kf_1 10"::equals).count());
        manager.disconnectAll(1);

        // A new session pulls the whole log from version 0: the earlier ack comes back through the pull.
        Recorder second = new Recorder();
        // This session is opened and closed at once; waiting until the broker has no clients keeps
        // it from overlapping the next one.
        connect(config("u1", token), second).disconnectAll(1);
        waitFor("closed at the broker", () -> stub.server.connectedClients() == 0);
        NIMLogicManager again = connect(config("u1", token), second);
        waitFor("pulled ack and messages", () -> second.has("sent " + out.getMessageid() + " true true")
                && second.got("pushed") && second.got("while away"));
        again.disconnectAll(1);
    }

    @Test
    public void retryLoopGoesOnAfterAFailedRetry() throws Exception {
        AtomicInteger retries = new AtomicInteger();
        // The first retry throws and later ones only count, so the task is tested with no network
        // at all.
        NIMConnectionManager connection = new NIMConnectionManager(config("u4", "t"), new NIMLogicManager(), 0) {
            @Override
            public void reTryLongConnection(boolean fromRetryTask) {
                if (retries.incrementAndGet() == 1) throw new IllegalStateException("retry failed");
            }
        };
        ReConnectTask task = new ReConnectTask(connection);
        // Shortens the private retry interval to 50 ms by reflection so the loop turns well inside
        // the waitFor limit.
        Field interval = ReConnectTask.class.getDeclaredField("tryLongInterval");
        interval.setAccessible(true);
        interval.set(task, 50L);
        task.updateReConnectStatus(true);
        waitFor("failed retry", () -> retries.get() == 1);
        // Starting again after the throwing retry must lead to a further retry, so the exception
        // does not end the task's loop.
        task.updateReConnectStatus(true);
        waitFor("next retry", () -> retries.get() > 1);
        // Stops the task so it does not go on retrying after the test.
        task.updateReConnectStatus(false);
    }

    @Test
    public void unknownTokenLeadsToRelogin() throws Exception {
        Recorder recorder = new Recorder();
        // The token "bad" was never issued by the stub; the manager must report
        // STATUS_NEED_RELOGIN and also a status 11.
        connect(config("u2", "bad"), recorder);
        waitFor("relogin status", () -> recorder.has("status kf_1 " + NIMConnectionManager.STATUS_NEED_RELOGIN));
        assertTrue(recorder.has("status kf_1 11"));
    }

    @Test
    public void kickedClientGoesOfflineAndStopsTraffic() throws Exception {
        String token = stub.post(SITE, "login", "userid", "u3").getString("token");
        Recorder recorder = new Recorder();
        NIMLogicManager manager = connect(config("u3", token), recorder);
        waitFor("connected", () -> recorder.has("status kf_1 10"));

        stub.post(SITE, "kick", "userid", "u3");
        waitFor("offline", () -> recorder.has("offline"));
        assertFalse(manager.enableConnection);
        stub.post(SITE, "send", "userid", "u3", "message", "too late");
        // Absence cannot be polled for, so the test waits a fixed 4 s and then checks that nothing
        // arrived.
        Thread.sleep(4000);
        assertTrue(recorder.arrived.isEmpty());
    }
}
