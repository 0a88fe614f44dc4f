/*
 * Pages a ViewPager through a caller-supplied list of ready-made views, adding each to the
 * container when the pager asks for it and removing it when the pager lets it go. Each page's key
 * object is the view itself.
 */
package com.renvenia.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of MarqueeImage: one given view per page.
 */
public class MarqueeAdapter extends PagerAdapter {

	/**
	 * Starts empty, so getCount is 0 before setViews.
	 */
	private List<View> views = new ArrayList<View>();

	public void setViews(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the very view it added as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt when the view list changes.
		return POSITION_NONE;
	}
}
