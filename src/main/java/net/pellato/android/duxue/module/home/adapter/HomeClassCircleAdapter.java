/*
 * Renders class-circle footprints as list rows showing the poster's name and avatar and a short
 * date-time. For types 1 and 2 a row also shows up to five photo thumbnails, an upload sentence in
 * English or Chinese, and detail text. getView creates a row or reuses a recycled one through a
 * ViewHolder stored in the view tag. It then sets the intro line's visibility for the footprint
 * type in updateTypeVisibility and fills the content in bindFootprint. Thumbnail sizes are
 * computed only when a new row is inflated.
 */
package net.pellato.android.duxue.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.entity.bean.Footprint;

public class HomeClassCircleAdapter extends BaseAdapter {

	private Context context;

	private List<Footprint> footprints;

	@Override
	public Object getItem(int position) {
		return getFootprint(position);
	}

	public HomeClassCircleAdapter(Context context, List<Footprint> footprints) {
		this.context = context;
		this.footprints = footprints;
	}

	@Override
	public int getCount() {
		return footprints.size();
	}

	public Footprint getFootprint(int position) {
		return footprints.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_class_circle, null);
			holder = new ViewHolder();
			holder.picAlbum = (LinearLayout) convertView.findViewById(R.id.ll_pic_album);
			holder.picsLayout = (LinearLayout) convertView.findViewById(R.id.ll_pics);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.introView = (TextView) convertView.findViewById(R.id.tv_pic_introduction);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_text_detail);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_header);

			// The five slots match the five thumbnail ImageViews in the row layout.
			holder.pics = new ImageView[5];

			// five square thumbnails share the screen width minus padding and gaps
			int picWidth = (BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dipToPx(24.0F) - 40) / 5;
			// Worked example: if the screen width minus the 24dp padding is 1000 px, then (1000 -
			// 40) / 5 gives 192 px per square; integer division drops any remainder.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
			// The first thumbnail uses params with no margin, and the other four each get a 10 px
			// left margin; those four margins make up the 40 px subtracted above.
			LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(picWidth, picWidth);
			marginParams.setMargins(10, 0, 0, 0);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pic_1);
			iv.setLayoutParams(params);
			holder.pics[0] = iv;
			iv = (ImageView) convertView.findViewById(R.id.iv_pic_2);
			iv.setLayoutParams(marginParams);
			holder.pics[1] = iv;
			iv = (ImageView) convertView.findViewById(R.id.iv_pic_3);
			iv.setLayoutParams(marginParams);
			holder.pics[2] = iv;
			iv = (ImageView) convertView.findViewById(R.id.iv_pic_4);
			iv.setLayoutParams(marginParams);
			holder.pics[3] = iv;
			iv = (ImageView) convertView.findViewById(R.id.iv_pic_5);
			iv.setLayoutParams(marginParams);
			holder.pics[4] = iv;
			// Storing the holder lets recycled rows skip the view lookups and the size
			// calculation.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Footprint footprint = getFootprint(position);
		// A recycled row may still show the previous footprint's intro visibility, so it is reset
		// on every bind before the content is filled.
		updateTypeVisibility(footprint.getType(), holder);
		bindFootprint(footprint, holder);
		return convertView;
	}

	private void bindFootprint(Footprint footprint, ViewHolder holder) {
		// dateline is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
		// an int seconds value cannot overflow.
		holder.timeView.setText(TimeUtil.formatShortDateTime(footprint.getDateline() * 1000L));
		if (footprint.getUser() != null) {
			holder.nameView.setText(footprint.getUser().getScreenName());
			// When a user is present, its avatar is assumed to be non-null.
			ImageUtil.loadImage(context, holder.avatar, footprint.getUser().getAvatar().getSmall(), R.drawable.df_avatar);

		} else {
			// The name and avatar are cleared so a recycled row does not keep the previous
			// poster's details.
			holder.nameView.setText("");
			holder.avatar.setImageResource(R.drawable.df_avatar);
		}
		// Types 1 and 2 bind the same way; type 1 still gets intro text, but updateTypeVisibility
		// has hidden it.
		switch (footprint.getType()) {
			case 1:
			case 2:
				int length = 0;
				if (footprint.getAttachments() != null && !footprint.getAttachments().isEmpty()) {
					length = footprint.getAttachments().size();
					holder.picsLayout.setVisibility(View.VISIBLE);
					// All five slots are visited. Slots past the attachment count become INVISIBLE
					// rather than GONE, so they keep their space. For example, 3 attachments show
					// slots 0 to 2 and hide slots 3 and 4. With 7 attachments only five thumbnails
					// appear, yet length still reports 7.
					for (int i = 0; i < holder.pics.length; i++) {
						if (i >= footprint.getAttachments().size()) {
							holder.pics[i].setVisibility(View.INVISIBLE);
						} else {
							holder.pics[i].setVisibility(View.VISIBLE);
							ImageUtil.loadImage(context, holder.pics[i], footprint.getAttachments().get(i).getPhoto());
						}
					}
				} else {
					// With no attachments the whole thumbnail row is removed and length stays 0.
					holder.picsLayout.setVisibility(View.GONE);
				}
				String title = "";
				// A missing album leaves the title empty in the sentence.
				if (footprint.getAlbum() != null) {
					title = footprint.getAlbum().getTitle();
				}
				// The sentence language follows the language string resource: "en" selects
				// English, and any other value selects Chinese.
				if ("en".equals(context.getString(R.string.language))) {
					holder.introView.setText("Uploaded " + length + " photos to " + title);
				} else {
					holder.introView.setText("上传了" + length + "张图片到" + title);
				}
				holder.detailView.setText(footprint.getDetail());
				break;

			default:
				// Other types clear the text and hide the thumbnails so that recycled rows show
				// nothing stale.
				holder.picsLayout.setVisibility(View.GONE);
				holder.introView.setText("");
				holder.detailView.setText("");
				break;
		}
	}

	/**
	 * Only type 2 shows the intro line; type 1 and every other type hide it.
	 */
	private void updateTypeVisibility(int type, ViewHolder holder) {
		switch (type) {
			case 1:
				holder.introView.setVisibility(View.GONE);
				break;

			case 2:
				holder.introView.setVisibility(View.VISIBLE);
				break;

			default:
				holder.introView.setVisibility(View.GONE);
				break;
		}
	}

	private class ViewHolder {

		LinearLayout picAlbum;

		LinearLayout picsLayout;

		TextView nameView;

		TextView timeView;

		TextView introView;

		TextView detailView;

		CircleImageView avatar;

		ImageView[] pics;
	}
}
