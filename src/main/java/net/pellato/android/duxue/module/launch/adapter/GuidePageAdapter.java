/*
 * Supplies a ViewPager with one ImageView per drawable id in pageResIds, stretched to fill the
 * page, creating each page on demand and removing it when the pager discards it. Only the last
 * page reacts to taps, passing its position to the optional OnPageClickListener.
 */
package net.pellato.android.duxue.module.launch.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GuidePageAdapter extends android.support.v4.view.PagerAdapter{

    private int[] pageResIds;
    private Context context;
    private OnPageClickListener clickListener;

    public GuidePageAdapter(Context context, int[] pageResIds, OnPageClickListener clickListener) {
        this.context = context;
        this.pageResIds = pageResIds;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return pageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key object returned by instantiateItem is the ImageView itself, so an identity check
        // is enough to match a page to its view.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(pageResIds[position]);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With three ids, only position 2 gets a listener, and taps on pages 0 and 1 do nothing; a
        // null listener makes even the last page inert.
        if(position == pageResIds.length - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onPageClick(position);
                    }
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnPageClickListener{
        void onPageClick(int position);
    }
}
