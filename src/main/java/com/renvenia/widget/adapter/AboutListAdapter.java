/*
 * Feeds an ExpandableListView from a list of items, one group per item showing its title and an
 * open or close indicator, and exactly one child per group showing that item's content. Group and
 * child views are inflated once and then reused through convertView. Both kinds of view look up
 * the item by group position in the same shared list.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.bean.data.AboutListItems.AboutItem;
import com.renvenia.russula.R;

import java.util.List;

/**
 * Rows of the "about" screen: each item's title as a group that expands to show its content.
 */
public class AboutListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<AboutItem> items;

	public AboutListAdapter(Context context, List<AboutItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each item has exactly one child, its content, so getChild ignores childPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).content;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflation happens only when no recycled row is passed in; title and indicator are set on
		// every call, expanded groups getting the close drawable and collapsed ones the open
		// drawable.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_about, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(items.get(groupPosition).title);
		((ImageView) convertView.findViewById(R.id.iv_expand_indicator))
				.setImageResource(isExpanded ? R.drawable.drawable_expand_close : R.drawable.drawable_expand_open);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_about_content, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_content)).setText(items.get(groupPosition).content);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Content rows cannot be selected as children; only groups react, by expanding.
		return false;
	}
}
