/*
 * Tests the SDK end to end as the app uses it through Lorrolor, against the stub chat server. Each
 * test starts from initSDK with the stub's addresses, logs in and waits for the MQTT connection,
 * then has the server push agent messages. It checks what reaches the chat window, the unread
 * listener, the statistics and the server. Logout after each test leaves no session for the next
 * one.
 */
package cn.lorrolor.manager;

import static android.os.Looper.getMainLooper;
import static cn.lorrolor.network.StubServerRule.waitFor;
import static cn.lorrolor.newchatwindow.ChatWindowTest.lastRow;
import static cn.lorrolor.newchatwindow.ChatWindowTest.list;
import static cn.lorrolor.newchatwindow.ChatWindowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.leavemsg.LeaveMsgActivity;
import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.lorrolor.network.StubServerRule;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.statistics.NStatisticsManager;
import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SDK as the app drives it (Lorrolor), against the stub chat server. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    static final String SITE = "kf_1";

    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * A copy-on-write list because the unread listener may add from a thread other than the test
     * thread, which polls it.
     */
    final List<String> unread = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        // initSDK must come first: it creates the settings object whose server addresses are then
        // pointed at the stub.
        Lorrolor.getInstance().initSDK(app, SITE);
        GlobalUtil settings = GlobalUtilFactory.getGlobalUtil();
        settings.httpServer = stub.http();
        settings.mqttServer = stub.mqtt();
        // Records each unread report as "template|agentId|agentName|content|count|hasTime", so
        // whole sequences can be compared as strings.
        Lorrolor.getInstance().setOnUnreadNMsgListener((templateId, name, kefuId, kefuName, kefuIcon, content, time, count, platform) ->
                unread.add(templateId + "|" + kefuId + "|" + kefuName + "|" + content + "|" + count + "|" + (time > 0)));
    }

    @After
    public void logout() {
        Lorrolor.getInstance().logout();
    }

    /** An agent's "send message" JSON, as the server pushes it. */
    public static String agentMessage(String converid, String text) throws Exception {
        // A nanoTime-based message id keeps every message distinct, and fromuser type 2 marks the
        // sender as an agent.
        return new JSONObject().put("body", new JSONObject().put("converid", converid).put("messageid", "m" + System.nanoTime())
                .put("createat", System.currentTimeMillis()).put("msgtype", 11).put("sys", 0).put("message", text)
                .put("fromuser", new JSONObject().put("type", 2).put("userid", "agent1").put("username", "小王"))).toString();
    }

    void login(String uid) throws Exception {
        // The login is asynchronous, so the method waits until the core reports a connection.
        Lorrolor.getInstance().login(uid, "name", null);
        waitFor("connected", () -> SDKCoreManager.getInstance().isConnected);
    }

    @Test
    public void chatWindowReceivesAgentMessagesAndSendsWithAck() throws Exception {
        login("u1");
        ChatParamsBody body = new ChatParamsBody();
        body.templateId = "kf_1_t1";
        body.goodsId = "g1";
        // startChat does not open the window itself; it starts an activity, and the test builds
        // that activity from the captured intent.
        Lorrolor.getInstance().startChat(app, body);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("g1", intent.getStringExtra("goodsId"));
        // The intent needs FLAG_ACTIVITY_NEW_TASK because it is started from the application
        // context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<ChatActivity> window = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        RecyclerView list = list(window.get());

        stub.post(SITE, "send", "userid", "u1", "message", agentMessage("kf_1_t1_u1", "您好"));
        // The pushed agent message is the second row of the list.
        waitFor("agent message", () -> { shadowOf(getMainLooper()).idle(); return list.getAdapter().getItemCount() == 2; });
        RecyclerView.ViewHolder row = lastRow(list);
        assertTrue(row instanceof LeftTextHolder);
        assertEquals("您好", text(row, R.id.tv_chatcontent));

        // The third argument is extra callback data that goes with the hyper-text message.
        NSDKMsgUtils.getInstance().sendHyperText("谢谢", 0, "{\"cbData\":{\"k\":1}}");
        row = lastRow(list);
        assertEquals("谢谢", text(row, R.id.tv_chatcontent));
        // While the send is not yet acknowledged, the row shows its progress indicator.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.pb_text).getVisibility());
        // The server's acknowledgement hides the progress indicator, and no failure mark is shown.
        waitFor("ack", () -> { shadowOf(getMainLooper()).idle(); return lastRow(list).itemView.findViewById(R.id.pb_text).getVisibility() == View.GONE; });
        assertEquals(View.GONE, lastRow(list).itemView.findViewById(R.id.send_fail).getVisibility());
        JSONObject sent = new JSONObject(stub.server.inbox.get("u1").get(0).getContentString()).getJSONObject("body");
        assertEquals("谢谢", sent.getString("message"));
        // The callback JSON reaches the server nested under "cbdata".
        assertEquals(1, sent.getJSONObject("cbdata").getJSONObject("cbData").getInt("k"));
        // Messages arriving while the chat window is open are not reported as unread.
        assertTrue(unread.isEmpty());

        Lorrolor.getInstance().logout();
        // Logout drops the connection at once.
        assertFalse(SDKCoreManager.getInstance().isConnected);
        stub.post(SITE, "send", "userid", "u1", "message", agentMessage("kf_1_t1_u1", "还在吗"));
        Thread.sleep(3000);
        shadowOf(getMainLooper()).idle();
        // A message pushed after logout never reaches the window: the list still holds the agent
        // message and the sent message.
        assertEquals(3, list.getAdapter().getItemCount());
        window.pause().stop().destroy();
    }

    /**
     * Another user's message and a relogin after the server forgot the token (2001): each agent message
     * still reaches the app once; their sequIds (1,2,3,5,4,4) feed the statistics.
     */
    @Test
    public void withNoChatWindowEachAgentMessageCountsOnceAsUnread() throws Exception {
        NStatisticsManager stats = NStatisticsManager.getInstance();
        // The statistics singleton keeps records from earlier tests, so only growth from these
        // baselines is checked. The variables for event codes 5, 6 and 7 are named disorder,
        // duplicate and lost.
        int disorder = stats.getEvents(5).size(), duplicate = stats.getEvents(6).size(), lost = stats.getEvents(7).size();
        login("u2");
        // each new session first pulls what it has not seen; messages are sent once that pull is done
        Thread.sleep(1500);
        // The out-of-order 5, the late 4 and the repeated 4 are expected to add three code-5
        // records, one code-6 record and one code-7 record with a loss of 1.
        long[] sequIds = {1, 2, 3, 5, 4, 4};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < sequIds.length; i++) {
            if (i == 3) {
                // A message for another user goes to a different client, so it never shows up in
                // this user's unread reports.
                stub.post(SITE, "send", "userid", "u7", "message", agentMessage("kf_1_t9_u7", "别人的"));
            } else if (i == 4) {
                // a gap in this user's versions would make the next pull, 3 s on, fetch the last message again
                Thread.sleep(4000);
                // Dropping every server token forces the client to log in again before the fifth
                // message is sent.
                stub.server.tokens.clear();
                waitFor("relogin", () -> stub.server.tokens.containsValue("u2") && SDKCoreManager.getInstance().isConnected);
                Thread.sleep(1000);
            }
            JSONObject message = new JSONObject(agentMessage("kf_1_t9_u2", "第" + i + "条"));
            message.getJSONObject("body").put("sequId", sequIds[i]);
            stub.post(SITE, "send", "userid", "u2", "message", message.toString());
            // The unread count rises by one with each agent message, and each report carries a
            // positive time.
            expected.add("kf_1_t9|agent1|小王|第" + i + "条|" + (i + 1) + "|true");
            int count = i + 1;
            // Waiting for each report before sending the next keeps the expected order fixed.
            waitFor("unread " + count, () -> unread.size() >= count);
        }
        // Allows time for any late duplicate report, so the exact list check below would see it.
        Thread.sleep(1000);
        assertEquals(expected, unread);
        assertEquals(disorder + 3, stats.getEvents(5).size());
        assertEquals(duplicate + 1, stats.getEvents(6).size());
        assertEquals(lost + 1, stats.getEvents(7).size());
        // The one loss record counts a single missing message.
        assertEquals(1, stats.getEvents(7).get(lost).receiveMsg_lose);
    }

    /** A second login at once ends the first one's session: after logout nothing connects or reports again. */
    @Test
    public void twoQuickLoginsLeaveNoSessionBehind() throws Exception {
        long start = System.currentTimeMillis();
        // The first login is not awaited, so the second one starts while the first is still
        // connecting.
        Lorrolor.getInstance().login("u4", "name", null);
        login("u5");
        Thread.sleep(1500);
        Lorrolor.getInstance().logout();
        stub.post(SITE, "send", "userid", "u5", "message", agentMessage("kf_1_t9_u5", "登出后"));
        // past the 20 s after which a session left behind would connect again and pull
        Thread.sleep(start + 23000 - System.currentTimeMillis());
        // No client is left connected to the stub, and no report arrived after logout.
        assertEquals(0, stub.server.connectedClients());
        assertTrue(unread.isEmpty());
    }

    @Test
    public void leaveMessageReachesTheServer() throws Exception {
        login("u3");
        ActivityController<LeaveMsgActivity> controller = Robolectric.buildActivity(LeaveMsgActivity.class).setup();
        LeaveMsgActivity screen = controller.get();
        // An empty leave-message submission only shows this toast and does not finish the screen.
        screen.findViewById(R.id.btn_leave_msg).performClick();
        assertEquals(screen.getString(R.string.xn_leave_message_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_leave_msg)).setText("请回电");
        screen.findViewById(R.id.btn_leave_msg).performClick();
        // The screen finishes once the server has stored the message.
        waitFor("kept", () -> { shadowOf(getMainLooper()).idle(); return screen.isFinishing(); });
        // The stub server keeps left messages per logged-in user.
        assertEquals(List.of("请回电"), stub.server.leftMessages.get("u3"));
    }
}
