/*
 * A chat row built from the nt_item_unknown layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class UnknownView extends BaseView {
    public UnknownView(Context context) {
        super(context, R.layout.nt_item_unknown);
    }
}
