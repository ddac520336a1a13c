package cn.lorrolor.newchatwindow.adapter.bubble;

import android.content.Context;

/** The incoming side's bubble animation. */
public class LeftBubble extends Bubble {
    public LeftBubble(Context context) {
        super(context);
    }
}
