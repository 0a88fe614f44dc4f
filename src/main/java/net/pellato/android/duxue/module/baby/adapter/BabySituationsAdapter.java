/*
 * Binds a feed of Footprint entries to list rows showing author, relative time, collapsible text,
 * up to five photo thumbnails and praise and comment counters. getView recycles rows through a
 * ViewHolder and fills the class circle block only for entries of type 1, hiding it for any other
 * type. Taps on the detail area, praise and comment go to the OnPraiseCommentClickListener with
 * the row position and are ignored while no listener is set. Photo taps instead start an activity
 * directly through PhotoClick. The long-text check runs once per bind, just before the row is
 * drawn, when line counts are known.
 */
package net.pellato.android.duxue.module.baby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.module.home.circle.ClassCircleDetailActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class BabySituationsAdapter extends BaseAdapter {

    private List<Footprint> mFootprints;
    private Context mContext;
    /**
     * Optional; every click handler checks it for null, so rows work without one but report
     * nothing.
     */
    private OnPraiseCommentClickListener listener;

    /**
     * Callbacks receive only the adapter position, so the caller looks up the Footprint itself,
     * for example through getItem.
     */
    public interface OnPraiseCommentClickListener {
        void onPraiseClick(int position);
        void onCommentClick(int position);
        void onItemClick(int position);
    }

    public void setOnPraiseCommentClickListener(OnPraiseCommentClickListener listener){
        this.listener = listener;
    }

    public BabySituationsAdapter(Context context, List<Footprint> footprints) {
        mContext = context;
        mFootprints = footprints;
    }

    @Override
    public int getCount() {
        return mFootprints.size();
    }

    @Override
    public Footprint getItem(int position) {
        return mFootprints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baby_situations, null);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.ll_detail);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.photosLayout = (LinearLayout) convertView.findViewById(R.id.ll_photos);
            holder.classCircleLayout = (LinearLayout) convertView.findViewById(R.id.ll_class_circle);
            holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.ll_praise);
            holder.commentCountText = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.praiseCountText = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.expandText = (TextView) convertView.findViewById(R.id.tv_all);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkMoreText = (TextView) convertView.findViewById(R.id.tv_check_more);
            holder.headerImage = (CircleImageView) convertView.findViewById(R.id.iv_header);
            holder.tipImage = (ImageView) convertView.findViewById(R.id.iv_tip);
            holder.praiseImage = (ImageView) convertView.findViewById(R.id.iv_praise);
            // Five slots matching iv_1 to iv_5; bindFootprint loops over this array's length, so
            // another slot needs both an entry here and an ImageView in the layout.
            holder.photoImages = new ImageView[5];
            holder.photoImages[0] = (ImageView) convertView.findViewById(R.id.iv_1);
            holder.photoImages[1] = (ImageView) convertView.findViewById(R.id.iv_2);
            holder.photoImages[2] = (ImageView) convertView.findViewById(R.id.iv_3);
            holder.photoImages[3] = (ImageView) convertView.findViewById(R.id.iv_4);
            holder.photoImages[4] = (ImageView) convertView.findViewById(R.id.iv_5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Footprint footprint = getItem(position);

        // Only type 1 fills the class circle block; any other type hides it without binding its
        // views.
        switch (footprint.getType()) {
            // class circle footprint
            case 1:
                showClassCircleLayout(holder);
                bindFootprint(holder,footprint, position);
                break;
            default:
                holder.classCircleLayout.setVisibility(View.GONE);
                break;
        }

        // A new listener is attached on every bind, so the click reports the position this view
        // now shows rather than the one it was first inflated for.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }


    private void showClassCircleLayout(ViewHolder holder) {
        holder.classCircleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills every class circle view from the footprint; getUser() and its getAvatar() must not be
     * null, and click listeners are rebound each time for the same reason as in getView.
     */
    private void bindFootprint(final ViewHolder holder, Footprint footprint, final int position) {
        holder.tipImage.setImageResource(R.drawable.icon_class_circle_baby);
        ImageUtil.loadImage(mContext,holder.headerImage,footprint.getUser().getAvatar().getSmall(),R.drawable.df_avatar);
        holder.nameText.setText(footprint.getUser().getScreenName());
        // The dateline is multiplied by 1000 as a long: a value of 1,700,000,000 gives
        // 1,700,000,000,000, which would overflow an int, whose maximum is 2,147,483,647.
        holder.timeText.setText(TimeUtil.formatRelativeOrDate(footprint.getDateline() * 1000L));
        holder.detailText.setText(footprint.getDetail());
        holder.detailText.setMaxLines(Integer.MAX_VALUE);
        // Measure the text once before drawing; when it exceeds 2 lines, collapse it and offer an expand toggle
        if (2 != holder.detailText.getMaxLines()) {
            // The line limit is cleared above on every bind, so a recycled row that was
            // collapsed is measured again for its new text.
            holder.detailText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the check runs once per bind rather than before every later
                    // draw of the row.
                    holder.detailText.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The line count here is taken with no limit set; for example, a 5-line text
                    // collapses to 2 lines and shows desc_spread, while a 2-line text stays as it
                    // is.
                    if (holder.detailText.getLineCount() > 2) {
                        holder.expandText.setVisibility(View.VISIBLE);
                        holder.expandText.setText(R.string.desc_spread);
                        holder.detailText.setMaxLines(2);
                        holder.expandText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The toggle reads the current limit instead of keeping a flag, so
                                // the label always matches the state it switches to.
                                if (holder.detailText.getMaxLines() == 2) {
                                    holder.detailText.setMaxLines(Integer.MAX_VALUE);
                                    holder.expandText.setText(R.string.desc_shrinkup);
                                } else {
                                    holder.detailText.setMaxLines(2);
                                    holder.expandText.setText(R.string.desc_spread);
                                }
                            }
                        });
                    } else {
                        holder.expandText.setVisibility(View.GONE);
                        holder.detailText.setMaxLines(Integer.MAX_VALUE);
                    }
                    // Returning false cancels this draw pass, so the row is laid out again with
                    // the new line limit before it is shown.
                    return false;
                }
            });
        }

        final ArrayList<ImageAttachment> attachments = footprint.getAttachments();
        // A null list and an empty list both hide the whole photo row.
        if (attachments == null || attachments.size() == 0) {
            holder.photosLayout.setVisibility(View.GONE);
        } else {
            holder.photosLayout.setVisibility(View.VISIBLE);
            // Slots below the attachment count show photos and the rest are hidden. For example, 3
            // attachments show iv_1 to iv_3 and hide iv_4 and iv_5, while 8 attachments show all
            // five slots with the first five photos.
            for (int i = 0; i < holder.photoImages.length; i++) {
                if (i < attachments.size()) {
                    holder.photoImages[i].setVisibility(View.VISIBLE);
                    ImageUtil.loadImage(mContext, holder.photoImages[i], attachments.get(i).getPhoto(), R.drawable.df_img);
                    // Each thumbnail gets the whole list and its own slot index, so the viewer can
                    // open at that photo.
                    holder.photoImages[i].setOnClickListener(new PhotoClick(attachments, i, footprint));
                } else {
                    holder.photoImages[i].setVisibility(View.GONE);
                }
            }

            // More than five attachments, for example 7, shows check more, since only five fit in
            // the slots.
            if(attachments.size() > 5){
                holder.checkMoreText.setVisibility(View.VISIBLE);
            }else{
                holder.checkMoreText.setVisibility(View.GONE);
            }
        }

        // The counts come from list sizes, and a null list shows 0 just like an empty one.
        ArrayList<Footprint.Praise> praises = footprint.getPraises();
        if(praises == null || praises.isEmpty()){
            holder.praiseCountText.setText("0");
        }else{
            holder.praiseCountText.setText(String.valueOf(praises.size()));
        }
        // Both branches set the icon from isPraise, so a recycled row does not keep the previous
        // entry's icon.
        if(footprint.isPraise()){
            holder.praiseImage.setImageResource(R.drawable.icon_praise_pressed_photo);
        }else{
            holder.praiseImage.setImageResource(R.drawable.icon_praise_nor_photo);
        }

        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onPraiseClick(position);
                }
            }
        });

        ArrayList<Footprint.Comment> comments = footprint.getComments();
        if (comments == null || comments.isEmpty()) {
            holder.commentCountText.setText("0");
        }else{
            holder.commentCountText.setText(String.valueOf(comments.size()));
        }
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCommentClick(position);
                }
            }
        });
    }

    /**
     * Opens a screen for a tapped thumbnail; one instance is built per visible slot on each bind
     * and keeps the list, index and footprint it was built with.
     */
    public class PhotoClick implements View.OnClickListener {

        private ArrayList<ImageAttachment> attachments;
        private int index;
        private Footprint footprint;

        public PhotoClick(ArrayList<ImageAttachment> attachments, int index, Footprint footprint) {
            this.attachments = attachments;
            this.index = index;
            this.footprint = footprint;
        }

        @Override
        public void onClick(View v) {
            // Ignores the tap when the list has no element at this index.
            if (attachments != null && attachments.size() > index) {
                Intent intent;
                // The fifth slot (index 4) opens the detail screen with the whole Footprint as the
                // "footprint" extra. Other slots open ShowImagesPagerActivity at their index with
                // do_not_change set to true.
                if(index == 4){
                    intent = new Intent(mContext, ClassCircleDetailActivity.class);
                    intent.putExtra("footprint", footprint);
                }else{
                    intent = new Intent(mContext, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", attachments);
                    intent.putExtra("current_index", index);
                    intent.putExtra("do_not_change", true);
                }
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        RelativeLayout detailLayout;
        LinearLayout commentLayout, photosLayout, classCircleLayout, praiseLayout;
        CircleImageView headerImage;
        TextView nameText, timeText, commentCountText, praiseCountText, detailText, expandText, checkMoreText;
        ImageView[] photoImages;
        ImageView praiseImage, tipImage;
    }
}
