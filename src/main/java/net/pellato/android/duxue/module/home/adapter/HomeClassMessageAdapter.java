/*
 * Shows class message details as list rows, each with a title and a short-format time. getView
 * inflates a row only when no recycled view is offered, caching its two TextViews in a ViewHolder
 * kept in the view tag, and rebinds both texts on every call.
 */
package net.pellato.android.duxue.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

public class HomeClassMessageAdapter extends BaseAdapter {

	private Context context;

	private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages;

	public HomeClassMessageAdapter(Context context, List<ClassesShowClassMessageDetailResponse.MessageDetail> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public ClassesShowClassMessageDetailResponse.MessageDetail getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A convertView passed in already carries its holder in the tag, so the lookups run only
		// for newly inflated rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_class_message, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassesShowClassMessageDetailResponse.MessageDetail message = getMessage(position);
		holder.titleView.setText(message.getTitle());
		// dateline is in seconds; multiplying by 1000L converts it to milliseconds in long
		// arithmetic before formatting.
		holder.timeView.setText(TimeUtil.formatShortDateTime(message.getDateline() * 1000L));
		return convertView;
	}

	private class ViewHolder {

		TextView titleView;

		TextView timeView;
	}

}
