/*
 * A chat row built from the nt_item_left_image layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class LeftImageView extends BaseView {
    public LeftImageView(Context context) {
        super(context, R.layout.nt_item_left_image);
    }
}
