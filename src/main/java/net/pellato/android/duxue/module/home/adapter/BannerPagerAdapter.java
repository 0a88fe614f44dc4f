/*
 * Turns a list of adverts into ViewPager banner pages and supplies one indicator icon per page.
 * Each page inflates the banner layout and loads the advert photo with a light gray placeholder.
 * When the advert's URL type is "school_intro", tapping the page opens WebViewActivity with the
 * advert URL. Each page view is added to the container when created, returned as its own page key,
 * and removed from the container when destroyed. The list is kept as passed, so its current size
 * sets the page count.
 */
package net.pellato.android.duxue.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.WebViewActivity;
import com.renvenia.util.ImageUtil;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;

public class BannerPagerAdapter extends PagerAdapter implements IconPagerAdapter {

	protected Context context;

	private List<AppShowAppHomeResponse.Advert> adverts;

	public BannerPagerAdapter(Context context, List<AppShowAppHomeResponse.Advert> adverts) {
		this.context = context;
		this.adverts = adverts;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_vp_home_banner, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_home_banner);

		// position comes from the pager and must lie in [0, getCount()), which is the list size.
		final AppShowAppHomeResponse.Advert advert = adverts.get(position);
		// An advert with no photo gets neither an image load nor a click listener, so its page
		// shows only the inflated layout.
		if (!TextUtils.isEmpty(advert.getPhoto())) {
			ImageUtil.loadImage(context, imageView, advert.getPhoto(), R.color.light_light_gray);
			// The null check comes before equals so a missing URL type skips the listener instead
			// of throwing; every type other than "school_intro" leaves the page unclickable.
			if (advert.getUrlType() != null && advert.getUrlType().equals("school_intro")) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("link", advert.getUrl());
						context.startActivity(intent);
					}
				});
			}
		}
		// The same view is returned below as the page key, which lets isViewFromObject match it by
		// identity and lets destroyItem remove it.
		container.addView(view, 0);
		return view;
	}

	@Override
	public int getCount() {
		return adverts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getIconResId(int index) {
		// Every page gets the same selector drawable whatever its index.
		return R.drawable.ic_banner_indicator_selector;
	}
}
