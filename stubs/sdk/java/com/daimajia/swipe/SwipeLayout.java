// Stand-in for com.daimajia.swipe.SwipeLayout of daimajia's AndroidSwipeLayout, which no registry serves. A plain
// FrameLayout: its first child is the bottom view, laid out at the right edge, its last child the surface. Dragging
// the surface to the left by more than half the bottom view's width opens it (the surface slides aside and shows the
// bottom view), dragging it back closes it; a tap on a closed row clicks its list item.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    /** Told when the layout opens, for the adapter's single mode. */
    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private OnOpenListener onOpenListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) close();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * The library reports through listeners added with addSwipeListener, with callbacks for start,
     * update, open, close and release; this stub only tells of an open.
     */
    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Jumps straight to the open position, where the library's open() slides the surface there by
     * default.
     */
    public void open() {
        if (getChildCount() < 2) return;
        open = true;
        getSurfaceView().setTranslationX(-getBottomView().getWidth());
        if (onOpenListener != null) onOpenListener.onOpen(this);
    }

    /**
     * Also jumps, where the library's close() slides back by default.
     */
    public void close() {
        open = false;
        if (getChildCount() > 0) getSurfaceView().setTranslationX(0);
    }

    /** A tap on a closed row is a click on its item of the list. */
    private void performItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only one layout here, with the bottom view at the right edge under the surface; the
        // library can also reveal bottom views from the left, top or bottom and pull them in with
        // the surface.
        if (getChildCount() >= 2) {
            View bottomView = getBottomView();
            int width = bottomView.getMeasuredWidth();
            bottomView.layout(getWidth() - width, 0, getWidth(), getHeight());
            getSurfaceView().setTranslationX(open ? -width : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) return super.onTouchEvent(event);
        int width = getBottomView().getWidth();
        float start = open ? -width : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(-width, Math.min(0, start + event.getX() - downX));
                getSurfaceView().setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean tap = event.getActionMasked() == MotionEvent.ACTION_UP && !dragging
                        && Math.abs(event.getX() - downX) <= touchSlop;
                dragging = false;
                if (tap && !open) {
                    performItemClick();
                } else if (getSurfaceView().getTranslationX() < -width / 2f) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return true;
        }
    }
}
