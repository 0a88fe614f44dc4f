/*
 * Binds a list of footprint entries to list rows: each row shows the day, a "year.month" label,
 * the title, an optional category tag, the detail text and an image block laid out by how many
 * attachments the entry has. getView inflates a row only when no recycled view is offered and
 * keeps its child views in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups. Because rows are recycled, every bind sets the visibility of all three image
 * containers, so no earlier entry's images linger. Tapping any image opens ShowImagesPagerActivity
 * with the entry's whole attachment list and the tapped index. updateData swaps the backing list
 * and asks the list to rebind.
 */
package net.pellato.android.duxue.module.mine.growthfile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse.Footprint;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

/**
 * Description:成长档案列表Adapter
 */

public class GrowthFileListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, to load images and to start the image pager from the click listeners.
	 */
	private Context context;
	/**
	 * Read directly by getCount, getItem and getView, so it must not be null; updateData replaces
	 * the reference rather than copying it.
	 */
	private List<Footprint> footprints;
	private final static int columnCount = 3;

	public GrowthFileListAdapter(Context context, List<Footprint> footprints) {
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
		// The row id is the footprint's own id, not its position.
		return footprints.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row can be recycled: inflate with attachToRoot false (the
		// ListView adds the row itself), look up every child once and park them in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_growth_file, parent, false);
			holder = new ViewHolder();
			holder.dayText = (TextView)convertView.findViewById(R.id.tv_day);
			holder.monthText = (TextView)convertView.findViewById(R.id.tv_month);
			holder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.twoPicsLayout = (LinearLayout)convertView.findViewById(R.id.ll_two_pics);
			holder.multiPicsLayout = (TableLayout)convertView.findViewById(R.id.tl_multi_pics);
			holder.classifyLayout = (LinearLayout) convertView.findViewById(R.id.ll_classfy_rec);
			holder.classifyText = (TextView) convertView.findViewById(R.id.tv_classfy);
			holder.onePicView = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_one_pic);
			holder.twoPicView0 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_two_pics_0);
			holder.twoPicView1 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_two_pics_1);
			holder.multiPicView0 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_0);
			holder.multiPicView1 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_1);
			holder.multiPicView2 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_2);
			holder.multiPicView3 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_3);
			holder.multiPicView4 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_4);
			holder.multiPicView5 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_5);
			holder.multiPicView6 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_6);
			holder.multiPicView7 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_7);
			holder.multiPicView8 = (AutoAdjustHeightImageView)convertView.findViewById(R.id.iv_multi_pics_8);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//获取数据
		Footprint footprint = footprints.get(position);
		// The dateline is treated as seconds and scaled to milliseconds; the long literal makes
		// the product a long, so a large second count cannot overflow int while being scaled.
		Date date = new Date(footprint.getDateline() * 1000L);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		holder.dayText.setText(String.valueOf(cal.get(Calendar.DATE)));
		// Calendar.MONTH is zero-based, hence the +1: a March timestamp gives index 2 and displays
		// as ".3", with no zero padding.
		holder.monthText.setText(cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1));
		holder.titleText.setText(footprint.getTitle());
		// The tag row shows only for a non-null, non-empty type name; the explicit GONE branch
		// clears a tag left over from a recycled row.
		if (footprint.getTypeName() != null && !footprint.getTypeName().equals("")) {
			holder.classifyLayout.setVisibility(View.VISIBLE);
			holder.classifyText.setText(footprint.getTypeName());
		} else {
			holder.classifyLayout.setVisibility(View.GONE);
		}

		if (footprint.getAttachments() != null && footprint.getAttachments().size() != 0) {
			ArrayList<ImageAttachment> attachmentList = footprint.getAttachments();
			Logger.d("attachmentList.size(): " + attachmentList.size());

			// Layout by count: 1 uses the single large view, 2 the side-by-side pair, 4 a 2x2 grid
			// inside the 3-column table, and every other count fills the table row by row.
			if (attachmentList.size() == 1) {
				holder.onePicView.setVisibility(View.VISIBLE);
				holder.twoPicsLayout.setVisibility(View.GONE);
				holder.multiPicsLayout.setVisibility(View.GONE);

				String imagePath = this.getImagePath(attachmentList.get(0));
				ImageUtil.loadImage(context, holder.onePicView, imagePath, true);

				//点击IMageView时打开大图浏览
				holder.onePicView.setOnClickListener(new onPicClickListener(attachmentList, 0));
			} else if (attachmentList.size() == 2) {
				holder.onePicView.setVisibility(View.GONE);
				holder.twoPicsLayout.setVisibility(View.VISIBLE);
				holder.multiPicsLayout.setVisibility(View.GONE);

				ImageUtil.loadImage(context, holder.twoPicView0, this.getImagePath(attachmentList.get(0)), true);
				ImageUtil.loadImage(context, holder.twoPicView1, this.getImagePath(attachmentList.get(1)), true);

				holder.twoPicView0.setOnClickListener(new onPicClickListener(attachmentList, 0));
				holder.twoPicView1.setOnClickListener(new onPicClickListener(attachmentList, 1));
			} else if (attachmentList.size() == 4) {  //循环初始化9个ImageView，使其根据照片数量来选择要显示的imageView
				holder.onePicView.setVisibility(View.GONE);
				holder.twoPicsLayout.setVisibility(View.GONE);
				holder.multiPicsLayout.setVisibility(View.VISIBLE);

				ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
				imageViewArrayList.add(holder.multiPicView0);
				imageViewArrayList.add(holder.multiPicView1);
				imageViewArrayList.add(holder.multiPicView2);
				imageViewArrayList.add(holder.multiPicView3);
				imageViewArrayList.add(holder.multiPicView4);
				imageViewArrayList.add(holder.multiPicView5);
				imageViewArrayList.add(holder.multiPicView6);
				imageViewArrayList.add(holder.multiPicView7);
				imageViewArrayList.add(holder.multiPicView8);

				// Grid slots 2 and 5 are the third column of rows one and two, so they are held
				// INVISIBLE and later slots read one attachment earlier. Trace for 4: slots 0, 1
				// show attachments 0, 1; slot 2 is blank; slots 3, 4 show attachments 2, 3; slot 5
				// is blank; slots 6 to 8 stay GONE because 5, 6, 7 are not below 4.
				int offset = 0;
				for (int i = 0; i < imageViewArrayList.size(); i++) {
					// Every slot starts GONE so that, on a recycled row, any slot not explicitly
					// shown below is hidden.
					imageViewArrayList.get(i).setVisibility(View.GONE);

					//根据position不能显示imageview的imageview status设置为invisible
					if (i == 2 || i == 5) {
						imageViewArrayList.get(i).setVisibility(View.INVISIBLE);
						offset = -1;
						continue;
					}

					if (i + offset < attachmentList.size()) {
						imageViewArrayList.get(i).setVisibility(View.VISIBLE);
						ImageUtil.loadImage(context, imageViewArrayList.get(i), this.getImagePath(attachmentList.get(i + offset)), true);
						imageViewArrayList.get(i).setOnClickListener(new onPicClickListener(attachmentList, i + offset));
					}
				}
			} else {
				holder.onePicView.setVisibility(View.GONE);
				holder.twoPicsLayout.setVisibility(View.GONE);
				holder.multiPicsLayout.setVisibility(View.VISIBLE);

				ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
				imageViewArrayList.add(holder.multiPicView0);
				imageViewArrayList.add(holder.multiPicView1);
				imageViewArrayList.add(holder.multiPicView2);
				imageViewArrayList.add(holder.multiPicView3);
				imageViewArrayList.add(holder.multiPicView4);
				imageViewArrayList.add(holder.multiPicView5);
				imageViewArrayList.add(holder.multiPicView6);
				imageViewArrayList.add(holder.multiPicView7);
				imageViewArrayList.add(holder.multiPicView8);

				// Number of grid rows the attachments need. For 5 attachments, ceil(5 / 3.0) = 2.
				// Only the nine table slots exist, so beyond nine attachments only the first nine
				// are shown, though a tap still hands the full list to the pager.
				int maxRows = (int) Math.ceil(attachmentList.size() / 3.0);
				for (int i = 0; i < imageViewArrayList.size(); i++) {
					if (i < attachmentList.size()) {
						imageViewArrayList.get(i).setVisibility(View.VISIBLE);
						ImageUtil.loadImage(context, imageViewArrayList.get(i), this.getImagePath(attachmentList.get(i)), true);
						// The click target index equals the slot index here, since this layout has
						// no blank slots.
						imageViewArrayList.get(i).setOnClickListener(new OnPicsClickListener(attachmentList, i));
					} else {
						// Row of this empty slot: with 5 attachments, slot 5 is in row ceil(6 /
						// 3.0) = 2, inside maxRows, so it is INVISIBLE and keeps the row's cell
						// widths; slot 6 is in row 3, so it is GONE and the table collapses that
						// row.
						int rows = (int) Math.ceil((i + 1) / 3.0);
						if (rows <= maxRows) {
							imageViewArrayList.get(i).setVisibility(View.INVISIBLE);
						} else {
							imageViewArrayList.get(i).setVisibility(View.GONE);
						}
					}
				}
			}

		} else {
			// Without attachments all three image containers are hidden, so the row shows only
			// text.
			holder.onePicView.setVisibility(View.GONE);
			holder.twoPicsLayout.setVisibility(View.GONE);
			holder.multiPicsLayout.setVisibility(View.GONE);
		}

		// The detail text is set last, after the image block, for every entry.
		holder.contentText.setText(footprint.getDetail());
		return convertView;
	}

	/**
	 * 更新数据
	 */
	public void updateData(List<Footprint> footprints) {
		this.footprints = footprints;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the child views found once at inflation; its fields cover all three image layouts,
	 * since a recycled row may switch from one layout to another.
	 */
	static final class ViewHolder {
		TextView dayText;
		TextView monthText;
		TextView titleText;
		TextView contentText;
		LinearLayout twoPicsLayout;
		TableLayout multiPicsLayout;
		LinearLayout classifyLayout;
		TextView classifyText;
		AutoAdjustHeightImageView onePicView;
		AutoAdjustHeightImageView twoPicView0;
		AutoAdjustHeightImageView twoPicView1;
		AutoAdjustHeightImageView multiPicView0;
		AutoAdjustHeightImageView multiPicView1;
		AutoAdjustHeightImageView multiPicView2;
		AutoAdjustHeightImageView multiPicView3;
		AutoAdjustHeightImageView multiPicView4;
		AutoAdjustHeightImageView multiPicView5;
		AutoAdjustHeightImageView multiPicView6;
		AutoAdjustHeightImageView multiPicView7;
		AutoAdjustHeightImageView multiPicView8;
	}

	/**
	 * Holds one entry's attachment list and one index, and opens the pager with them when its view
	 * is tapped; views in the single and pair layouts and in the 2x2 grid use it.
	 */
	private class onPicClickListener implements View.OnClickListener {
		ArrayList<ImageAttachment> attachments;
		int index;

		public onPicClickListener(ArrayList<ImageAttachment> attachments, int index) {
			this.attachments = attachments;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ShowImagesPagerActivity.class);
			// The whole list is passed, not just the tapped image, so the pager can page through
			// every attachment, starting at current_index.
			intent.putExtra("attachments", attachments);
			intent.putExtra("current_index", index);
			context.startActivity(intent);
		}
	}

	/**
	 * Same behaviour as onPicClickListener, with the same extras; views in the general 3-column
	 * grid use it.
	 */
	private class OnPicsClickListener implements View.OnClickListener {
		ArrayList<ImageAttachment> attachments;
		int index;

		public OnPicsClickListener(ArrayList<ImageAttachment> attachments, int index) {
			this.attachments = attachments;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ShowImagesPagerActivity.class);
			intent.putExtra("attachments", attachments);
			intent.putExtra("current_index", index);
			context.startActivity(intent);
		}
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
