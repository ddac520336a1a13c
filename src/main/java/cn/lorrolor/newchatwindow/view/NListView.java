package cn.lorrolor.newchatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list that older chat screens host their rows in. */
public class NListView extends ListView {
    public NListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
