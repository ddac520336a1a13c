/*
 * Binds a received video message: timestamp, cover image and play button, with the clientType 1
 * avatar set in initView. setData builds a cover path from picPath or a cached thumbnail name. If
 * either the content or the thumbnail URL ends in .mp4, it shows a default video drawable instead
 * of loading a picture. Tapping the play button passes the message's remote and local video
 * locations to msgTools.playVideo.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.RoundedImageView;
import cn.lorrolor.utils.entity.NMsg;

import com.bumptech.glide.Glide;
import com.lorrolor.nttools.MD5Util;
import com.lorrolor.xnchatui.R;

import java.util.Objects;

/**
 * 接收到的视频消息
 */

public class LeftVideoHolder extends BaseHolder{
    private View layout;
    private XNCustomImageView iv_lv_userhead;
    public ImageView iv_play_left;
    private RoundedImageView riv_first_img;
    private TextView tv_lv_sendtime;
    public TextView l_video_uname;

    public LeftVideoHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
        layout = view;

    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        tv_lv_sendtime = view.findViewById(R.id.tv_sendtime);
        iv_lv_userhead = view.findViewById(R.id.iv_lv_userhead);
        l_video_uname = view.findViewById(R.id.l_video_uname);
        riv_first_img = view.findViewById(R.id.riv_first_img);
        iv_play_left = view.findViewById(R.id.iv_play_left);
        // For clientType 1, the avatar is shown and the name label hidden; vistor_url takes
        // precedence over vistorIcon.
        if (GlobalUtilFactory.clientType == 1) {
            iv_lv_userhead.setVisibility(View.VISIBLE);
            if (globalUtil != null) {
                if (!TextUtils.isEmpty(globalUtil.vistor_url)) {
                    Glide.with(context).load(globalUtil.vistor_url).into(iv_lv_userhead);
                } else if (globalUtil.vistorIcon != 0) {
                    iv_lv_userhead.setImageResource(globalUtil.vistorIcon);
                }
            }
            l_video_uname.setVisibility(View.GONE);
        }
    }

    public void setData(int pos, NMsg leftVideoEntity) {
        try {
            msgTools.initTimeStampShow(tv_lv_sendtime, leftVideoEntity, pos);
            // When picPath equals "", the path becomes picthumbdir plus MD5Util.encode(thumbUrl)
            // plus ".jpg"; a null picPath does not equal "" and is used as is.
            String path= !Objects.equals(leftVideoEntity.picPath, "") ? leftVideoEntity.picPath : globalUtil.picthumbdir+ MD5Util.encode(leftVideoEntity.thumbUrl)+".jpg";
            // Lower-cased so ".MP4" also matches. A null msgContent or thumbUrl matches nothing.
            String leftVideoPath = String.valueOf(leftVideoEntity.msgContent).toLowerCase();
            String leftVideoThumb = String.valueOf(leftVideoEntity.thumbUrl).toLowerCase();
            // A match on either string counts: a thumbUrl ending ".Mp4" matches even when
            // msgContent has no extension.
            boolean isEndMp4 = leftVideoPath.endsWith(".mp4") || leftVideoThumb.endsWith(".mp4") ;
            if(isEndMp4){
                riv_first_img.setImageResource(R.drawable.nt_video_default);
            }else{
                // Passes the local cover path first and thumbUrl second, with the download
                // placeholder as the default image.
                msgTools.loadPicture(2,path, leftVideoEntity.thumbUrl, riv_first_img, R.drawable.nt_pic_download_default);
            }
            // The click listener is replaced on every bind, so it always plays the message bound
            // most recently.
            showVideoClick(iv_play_left,leftVideoEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放视频
     */
    private void showVideoClick(ImageView iv_play, final NMsg leftVideoEntity) {
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sourceUrl and the local videoPath are handed over; which one is used is
                // decided inside playVideo.
                msgTools.playVideo(context, leftVideoEntity.sourceUrl,leftVideoEntity.videoPath);
            }
        });
    }
}
