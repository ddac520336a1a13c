/*
 * A chat row built from the nt_item_left_file layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class LeftFileView extends BaseView {
    public LeftFileView(Context context) {
        super(context, R.layout.nt_item_left_file);
    }
}
