/*
 * Binds an outgoing (right-side) custom message row. initView finds the row's views, sets up the
 * avatar, and creates a RightBubble that calls back into onNext, and setData relies on those
 * views. setData hides progress and failure, lets MsgTools set the timestamp, avatar click and
 * send status, and, when customResId is non-zero, inflates a RightCustomView that a registered
 * listener fills before it replaces sdk_content's children. refreshStatus re-applies only the send
 * status.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.adapter.bubble.Bubble;
import cn.lorrolor.newchatwindow.adapter.bubble.RightBubble;
import cn.lorrolor.newchatwindow.adapter.itemview.RightCustomView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.xnchatui.R;

public class RightCustomHolder extends BaseHolder implements Bubble.OnNextListener,View.OnLayoutChangeListener {
    /** 消息显示体 */
    public RelativeLayout sdk_content;
    /** 时间 */
    private TextView sdk_tvSendTime;
    /** 头像 */
    private LorrolorUIRoundedImageView iv_rt_userhead;
    /** 发送转圈效果 */
    private ProgressBar pB_text;
    /** 发送失败 */
    private LinearLayout send_fail;
    /** 子节点容器 */
    private ImageView iv_child;
    /** 容器 */
    private View view;

    /**
     * 自定义气泡
     */
    private RightBubble right_bubble;

    /**
     * 自定义消息实体
     */
    private NMsg rightCustomEntity;
    /**
     * This is passed to MsgTools.setTextContent in onNext and compared with the new right edge in
     * onLayoutChange.
     */
    private final int RIGHT_TEXT = 0x01;

    private Context mContext;
    private View layout;

    public RightCustomHolder(View itemView, MsgTools msgTools) {
        super(itemView,msgTools);
        mContext = itemView.getContext();
        layout = itemView;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        sdk_tvSendTime = view.findViewById(R.id.tv_sendtime);
        sdk_content = view.findViewById(R.id.sdk_tv_chatcontent);
        iv_rt_userhead = view.findViewById(R.id.iv_rt_userhead);
        send_fail = view.findViewById(R.id.send_fail);
        iv_child = view.findViewById(R.id.iv_child);
        pB_text = view.findViewById(R.id.pb_text);
        right_bubble = new RightBubble(view.getContext());
        right_bubble.setOnNextListener(this);
        setPortrait(iv_rt_userhead);
    }

    public void setData(int position, NMsg rightCustomEntity) {
        this.rightCustomEntity = rightCustomEntity;
        // Both indicators are hidden before showSendStatus decides which one, if any, to show.
        pB_text.setVisibility(View.INVISIBLE);
        send_fail.setVisibility(View.INVISIBLE);
        msgTools.initTimeStampShow(sdk_tvSendTime,rightCustomEntity,position);
        msgTools.setUserIconClickListener(iv_rt_userhead);
        msgTools.showSendStatus(rightCustomEntity,pB_text,send_fail);
        // With customResId 0, sdk_content keeps whatever views it already holds.
        if (rightCustomEntity.customResId != 0) {
            View view = new RightCustomView(mContext).initLayout(rightCustomEntity.customResId);
            //展示自定义消息的界面
            if(NSDKMsgUtils.getInstance()._onShowCustomMsgListener != null) {
                // The content is split on newlines and handed over as an array, along with
                // subMsgType modulo 100. For example, subMsgType 105 gives 5.
                String[] data = rightCustomEntity.msgContent.split("\n");
                NSDKMsgUtils.getInstance()._onShowCustomMsgListener.onShowCustomMsgListener(view, rightCustomEntity.subMsgType % 100, data);
            }
            // Old children are removed first, so the container holds only this message's custom
            // view.
            sdk_content.removeAllViews();
            sdk_content.addView(view);
        }
    }

    public void refreshStatus(NMsg msg) {
        msgTools.showSendStatus(msg,pB_text,send_fail);
    }

    /**
     * When the bubble reports it is finished, the text content is set again through MsgTools and
     * message 1002 is posted to the chat adapter's observer.
     */
    @Override
    public void onNext() {
        msgTools.setTextContent(this, rightCustomEntity,RIGHT_TEXT);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // The bubble animation starts for any layout change except one whose new right edge is
        // exactly 1.
        if (right != RIGHT_TEXT) {
            right_bubble.startAnimal();
        }
    }
}
