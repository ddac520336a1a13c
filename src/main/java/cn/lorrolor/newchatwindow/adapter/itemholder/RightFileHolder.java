package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;

import cn.lorrolor.newchatwindow.adapter.MsgTools;

/** Our own file message: shown as the left row, mirrored by its view. */
public class RightFileHolder extends LeftFileHolder {
    public RightFileHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }
}
