package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

/** The left row's layout, mirrored to the right side. */
public class RightFileView extends BaseView {
    public RightFileView(Context context) {
        super(context, R.layout.nt_item_left_file);
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }
}
