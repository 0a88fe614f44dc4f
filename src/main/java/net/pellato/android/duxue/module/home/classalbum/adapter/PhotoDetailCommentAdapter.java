/*
 * Lists the comments on a photo, each with the author's avatar, name, a short date-time and the
 * comment text. A comment that replies to another user gets a prefix made of a localized reply
 * word plus that user's screen name, and the prefix is coloured light blue through a span. Rows
 * are recycled using a holder stored as the view's tag.
 */
package net.pellato.android.duxue.module.home.classalbum.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.entity.response.ApiCommentsMessageResponse;

public class PhotoDetailCommentAdapter extends BaseAdapter
{

    private Context context;

    /**
     * Held by reference, so items the caller adds appear after notifyDataSetChanged.
     */
    private List<ApiCommentsMessageResponse.MessageComment> comments;

    public PhotoDetailCommentAdapter(Context context, List<ApiCommentsMessageResponse.MessageComment> comments)
    {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount()
    {
        return comments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getComment(position);
    }

    public ApiCommentsMessageResponse.MessageComment getComment(int position)
    {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_detail_comment, null);

            holder.avatar = (CircleImageView)convertView.findViewById(R.id.iv_header);
            // The avatar is forced to a 36dp square in code when a row is inflated, replacing the
            // layout params of this view.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(BaseInfoUtil
                                                                                     .dipToPx(36), BaseInfoUtil.dipToPx(
                36));
            holder.avatar.setLayoutParams(iconParams);

            holder.detailText = (TextView)convertView.findViewById(R.id.tv_detail);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        ApiCommentsMessageResponse.MessageComment comment = getComment(position);
        // Example: if the reply word were two characters long and the screen name "Ann", the
        // coloured span would cover characters 0 to 5, leaving the colon and the comment text in
        // the default colour.
        if (comment.getReplyUser() != null)
        {
            String str = context.getString(R.string.reply) + comment.getReplyUser()
                                                                    .getScreenName() + ":" + comment.getDetail();
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources()
                                                                                     .getColor(
                                                                                         R.color.light_blue_1));
            // The span end is recomputed from the same two strings used to build str, so the
            // colour stops right before the colon. SPAN_INCLUSIVE_INCLUSIVE matters only if text
            // is later inserted at the span's edges.
            stringBuilder.setSpan(foregroundColorSpan, 0, (context.getString(R.string.reply) + comment
                .getReplyUser()
                .getScreenName()).length
                                      (), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.detailText.setText(stringBuilder);
        } else
        {
            holder.detailText.setText(comment.getDetail());
        }

        ImageUtil.loadImage(context, holder.avatar, comment.getUser().getAvatar().getSmall(), R.drawable.df_avatar);
        // The dateline is in seconds and is converted to milliseconds before formatting.
        holder.timeText.setText(TimeUtil.formatShortDateTime(comment.getDateline() * 1000L));
        holder.nameText.setText(comment.getUser().getScreenName());
        return convertView;
    }

    private class ViewHolder
    {
        CircleImageView avatar;
        TextView        nameText;
        TextView        timeText;
        TextView        detailText;
    }

}
