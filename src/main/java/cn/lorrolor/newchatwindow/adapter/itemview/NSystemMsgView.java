/*
 * A chat row built from the nt_item_system layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class NSystemMsgView extends BaseView {
    public NSystemMsgView(Context context) {
        super(context, R.layout.nt_item_system);
    }
}
