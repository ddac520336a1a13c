package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.utils.entity.NMsg;

import com.lorrolor.xnchatui.R;

/** The goods card of the chat: the goods id the chat was opened for. */
public class CustomGoodsMsgHolder extends BaseHolder {
    private TextView tvGoodsId;

    public CustomGoodsMsgHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
    }

    @Override
    void initView(View view) {
        tvGoodsId = view.findViewById(R.id.tv_goods_id);
    }

    public void setData(int position, NMsg msg) {
        tvGoodsId.setText(msg.msgContent);
    }
}
