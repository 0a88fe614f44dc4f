/*
 * Wraps a PagerAdapter so LoopViewPager can scroll endlessly. getCount adds two inner positions,
 * and instantiateItem and destroyItem translate each position through toRealPosition before
 * calling the wrapped adapter. With boundary caching on, pages leaving inner positions 1 and
 * realCount are kept instead of destroyed and handed back by the next instantiateItem at that
 * position. notifyDataSetChanged drops them.
 */
package com.renvenia.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of LoopViewPager: holds the real pages plus a copy of the last one before the first
 * (inner position 0) and a copy of the first one after the last (inner position count + 1).
 * Inner position p shows real position p - 1, wrapped.
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {

    private PagerAdapter adapter;
    private boolean boundaryCaching;
    // pages at the first and last real inner positions kept instead of destroyed (boundary caching)
    private SparseArray<Object> kept = new SparseArray<Object>();

    public LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        // With no real pages, every inner position maps to 0 instead of dividing by zero.
        if (realCount == 0) {
            return 0;
        }
        // With 3 real pages, inner 0 gives -1 % 3 = -1, fixed to 2 below. Inner 4 gives 3 % 3 = 0,
        // and inner 2 gives 1.
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    public int toInnerPosition(int realPosition) {
        return realPosition + 1;
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Kept pages are forgotten first, so none built from the old data is handed back after the
        // change.
        kept.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (boundaryCaching) {
            // A kept page is removed as it is returned, so it is handed out only once.
            Object object = kept.get(position);
            if (object != null) {
                kept.remove(position);
                return object;
            }
        }
        return adapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Inner positions 1 and realCount hold the first and last real pages. Only those are kept;
        // any other page goes to the wrapped adapter to destroy.
        if (boundaryCaching && (position == 1 || position == getRealCount())) {
            kept.put(position, object);
        } else {
            adapter.destroyItem(container, toRealPosition(position), object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
