/*
 * Lists transfer-card records, each showing the owner's avatar, the card number and the time, from
 * the list given to the constructor. getView reuses a recycled row through the ViewHolder kept in
 * its tag and fills it from the log at that position. It also makes the avatar open
 * ShowImagesPagerActivity with the large picture as its only image.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class CardRecordAdapter extends BaseAdapter {

    private Context context;

    private List<SchoolStudentTransferLog> transferLogs;

    public CardRecordAdapter(Context context, List<SchoolStudentTransferLog> transferLogs) {
        this.context = context;
        this.transferLogs = transferLogs;
    }

    @Override
    public int getCount() {
        return transferLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return getLog(position);
    }

    /**
     * Reads straight from the list, so the position must lie between zero and getCount minus one.
     */
    public SchoolStudentTransferLog getLog(int position) {
        return transferLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card_record, null);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.cardNumText = (TextView) convertView.findViewById(R.id.tv_card_num);
            viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SchoolStudentTransferLog log = getLog(position);

        // Falls back to the default avatar when the log has no avatar or no small version; this
        // branch also replaces any picture left in a recycled row.
        if (log.getAvatar() != null && log.getAvatar().getSmall() != null) {
            ImageUtil.loadImage(context, viewHolder.headerImage, log.getAvatar().getSmall(), R.drawable.df_avatar);
        } else {
            viewHolder.headerImage.setImageResource(R.drawable.df_avatar);
        }

        // The dateline is in seconds and is multiplied by 1000 to give milliseconds, so 60 becomes
        // 60000; the long literal makes the product a long and keeps it from overflowing an int.
        viewHolder.timeText.setText(TimeUtil.formatDateTimeSeconds(log.getDateline() * 1000L));
        viewHolder.cardNumText.setText(log.getTransferCard());
        viewHolder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only when an avatar exists; it receives a one-item attachment
                // list, the start index 0 and do_not_change set to true.
                if (log.getAvatar() != null) {
                    ArrayList<ImageAttachment> attachments = new ArrayList<>();
                    ImageAttachment media = new ImageAttachment();
                    media.setPhoto(log.getAvatar().getLarge());
                    attachments.add(media);

                    Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", attachments);
                    intent.putExtra("current_index", 0);
                    intent.putExtra("do_not_change", true);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        TextView timeText;

        TextView cardNumText;

        ImageView headerImage;
    }
}
