/*
 * A frame that builds its own vertical RecyclerView in code, sized to fill the frame.
 * getRecyclerView exposes it so callers can set adapters and listeners on it.
 */
package cn.lorrolor.uiview.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The container of the chat RecyclerView.
 */
public class XNPullRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;

    public XNPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isScrolling() {
        // Dragging and settling both count as scrolling; only the idle state returns false.
        return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
