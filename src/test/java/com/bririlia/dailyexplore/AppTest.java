/*
 * Starts the app's React Native side as its host would, under Robolectric and against a
 * StubServerRule. Before each test, bridge() gives a fresh ReactApplicationContext a proxy
 * catalyst instance whose event emitter records events by name in emitted, and it points the SDK's
 * HTTP and MQTT addresses at the stub. After each test, logout() disconnects the shared
 * SDKCoreManager. module() takes native modules from MainApplication's own package list, so tests
 * run what the app registers.
 */
package com.bririlia.dailyexplore;

import static android.os.Looper.getMainLooper;
import static cn.lorrolor.network.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.SdkCoreTest;
import cn.lorrolor.network.StubServerRule;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.bririlia.dailyexplore.lorrolor.LorrolorConstant;
import com.bririlia.dailyexplore.lorrolor.LorrolorModule;
import com.bririlia.dailyexplore.lorrolor.NTransfersActivity;
import com.bririlia.dailyexplore.umeng.PushActivity;
import com.bririlia.dailyexplore.umeng.PushModule;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as React Native's host starts it: MainApplication, its package's modules, the push click. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * JUnit builds a new test instance for every test, so the rule, the emitted map and the
     * context are never shared between tests.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Object> emitted = new ConcurrentHashMap<>();
    ReactApplicationContext context;

    /** The modules of the app's own package, as MainApplication registers it. */
    @SuppressWarnings("unchecked")
    <T extends NativeModule> T module(Class<T> type) throws Exception {
        // getPackages is a protected method of ReactNativeHost, hence the reflection; invoking it
        // on the app's host runs that host's own override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(((ReactApplication) app).getReactNativeHost())) {
            // Only DailyExplorePackage is searched, and its modules are created anew on every
            // call, bound to the current context. The first module of the wanted type is returned;
            // if there is none, an AssertionError is thrown.
            if (reactPackage instanceof DailyExplorePackage) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    if (type.isInstance(module)) return (T) module;
                }
            }
        }
        throw new AssertionError(type + " not registered");
    }

    /** The host's bridge part: a catalyst instance whose event emitter records what JS would get. */
    @Before
    public void bridge() {
        context = new ReactApplicationContext(app);
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> emitted.put(name, data);
        // An invocation handler must not return null for a primitive boolean result, because
        // unboxing it would throw. So boolean methods answer false and all others answer null, and
        // nothing handed to this queue is ever run.
        MessageQueueThread queue = (MessageQueueThread) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageQueueThread.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        ReactQueueConfiguration queues = (ReactQueueConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReactQueueConfiguration.class}, (p, m, a) -> queue);
        // getJSModule returns the recording emitter whatever module class is asked for, so any
        // module emitting through the context puts its event in emitted.
        // getReactQueueConfiguration gives the proxy queues, and every other call falls back to
        // false or null.
        context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, (p, m, a) -> m.getName().equals("getJSModule") ? emitter
                        : m.getName().equals("getReactQueueConfiguration") ? queues : m.getReturnType() == boolean.class ? false : null));
        // The SDK's server addresses are set here, before any test calls login, so connections go
        // to this test's stub.
        GlobalUtilFactory.getGlobalUtil().httpServer = stub.http();
        GlobalUtilFactory.getGlobalUtil().mqttServer = stub.mqtt();
    }

    @After
    public void logout() {
        // SDKCoreManager is one shared instance, so without this a connection from one test would
        // carry into the next.
        SDKCoreManager.getInstance().logout();
    }

    @Test
    public void applicationStartInitialisesTheSdkForTheSite() {
        assertTrue(app instanceof MainApplication);
        // Robolectric creates the manifest's application before the test, so these asserts read
        // what app start left behind: the site id and an existing thumbnail folder under the files
        // directory with a trailing separator.
        assertEquals(LorrolorConstant.siteid, GlobalUtilFactory.siteId);
        String thumbs = GlobalUtilFactory.getGlobalUtil().picthumbdir;
        assertTrue(thumbs.startsWith(app.getFilesDir().getAbsolutePath()) && thumbs.endsWith(File.separator));
        assertTrue(new File(thumbs).isDirectory());
    }

    @Test
    public void startChatPassesThroughTheTransferScreenToTheChatWindow() throws Exception {
        LorrolorModule lorrolor = module(LorrolorModule.class);
        // The empty goods id is the edge case: the chat intent then has no goodsId extra, and it
        // reads back as null.
        for (String goodsId : new String[]{"g1", ""}) {
            lorrolor.startChat(goodsId);
            Intent transfer = shadowOf(app).getNextStartedActivity();
            assertEquals(NTransfersActivity.class.getName(), transfer.getComponent().getClassName());
            // Setting up the transfer screen is enough for it to start ChatActivity with
            // templateId and then finish.
            NTransfersActivity screen = Robolectric.buildActivity(NTransfersActivity.class, transfer).setup().get();
            Intent chat = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(LorrolorConstant.templateId, chat.getStringExtra("templateId"));
            assertEquals(goodsId.isEmpty() ? null : goodsId, chat.getStringExtra("goodsId"));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void loginLogoutAndUnreadMessagesReachJs() throws Exception {
        LorrolorModule lorrolor = module(LorrolorModule.class);
        lorrolor.login("u8", "访客");
        waitFor("connected", () -> SDKCoreManager.getInstance().isConnected);
        assertEquals("u8", SDKCoreManager.getInstance().getNtid());

        // The stub's send action delivers one agent message to u8 in the conversation
        // templateId_u8. The test then polls emitted until the UnReadMsgListener event arrives.
        stub.post(LorrolorConstant.siteid, "send", "userid", "u8", "message", SdkCoreTest.agentMessage(LorrolorConstant.templateId + "_u8", "在吗"));
        waitFor("event", () -> emitted.containsKey("UnReadMsgListener"));
        JavaOnlyMap event = (JavaOnlyMap) emitted.get("UnReadMsgListener");
        assertEquals(LorrolorConstant.templateId, event.getString("templateId"));
        assertEquals("", event.getString("templatename"));
        assertEquals("agent1", event.getString("kefuid"));
        assertEquals("小王", event.getString("kefuname"));
        assertEquals("", event.getString("kefuicon"));
        assertEquals("在吗", event.getString("msgContent"));
        assertTrue(event.getDouble("msgTime") > 0);
        assertEquals(1, event.getInt("messageCount"));
        assertFalse(event.getBoolean("isPlatform"));

        lorrolor.logout();
        assertFalse(SDKCoreManager.getInstance().isConnected);
    }

    @Test
    public void pushClickKeepsTheBodyForJsAndOpensTheMainScreen() throws Exception {
        PushModule push = module(PushModule.class);
        Object[] read = new Object[1];
        // Both a JSON body and a null body are tried; the null body must come back as null, not as
        // the previous click's body.
        for (String body : new String[]{"{\"goods\":\"g9\"}", null}) {
            PushActivity click = Robolectric.buildActivity(PushActivity.class, new Intent(app, PushActivity.class).putExtra("body", body)).setup().get();
            Intent main = shadowOf(click).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(click.isFinishing());
            MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
            // read[0] is asserted right after the call, so the callback must run synchronously
            // with the latest click's body. On the null pass, a stale value left from the first
            // pass would fail the check.
            push.getPushMessage(args -> read[0] = args[0]);
            assertEquals(body, read[0]);
        }
    }
}
