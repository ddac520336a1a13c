/*
 * Binds a received GIF message row. initView finds the child views and, in client type 1, sets the
 * visitor avatar. setData shows the timestamp through MsgTools, sets the sender-name row and puts
 * a tap handler on the onclick view. A tap opens ShowPictureListActivity with the wv_l_gif_picture
 * view, the image list from MsgTools and this message's id.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.security.api.webview.SafeWebView;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.NMsg;

import com.bumptech.glide.Glide;
import com.lorrolor.xnchatui.R;

import java.util.Objects;

public class LeftGifHolder extends BaseHolder {

    private View layout;


    private TextView tv_sendtime ;
    private TextView l_gif_uname;
    private RelativeLayout l_rl_gif_name;
    private ImageView iv_l_gif_userhead;
    private RelativeLayout rl_l_gif_picture ;
    private SafeWebView wv_l_gif_picture ;
    private View onclick;
    private NMsg leftGifEntity;


    public LeftGifHolder(View layout,MsgTools msgTools) {
        super(layout,msgTools);
        this.layout = layout;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        tv_sendtime = view.findViewById(R.id.tv_sendtime);
        l_gif_uname = view.findViewById(R.id.l_gif_uname);
        l_rl_gif_name = view.findViewById(R.id.l_rl_gif_name);
        iv_l_gif_userhead = view.findViewById(R.id.iv_l_gif_userhead);
        onclick = view.findViewById(R.id.onclick);
        rl_l_gif_picture = view.findViewById(R.id.rl_l_gif_picture);
        wv_l_gif_picture = view.findViewById(R.id.wv_l_gif_picture);
        // In client type 1 the visitor avatar is set once per holder, from vistor_url via Glide or
        // else from a non-zero vistorIcon. The name row is hidden in that mode.
        if(GlobalUtilFactory.clientType == 1){
            iv_l_gif_userhead.setVisibility(View.VISIBLE);
            if(globalUtil!=null){
                if(!TextUtils.isEmpty(globalUtil.vistor_url)){
                    Glide.with(context).load(globalUtil.vistor_url).into(iv_l_gif_userhead);
                }else if(globalUtil.vistorIcon!=0){
                    iv_l_gif_userhead.setImageResource(globalUtil.vistorIcon);
                }
            }
            l_rl_gif_name.setVisibility(View.GONE);
        }
    }

    public void setData(int position, NMsg msgItem) {

        try {
            leftGifEntity = msgItem;
            msgTools.initTimeStampShow(tv_sendtime,msgItem,position);
            // requireNonNull throws NullPointerException when there is no GlobalUtil. The catch
            // below then skips the rest, so no click listener is set for this bind.
            if (Objects.requireNonNull(GlobalUtilFactory.getGlobalUtil()).isShowKFName) {
                l_rl_gif_name.setVisibility(View.VISIBLE);
                String userName = msgItem.userName;
                if (TextUtils.isEmpty(userName)) {
                    l_rl_gif_name.setVisibility(View.GONE);
                } else {
                    l_gif_uname.setVisibility(View.VISIBLE);
                    l_gif_uname.setText(userName);
                }
            } else {
                l_rl_gif_name.setVisibility(View.GONE);
            }
            // This sets the final state of the name row. Client type 1 hides it, and any other
            // type shows it, even when the branch above hid it for an empty user name.
            if(GlobalUtilFactory.clientType == 1){
                l_rl_gif_name.setVisibility(View.GONE);
            }else{
                l_rl_gif_name.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind and captures this msgItem, so a reused holder
            // passes the id of the message it shows now.
            onclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPictureListActivity.startActivity(wv_l_gif_picture, context,
                            msgTools.getImgList(), msgItem.msgID);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
