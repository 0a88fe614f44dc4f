/*
 * Adapts a contact list to a ListView with alphabetical section headers, and checks the box of any
 * contact already chosen. getView binds each row: it ticks the check box when any entry in
 * checkedContacts has the row's id, loads the small avatar with a default drawable, and shows a
 * header letter only on the first row of each section. Sections are keyed by the uppercased first
 * character of each contact's screen pinyin. The list must therefore already be sorted by that
 * value for each letter to get one header.
 */
package com.renvenia.sort;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class SortAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * Replaced through updateContacts, which refreshes the list, or through setContacts.
	 */
	private List<Contact> contacts = null;
	private Context context;
	/**
	 * Matched against rows by id only. It may be null or empty, in which case no box is checked.
	 */
	private List<Contact> checkedContacts;

	public SortAdapter(Context context,List<Contact> contacts,List<Contact> checkedContacts){
		this.context = context;
		this.contacts = contacts;
		this.checkedContacts = checkedContacts;
	}

	public void updateContacts(List<Contact> cts) {
		this.contacts = cts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Contact contact = contacts.get(position);
		// Rows are recycled: a new row is inflated, and its child views are cached in a ViewHolder
		// tag, only when no old row is offered.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.headImage);
			viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.check);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//判断ID是否在储存ID的LIST里
		boolean isCheck = false;
		if(checkedContacts != null && checkedContacts.size() > 0){
			// This linear scan runs for every bound row, so its cost grows with the number of
			// checked contacts.
			for(Contact c:checkedContacts){
				if(c.getId() == contact.getId()){
					isCheck = true;
					break;
				}
			}
		}
		viewHolder.checkBox.setChecked(isCheck);

		int section = getSectionForPosition(position);
		// A header is shown only on the first row with its section key. In "An, Bo, Bai", row 2
		// "Bai" has key 'B', whose first position is 1, so it gets no header.
		if(position == getPositionForSection(section)){
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			// getInitial turns any first character other than A to Z into "#".
			viewHolder.catalogView.setText(getInitial(contact.getScreenPinyin()));
		}else{
			viewHolder.catalogView.setVisibility(View.GONE);
		}
		String smallAvatar = "";
		// smallAvatar stays empty unless the contact has a non-empty small avatar; the default
		// drawable is passed with it either way.
		if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall()))  {
			smallAvatar = contact.getAvatar().getSmall();
		}
		ImageUtil.loadImage(context, viewHolder.avatarView, smallAvatar, R.drawable.df_avatar);

		viewHolder.titleView.setText(this.contacts.get(position).getScreenName());
		return convertView;
	}
	
	class ViewHolder {
		TextView catalogView;
		TextView titleView;
		CircleImageView avatarView;
		CheckBox checkBox;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The key is the char code of the uppercased first character; "zhang" gives 'Z', which is
		// 90. The screen pinyin must be non-empty for charAt(0).
		return contacts.get(position).getScreenPinyin().toUpperCase().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose key matches, or -1 if none. It scans from the top on every
		// call, and getView calls it once per row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getScreenPinyin();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	private String getInitial(String pinyin) {
		// The value is trimmed before the first character is taken, so " li" gives "L", while a
		// digit or a Chinese character gives "#".
		String initial = pinyin.trim().substring(0, 1).toUpperCase();
		if (initial.matches("[A-Z]")) {
			return initial;
		}
		return "#";
	}

	@Override
	public Object[] getSections() {
		// No section array is supplied; only the two position mappings above are implemented.
		return null;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		// Unlike updateContacts, this does not call notifyDataSetChanged, so the list shows the
		// new data only after another refresh.
		this.contacts = contacts;
	}
}
