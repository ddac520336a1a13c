/*
 * A chat row built from the nt_item_left_video layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class LeftVideoView extends BaseView {
    public LeftVideoView(Context context) {
        super(context, R.layout.nt_item_left_video);
    }
}
