/*
 * Lists a topic's image attachments, giving each image the available width and a height computed
 * from its aspect ratio. Images at least twice as tall as they are wide, and not yet marked to be
 * shown whole, are cut to a fixed 3:4 box and show a "check all" label. Tapping any image copies
 * each attachment's save path into its photo field and opens a pager activity at the tapped index,
 * passing all attachments.
 */
package net.pellato.android.duxue.module.home.topic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class TopicCircleDetailImageAdapter extends BaseAdapter {

    private Context context;

    private List<ImageAttachment> attachments;

    public TopicCircleDetailImageAdapter(Context context, List<ImageAttachment> attachments) {
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return getAttachment(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public ImageAttachment getAttachment(int position) {
        return attachments.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_circle_detail_image, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.checkAllView = (TextView) convertView.findViewById(R.id.tv_check_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageAttachment attachment = getAttachment(position);
        // Very tall images are cropped to a 3:4 box until the user chooses to see them whole
        int height = 0;
        // An attachment whose isCheckAll is true always falls to the full-height branch, which
        // removes the crop and hides the label.
        if (!attachment.isCheckAll() && (attachment.getHeight() / attachment.getWidth()) >= 2) {
            // The height is three quarters of the screen width less 24dp; on a 1080px screen where
            // dipToPx(24) gives 72, that is (1080 - 72) * 3 / 4 = 756.
            height = (int) (((BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dipToPx(24.0f)) * 3.0f) / 4f);
            viewHolder.checkAllView.setVisibility(View.VISIBLE);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            viewHolder.checkAllView.setVisibility(View.GONE);
            // The height scales the image to the width less 24dp: an 800 by 600 image on that
            // screen becomes 600 * 1008 / 800 = 756px tall, and FIT_XY stretches it to fill the
            // box.
            height = (int) ((float) attachment.getHeight() * (BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dipToPx(24.0f)) / attachment.getWidth());
            viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // New layout params are built on each bind, so a recycled view never keeps an earlier
        // row's size; the width is the full screen width, and the top margin of 10dp spaces the
        // images.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BaseInfoUtil.getScreenWidth(), height);
        params.setMargins(0, BaseInfoUtil.dipToPx(10.0f), 0, 0);
        viewHolder.image.setLayoutParams(params);

        ImageUtil.loadImage(context, viewHolder.image, attachment.getSavePath());

        // The listener is replaced on every bind, so a recycled view opens the pager at its
        // current position.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageAttachment> tempAttachments = new ArrayList<>();
                int currPos = position;
                // This loop writes each attachment's photo field in place on the shared list
                // objects, not on copies, before they are collected.
                for (int i = 0; i < attachments.size(); i++) {
                    ImageAttachment attachment = attachments.get(i);
                    attachment.setPhoto(attachment.getSavePath());
                    tempAttachments.add(attachment);
                }
                Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                // The list goes into the intent as an ArrayList, together with the start index and
                // a true flag under "do_not_change".
                intent.putExtra("attachments", tempAttachments);
                intent.putExtra("current_index", currPos);
                intent.putExtra("do_not_change", true);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ViewHolder {

        ImageView image;

        TextView checkAllView;
    }

}
