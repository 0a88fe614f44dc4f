/*
 * Grid that registers itself as its own scroll listener to track whether the last item is visible.
 * When scrolling comes to rest while it is visible, it calls the last-item listener. Any scroll
 * listener a caller sets is stored and still receives every event.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * GridView that reports when the user stops scrolling with the last item visible.
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnScrollListener scrollListener;
    private boolean lastItemVisible;

    public LoadMoreGridView(Context context) {
        super(context);
        // The super setter is called because this class's override only stores the caller's
        // listener; each constructor does the same.
        super.setOnScrollListener(this);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The caller's listener is kept for forwarding rather than replacing the grid's own
        // listener.
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires on every switch to idle while the last item shows, so the listener can be
        // called again for the same position.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemVisible && lastItemVisibleListener != null) {
            lastItemVisibleListener.onLastItemVisible();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10, visible 6 and total 16 gives true; an empty grid is never at its
        // end.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
