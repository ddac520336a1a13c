/*
 * A chat row built from the nt_item_right_hyper layout, with no behaviour of its own.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class RightHyperMediaView extends BaseView {
    public RightHyperMediaView(Context context) {
        super(context, R.layout.nt_item_right_hyper);
    }
}
