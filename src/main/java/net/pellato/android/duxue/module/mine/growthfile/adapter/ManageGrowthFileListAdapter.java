/*
 * Binds footprint entries to compact list rows showing the day, a "year.month" label, the title
 * and one thumbnail. Rows are inflated once and their views are cached in a ViewHolder on the tag,
 * as in GrowthFileListAdapter. Only the first attachment is ever loaded, passing a color resource
 * where the other adapter passes a boolean. No click handling is attached here.
 */
package net.pellato.android.duxue.module.mine.growthfile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse.Footprint;

/**
 * Description:成长档案列表Adapter
 */

public class ManageGrowthFileListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing list read directly by every override, so it must not be null; nothing in this
	 * adapter replaces it after construction.
	 */
	private List<Footprint> footprints;

	public ManageGrowthFileListAdapter(Context context, List<Footprint> footprints) {
		this.context = context;
		this.footprints = footprints;
	}

	@Override
	public int getCount() {
		return footprints.size();
	}

	@Override
	public Object getItem(int position) {
		return footprints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return footprints.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflate only when nothing can be recycled, with attachToRoot false because the
			// ListView attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_manage_growth_file, parent, false);
			holder = new ViewHolder();
			holder.dayText = (TextView)convertView.findViewById(R.id.tv_day);
			holder.monthText = (TextView)convertView.findViewById(R.id.tv_month);
			holder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
			holder.imageView = (ImageView)convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//获取数据
		Footprint footprint = footprints.get(position);
		// Seconds scaled to milliseconds as a long; the month is zero-based, so +1 turns index 2
		// into ".3".
		Date date = new Date(footprint.getDateline() * 1000L);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		holder.dayText.setText(String.valueOf(cal.get(Calendar.DATE)));
		holder.monthText.setText(cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1));
		holder.titleText.setText(footprint.getTitle());

		// Only the first attachment is used, with the image path picked as getImagePath describes.
		if (footprint.getAttachments() != null && footprint.getAttachments().size() > 0) {
			holder.imageView.setVisibility(View.VISIBLE);

			ImageAttachment attachment = footprint.getAttachments().get(0);
			ImageUtil.loadImage(context, holder.imageView, this.getImagePath(attachment), R.color.light_light_gray);

		} else {
			// Hiding the view on empty or missing attachments clears a thumbnail left over from a
			// recycled row.
			holder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView dayText;
		TextView monthText;
		TextView titleText;
		ImageView imageView;
	}

	/**
	 * 从图片附件中获取图片路径：有网络图片地址时优先使用拼接后的地址；
	 * 否则返回本地路径，都没有则返回空串
	 */
	private String getImagePath(ImageAttachment attachment) {
		return !TextUtils.isEmpty(attachment.getPhoto()) ? StringUtils.getImageUrl(attachment.getPhoto()) :
				!TextUtils.isEmpty(attachment.getLocalPath()) ? attachment.getLocalPath() : "";
	}
}
