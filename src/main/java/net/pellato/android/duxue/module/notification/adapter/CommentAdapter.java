/*
 * Lists comments on a message, each with avatar, screen name, time and detail text, recycling rows
 * through a ViewHolder in the view tag. When a comment replies to a user with a nonzero id, the
 * detail is built as the reply label, then that user's screen name, a colon and the comment. The
 * label-plus-name prefix is colored light blue.
 */
package net.pellato.android.duxue.module.notification.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiCommentsMessageResponse;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<ApiCommentsMessageResponse.MessageComment> comments;

    public CommentAdapter(Context context,
                          List<ApiCommentsMessageResponse.MessageComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getCommentAt(position);
    }

    public ApiCommentsMessageResponse.MessageComment getCommentAt(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_comment, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApiCommentsMessageResponse.MessageComment comment = getCommentAt(position);

        // A reply user whose id is 0 is treated the same as no reply user at all.
        boolean hasReply = (comment.getReplyUser() != null) && (comment.getReplyUser().getId() != 0);

        // The call chain assumes every comment has a user and an avatar. df_avatar is passed as
        // the default image resource.
        ImageUtil.loadImage(context, holder.avatar, comment.getUser().getAvatar().getSmall(), R.drawable.df_avatar);
        holder.name.setText(comment.getUser().getScreenName());
        // The dateline in seconds is multiplied by 1000L to get milliseconds.
        holder.time.setText(TimeUtil.formatGmt8MonthDayTime(comment.getDateline() * 1000L));

        if (hasReply) {
            String spanString = context.getString(R.string.reply) + comment.getReplyUser().getScreenName() + ":" + comment.getDetail();
            SpannableStringBuilder ssb = new SpannableStringBuilder(spanString);
            // The span runs from 0 to the length of the label plus the name. For a 2-character
            // label and the name "Amy", it covers 0 to 5, leaving the colon and the detail
            // uncolored. INCLUSIVE_INCLUSIVE also colors text later inserted at either edge.
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue_1));
            // 设置回复对象名称部分的前景色
            ssb.setSpan(fcs, 0, (context.getString(R.string.reply) + comment.getReplyUser().getScreenName()).length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.detail.setText(ssb);
        } else {
            // setText replaces the whole text, so a recycled row that showed a reply loses its
            // colored span.
            holder.detail.setText(comment.getDetail());
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView detail;
    }
}
