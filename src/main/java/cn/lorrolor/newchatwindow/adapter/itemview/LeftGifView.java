/*
 * A chat row built from the nt_item_left_gif layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class LeftGifView extends BaseView {
    public LeftGifView(Context context) {
        super(context, R.layout.nt_item_left_gif);
    }
}
