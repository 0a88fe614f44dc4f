/*
 * List that registers itself as its own scroll listener and records whether the first and the last
 * items are visible. When scrolling comes to rest, it calls whichever edge listeners match. A
 * caller's scroll listener is stored and still receives every event, after the edge checks.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports when the user stops scrolling with the first or the last item visible,
 * so the caller can load older or further pages.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnFirstItemVisibleListener {
        void onFirstItemVisible();
    }

    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnFirstItemVisibleListener firstItemVisibleListener;
    private OnScrollListener scrollListener;
    private boolean lastItemVisible;
    private boolean firstItemVisible;

    public LoadMoreListView(Context context) {
        super(context);
        // The super setter is called because this class's override only stores the caller's
        // listener; each constructor does the same.
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    public void setOnFirstItemVisibleListener(OnFirstItemVisibleListener listener) {
        this.firstItemVisibleListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The caller's listener is kept for forwarding, so the list's own edge tracking is not
        // replaced.
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The edge callbacks run only when scrolling stops, not during flings, and they repeat on
        // each stop at an edge.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastItemVisible && lastItemVisibleListener != null) {
                lastItemVisibleListener.onLastItemVisible();
            }
            // When every item fits on screen, both flags are true and both listeners fire on the
            // same stop, last first.
            if (firstItemVisible && firstItemVisibleListener != null) {
                firstItemVisibleListener.onFirstItemVisible();
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10, visible 6 and total 16 counts as the last item being visible.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // The first-item flag needs a non-empty list and a first visible position of 0.
        firstItemVisible = totalItemCount > 0 && firstVisibleItem == 0;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
