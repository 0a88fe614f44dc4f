/*
 * Turns vertical finger drags on a WebView into small animated scroll steps, and uses the app-wide
 * webViewAtEdge flag to report whether the page has reached its top or bottom. onTouchEvent takes
 * each drag's distance and passes the edge cases to the stock WebView handling. For any other drag
 * it starts a MyAsyncTask that walks the offset in steps of 5 pixels on a worker thread. Each step
 * is posted back to the view's thread, where a last check stops scrolling past the top or bottom.
 */
package com.renvenia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.renvenia.application.MyApplication;

public class MyWebView extends WebView {

    private GestureDetector gestureDetector;
    private float scrollStep = 0;
    private Context context;
    private boolean touching = true;
    private boolean scrollCallbackEnabled = true;
    private Rect bounds;
    /**
     * Y of the latest touch event; each move subtracts the new Y from it to get deltaY and then
     * replaces it.
     */
    private float touchY;
    private float lastY;
    private float deltaY;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollStep(Context context, int step) {
        this.scrollStep = step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The result hangs on the app-wide webViewAtEdge flag: true sends false back so the event is
        // not consumed here, false sends true and this view consumes it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sets the start point for the first move delta and clears the edge flag, so a new
                // gesture begins as consumed by this view.
                touchY = ev.getY();
                MyApplication.getInstance().webViewAtEdge = false;
                touching = false;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                float y = ev.getY();
                // Positive when the finger moves up, which means the content should scroll toward
                // the bottom.
                deltaY = touchY - y;
                touchY = y;

                if (Math.abs(deltaY) > 0) {

                    // At the top (scrollY 0 or less) with the finger moving down, the stock
                    // WebView gets the event and the flag marks the edge.
                    if (getScrollY() <= 0 && deltaY < 0) {
                        MyApplication.getInstance().webViewAtEdge = true;
                        return super.onTouchEvent(ev);
                    }
                    // Bottom test with 15 pixels of slack on the scaled content height: content
                    // 1000 at scale 2 gives 2000, so an 800 pixel view at scrollY 1185 counts as
                    // at the bottom (1985 >= 1985).
                    if ((getScrollY() + getHeight()) >= getContentHeight() * getScale() - 15 && deltaY > 0) {
                        MyApplication.getInstance().webViewAtEdge = true;
                        return super.onTouchEvent(ev);
                    }
                    MyApplication.getInstance().webViewAtEdge = false;
                    // The distance is scaled by 20, so a 3 pixel move asks for a 60 pixel scroll;
                    // every move event off the edges starts its own task.
                    MyAsyncTask task = new MyAsyncTask((int) (deltaY * 20), 0);
                    task.execute();
                }
                break;
        }
        if (MyApplication.getInstance().webViewAtEdge)
            return false;
        else
            return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollCallbackEnabled)
            super.onScrollChanged(l, t, oldl, oldt);
    }

    class MyAsyncTask extends AsyncTask<Integer[], Integer, Void> {

        /**
         * Signed total to scroll; its sign picks which loop in animateScroll runs.
         */
        private int targetOffset;
        private int currentOffset;
        private Integer stepSize = 5;

        public MyAsyncTask(int targetOffset, int currentOffset) {
            this.targetOffset = targetOffset;
            this.currentOffset = currentOffset;
        }

        @Override
        protected Void doInBackground(Integer[]... params) {
            animateScroll(params);
            return null;
        }

        // 在后台线程中直接分步滚动，每步之间休眠 2ms
        protected Void animateScroll(Integer[]... params) {
            // With targetOffset 12, steps of 5, 5 and then 2 are scrolled as currentOffset goes 0,
            // 5, 10, and the loop ends at 15; with 60 the last pass scrolls 0.
            if (targetOffset > 0)
                while (currentOffset <= targetOffset) {
                    if ((targetOffset - currentOffset) > 5)
                        scrollByStep(stepSize);
                    else
                        scrollByStep(targetOffset - currentOffset);
                    currentOffset += stepSize;
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            else
                while (currentOffset >= targetOffset) {
                    // Mirror of the upward loop for a zero or negative target; a target of 0 from
                    // a drag under 0.05 pixels scrolls by 0 once and stops.
                    if ((targetOffset - currentOffset) < -5)
                        scrollByStep(-stepSize);
                    else
                        scrollByStep(targetOffset - currentOffset);
                    currentOffset -= stepSize;
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            scrollByStep(values);
        }

        protected void scrollByStep(Integer... values) {
            super.onProgressUpdate(values);
            // scrollBy has to run on the view's thread, so each step is posted there from the
            // worker thread, and values is read when the Runnable runs.
            MyWebView.super.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the step when the view is at the top and the target is negative, or at
                    // the bottom (here without the 15 pixel slack) and the target is positive.
                    if ((getScrollY() > 0 || (targetOffset >= 0))
                            && !((getScrollY() + getHeight() >= getContentHeight()
                            * getScale()) && (targetOffset > 0)))
                        MyWebView.super.scrollBy(0, values[0]);
                }
            });
        }
    }
}
