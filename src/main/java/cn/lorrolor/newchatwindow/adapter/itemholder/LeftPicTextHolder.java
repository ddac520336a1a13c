/*
 * Binds a received message whose bubble holds text plus a child area (ll_child) with its own text
 * and image, for mixed picture-and-text content. initView finds the views, creates an XNTimer and
 * sets the clientType 1 avatar. setData wires long-press copy and the timestamp, then hands this
 * whole holder to msgTools.setTextContent, which fills the content views through their public
 * fields. A layout listener is added to ll_child for new messages and is removed again in
 * onTimeEnd. The sender name is handled separately by refreshKFName.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftTextView;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.uiview.XNLongClickLinearLayout;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.NMsg;

import com.bumptech.glide.Glide;
import com.lorrolor.nttools.XNTimer;
import com.lorrolor.xnchatui.R;

/**
 * 图文混排消息
 */

public class LeftPicTextHolder extends BaseHolder implements View.OnLayoutChangeListener, XNTimer.OnTimeEndListener {
    private View layout;
    /**
     * The constant 0 passed as the type argument to both initCopyFunction and setTextContent.
     */
    private final int LEFT_TEXT = 0;
    private TextView tvSendTime;
    public TextView tvContent;
    private RelativeLayout rl_lt_sendcontent;
    private RelativeLayout l_rl_text_uname;
    private TextView tvUname;
    private XNCustomImageView div_userhead;
    public XNLongClickLinearLayout ll_child;
    private TextView tv_chlid_text;
    public ImageView iv_child;
    private NMsg leftTextEntity;
    /**
     * Snapshot of the entity's isNewMsg flag, taken at bind time.
     */
    private boolean isNewMsg;
    public RelativeLayout rl;
    private LeftTextView leftBubble;
    private XNTimer xnTimer;
    public LinearLayout mCardLayout;
    public ImageView cardImg;
    public TextView cardTitle;
    public TextView cardDescription;
    public View gray_line;
    public RelativeLayout msg_listRL;

    public LeftPicTextHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
        layout = view;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        l_rl_text_uname = view.findViewById(R.id.l_rl_text_uname);
        rl_lt_sendcontent = view.findViewById(R.id.rl_lt_sendcontent);
        tvSendTime = view.findViewById(R.id.tv_sendtime);
        tvContent = view.findViewById(R.id.tv_chatcontent);
        tvUname = view.findViewById(R.id.l_text_uname);
        div_userhead = view.findViewById(R.id.div_userhead);
        ll_child = view.findViewById(R.id.ll_child);
        tv_chlid_text = view.findViewById(R.id.tv_chlid_text);
        iv_child = view.findViewById(R.id.iv_child);
        xnTimer = new XNTimer();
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

    public void setData(NListView listView, int pos, NMsg leftTextEntity) {
        this.leftTextEntity = leftTextEntity;
        isNewMsg = leftTextEntity.isNewMsg;
        try {
            // The listener is added only for new messages and stays on ll_child until onTimeEnd
            // removes it.
            if (leftTextEntity.isNewMsg) {
                ll_child.addOnLayoutChangeListener(this);
            }
            // Copy is attached to ll_child, so a long press anywhere in the child area triggers
            // it, unlike LeftTextHolder, which attaches to tvContent.
            msgTools.initCopyFunction(listView, ll_child, LEFT_TEXT, pos, leftTextEntity);
            tvContent.setVisibility(View.VISIBLE);
            msgTools.initTimeStampShow(tvSendTime, leftTextEntity, pos);
            // Runs last, after visibility and timestamp, and receives the holder itself rather
            // than single views.
            msgTools.setTextContent(this, leftTextEntity, LEFT_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the name only for clientType 2 when GlobalUtil exists, isShowKFName is set and
     * userName is non-empty; every other case hides the bar. It reads leftTextEntity, so on that
     * path setData must have run first.
     */
    public void refreshKFName() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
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
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public void onTimeEnd() {
        // Detaches the ll_child layout listener that setData added for a new message.
        ll_child.removeOnLayoutChangeListener(this);
    }
}
