package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

/** The "typing" row; also embedded by id "preview" in the hypermedia rows. */
public class LeftPreviewView extends BaseView {
    public LeftPreviewView(Context context) {
        super(context, R.layout.nt_item_left_preview);
    }

    public LeftPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.nt_item_left_preview);
    }
}
