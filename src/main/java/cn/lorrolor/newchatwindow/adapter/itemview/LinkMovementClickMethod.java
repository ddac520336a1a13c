package cn.lorrolor.newchatwindow.adapter.itemview;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Link movement for chat text: taps reach the ClickableSpans of the text.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
    private static LinkMovementClickMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementClickMethod();
        }
        return instance;
    }
}
