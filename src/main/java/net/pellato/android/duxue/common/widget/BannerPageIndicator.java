/*
 * A horizontal row of page icons that follows a ViewPager. setViewPager registers the row as a
 * page listener and builds one icon per real page, and each page selection then moves the
 * highlight. Page events are also passed on to an optional listener. When the adapter has more
 * than two pages, the first and last are treated as padding copies and mapped back onto real
 * indices.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.IconPagerAdapter;

/**
 * Row of page icons for the home banner. The banner pads its pages with a copy of the last page
 * in front and a copy of the first at the end, so only the real pages get an icon.
 */
public class BannerPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public BannerPageIndicator(Context context) {
        this(context, null);
    }

    public BannerPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The indicator listens to the pager itself, and setOnPageChangeListener is how callers
        // still get page events.
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getRealCount() {
        int count = viewPager.getAdapter().getCount();
        // More than two pages means two of them are padding; for example, 5 pages gives 3 real
        // ones. With 2 or fewer, every page counts.
        return count > 2 ? count - 2 : count;
    }

    public void notifyDataSetChanged() {
        // Old icons are cleared first so repeated calls don't stack duplicates.
        removeAllViews();
        // The pager's adapter must implement IconPagerAdapter, or this cast throws.
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int realCount = getRealCount();
        // 3 dp is turned into pixels with the screen density.
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < realCount; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setPadding(padding, 0, padding, 0);
            addView(icon);
        }
        // Selection is synced with the pager's current page after every rebuild.
        setCurrentItem(viewPager.getCurrentItem());
    }

    private void setCurrentItem(int page) {
        int realCount = getRealCount();
        int selected = page;
        if (realCount != viewPager.getAdapter().getCount()) {
            // 0 is the copy of the last page, count - 1 the copy of the first.
            selected = page == 0 ? realCount - 1 : (page > realCount ? 0 : page - 1);
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one icon, or none if the index is out of range, gets the selected state,
            // which its drawable can use to look different.
            getChildAt(i).setSelected(i == selected);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
