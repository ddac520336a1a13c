/*
 * Binds an outgoing text row. setData passes the message to MsgTools for copy handling, the time
 * stamp, the text and the send status, and refreshStatus later redraws only the status. For a new
 * message, setRightBubble makes this holder listen to layout changes of the row's text view, and
 * such a change starts the bubble animation. At the animation's end, onNext resets the text,
 * passes 1002 and the message id to the CHAT_ADAPTER observer, then stops listening.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.bubble.Bubble;
import cn.lorrolor.newchatwindow.adapter.bubble.RightBubble;
import cn.lorrolor.newchatwindow.adapter.itemview.LinkMovementClickMethod;
import cn.lorrolor.newchatwindow.adapter.itemview.RightTextView;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.xnchatui.R;

/**
 * Text we sent, with its send status. Mirrors LeftTextHolder.
 */
public class RightTextHolder extends BaseHolder implements Bubble.OnNextListener, View.OnLayoutChangeListener {
    /**
     * The row kind handed to each MsgTools call; onLayoutChange also compares the new right edge
     * with it.
     */
    private static final int RIGHT_TEXT = 1;
    private TextView tvSendTime;
    public TextView sdk_tvContent;
    private ProgressBar pb_text;
    private LinearLayout send_fail;
    private RightBubble right_bubble;
    private RightTextView rightBubble;
    private NMsg rightTextEntity;

    public RightTextHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }

    @Override
    void initView(View view) {
        tvSendTime = view.findViewById(R.id.tv_sendtime);
        sdk_tvContent = view.findViewById(R.id.tv_chatcontent);
        pb_text = view.findViewById(R.id.pb_text);
        send_fail = view.findViewById(R.id.send_fail);
        // Each holder gets one animation object. Registering the holder as its listener routes the
        // animation's end to onNext.
        right_bubble = new RightBubble(context);
        right_bubble.setOnNextListener(this);
    }

    public void setData(NListView listView, int pos, NMsg msg) {
        // Kept for onNext, which runs after the animation and needs the message bound last.
        rightTextEntity = msg;
        msgTools.initCopyFunction(listView, sdk_tvContent, RIGHT_TEXT, pos, msg);
        msgTools.initTimeStampShow(tvSendTime, msg, pos);
        msgTools.setTextContent(this, msg, RIGHT_TEXT);
        sdk_tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
        refreshStatus(msg);
    }

    public void refreshStatus(NMsg msg) {
        msgTools.showSendStatus(msg, pb_text, send_fail);
    }

    public void setRightBubble(RightTextView rightBubble, boolean isNewMsg) {
        this.rightBubble = rightBubble;
        // Only new messages get the layout listener. The view's holder is cast to RightTextHolder,
        // so the view must be bound to one.
        if (isNewMsg && rightBubble != null) {
            ((RightTextHolder) rightBubble.getBaseHolder()).sdk_tvContent.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onNext() {
        msgTools.setTextContent(this, rightTextEntity, RIGHT_TEXT);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, rightTextEntity.msgID);
        ((RightTextHolder) rightBubble.getBaseHolder()).sdk_tvContent.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right != RIGHT_TEXT) {
            right_bubble.startAnimal();
        }
    }
}
