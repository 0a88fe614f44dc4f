/*
 * ViewPager that loops its pages. It wraps the caller's adapter in LoopPagerAdapterWrapper and
 * converts between the wrapper's inner positions and the caller's real positions in both
 * directions. An internal page listener is registered on the base class at construction.
 * setOnPageChangeListener only stores the caller's listener, which then receives translated
 * positions from the internal one. When the pager settles on the wrapper's first or last inner
 * position, it jumps without animation to the matching real page.
 */
package com.renvenia.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopViewPager extends ViewPager {

    /**
     * Previous index with wrap-around: (0, 5) gives 4 and (3, 5) gives 2. count must be positive.
     */
    public static int getPrevPosition(int position, int count) {
        position--;
        if (position < 0) {
            position += count;
        } else {
            position %= count;
        }
        return position;
    }

    ViewPager.OnPageChangeListener userPageListener;
    private LoopPagerAdapterWrapper adapterWrapper;
    private boolean boundaryCaching = false;
    private static final boolean DEBUG = false;
    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {

        // Two zero offsets in a row mean the pager has come to rest.
        private float previousOffset = -1;
        // Last real position forwarded, so a repeated selection is not reported twice.
        private float lastPosition = -1;

        @Override
        public void onPageSelected(int position) {
            position = adapterWrapper.toRealPosition(position);
            if (lastPosition != position) {
                lastPosition = position;
                if (userPageListener != null) {
                    userPageListener.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (adapterWrapper != null) {
                int realPosition = adapterWrapper.toRealPosition(position);

                // Resting on a boundary inner page jumps to that real page's inner position, which
                // keeps the loop endless.
                if (positionOffset == 0 && previousOffset == 0
                    && (position == 0 || position == adapterWrapper.getCount() - 1)) {
                    LoopViewPager.this.setCurrentItem(realPosition, false);
                }
                position = realPosition;
            }

            previousOffset = positionOffset;
            if (userPageListener != null) {
                // On the last real page the offset points toward a page past the end. So the
                // caller gets page 0 once past halfway, and the last page otherwise, both with
                // zero offset.
                if (position != adapterWrapper.getRealCount() - 1) {
                    userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else {
                    // position == realCount-1，最后一页循环显示第一页时的特殊处理
                    if (positionOffset > .5) {
                        userPageListener.onPageScrolled(0, 0, 0);
                    } else {
                        userPageListener.onPageScrolled(position, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (adapterWrapper != null) {
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = adapterWrapper.toRealPosition(position);

                // Same boundary jump when scrolling goes idle, covering settles that
                // onPageScrolled does not catch.
                if (state == ViewPager.SCROLL_STATE_IDLE
                    && (position == 0 || position == adapterWrapper.getCount() - 1)) {
                    LoopViewPager.this.setCurrentItem(realPosition, false);
                }
            }

            if (userPageListener != null) {
                userPageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (adapterWrapper != null) {
            adapterWrapper.setBoundaryCaching(flag);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        adapterWrapper = new LoopPagerAdapterWrapper(adapter);
        adapterWrapper.setBoundaryCaching(boundaryCaching);
        super.setAdapter(adapterWrapper);
        // Starts on real page 0, which the wrapper maps to its inner position.
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter rather than the wrapper, or null before setAdapter.
        return adapterWrapper != null ? adapterWrapper.getRealAdapter() : adapterWrapper;
    }

    @Override
    public int getCurrentItem() {
        return adapterWrapper != null ? adapterWrapper.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapterWrapper != null) {
            item = adapterWrapper.toInnerPosition(item);
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Does nothing when already on that real page; otherwise it scrolls smoothly.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Not passed to the base class, so the internal listener stays the registered one.
        userPageListener = listener;
    }

    private void init() {
        super.setOnPageChangeListener(internalPageListener);
    }
}
