/*
 * Shows one chat conversation. onCreate wires the pull list to a ChatRecyclerAdapter with left and
 * right text bubbles, listens on the CHAT_ADAPTER observer channel and registers itself with
 * SDKCoreManager under the template id. addMessage and updateSendStatus can be called from any
 * thread because both move their work onto the UI thread before touching the adapter. onNext keeps
 * the list pinned to its end when a row resizes. onDestroy removes the listener, tells the manager
 * the window closed and stops voice playback.
 */
package cn.lorrolor.newchatwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.lorrolor.conversationsum.ConversationSumAllActivity;
import cn.lorrolor.leavemsg.LeaveMsgActivity;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.newchatwindow.adapter.ChatRecyclerAdapter;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightTextView;
import cn.lorrolor.uiview.recyclerview.XNPullRecyclerView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.xnchatui.R;

/**
 * The chat window of one template (extras "templateId", "goodsId").
 */
public class ChatActivity extends Activity implements ObserverTools.OnObserverToolListener {
    private XNPullRecyclerView pullRecyclerView;
    private ChatRecyclerAdapter adapter;
    private String templateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_activity_chat);
        pullRecyclerView = findViewById(R.id.xn_chat_list);
        findViewById(R.id.tv_chat_summary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatActivity.this, ConversationSumAllActivity.class));
            }
        });
        adapter = new ChatRecyclerAdapter(this);
        // Each bubble is wrapped in a holder built with the adapter's MsgTools; the holder object
        // is not kept in this class, only the bubble goes to the adapter.
        LeftTextView leftBubble = new LeftTextView(this);
        new LeftTextHolder(leftBubble, adapter.getMsgTools());
        adapter.setLeftBubble(leftBubble);
        RightTextView rightBubble = new RightTextView(this);
        new RightTextHolder(rightBubble, adapter.getMsgTools());
        adapter.setRightBubble(rightBubble);
        adapter.setXNPullRecyclerView(pullRecyclerView);
        pullRecyclerView.getRecyclerView().setAdapter(adapter);
        // From here on onNext receives this channel's events; onDestroy removes the registration.
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setOnObserverToolListener(this);

        templateId = getIntent().getStringExtra("templateId");
        String goodsId = getIntent().getStringExtra("goodsId");
        // A non-empty goodsId adds one goods row (id "goodsinfo", type 11, content the goods id)
        // as the first item, before the manager learns of this window.
        if (!TextUtils.isEmpty(goodsId)) {
            NMsg goods = new NMsg();
            goods.msgID = "goodsinfo";
            goods.msgType = 11;
            goods.superMsgType = 0;
            goods.msgContent = goodsId;
            adapter.addData(goods);
        }
        // Runs after the adapter is in place, since addMessage and updateSendStatus both use it
        // and this is where the window becomes known to the manager.
        SDKCoreManager.getInstance().setChatActivity(this, templateId);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so no resize event reaches this activity while it closes;
        // stopVoice releases any voice player still active.
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).removeOnObserverToolListener(this);
        SDKCoreManager.getInstance().closeChatActivity(this);
        adapter.stopVoice();
        super.onDestroy();
    }

    /** Adds a message, or refreshes it when it is already shown; any thread. */
    public void addMessage(final NMsg msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addData(msg);
                scrollToEnd();
            }
        });
    }

    /** Sets a shown message's send status on the UI thread, where its row reads it. */
    public void updateSendStatus(final NMsg msg, final int sendStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is written on the UI thread, the same thread that binds rows, so a row
                // never reads it while it changes; addData is then called again with the same
                // object.
                msg.sendStatus = sendStatus;
                adapter.addData(msg);
            }
        });
    }

    private void scrollToEnd() {
        // Skips an empty list, where count minus one would be the invalid position -1.
        if (adapter.getItemCount() > 0) {
            pullRecyclerView.getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** A row changed its size (1002): the list follows it to the end only while the last row is shown. */
    @Override
    public void onNext(int where, Object... msg) {
        if (where == 1002) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager manager = (LinearLayoutManager) pullRecyclerView.getRecyclerView().getLayoutManager();
                    // With 10 rows the check needs row 9 visible, so a user reading older rows is
                    // not pulled down; if nothing is laid out the position is -1 and no scroll
                    // happens.
                    if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                        scrollToEnd();
                    }
                }
            });
        }
    }

    public void closeChatWindow() {
        finish();
    }

    public void vNotifyEnterLeavmsg() {
        startActivity(new Intent(this, LeaveMsgActivity.class));
    }
}
