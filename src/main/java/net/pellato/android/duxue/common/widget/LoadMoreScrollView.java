/*
 * A scroll view that calls a listener when the bottom of its last child lines up exactly with the
 * bottom of the visible area. It calls the listener once each time that point is reached and
 * re-arms once the view scrolls away.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class LoadMoreScrollView extends ScrollView {

    public LoadMoreScrollView(Context context) {
        super(context);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    /**
     * Latch that stops onLoadMore from firing on repeated scroll events while the view stays at
     * the bottom.
     */
    private boolean isLoading = false;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View contentView = getChildAt(getChildCount() - 1);
        // Zero means the content's bottom edge matches the visible bottom.
        int diff = (contentView.getBottom() - (getHeight() + getScrollY()));
        // At the bottom the base-class scroll callback is skipped.
        if (diff == 0) {
            if (loadMoreListener != null) {
                if (!isLoading) {
                    loadMoreListener.onLoadMore();
                    isLoading = true;
                }
            }
        } else {
            // Leaving the bottom re-arms the listener.
            if (isLoading) {
                isLoading = !isLoading;
            }
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 加载更多
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
}
