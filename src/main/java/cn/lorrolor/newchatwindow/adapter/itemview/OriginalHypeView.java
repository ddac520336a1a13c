/*
 * A chat row built from the nt_item_original_hype layout, with no behaviour of its own.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class OriginalHypeView extends BaseView {
    public OriginalHypeView(Context context) {
        super(context, R.layout.nt_item_original_hype);
    }
}
