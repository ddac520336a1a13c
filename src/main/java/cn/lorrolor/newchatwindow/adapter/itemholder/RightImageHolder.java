package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;

import cn.lorrolor.newchatwindow.adapter.MsgTools;

/** Our own image message: shown as the left row, mirrored by its view. */
public class RightImageHolder extends LeftImageHolder {
    public RightImageHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }
}
