/*
 * A chat row built from the nt_item_goods layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class CustomGoodsMsgView extends BaseView {
    public CustomGoodsMsgView(Context context) {
        super(context, R.layout.nt_item_goods);
    }
}
