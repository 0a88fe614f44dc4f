/*
 * Lets list rows be slid sideways by scrolling each row's own content. A down event, seen first in
 * onInterceptTouchEvent, records the start point, picks the touched row and closes any other open
 * row. Move events turn into a horizontal scroll of that row once the drag is clearly sideways,
 * and the up event snaps the row fully open or shut. openItem is the state shared by these steps
 * and closeItemView.
 */
package com.renvenia.widget.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows are wider than the list: swiping a row left scrolls it to show the part on
 * the right (the delete button), swiping right closes it again. One row is open at a time.
 */
public class SwipeListView extends ListView {

	private final int touchSlop;
	private float downX;
	private float downY;
	private View touchedItem;
	private View openItem;
	private boolean swiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int getMaxScroll(View item) {
		// The scroll range is the part of the row wider than the list, e.g. a 1200 px row in a
		// 1000 px list gives 200; it is 0 when the row is not wider.
		return Math.max(0, item.getWidth() - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			// pointToPosition gives an adapter position; subtracting the first visible position
			// turns it into a child index.
			touchedItem = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (openItem != null && openItem != touchedItem) {
				closeItemView(openItem);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// A swipe starts only after the finger passes the touch slop and moves more
				// sideways than vertically, leaving vertical drags to the list.
				if (!swiping && touchedItem != null && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
				}
				if (swiping) {
					// An already open row starts from its full scroll, so a rightward drag closes
					// it; e.g. with a range of 200, an open row and dx of +50, the scroll is 150.
					int start = touchedItem == openItem ? getMaxScroll(touchedItem) : 0;
					int scroll = (int) Math.max(0, Math.min(getMaxScroll(touchedItem), start - dx));
					touchedItem.scrollTo(scroll, 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Snaps at half the range: with a range of 200, a scroll of 120 opens the row,
					// while 100 or less closes it.
					if (touchedItem.getScrollX() > getMaxScroll(touchedItem) / 2) {
						touchedItem.scrollTo(getMaxScroll(touchedItem), 0);
						openItem = touchedItem;
					} else {
						closeItemView(touchedItem);
					}
					// The list receives a cancel instead of the up, so it does not treat the swipe
					// as a row click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Scrolls the row back to its start.
	 */
	public void closeItemView(View item) {
		if (item != null) {
			item.scrollTo(0, 0);
			if (item == openItem) {
				openItem = null;
			}
		}
	}
}
