/*
 * Binds received text messages and drives a bubble animation for new ones. initView finds the
 * views, creates a LeftBubble with this holder as its OnNextListener, and sets the clientType 1
 * avatar. setData clears and refills the text through msgTools, enables link clicks and refreshes
 * the sender name. setLeftBubble links a LeftTextView; for a new message, layouts of that view's
 * tvContent start the bubble animation. When the bubble reports onNext, the content is set again,
 * the adapter observer receives 1002 with the msgID, and the listener is removed.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.bubble.Bubble;
import cn.lorrolor.newchatwindow.adapter.bubble.LeftBubble;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.LinkMovementClickMethod;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.bumptech.glide.Glide;
import com.lorrolor.xnchatui.R;

/**
 *
 * 接受text消息
 */

public class LeftTextHolder extends BaseHolder implements Bubble.OnNextListener, View.OnLayoutChangeListener {
    private View layout;
    /**
     * The constant 0 passed as the type argument to initCopyFunction and setTextContent.
     */
    private final int LEFT_TEXT = 0;
    private TextView tvSendTime;
    public TextView tvContent;
    private RelativeLayout l_rl_text_uname;
    private TextView tvUname;
    private XNCustomImageView div_userhead;
    public LinearLayout ll_child;
    public ImageView iv_child;
    private NMsg leftTextEntity;
    /**
     * Bubble whose startAnimal is triggered from onLayoutChange and which calls back onNext.
     */
    private LeftBubble left_bubble;
    /**
     * Set only by setLeftBubble; onNext reads it, so setLeftBubble must run before the bubble can
     * finish.
     */
    private LeftTextView leftBubble;

    public LeftTextHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
        layout = view;
    }

    @Override
    public void initView(View view) {
        l_rl_text_uname = view.findViewById(R.id.l_rl_text_uname);
        tvSendTime = view.findViewById(R.id.tv_sendtime);
        tvContent = view.findViewById(R.id.tv_chatcontent);
        tvUname = view.findViewById(R.id.l_text_uname);
        div_userhead = view.findViewById(R.id.div_userhead);
        ll_child =  view.findViewById(R.id.ll_child);
        iv_child = view.findViewById(R.id.iv_child);
        left_bubble = new LeftBubble(context);
        left_bubble.setOnNextListener(this);
        if (GlobalUtilFactory.clientType == 1) {
            div_userhead.setVisibility(View.VISIBLE);
            if (globalUtil != null) {
                if (!TextUtils.isEmpty(globalUtil.vistor_url)) {
                    Glide.with(context).load(globalUtil.vistor_url).into(div_userhead);
                } else if (globalUtil.vistorIcon != 0) {
                    div_userhead.setImageResource(globalUtil.vistorIcon);
                }
            }
        }
    }


    public View get() {
        return layout;
    }

    public void setData(NListView listView, int pos, NMsg leftTextEntity) {
        // Cleared first so that, if binding throws below, the row does not keep an earlier
        // message's text.
        tvContent.setText("");
        this.leftTextEntity = leftTextEntity;
        try {
            tvContent.setVisibility(View.VISIBLE);
            // Long-press copy attaches to tvContent itself here, not to ll_child.
            msgTools.initCopyFunction(listView, tvContent, LEFT_TEXT, pos, leftTextEntity);
            msgTools.initTimeStampShow(tvSendTime, leftTextEntity, pos);
            msgTools.setTextContent(this, leftTextEntity, LEFT_TEXT);
            // Installed after the content is set, so links in the bound text respond to clicks via
            // LinkMovementClickMethod's shared instance.
            tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the name bar is updated even when binding throws; leftTextEntity is
            // assigned before the try, so it already refers to this message.
            refreshKFName();
        }

    }

    public void refreshKFName() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Only clientType 2 with a GlobalUtil, isShowKFName set and a non-empty userName shows the
        // name; every other combination hides the bar.
        if (globalUtil != null && GlobalUtilFactory.clientType == 2) {
            if (globalUtil.isShowKFName) {
                l_rl_text_uname.setVisibility(View.VISIBLE);
                String uname = leftTextEntity.userName;
                if (TextUtils.isEmpty(uname)) {
                    l_rl_text_uname.setVisibility(View.GONE);
                } else {
                    tvUname.setText(uname);
                }
            } else {
                l_rl_text_uname.setVisibility(View.GONE);
            }
        } else {
            l_rl_text_uname.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext() {
        // Re-applies the text content once the bubble step finishes, then notifies the chat
        // adapter observer with 1002 and the msgID.
        msgTools.setTextContent(this, leftTextEntity, LEFT_TEXT);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, leftTextEntity.msgID);
        LeftTextHolder bubbleV = (LeftTextHolder) leftBubble.getBaseHolder();
        // Removing the listener stops later layouts of the bubble text from starting the animation
        // again.
        bubbleV.tvContent.removeOnLayoutChangeListener(this);
    }

    public void setLeftBubble(LeftTextView leftBubble, boolean isNewMsg) {
        this.leftBubble = leftBubble;
        // The cast requires the LeftTextView's holder to be a LeftTextHolder; any other holder
        // type throws ClassCastException.
        LeftTextHolder bubbleV = (LeftTextHolder) leftBubble.getBaseHolder();
        if (isNewMsg) {
            bubbleV.tvContent.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Every layout whose right edge is not 1 starts the bubble animation, so it can repeat
        // until onNext removes this listener.
        if (right != 1) {
            left_bubble.startAnimal();
        }
    }
}
