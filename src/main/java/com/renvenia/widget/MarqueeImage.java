/*
 * Image carousel that inflates a layout holding a ViewPager and an indicator row, and feeds the
 * caller's views through MarqueeAdapter. A java.util.Timer fires on its own thread and posts
 * message 1 to a Handler. The Handler moves the pager on the thread that created it and steps
 * currentPage around the list. Pressing the pager stops the timer and releasing restarts it.
 * Single taps reach the item click listener with the current page's view. setData must run before
 * any page selection, because it creates the indicator dots that the page listener updates.
 */
package com.renvenia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvenia.russula.R;
import com.renvenia.widget.adapter.MarqueeAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.pellato.android.duxue.common.Common;

public class MarqueeImage extends LinearLayout implements GestureDetector.OnGestureListener {
	public ViewPager viewPager;
	private ViewGroup indicatorGroup;
	private List<View> views = new ArrayList<View>();
	private ImageView[] indicators;
	private ImageView indicatorView;
	private Timer timer = null;
	/**
	 * Page the next timer tick moves to; page selection also updates it.
	 */
	public int currentPage = 0;
	private MarqueeAdapter adapter;
	private Handler scrollHandler;
	/**
	 * Replacement scroller injected into the pager on the first setScrollerTime call and reused
	 * afterwards.
	 */
	private FixedSpeedScroller scroller = null;
	private TimerTask timerTask;
	private View.OnClickListener itemClickListener;
	private Context context;

	public MarqueeImage(Context context) {
		super(context);
		init(context);
	}

	public MarqueeImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setMyOnClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

	private GestureDetector gestureDetector;

	private void init(Context context) {
		this.context = context;
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this);
		}
		LayoutInflater.from(this.context).inflate(R.layout.marquee_image, this);
		getViewPager();
		getIndicatorViewGroup();
		viewPager.setOnPageChangeListener(new pageChangeListener());
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pressing pauses auto-play and releasing resumes it, so the carousel does not
					// turn under the user's finger.
					stopAutoPlay();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					startAutoPlay();
				}
				return gestureDetector.onTouchEvent(event);
			}
		});
		adapter = new MarqueeAdapter();
		viewPager.setAdapter(adapter);
		initScrollHandler();
	}

	public ViewGroup getIndicatorViewGroup() {
		if (indicatorGroup == null) {
			indicatorGroup = (ViewGroup) findViewById(R.id.marquee_image_bottomviewgroup);
		}
		return indicatorGroup;
	}


	public ViewPager getViewPager() {
		if (viewPager == null) {
			viewPager = (ViewPager) findViewById(R.id.marquee_image_viewpager);
		}
		return viewPager;
	}

	public void setScrollerAnimation(ABaseTransformer animation) {
		viewPager.setPageTransformer(true, animation);
	}

	public boolean startAutoPlay() {
		return scheduleTimer();
	}

	public boolean stopAutoPlay() {
		boolean ret = false;
		if (timer != null) {
			// Both are cleared because a cancelled TimerTask cannot be scheduled again. The next
			// start builds a fresh timer and task.
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
			ret = true;
		}
		return ret;
	}

	public void initScrollHandler() {
		scrollHandler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// With three views the cycle runs like this: currentPage 0 shows page 0 and
				// becomes 1, then page 1 is shown and it becomes 2, then page 2 is shown and it
				// wraps to 0. The 400 ms duration is applied to the injected scroller before each
				// move.
				case 1:
					setScrollerTime(400);
					viewPager.setCurrentItem(currentPage);
					if (currentPage >= views.size() - 1) {
						currentPage = 0;
					} else {
						currentPage++;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void setScrollerTime(int duration) {
		try {
			// After the first call only the duration changes. Any reflection failure is swallowed,
			// and the pager keeps its own scroller.
			if (scroller != null) {
				scroller.setDuration(duration);
			} else {
				// replaces the pager's private scroller field via reflection
				Field scrollerField = ViewPager.class
						.getDeclaredField("mScroller");
				scrollerField.setAccessible(true);
				scroller = new FixedSpeedScroller(viewPager.getContext(),
						new AccelerateInterpolator());
				scroller.setDuration(duration);
				scrollerField.set(viewPager, scroller);
			}

		} catch (Exception e) {
		}
	}

	public void initIndicators() {
		// Adds one 10 dp dot with 3 dp side margins per view, with the first dot focused. Dots are
		// appended, so a second setData adds another set unless clearIndicators runs first.
		int size = views.size();
		indicators = new ImageView[size];
		for (int i = 0; i < indicators.length; i++) {
			indicatorView = new ImageView(context);
			int w = (int) (10 * Common.getInstance().getScreenDensity());
			int margin = (int) (3 * Common.getInstance().getScreenDensity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
			params.leftMargin = margin;
			params.rightMargin = margin;
			indicatorView.setLayoutParams(params);
			if (i == 0) {
				indicatorView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicatorView.setBackgroundResource(R.drawable.page_indicator);
			}
			indicators[i] = indicatorView;
			indicatorGroup.addView(indicators[i]);
		}
	}

	private boolean scheduleTimer() {
		boolean ret = false;
		if (timer == null) {
			timer = new Timer();
			timerTask = getTimerTask();
			// First page turn after 2 s, then every 5 s. Returns false when a timer is already
			// running.
			timer.schedule(timerTask, 2000, 5000);
			ret = true;
		}
		return ret;
	}

    public void setData(List<View> list) {
        // A null list leaves the current pages and dots untouched.
        if(list != null) {
            views.clear();
            views.addAll(list);
            adapter.setViews(views);
            adapter.notifyDataSetChanged();
            initIndicators();
        }
    }

	public void clearData() {
		if (views != null) {
			views.clear();
		}
		// Empties the list and removes the pager's child views, but the adapter is not notified
		// and the indicator dots stay.
		viewPager.removeAllViews();
	}

	public void clearIndicators() {
	        indicatorGroup.removeAllViews();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector keep tracking the gesture so it can report
		// onSingleTapUp.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The pager's current item is checked against the list size before it is used as an index.
		if (itemClickListener != null && getViewPager().getCurrentItem() < views.size())
			itemClickListener.onClick(views.get(getViewPager().getCurrentItem()));

		return false;
	}

	public TimerTask getTimerTask() {
		// Reuses an existing task; stopAutoPlay clears it so each restart gets a new one.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					scrollHandler.sendMessage(msg);
				}
			};
		}
		return timerTask;
	}

	class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentPage in step with swipes and highlights only the dot matching the
			// selected page.
			currentPage = position;
			for (int i = 0; i < indicators.length; i++) {
				if (i == position) {
					indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					indicators[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}
}
