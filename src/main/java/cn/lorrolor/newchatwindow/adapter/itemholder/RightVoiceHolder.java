package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;

import cn.lorrolor.newchatwindow.adapter.MsgTools;

/** Our own voice message: shown as the left row, mirrored by its view. */
public class RightVoiceHolder extends LeftVoiceHolder {
    public RightVoiceHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }
}
