package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;

import cn.lorrolor.newchatwindow.adapter.MsgTools;

/** Our own video message: shown as the left row, mirrored by its view. */
public class RightVideoHolder extends LeftVideoHolder {
    public RightVideoHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }
}
