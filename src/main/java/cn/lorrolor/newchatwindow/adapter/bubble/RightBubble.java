package cn.lorrolor.newchatwindow.adapter.bubble;

import android.content.Context;

/** The outgoing side's bubble animation. */
public class RightBubble extends Bubble {
    public RightBubble(Context context) {
        super(context);
    }
}
