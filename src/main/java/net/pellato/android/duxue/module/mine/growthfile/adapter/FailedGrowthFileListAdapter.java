/*
 * Lists footprints, one row each, showing the date as day and year.month, the title, an optional
 * category, the detail text, up to three attachment images, and delete and resend actions. getView
 * picks one of three image layouts by attachment count. Clicking an image opens
 * ShowImagesPagerActivity on the footprint's whole attachment list at that image. Delete and
 * resend clicks are passed, with the row position and footprint, to the OnViewsClickListener given
 * to setOnViewsClickListener, which must be set before any of those clicks. setFootprints replaces
 * the whole list.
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
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class FailedGrowthFileListAdapter extends BaseAdapter {

    private Context context;
    private List<UsersPublicTimeLineResponse.Footprint> footprints;

    private int itemCount;
    private static final int COLUMN_COUNT = 3;//多张照片时显示的照片列数

    private OnViewsClickListener listener;

    public FailedGrowthFileListAdapter(Context context, List<UsersPublicTimeLineResponse.Footprint> footprints) {
        this.context = context;
        this.footprints = footprints;
    }

    public void setOnViewsClickListener(OnViewsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return footprints.size();
    }

    @Override
    public Object getItem(int i) {
        return footprints.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are footprint ids, not positions.
        return footprints.get(i).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated row and then reused from the ViewHolder tag when
        // the row is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_failed_growth_file, parent, false);
            holder = new ViewHolder();

            holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);

            holder.twoPicsLayout = (LinearLayout) convertView.findViewById(R.id.ll_two_pics);
            holder.multiPicsLayout = (TableLayout) convertView.findViewById(R.id.tl_multi_pics);
            holder.classifyLayout = (LinearLayout) convertView.findViewById(R.id.ll_classfy_rec);
            holder.classifyText = (TextView) convertView.findViewById(R.id.tv_classfy);

            holder.onePicView = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_one_pic);
            holder.twoPicView0 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_two_pics_0);
            holder.twoPicView1 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_two_pics_1);
            holder.multiPicView0 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_0);
            holder.multiPicView1 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_1);
            holder.multiPicView2 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_2);

            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.resendText = (TextView) convertView.findViewById(R.id.tv_resend);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UsersPublicTimeLineResponse.Footprint footprint = footprints.get(position);
        // The dateline is in seconds while Date takes milliseconds; multiplying by 1000L makes the
        // product a long.
        Date date = new Date(footprint.getDateline() * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        holder.dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));//设置日
        // Calendar months count from 0, so a month value of 0 is shown as 1 after the year.
        holder.monthText.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1));//设置年月

        holder.titleText.setText(footprint.getTitle());//设置标题

        // A null or empty category hides the whole category box, so a recycled row never shows an
        // old category.
        if (footprint.getTypeName() == null || footprint.getTypeName().equals(""))
            holder.classifyLayout.setVisibility(View.GONE);
        else {
            holder.classifyLayout.setVisibility(View.VISIBLE);
            holder.classifyText.setText(footprint.getTypeName());//设置分类
        }

        // Every branch sets the visibility of all three image containers, because a recycled row
        // may still show another layout.
        if (footprint.getAttachments() == null || footprint.getAttachments().size() == 0) {
            holder.onePicView.setVisibility(View.GONE);
            holder.twoPicsLayout.setVisibility(View.GONE);
            holder.multiPicsLayout.setVisibility(View.GONE);
        } else {
            ArrayList<ImageAttachment> attachmentList = footprint.getAttachments();
            Logger.d("attachmentList.size(): " + attachmentList.size());
            if (attachmentList.size() == 1) {
                holder.onePicView.setVisibility(View.VISIBLE);
                holder.twoPicsLayout.setVisibility(View.GONE);
                holder.multiPicsLayout.setVisibility(View.GONE);

                // getImageUrl prefers the remote photo and falls back to the local path.
                String url = getImageUrl(attachmentList.get(0));
                ImageUtil.loadImage(context, holder.onePicView, url, true);
                // Each image opens the gallery on the full attachment list at that image's own
                // index.
                holder.onePicView.setOnClickListener(new onPicClickListener(attachmentList, 0));

            } else if (attachmentList.size() == 2) {
                holder.onePicView.setVisibility(View.GONE);
                holder.twoPicsLayout.setVisibility(View.VISIBLE);
                holder.multiPicsLayout.setVisibility(View.GONE);
                ImageUtil.loadImage(context, holder.twoPicView0, getImageUrl(attachmentList.get(0)), true);
                ImageUtil.loadImage(context, holder.twoPicView1, getImageUrl(attachmentList.get(1)), true);

                holder.twoPicView0.setOnClickListener(new onPicClickListener(attachmentList, 0));
                holder.twoPicView1.setOnClickListener(new onPicClickListener(attachmentList, 1));
            } else {
                holder.onePicView.setVisibility(View.GONE);
                holder.twoPicsLayout.setVisibility(View.GONE);
                holder.multiPicsLayout.setVisibility(View.VISIBLE);

                List<AutoAdjustHeightImageView> multiViews = new ArrayList<>();
                multiViews.add(holder.multiPicView0);
                multiViews.add(holder.multiPicView1);
                multiViews.add(holder.multiPicView2);
                // Number of table rows the attachments fill, ceil(n / 3): 3 attachments give 1 row
                // and 5 give 2.
                int rowCount = (int) Math.ceil((double) attachmentList.size() / COLUMN_COUNT);

                for (int i = 0; i < multiViews.size(); i++) {
                    if (i < attachmentList.size()) {
                        multiViews.get(i).setVisibility(View.VISIBLE);

                        ImageUtil.loadImage(context, multiViews.get(i), getImageUrl(attachmentList.get(i)), true);
                        multiViews.get(i).setOnClickListener(new OnPicsClickListener(attachmentList, i));
                    } else {
                        // Slot i sits in row ceil((i + 1) / 3). A slot past the last attachment
                        // stays INVISIBLE, keeping its space, when that row holds images, and GONE
                        // when it does not.
                        if ((int) Math.ceil((double) (i + 1) / COLUMN_COUNT) <= rowCount) {
                            multiViews.get(i).setVisibility(View.INVISIBLE);
                        } else {
                            multiViews.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }

        }

        //设置内容
        holder.contentText.setText(footprint.getDetail());

        // The listener gets the position this row was bound with and the footprint at that
        // position.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(position, footprint);
            }
        });
        holder.resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResendClick(position, footprint);
            }
        });

        return convertView;
    }

    /**
     * Replaces the backing list and redraws the rows.
     */
    public void setFootprints(List<UsersPublicTimeLineResponse.Footprint> footprints) {
        this.footprints = footprints;
        notifyDataSetChanged();
    }

    /**
     * Prefers the remote photo converted by StringUtils.getImageUrl, then the local path, and
     * gives an empty string when both are empty. This is the reverse of ShowImagesPagerActivity,
     * which tries the local path first.
     */
    private String getImageUrl(ImageAttachment attachment) {
        return !TextUtils.isEmpty(attachment.getPhoto()) ? StringUtils.getImageUrl(attachment.getPhoto()) :
                (!TextUtils.isEmpty(attachment.getLocalPath()) ? attachment.getLocalPath() : "");
    }


    final static class ViewHolder {
        TextView dayText;
        TextView monthText;

        TextView titleText;
        TextView contentText;

        LinearLayout classifyLayout;
        TextView classifyText;

        LinearLayout twoPicsLayout;
        TableLayout multiPicsLayout;

        AutoAdjustHeightImageView onePicView;
        AutoAdjustHeightImageView twoPicView0;
        AutoAdjustHeightImageView twoPicView1;
        AutoAdjustHeightImageView multiPicView0;
        AutoAdjustHeightImageView multiPicView1;
        AutoAdjustHeightImageView multiPicView2;

        TextView deleteText;
        TextView resendText;
    }

    /**
     * Opens the gallery at index. The extras "attachments" and "current_index" must match the keys
     * read in ShowImagesPagerActivity.onCreate, and without "do_not_change" the gallery resolves
     * each URL itself.
     */
    private class onPicClickListener implements View.OnClickListener {
        ArrayList<ImageAttachment> attachments;
        int index;

        public onPicClickListener(ArrayList<ImageAttachment> attachments, int index) {
            this.attachments = attachments;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ShowImagesPagerActivity.class);
            intent.putExtra("attachments", attachments);
            intent.putExtra("current_index", index);
            context.startActivity(intent);
        }
    }

    /**
     * Same launch as onPicClickListener, used for the cells of the three-image table.
     */
    private class OnPicsClickListener implements View.OnClickListener {
        ArrayList<ImageAttachment> attachments;
        int index;

        public OnPicsClickListener(ArrayList<ImageAttachment> attachments, int index) {
            this.attachments = attachments;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ShowImagesPagerActivity.class);
            intent.putExtra("attachments", attachments);
            intent.putExtra("current_index", index);
            context.startActivity(intent);
        }
    }

    /**
     * Implemented by the caller to handle a row's delete and resend actions.
     */
    public interface OnViewsClickListener {
        void onDeleteClick(int position, UsersPublicTimeLineResponse.Footprint footprint);

        void onResendClick(int position, UsersPublicTimeLineResponse.Footprint footprint);
    }
}
