package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.utils.entity.NMsg;

/** A message type this version cannot show: its view says so. */
public class UnknownHolder extends BaseHolder {
    public UnknownHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }

    public void setData(int position, NMsg msg) {
    }
}
