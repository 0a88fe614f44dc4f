/*
 * Supplies a fixed list of share-target labels to a list or grid, one text row per target. The
 * order of TARGETS is the position contract the popup's click handler relies on, so reordering it
 * changes what each tap shares.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

/**
 * Share targets of the article share popup, in the order its click handler expects: 0 WeChat
 * friend, 1 WeChat moments, 2 Weibo, 3 QQ, 4 QQ zone.
 */
public class Chapter_Share_TanChu_Adapter extends BaseAdapter {

	/**
	 * String resource ids, not strings; getView resolves them through TextView.setText(int).
	 */
	private static final int[] TARGETS = {R.string.share_wechat_friend, R.string.share_wechat_moments,
			R.string.share_weibo, R.string.share_qq, R.string.share_to_qq_zone};

	private Context context;

	public Chapter_Share_TanChu_Adapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return TARGETS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id as a boxed Integer, not the label text.
		return TARGETS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflation happens only when no recycled row is passed in; the label is set on every
			// call.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_target, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(TARGETS[position]);
		return convertView;
	}
}
