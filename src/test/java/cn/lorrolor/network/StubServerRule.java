/*
 * Runs a ChatStubServer in the test's own process, with its MQTT and HTTP ports picked fresh
 * before each test and the server stopped after it. Tests build client addresses from http() and
 * mqtt(), drive the server through post, poll for conditions with waitFor and read private fields
 * with field.
 */
package cn.lorrolor.network;

import chatstub.ChatStubServer;

import cn.lorrolor.network.utils.IMHttpUitls;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/** Starts the stub chat server in-process on free loopback ports. */
public class StubServerRule extends ExternalResource {
    public ChatStubServer server;
    public int mqttPort;
    public int httpPort;

    @Override
    protected void before() throws Throwable {
        mqttPort = freePort();
        httpPort = freePort();
        server = new ChatStubServer(mqttPort, httpPort);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String http() {
        return "http://127.0.0.1:" + httpPort;
    }

    public String mqtt() {
        return "tcp://127.0.0.1:" + mqttPort;
    }

    /** POSTs a form to /app/<appkey>/<action> and returns the JSON reply. */
    public JSONObject post(String appkey, String action, String... keyValues) throws Exception {
        Map<String, String> form = new HashMap<>();
        // keyValues are read as name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < keyValues.length; i += 2) form.put(keyValues[i], keyValues[i + 1]);
        return new JSONObject(IMHttpUitls.getInstance().doPost(http() + "/app/" + appkey + "/" + action, form, null).get("10"));
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks the condition at once, then every 50 ms for up to 15 s, and fails with an
        // AssertionError naming what it waited for.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the owner's own class, not its superclasses; with the
        // unchecked cast, a wrong target type fails with ClassCastException where the result is
        // assigned.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket is closed again so the
        // stub server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
