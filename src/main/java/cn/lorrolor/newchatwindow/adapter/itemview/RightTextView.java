/*
 * A chat row built from the nt_item_right_text layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class RightTextView extends BaseView {
    public RightTextView(Context context) {
        super(context, R.layout.nt_item_right_text);
    }
}
