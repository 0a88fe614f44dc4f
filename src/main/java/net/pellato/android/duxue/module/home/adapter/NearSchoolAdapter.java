/*
 * Renders nearby schools as list rows: photo, name, distance in km, detail text and up to five
 * comma-separated tags. Rows are reused through a ViewHolder kept in the view tag. Each bind
 * resets the visibility of the distance label and the tag row, so recycled rows do not keep the
 * previous school's state.
 */
package net.pellato.android.duxue.module.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import net.pellato.android.duxue.common.util.StringUtils;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiAppNearSchoolResponse;

public class NearSchoolAdapter extends BaseAdapter {

	private Context context;

	private List<ApiAppNearSchoolResponse.CompanyInfo> companies;

	@Override
	public Object getItem(int position) {
		return getCompany(position);
	}

	public NearSchoolAdapter(Context c, List<ApiAppNearSchoolResponse.CompanyInfo> companies) {
		this.context = c;
		this.companies = companies;
	}

	@Override
	public int getCount() {
		return companies.size();
	}

	public ApiAppNearSchoolResponse.CompanyInfo getCompany(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_near_school, null);
			holder.schoolImage = (ImageView) convertView.findViewById(R.id.iv_school);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_school_name);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
			// There are five tag slots, so at most five tags are ever shown.
			holder.tagViews = new TextView[5];
			holder.tagViews[0] = (TextView) convertView.findViewById(R.id.tv_tag_1);
			holder.tagViews[1] = (TextView) convertView.findViewById(R.id.tv_tag_2);
			holder.tagViews[2] = (TextView) convertView.findViewById(R.id.tv_tag_3);
			holder.tagViews[3] = (TextView) convertView.findViewById(R.id.tv_tag_4);
			holder.tagViews[4] = (TextView) convertView.findViewById(R.id.tv_tag_5);
			holder.tagsLayout = (LinearLayout) convertView.findViewById(R.id.ll_tags);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ApiAppNearSchoolResponse.CompanyInfo company = getCompany(position);
		// df_img is the placeholder used while the school photo loads.
		ImageUtil.loadImage(context, holder.schoolImage, company.getPhoto(), R.drawable.df_img);
		holder.nameView.setText(company.getCompanyName());
		// A distance of exactly 0 hides the label. Any other value, negative included, is shown
		// through StringUtils.formatNumber with a "km" suffix.
		if (company.getDistance() != 0) {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setText(StringUtils.formatNumber(company.getDistance()) + "km");
		} else {
			holder.distanceView.setVisibility(View.GONE);
		}

		holder.detailView.setText(company.getDetail());
		if (!TextUtils.isEmpty(company.getTags())) {
			holder.tagsLayout.setVisibility(View.VISIBLE);
			// Java's split drops trailing empty strings, so "a,b," yields two tags; spaces around
			// tags are kept as written.
			String[] tags = company.getTags().split(",");
			for (int i = 0; i < tags.length; i++) {
				// The loop stops at index 5 so it never goes past the five slots; for example, 7
				// tags show only the first five.
				if (i == 5)
					break;
				holder.tagViews[i].setVisibility(View.VISIBLE);
				holder.tagViews[i].setText(tags[i]);
			}
			// The slots left over are hidden, so "a,b,c" shows slots 0 to 2 and hides slots 3 and
			// 4. When there are five or more tags this loop does not run.
			for (int i = tags.length; i < holder.tagViews.length; i++) {
				holder.tagViews[i].setVisibility(View.GONE);
			}

		} else {
			// Only the tag row is hidden here; the individual tag views keep their previous
			// visibility, but the hidden row covers them.
			holder.tagsLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {

		ImageView schoolImage;

		TextView nameView;

		TextView distanceView;

		TextView detailView;

		TextView[] tagViews;

		LinearLayout tagsLayout;
	}

}
