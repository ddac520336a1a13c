/*
 * A right-side chat row built from nt_item_right_custom. initLayout inflates another layout with
 * this row's context and layout params, but leaves it unattached for the caller to add.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrolor.xnchatui.R;

public class RightCustomView extends BaseView {
    public RightCustomView(Context context) {
        super(context, R.layout.nt_item_right_custom);
    }

    /** Inflates a custom message layout of the app. */
    public View initLayout(int layoutResId) {
        return LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
    }
}
