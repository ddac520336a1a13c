/*
 * Binds a received picture message into a chat row. initView looks up the child views and, for
 * clientType 1, shows the avatar and hides the name bar. setData then picks one of two image
 * views: stickers (isemotion 1) go to chatemo, and other pictures go to Imagecontent, loaded from
 * filePath for GIFs or from thumbPath otherwise, with sourceUrl passed alongside to
 * msgTools.loadPicture. A click on Imagecontent opens either the picture list or msgTools'
 * big-picture view. The row also watches its own layout, so a new message can notify the chat
 * adapter observer with code 1002 and its msgID.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.common.RoundedImageView;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.bumptech.glide.Glide;
import com.lorrolor.xnchatui.R;

import java.util.Objects;

/**
 * 接受的到的图片消息
 */

public class LeftImageHolder extends BaseHolder implements RoundedImageView.OnLimitListener, View.OnLayoutChangeListener {
    private View layout;
    private TextView nt_tv_image_uname;
    private RelativeLayout nt_rl_image_uname;
    private TextView tv_sendtime;
    private RoundedImageView Imagecontent;
    private RoundedImageView chatemo;
    private XNCustomImageView iv_userhead;
    /**
     * Entity from the most recent setData; onLayoutChange reads it, and it stays null until the
     * first bind.
     */
    private NMsg leftPictureEntity;

    public LeftImageHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
        layout = view;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        nt_tv_image_uname = view.findViewById(R.id.nt_tv_image_uname);
        nt_rl_image_uname = view.findViewById(R.id.nt_rl_image_uname);
        tv_sendtime = view.findViewById(R.id.tv_sendtime);
        Imagecontent = view.findViewById(R.id.l_tv_chatimage);
        chatemo = view.findViewById(R.id.l_chatemo);
        iv_userhead = view.findViewById(R.id.iv_userhead);
        // Size limits reported by Imagecontent arrive in onLimit below and are handed to
        // msgTools.limitWidthHeight.
        Imagecontent.setOnLimitListener(this);
        // Registered once on the row root, so it fires for every layout of whichever message is
        // bound at that moment.
        view.addOnLayoutChangeListener(this);
        // A non-empty vistor_url is loaded with Glide in preference to vistorIcon; an icon of 0
        // leaves the avatar as inflated.
        if (GlobalUtilFactory.clientType == 1) {
            iv_userhead.setVisibility(View.VISIBLE);
            if (globalUtil != null) {
                if (!TextUtils.isEmpty(globalUtil.vistor_url)) {
                    Glide.with(context).load(globalUtil.vistor_url).into(iv_userhead);
                } else if (globalUtil.vistorIcon != 0) {
                    iv_userhead.setImageResource(globalUtil.vistorIcon);
                }
            }
            nt_rl_image_uname.setVisibility(View.GONE);
        }
    }

    public void setData(int pos, final NMsg leftPictureEntity) {
        this.leftPictureEntity = leftPictureEntity;
        try {
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            // requireNonNull throws when there is no GlobalUtil, and the catch below then skips
            // the timestamp, image and click binding.
            if (Objects.requireNonNull(globalUtil).isShowKFName) {
                nt_rl_image_uname.setVisibility(View.VISIBLE);
                String uname = leftPictureEntity.userName;
                // The name bar stays visible only when names are enabled and userName is
                // non-empty; an empty name hides it again.
                if (TextUtils.isEmpty(uname)) {
                    nt_rl_image_uname.setVisibility(View.GONE);
                } else {
                    nt_tv_image_uname.setText(uname);
                }
            } else {
                nt_rl_image_uname.setVisibility(View.GONE);
            }
            msgTools.initTimeStampShow(tv_sendtime, leftPictureEntity, pos);
            // isemotion 1 marks a sticker: it is shown in chatemo with the download placeholder
            // first, and Imagecontent is hidden.
            if (leftPictureEntity.isemotion == 1) {
                chatemo.setVisibility(View.VISIBLE);
                chatemo.setImageResource(R.drawable.nt_pic_download_default);
                Imagecontent.setVisibility(View.GONE);
                msgTools.loadPicture(2, leftPictureEntity.sourceUrl, leftPictureEntity.sourceUrl, chatemo, R.drawable.nt_pic_download_default);
            } else {
                // GIF detection is by filePath suffix. loadPicture receives 5 here and 2 in the
                // other two branches; what that argument selects is decided inside MsgTools.
                if (leftPictureEntity.filePath != null && leftPictureEntity.filePath.endsWith(".gif")) {
                    Imagecontent.setVisibility(View.VISIBLE);
                    chatemo.setVisibility(View.GONE);
                    msgTools.loadPicture(5, leftPictureEntity.filePath, leftPictureEntity.sourceUrl, Imagecontent, R.drawable.nt_pic_download_default);
                } else {
                    Imagecontent.setVisibility(View.VISIBLE);
                    // The placeholder is set before loading so the view does not keep an earlier
                    // picture while the thumbnail loads.
                    Imagecontent.setImageResource(R.drawable.nt_pic_download_default);
                    chatemo.setVisibility(View.GONE);
                    msgTools.loadPicture(2, leftPictureEntity.thumbPath, leftPictureEntity.sourceUrl, Imagecontent, R.drawable.nt_pic_download_default);
                }
            }
            // The click choice keys off thumbPath, not filePath. A GIF thumbnail opens
            // ShowPictureListActivity over msgTools.getImgList(), positioned by msgID; anything
            // else goes through msgTools.showBigPicture. A null thumbPath throws here and ends in
            // the catch.
            if (leftPictureEntity.thumbPath.endsWith(".gif")) {
                //查看大图GIF图片
                Imagecontent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowPictureListActivity.startActivity(v, context, msgTools.getImgList(), leftPictureEntity.msgID);
                    }
                });
            } else {
                msgTools.showBigPicture(Imagecontent, leftPictureEntity);//查看大图
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLimit(int maxSize, int maxBytes, ViewGroup.LayoutParams lp) {
        msgTools.limitWidthHeight(maxSize, maxBytes, lp);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // For a new message, every layout whose right edge is not 1 posts 1002 with the msgID, so
        // the notice can repeat across layouts.
        if (leftPictureEntity != null) {
            if (leftPictureEntity.isNewMsg && right != 1) {
                ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, leftPictureEntity.msgID);
            }
        }

    }
}
