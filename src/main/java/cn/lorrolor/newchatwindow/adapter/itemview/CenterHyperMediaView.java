/*
 * A chat row built from the nt_item_center_hyper layout, with no behaviour of its own.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class CenterHyperMediaView extends BaseView {
    public CenterHyperMediaView(Context context) {
        super(context, R.layout.nt_item_center_hyper);
    }
}
