/*
 * Base of the chat row views. Each subclass passes a layout resource that is inflated as this
 * frame's children, and the holder bound to the row is stored here so callers can reach it through
 * getBaseHolder.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.lorrolor.newchatwindow.adapter.itemholder.BaseHolder;

/**
 * A chat row: inflates its layout into itself and knows the holder bound to it.
 */
public abstract class BaseView extends FrameLayout {
    private BaseHolder baseHolder;

    public BaseView(Context context, int layoutResId) {
        this(context, null, layoutResId);
    }

    public BaseView(Context context, AttributeSet attrs, int layoutResId) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        // A row created in code, with no attributes, fills its parent's width and wraps its
        // height.
        if (attrs == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setBaseHolder(BaseHolder baseHolder) {
        this.baseHolder = baseHolder;
    }

    public BaseHolder getBaseHolder() {
        return baseHolder;
    }
}
