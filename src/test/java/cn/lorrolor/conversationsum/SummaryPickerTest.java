/*
 * Drives the summary picker screens against the stub server. Each test opens
 * ConversationSumAllActivity, waits until its tab grid holds four entries, and then picks tags by
 * tapping grid items and switching tabs. The last tab lists the picks made so far. "Next" starts
 * ConversationSumUploadActivity for a result. A later run of the picker checks that picks are not
 * carried over once a picker has finished, whether it was cancelled, uploaded or closed.
 */
package cn.lorrolor.conversationsum;

import static android.os.Looper.getMainLooper;
import static cn.lorrolor.network.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.conversationsum.bean.NSumAllBean;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.StubServerRule;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SummaryPickerTest {
    /**
     * Starts the stub HTTP and MQTT server that the picker loads summaries from and uploads them
     * to.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @After
    public void logout() {
        // Ends the session after each test so that the next initSDK and login start fresh.
        Lorrolor.getInstance().logout();
    }

    /**
     * Reads the label of each item the grid's adapter currently holds.
     */
    static List<String> contents(GridView grid) {
        List<String> list = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) list.add(((NSumAllBean) adapter.getItem(i)).getContent());
        return list;
    }

    static void tap(GridView grid, int position) {
        // Builds the item view from the adapter and clicks it, the same path a user tap takes
        // through the item click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    ActivityController<ConversationSumAllActivity> openPicker(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume.
        ActivityController<ConversationSumAllActivity> picker = Robolectric.buildActivity(ConversationSumAllActivity.class, intent).setup();
        GridView tabs = picker.get().findViewById(R.id.hl_sum);
        // Summaries load asynchronously, so the test idles the main looper until three categories
        // plus the "selected" tab have arrived.
        waitFor("summaries", () -> { shadowOf(getMainLooper()).idle(); return tabs.getAdapter().getCount() == 4; });
        return picker;
    }

    ConversationSumAllActivity openPicker() throws Exception {
        // Opens the picker without an intent, as a fresh screen.
        return openPicker(null).get();
    }

    @Test
    public void chatWindowOpensThePickerWhoseUnsentPicksGoWithIt() throws Exception {
        // This test connects only over HTTP and never logs in to MQTT.
        Lorrolor.getInstance().initSDK(RuntimeEnvironment.getApplication(), "kf_1");
        GlobalUtilFactory.getGlobalUtil().httpServer = stub.http();
        // The chat window needs a template id.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("templateId", "kf_1_t1")).setup();
        chat.get().findViewById(R.id.tv_chat_summary).performClick();
        // The summary button started the picker; its intent is reused to open the picker here.
        Intent open = shadowOf(chat.get()).getNextStartedActivity();
        // The chat window is torn down before the picker opens.
        chat.pause().stop().destroy();
        ActivityController<ConversationSumAllActivity> picker = openPicker(open);
        GridView tabs = picker.get().findViewById(R.id.hl_sum);
        GridView grid = picker.get().findViewById(R.id.gv_sum_all);
        // Picks the first two tags of the first tab, then opens the "selected" tab and taps its
        // first entry again, which unpicks it.
        tap(grid, 0);
        tap(grid, 1);
        tap(tabs, 3);
        tap(grid, 0);
        // Only the second pick is left.
        assertEquals(List.of("延迟"), contents(grid));

        picker.get().findViewById(R.id.tv_sum_next).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(picker.get()).getNextStartedActivityForResult();
        ConversationSumUploadActivity uploader = Robolectric.buildActivity(ConversationSumUploadActivity.class, upload.intent).setup().get();
        assertEquals("延迟", ((TextView) uploader.findViewById(R.id.tv_sum_upload_list)).getText().toString());
        // A cancelled upload still finishes the picker.
        shadowOf(picker.get()).receiveResult(upload.intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
        // A new picker starts with nothing selected, so the unsent pick did not survive.
        ConversationSumAllActivity again = openPicker();
        tap((GridView) again.findViewById(R.id.hl_sum), 3);
        assertEquals(List.of(), contents(again.findViewById(R.id.gv_sum_all)));
    }

    @Test
    public void pickTagsAndUploadThem() throws Exception {
        // Unlike the other test, this one logs in to MQTT as "u5" and waits for the connection
        // before opening the picker.
        Lorrolor.getInstance().initSDK(RuntimeEnvironment.getApplication(), "kf_1");
        GlobalUtilFactory.getGlobalUtil().httpServer = stub.http();
        GlobalUtilFactory.getGlobalUtil().mqttServer = stub.mqtt();
        Lorrolor.getInstance().login("u5", "name", null);
        waitFor("connected", () -> SDKCoreManager.getInstance().isConnected);

        ConversationSumAllActivity picker = openPicker();
        GridView tabs = picker.findViewById(R.id.hl_sum);
        GridView grid = picker.findViewById(R.id.gv_sum_all);
        // Three category tabs and a last tab for the picks so far.
        assertEquals(List.of("咨询", "投诉", "其他", "已选择"), contents(tabs));
        // The first category is selected on open, so its tags fill the grid.
        assertTrue(((NSumAllBean) tabs.getAdapter().getItem(0)).isSelected());
        assertEquals(List.of("物流", "延迟", "价格"), contents(grid));
        // The third category has no tags.
        tap(tabs, 2);
        assertEquals(List.of(), contents(grid));
        tap(tabs, 1);
        assertEquals(List.of("服务"), contents(grid));

        picker.findViewById(R.id.tv_sum_next).performClick();
        // Pressing Next with nothing picked only shows this toast and starts nothing.
        assertEquals("请选择总结类型", ShadowToast.getTextOfLatestToast());

        // Picks from two categories. The second tap on the third tag unpicks it, so 价格 is not
        // kept.
        tap(grid, 0);
        tap(tabs, 0);
        tap(grid, 1);
        tap(grid, 2);
        tap(grid, 2);
        tap(tabs, 3);
        // The selected tab lists the picks in the order they were made.
        assertEquals(List.of("服务", "延迟"), contents(grid));
        TextView picked = grid.getAdapter().getView(0, null, grid).findViewById(R.id.con_sum_all_detail_item);
        // A picked tag is drawn with the selected shape, compared here by the drawable's resource
        // id.
        assertEquals(shadowOf(picker.getDrawable(R.drawable.nt_sum_selected_shape)).getCreatedFromResId(),
                shadowOf(picked.getBackground()).getCreatedFromResId());

        picker.findViewById(R.id.tv_sum_next).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(picker).getNextStartedActivityForResult();
        // The upload screen is started for a result with request code 2000.
        assertEquals(2000, upload.requestCode);
        ConversationSumUploadActivity uploader = Robolectric.buildActivity(ConversationSumUploadActivity.class, upload.intent).setup().get();
        // The upload screen lists the picks one per line.
        assertEquals("服务\n延迟", ((TextView) uploader.findViewById(R.id.tv_sum_upload_list)).getText().toString());
        uploader.findViewById(R.id.btn_sum_upload).performClick();
        // Uploading finishes the screen once the server replies.
        waitFor("uploaded", () -> { shadowOf(getMainLooper()).idle(); return uploader.isFinishing(); });
        // The stub server stored the ids of the two picked tags for the logged-in user, in pick
        // order.
        assertEquals(List.of("s21", "s111"), stub.server.summaries.get("u5"));
        assertEquals(Activity.RESULT_OK, shadowOf(uploader).getResultCode());
        shadowOf(picker).receiveResult(upload.intent, Activity.RESULT_OK, null);
        // The picker finishes when the upload returns RESULT_OK.
        assertTrue(picker.isFinishing());

        ConversationSumAllActivity again = openPicker();
        GridView againGrid = again.findViewById(R.id.gv_sum_all);
        tap(againGrid, 0);
        // Closing the picker with its finish control also discards the pick, as the third picker
        // shows.
        again.findViewById(R.id.rl_sum_finish).performClick();
        assertTrue(again.isFinishing());
        ConversationSumAllActivity third = openPicker();
        tap((GridView) third.findViewById(R.id.hl_sum), 3);
        assertEquals(List.of(), contents(third.findViewById(R.id.gv_sum_all)));
    }
}
