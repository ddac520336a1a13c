/*
 * A chat row built from the nt_item_left_voice layout, adding nothing else.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;

import com.lorrolor.xnchatui.R;

public class LeftVoiceView extends BaseView {
    public LeftVoiceView(Context context) {
        super(context, R.layout.nt_item_left_voice);
    }
}
