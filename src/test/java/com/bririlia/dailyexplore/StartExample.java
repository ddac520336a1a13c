/*
 * Walks the README example in one test and prints each step: the launcher's MainActivity, then
 * login through LorrolorModule, then startChat through NTransfersActivity into ChatActivity.
 * Finally an agent message is posted over HTTP to the server's send action, and it must show up in
 * the chat list. The test uses no StubServerRule, so the server named by GlobalUtilFactory must
 * already be running, and the test logs out by itself at the end.
 */
package com.bririlia.dailyexplore;

import static android.os.Looper.getMainLooper;
import static cn.lorrolor.network.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.SdkCoreTest;
import cn.lorrolor.network.utils.IMHttpUitls;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatWindowTest;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.bririlia.dailyexplore.lorrolor.LorrolorConstant;
import com.bririlia.dailyexplore.lorrolor.LorrolorModule;
import com.bririlia.dailyexplore.lorrolor.NTransfersActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorrolor.xnchatui.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (README): Robolectric plays Android and the React Native host calls the modules
 * as JS would, against the stub chat server started on its fixed ports by the README's other command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getClass().getName() + ", SDK site " + GlobalUtilFactory.siteId
                + ", server " + GlobalUtilFactory.getGlobalUtil().httpServer);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("launcher screen started: " + main.getClass().getName() + ", showing "
                + ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
        // The module is taken as the first one the package creates, with a context that has no
        // catalyst instance; the cast fails if the package's module order changes.
        LorrolorModule lorrolor = (LorrolorModule) new DailyExplorePackage().createNativeModules(new ReactApplicationContext(app)).get(0);

        lorrolor.login("visitor1", "访客");
        waitFor("IM connection", () -> SDKCoreManager.getInstance().isConnected);
        System.out.println("logged in as " + SDKCoreManager.getInstance().getNtid());

        lorrolor.startChat("goods-1001");
        Intent transfer = shadowOf(app).getNextStartedActivity();
        NTransfersActivity transfers = Robolectric.buildActivity(NTransfersActivity.class, transfer).setup().get();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(transfers).getNextStartedActivity()).setup().get();
        RecyclerView list = ChatWindowTest.list(chat);

        // The message is posted for visitor1 into the conversation templateId_visitor1, which
        // matches the user that logged in; the printed reply body is whatever the server answered.
        Map<String, String> reply = IMHttpUitls.getInstance().doPost(GlobalUtilFactory.getGlobalUtil().httpServer + "/app/"
                + LorrolorConstant.siteid + "/send", Map.of("userid", "visitor1",
                "message", SdkCoreTest.agentMessage(LorrolorConstant.templateId + "_visitor1", "您好，有什么可以帮您？")), null);
        System.out.println("agent message sent through the stub: " + reply.get(IMHttpUitls.BODY));
        // The main looper is idled inside the poll so that UI work posted to it runs. Two items
        // means the goods card at position 0 plus the agent's row.
        waitFor("agent message in the chat window", () -> { shadowOf(getMainLooper()).idle(); return list.getAdapter().getItemCount() == 2; });
        System.out.println("chat window, goods card: " + ChatWindowTest.text(ChatWindowTest.layout(list).findViewHolderForAdapterPosition(0), R.id.tv_goods_id));
        System.out.println("chat window, agent row: " + ((TextView) ChatWindowTest.lastRow(list).itemView.findViewById(R.id.tv_chatcontent)).getText());
        lorrolor.logout();
    }
}
