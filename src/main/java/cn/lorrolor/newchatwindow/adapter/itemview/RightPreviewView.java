/*
 * An image view that shows the nt_anim_msg_preview drawable as soon as it is built. It has only
 * the attribute-set constructor, so it comes from XML layouts.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrolor.xnchatui.R;

/** The outgoing side's loading placeholder. */
public class RightPreviewView extends ImageView {
    public RightPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.nt_anim_msg_preview);
    }
}
