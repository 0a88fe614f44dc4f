/*
 * Binds a list of Footprint records to album rows, each showing a date label, a photo count, a
 * title and one of three thumbnail layouts chosen by how many attachments the record has. getView
 * reuses the ViewHolder kept in a recycled row's tag and compares the item's date with the
 * previous item's to hide repeated date labels. It then calls bindDateLabels to turn today,
 * yesterday and the day before into words. setFootprints swaps the backing list and refreshes the
 * list view. The list must not be null, since getCount and getView read it without a check.
 */
package net.pellato.android.duxue.module.mine.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;

public class AlbumListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is held by reference, so its size and order drive getCount, getItem and
     * the previous-item date check in getView.
     */
    private List<Footprint> footprints;
    private LayoutInflater inflater;


    public AlbumListAdapter(Context c, List<Footprint> footprints) {
        this.context = c;
        this.footprints = footprints;
        // Built once from the context and reused for every row that has to be inflated.
        inflater = LayoutInflater.from(c);
    }

    /**
     * notifyDataSetChanged makes the list view query getCount and getView again against the new
     * list.
     */
    public void setFootprints(List<Footprint> footprints) {
        this.footprints = footprints;
        notifyDataSetChanged();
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
        // The id is just the position, so an id is not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is reused only if it carries a holder in its tag; any other row is inflated fresh
        // and its view lookups are cached once.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            // Inflated with no parent; the list view attaches the returned row itself.
            view = inflater.inflate(R.layout.album_list_item, null);

            holder = new ViewHolder();
            holder.dayText = (TextView) view.findViewById(R.id.day);
            holder.monthText = (TextView) view.findViewById(R.id.month);
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.countText = (TextView) view.findViewById(R.id.count);

            holder.headImage = (ImageView) view.findViewById(R.id.head);
            holder.headImage2 = (ImageView) view.findViewById(R.id.head2);
            holder.headImage3 = (ImageView) view.findViewById(R.id.head3);
            holder.headImage4 = (ImageView) view.findViewById(R.id.head4);
            holder.headImage5 = (ImageView) view.findViewById(R.id.head5);
            holder.headImage6 = (ImageView) view.findViewById(R.id.head6);
            holder.headImage7 = (ImageView) view.findViewById(R.id.head7);
            holder.headImage8 = (ImageView) view.findViewById(R.id.head8);
            holder.headImage9 = (ImageView) view.findViewById(R.id.head9);

            holder.twoImageLayout = (LinearLayout) view.findViewById(R.id.two);
            holder.threeImageLayout = (RelativeLayout) view.findViewById(R.id.three);
            holder.fourImageLayout = (RelativeLayout) view.findViewById(R.id.four);

            // Storing the holder in the tag lets later calls for this recycled row skip every
            // findViewById.
            view.setTag(holder);
        }

        Footprint f = footprints.get(position);

        // Both labels are made visible again first, because a recycled row may still have them
        // hidden from the item it showed before.
        holder.dayText.setVisibility(View.VISIBLE);
        holder.monthText.setVisibility(View.VISIBLE);

        // The dateline is in seconds and the l suffix makes the product a long: for example 1,000
        // s becomes 1,000,000 ms.
        String labelTime = TimeUtil.formatDateOnly(f.getDateline() * 1000l);
        // 与上一条同一天时隐藏日期
        if(position != 0){
            // Only the item directly above is compared. If positions 0 to 2 fall on one day and
            // position 3 on the next, dates show only at 0 and 3.
            String previousLabelTime = TimeUtil.formatDateOnly(footprints.get(position - 1).getDateline() * 1000l);
            if(labelTime.equals(previousLabelTime)){
                holder.dayText.setVisibility(View.GONE);
                holder.monthText.setVisibility(View.GONE);
            }
        }

        // The label is split on dashes. bindDateLabels reads parts 1 and 2 only when the date is
        // not one of the three recent days.
        String[] array = labelTime.split("-");

        long now = System.currentTimeMillis();

        // The offsets are 86,400,000 ms and 172,800,000 ms, both within int range, so the int
        // products do not overflow before they are subtracted from the long now.
        bindDateLabels("", holder, labelTime, array, now, now - 24 * 3600 * 1000, now - 2 * 24 * 3600 * 1000 );

        // A missing attachment list is bound as an empty one, so no part of a recycled row is left
        // over from the item it showed before.
        if (f.getAttachments() == null) {
            f.setAttachments(new ArrayList<ImageAttachment>());
        }
        if(null != f.getAttachments()){
            // The count is built from two string resources around the attachment count, so 5
            // attachments give together + "5" + zhang.
            holder.countText.setText(context.getString(R.string.together) + f.getAttachments().size() + context.getString(R.string.zhang));

            // Counts map as follows: 1 goes to the two layout with head; 2 to the two layout with
            // head and head2; 3 to the three layout with head3 to head5; more than 3 to the four
            // layout with head6 to head9. head2 shows only for a second photo. Any other slot
            // without a photo shows the default avatar, as a single null photo does below.
            holder.headImage2.setVisibility(View.GONE);
            if(f.getAttachments().size() == 1 && f.getAttachments().get(0).getPhoto() != null){
                holder.twoImageLayout.setVisibility(View.VISIBLE);
                holder.threeImageLayout.setVisibility(View.GONE);
                holder.fourImageLayout.setVisibility(View.GONE);

                String url = StringUtils.getImageUrl(f.getAttachments().get(0).getPhoto());
                // Placeholder 0 is passed here, while the branches below use the default avatar
                // drawable for a missing photo.
                ImageUtil.loadImage(context, holder.headImage, url, 0);
            }else if(f.getAttachments().size() == 2){
                if (f.getAttachments().get(0).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(0).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage, "", R.drawable.df_avatar);
                }

                if (f.getAttachments().get(1).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(1).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage2, url, 0);
                    holder.headImage2.setVisibility(View.VISIBLE);
                }

                // Every branch sets all three layouts, so a recycled row never keeps the layout
                // chosen for its previous item.
                holder.twoImageLayout.setVisibility(View.VISIBLE);
                holder.threeImageLayout.setVisibility(View.GONE);
                holder.fourImageLayout.setVisibility(View.GONE);
            }else if(f.getAttachments().size() == 3){

                if (f.getAttachments().get(0).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(0).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage3, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage3, "", R.drawable.df_avatar);
                }

                if (f.getAttachments().get(1).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(1).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage4, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage4, "", R.drawable.df_avatar);
                }

                if (f.getAttachments().get(2).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(2).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage5, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage5, "", R.drawable.df_avatar);
                }


                holder.twoImageLayout.setVisibility(View.GONE);
                holder.threeImageLayout.setVisibility(View.VISIBLE);
                holder.fourImageLayout.setVisibility(View.GONE);
            }else if(f.getAttachments().size() > 3 ){

                if (f.getAttachments().get(0).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(0).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage6, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage6, "", R.drawable.df_avatar);
                }

                if (f.getAttachments().get(1).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(1).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage7, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage7, "", R.drawable.df_avatar);
                }

                if (f.getAttachments().get(2).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(2).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage8, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage8, "", R.drawable.df_avatar);
                }

                if (f.getAttachments().get(3).getPhoto() != null) {
                    String url = StringUtils.getImageUrl(f.getAttachments().get(3).getPhoto());
                    ImageUtil.loadImage(context, holder.headImage9, url, 0);
                } else {
                    ImageUtil.loadImage(context, holder.headImage9, "", R.drawable.df_avatar);
                }

                holder.twoImageLayout.setVisibility(View.GONE);
                holder.threeImageLayout.setVisibility(View.GONE);
                holder.fourImageLayout.setVisibility(View.VISIBLE);
            }else{

                // Reached for an empty or missing attachment list, or for a single attachment whose
                // photo is null. These cases show the default avatar in head.
                holder.twoImageLayout.setVisibility(View.VISIBLE);
                holder.threeImageLayout.setVisibility(View.GONE);
                holder.fourImageLayout.setVisibility(View.GONE);

                ImageUtil.loadImage(context, holder.headImage, "", R.drawable.df_avatar);
            }

            // A null detail falls back to a fixed string resource as the title.
            holder.titleText.setText(f.getDetail() == null ? context.getString(R.string.weibosdk_demo_share_image_title) : f.getDetail());
        }

        return view;
    }

    /**
     * The first of the three formatted dates that equals labelTime wins, so the match is by
     * calendar label and not by elapsed hours. A label equal to the formatted date of now minus 24
     * hours shows the yesterday text and hides the month. The month is only hidden here, never
     * shown again, which is why getView makes it visible before calling this.
     */
    public void bindDateLabels(String prefix, ViewHolder item, String labelTime,
                               String[] array, long day1th, long day2th, long day3th) {

        if (TimeUtil.formatDateOnly(day1th).equals(labelTime)) {
            item.dayText.setText(context.getString(R.string.today));
            item.monthText.setVisibility(View.GONE);
        } else if (TimeUtil.formatDateOnly(day2th).equals(labelTime)) {
            item.dayText.setText(context.getString(R.string.yesterday));
            item.monthText.setVisibility(View.GONE);
        } else if (TimeUtil.formatDateOnly(day3th).equals(labelTime)) {
            item.dayText.setText(context.getString(R.string.the_day_before_yesterday));
            item.monthText.setVisibility(View.GONE);
        } else {
            // 日

            item.dayText.setText(array[2]);

            // The label must have at least three dash-separated parts. A label A-B-C shows C as
            // the day and B followed by the month string.
            item.monthText.setText(array[1] + context.getString(R.string.month));
        }
    }

    /**
     * Per-row cache of the views found once at inflation; head and head2 sit in the two layout,
     * head3 to head5 in the three layout, and head6 to head9 in the four layout.
     */
    class ViewHolder {
        public TextView dayText;
        public TextView monthText;

        public TextView titleText;
        public TextView countText;

        public ImageView headImage;
        public ImageView headImage2;
        public ImageView headImage3;
        public ImageView headImage4;
        public ImageView headImage5;
        public ImageView headImage6;
        public ImageView headImage7;
        public ImageView headImage8;
        public ImageView headImage9;

        public LinearLayout twoImageLayout;
        public RelativeLayout threeImageLayout;
        public RelativeLayout fourImageLayout;

    }

}
