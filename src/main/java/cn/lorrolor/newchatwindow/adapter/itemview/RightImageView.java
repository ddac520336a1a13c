package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

/** The left row's layout, mirrored to the right side. */
public class RightImageView extends BaseView {
    public RightImageView(Context context) {
        super(context, R.layout.nt_item_left_image);
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }
}
