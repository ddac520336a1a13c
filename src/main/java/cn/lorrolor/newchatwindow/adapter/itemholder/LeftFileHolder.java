/*
 * Binds a received file message row. It shows the file name, a size text in B, KB or MB, the
 * timestamp through MsgTools and, when enabled, the sender's name. initView finds the child views
 * once and attaches the tap handler. setData runs on each bind and stores the message whose
 * sourceUrl a tap opens through an ACTION_VIEW intent.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.NMsg;

import com.bumptech.glide.Glide;
import com.lorrolor.xnchatui.R;

public class LeftFileHolder extends BaseHolder {

    private View layout;


    private XNCustomImageView iv_userhead;
    private TextView tv_lt_sendtime;
    private RelativeLayout rl_left_file;
    /** 文件名*/
    private TextView tv_filename;
    /** 文件大小*/
    private TextView tv_filesize;

    /**
     * The message last bound by setData; the click listener reads it at tap time.
     */
    private NMsg leftFileEntity;

    private RelativeLayout l_rl_text_uname;
    private TextView l_text_uname;
    public LeftFileHolder(View layout,MsgTools msgTools) {
        super(layout,msgTools);
        this.layout = layout;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {

        iv_userhead = view.findViewById(R.id.div_userhead);
        tv_lt_sendtime = view.findViewById(R.id.tv_sendtime);
        l_rl_text_uname = view.findViewById(R.id.l_rl_text_uname);
        l_text_uname = view.findViewById(R.id.l_text_uname);
        // Only in client type 1 is the visitor avatar set here, once per holder. A non-empty
        // vistor_url is loaded with Glide, otherwise a non-zero vistorIcon resource is used,
        // otherwise the layout's own image stays. The name row is hidden in that mode.
        if(GlobalUtilFactory.clientType == 1){
            iv_userhead.setVisibility(View.VISIBLE);
            if(globalUtil!=null){
                if(!TextUtils.isEmpty(globalUtil.vistor_url)){
                    Glide.with(context).load(globalUtil.vistor_url).into(iv_userhead);
                }else if(globalUtil.vistorIcon!=0){
                    iv_userhead.setImageResource(globalUtil.vistorIcon);
                }
            }
            l_rl_text_uname.setVisibility(View.GONE);
        }
        rl_left_file = view.findViewById(R.id.rl_left_file);
        tv_filename = view.findViewById(R.id.tv_filename);
        tv_filesize = view.findViewById(R.id.tv_filesize);

        // The listener is set once here and reads leftFileEntity when tapped, so it acts on the
        // message from the latest setData.
        setOnClick(rl_left_file);
    }
    private void setOnClick(RelativeLayout rl_left_file){
        rl_left_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leftFileEntity is null until the first setData, so earlier clicks do nothing.
                // A file without a link has nothing to open.
                if (leftFileEntity != null && !TextUtils.isEmpty(leftFileEntity.sourceUrl)) {
                    Intent startintent = new Intent(Intent.ACTION_VIEW);
                    // sourceUrl is opened as a URI by whichever app handles ACTION_VIEW, if any.
                    startintent.setData(Uri.parse(leftFileEntity.sourceUrl));
                    try {
                        v.getContext().startActivity(startintent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Any exception in the body is printed and swallowed. Views after the failing step keep what
     * the previous bind left in them, since the holder is reused.
     */
    public void setData(int position, NMsg msgItem) {

        try {
            this.leftFileEntity = msgItem;
            // The avatar click listener is set on every bind, before any step that can throw.
            msgTools.setUserIconClickListener(iv_userhead);

            msgTools.initTimeStampShow(tv_lt_sendtime,msgItem,position);
            // Without a GlobalUtil no name is shown.
            if (GlobalUtilFactory.getGlobalUtil() != null && GlobalUtilFactory.getGlobalUtil().isShowKFName) {
                // The row is shown first, then hidden again when the message has no user name.
                l_rl_text_uname.setVisibility(View.VISIBLE);
                String userName = msgItem.userName;
                if (TextUtils.isEmpty(userName)) {
                    l_rl_text_uname.setVisibility(View.GONE);
                } else {
                    l_text_uname.setText(userName);
                }
            } else {
                l_rl_text_uname.setVisibility(View.GONE);
            }
            // In client type 1 the name row is hidden whatever the isShowKFName branch above chose.
            if(GlobalUtilFactory.clientType == 1){
                l_rl_text_uname.setVisibility(View.GONE);
            }
            // An empty msgContent shows a fixed placeholder label instead of a file name.
            if(!TextUtils.isEmpty(leftFileEntity.msgContent)){

                tv_filename.setText(msgItem.msgContent);
            }else{
                tv_filename.setText("未知文件");
            }

            // Sizes are truncated, not rounded. For example, 500 shows "500 B", and 1536 gives KB
            // 1 with (512*10)/1024 = 5, shown as "1.5 KB". 3500000 gives KB 3417, MB 3 and
            // (345*10)/1024 = 3, shown as "3.3 MB". Non-numeric text throws NumberFormatException,
            // which is caught below.
            if(!TextUtils.isEmpty(leftFileEntity.filesize)){
                long size = Long.parseLong(leftFileEntity.filesize);
                if(size<1024){
                    tv_filesize.setText(size + " B");
                }else{
                    long KB = size/1024;
                    if(KB<1024){
                        // one decimal digit of the remaining bytes
                        long kbB = (size%1024)*10/1024;
                        tv_filesize.setText(KB + "." + kbB + " KB");
                    }else{
                        long MB = KB/1024;
                        // one decimal digit of the remaining kilobytes
                        long KbMB =  (KB%1024)*10/1024;
                        tv_filesize.setText(MB + "." + KbMB + " MB");
                    }
                }
            }else{
                // With no filesize, the text is a bare "0" with no unit.
                tv_filesize.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
