package cn.lorrolor.conversationsum;

import android.content.Context;

/**
 * The row of summary tabs: one cell per summary, the selected tab marked as a picked tag is.
 */
public class ConversationSumAllAdapter extends ConversationSumAllDetailAdapter {
    public ConversationSumAllAdapter(Context context) {
        super(context);
    }
}
