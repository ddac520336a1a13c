package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;

import cn.lorrolor.newchatwindow.adapter.MsgTools;

/** Our own gif message: shown as the left row, mirrored by its view. */
public class RightGifHolder extends LeftGifHolder {
    public RightGifHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }
}
