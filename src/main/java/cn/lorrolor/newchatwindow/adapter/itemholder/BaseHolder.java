/*
 * Base for chat-row view holders. The constructor stores the given MsgTools, the view's Context
 * and the shared GlobalUtil, registers the holder on its BaseView, and then calls initView so
 * subclasses can look up their child views. setPortrait either fills an avatar ImageView with the
 * service icon in client type 1 or collapses it.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.itemview.BaseView;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.imageutil.ImageShow;

import com.lorrolor.nttools.MD5Util;
import com.lorrolor.xnchatui.R;

import java.util.Objects;

public abstract class BaseHolder extends RecyclerView.ViewHolder {

    MsgTools msgTools;
    final GlobalUtil globalUtil;
    final Context context;

    /**
     * Order matters here. msgTools is set before initView runs, so a subclass initView may use it.
     * Subclass field initializers run only after this constructor returns, so a field set in
     * initView must have no initializer, or it is overwritten.
     */
    BaseHolder(View view,MsgTools msgTools) {
        super(view);
        this.msgTools = msgTools;
        context = view.getContext();
        globalUtil = GlobalUtilFactory.getGlobalUtil();
        ((BaseView) view).setBaseHolder(this);
        initView(view);
    }

    void initView(View view){}

    public void setMsgTools(MsgTools msgTools) {
        this.msgTools = msgTools;
    }

    private void setKFPortrait(ImageView iv_userhead) {
        String userUrl = globalUtil.waiterIcon4KF;
        int iconDefault = R.drawable.lorrolor_conversation_kf_icon_default;

        // A non-empty waiterIcon4KF URL is cached under picthumbdir plus the MD5 of the URL plus
        // ".png", with the default icon passed for both drawable arguments. Otherwise the default
        // icon is set directly.
        if (!TextUtils.isEmpty(userUrl)) {
            String imgName = Objects.requireNonNull(GlobalUtilFactory.getGlobalUtil()).picthumbdir +
                    MD5Util.encode(userUrl) +
                    ".png";
            ImageShow.getInstance(context).DisplayImageNoPlace(
                    imgName, userUrl, iv_userhead, iconDefault, iconDefault, 2);
        } else {
            iv_userhead.setImageResource(iconDefault);
        }
    }

    void setPortrait(ImageView iv_userhead){
        if (GlobalUtilFactory.clientType == 1) {
            iv_userhead.setVisibility(View.VISIBLE);
            setKFPortrait(iv_userhead);
        } else {
            // INVISIBLE still keeps the view's space, so the width is also set to 0. This needs
            // the ImageView to already have layout params.
            ViewGroup.LayoutParams layoutParams = iv_userhead.getLayoutParams();
            layoutParams.width = 0;
            iv_userhead.setLayoutParams(layoutParams);
            iv_userhead.setVisibility(View.INVISIBLE);
        }
    }
}
