package cn.lorrolor.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A bubble layout that takes the long press (copy) for its whole area. */
public class XNLongClickLinearLayout extends LinearLayout {
    public XNLongClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
    }
}
