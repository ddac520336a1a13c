/*
 * A chat row built from the nt_item_left_text layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class LeftTextView extends BaseView {
    public LeftTextView(Context context) {
        super(context, R.layout.nt_item_left_text);
    }
}
