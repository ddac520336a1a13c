/*
 * Binds one chat-list row that shows a voice message from the other party. initView looks up the
 * row's child views. When GlobalUtilFactory.clientType is 1, it also shows the visitor avatar and
 * hides the name row. setData sets the name row for each message, then hands the timestamp,
 * duration and tap-to-play setup to MsgTools. Exceptions in setData are printed and swallowed, so
 * a failed bind can leave the row partly updated.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.NMsg;

import com.bumptech.glide.Glide;
import com.lorrolor.xnchatui.R;

import java.util.Objects;

public class LeftVoiceHolder extends BaseHolder {
    /**
     * 对方语音聊天样式
     */
    private static final int LEFT_VOICE = 0x4;

    private RelativeLayout nt_rl_voice_uname;
    private TextView nt_tv_voice_uname;
    private TextView lSendTime;

    private ImageView lChattingAnim;

    public ImageView leftVoice;

    private TextView leftVoiceLength;

    private RelativeLayout llVoice;

    private View layout;

    private XNCustomImageView iv_lv_userhead;


    public LeftVoiceHolder(View v, MsgTools msgTools) {
        super(v, msgTools);
        // Keeps the root view so get() can return it to callers.
        layout = v;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View v) {
        lSendTime = v.findViewById(R.id.tv_sendtime);
        nt_tv_voice_uname = v.findViewById(R.id.nt_tv_voice_uname);
        nt_rl_voice_uname = v.findViewById(R.id.nt_rl_voice_uname);
        llVoice = v.findViewById(R.id.i_tv_chatccl);
        lChattingAnim = v.findViewById(R.id.iv_chatting_l);
        iv_lv_userhead = v.findViewById(R.id.iv_lv_userhead);
        leftVoiceLength = v.findViewById(R.id.tv_length_l);
        // Only client type 1 shows an avatar. A non-empty vistor_url wins and is loaded with
        // Glide; otherwise a non-zero vistorIcon resource is used; with neither, the view keeps
        // its layout image.
        if (GlobalUtilFactory.clientType == 1){
            iv_lv_userhead.setVisibility(View.VISIBLE);
            if (globalUtil != null){
                if (!TextUtils.isEmpty(globalUtil.vistor_url)){
                    Glide.with(context)
                            .load(globalUtil.vistor_url)
                            .into(iv_lv_userhead);
                }else {
                    if (globalUtil.vistorIcon!=0){
                        iv_lv_userhead.setImageResource(globalUtil.vistorIcon);
                    }
                }
            }

            nt_rl_voice_uname.setVisibility(View.GONE);
        }
    }

    public void setData(final int position, final NMsg voiceEntity) {
        try {
            // requireNonNull throws when there is no global util. The catch below then skips the
            // timestamp, length and play setup for this row.
            if (Objects.requireNonNull(GlobalUtilFactory.getGlobalUtil()).isShowKFName) {
                nt_rl_voice_uname.setVisibility(View.VISIBLE);
                String userName = voiceEntity.userName;
                // Even with names enabled, a null or empty userName hides the whole row rather
                // than showing a blank label.
                if (TextUtils.isEmpty(userName)) {
                    nt_rl_voice_uname.setVisibility(View.GONE);
                } else {
                    nt_tv_voice_uname.setText(userName);
                }
            } else {
                nt_rl_voice_uname.setVisibility(View.GONE);
            }
            // In client type 1 the name row is hidden whatever the isShowKFName check above chose.
            if (GlobalUtilFactory.clientType == 1){
                nt_rl_voice_uname.setVisibility(View.GONE);
            }

            msgTools.initTimeStampShow(lSendTime, voiceEntity, position);

            msgTools.setVoiceLength2UI(llVoice, leftVoiceLength, voiceEntity);

            msgTools.clickToPlayVoice(LEFT_VOICE, llVoice, lChattingAnim, voiceEntity, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }






}
