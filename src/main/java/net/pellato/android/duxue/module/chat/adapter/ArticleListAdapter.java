/*
 * Adapts a list of Assistant items to article cards in a list view. Each row reuses the chat
 * message layout, hides its time, message and log sections, and shows only the article block. That
 * block is filled with the item's title, date, description and cover image. Views are found once
 * per inflated row and kept in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.entity.bean.Assistant;

public class ArticleListAdapter extends BaseAdapter {
    private Context context;
    private List<Assistant> articles;

    /**
     * Returns the same Assistant as getArticle, typed as Object for the AdapterView contract.
     */
    @Override
    public Object getItem(int i) {
        return getArticle(i);
    }

    /**
     * Keeps the caller's list by reference, so changes to it show up after notifyDataSetChanged.
     */
    public ArticleListAdapter(Context context, List<Assistant> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    public Assistant getArticle(int position) {
        return articles.get(position);
    }

    /**
     * The position doubles as the id, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, so the root layout parameters from the XML are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.single_chatting_item_msg_text, null);
            // Lookups for the whole chat layout happen once per inflated view; later binds only
            // read the holder back from the tag.
            holder.messageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chat_message);
            holder.chatLog = (TextView) convertView.findViewById(R.id.tv_chat_log);
            holder.leftHead = (ImageView) convertView.findViewById(R.id.iv_userheadLeft);
            holder.rightHead = (ImageView) convertView.findViewById(R.id.iv_userheadRight);
            holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.chatContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.chatContentImage = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
            holder.fileThumbnail = (ImageView) convertView.findViewById(R.id.iv_file_thumbnail);
            holder.location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.totalContainer = (RelativeLayout) convertView.findViewById(R.id.total_container_chatcontent);
            holder.chatContentContainer = (LinearLayout) convertView.findViewById(R.id.container_chatcontent);
            holder.fileThumbnailContainer = (RelativeLayout) convertView.findViewById(R.id.file_thumbnail_container);
            holder.sendStatus = convertView.findViewById(R.id.ll_send_status);
            holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            holder.resendButton = (ImageView) convertView.findViewById(R.id.iv_resend);
            holder.articleLayout = (LinearLayout) convertView.findViewById(R.id.lin_article);
            holder.articleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.articleDate = (TextView) convertView.findViewById(R.id.tv_article_date);
            holder.articleImage = (AutoAdjustHeightImageView) convertView.findViewById(R.id.aahiv_article_img);
            holder.articleContent = (TextView) convertView.findViewById(R.id.tv_article_content);
            holder.readAllLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_all);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind, not only after inflation, because a recycled view must
        // end up in article mode whatever state it was left in.
        holder.sendTime.setVisibility(View.GONE);
        holder.messageLayout.setVisibility(View.GONE);
        holder.chatLog.setVisibility(View.GONE);
        holder.articleLayout.setVisibility(View.VISIBLE);

        holder.articleTitle.setText(articles.get(position).getTitle());
        holder.articleDate.setText(articles.get(position).getDateline());
        // The cover path goes through StringUtils.getImageUrl before loading, with df_img passed
        // as the placeholder image.
        ImageUtil.loadImage(context, holder.articleImage, StringUtils.getImageUrl(articles.get(position).getArticleCover()), R.drawable.df_img);
        holder.articleContent.setText(articles.get(position).getDescription());


        return convertView;
    }


    /**
     * Holds references to the chat message layout's views so the article row can share that
     * layout; each field is filled from its id in getView.
     */
    public final class ViewHolder {
        RelativeLayout messageLayout;
        TextView chatLog;
        public ImageView leftHead;
        public ImageView rightHead;
        TextView sendTime;
        TextView chatContent;
        ImageView chatContentImage;
        ImageView fileThumbnail;
        TextView location;
        LinearLayout chatContentContainer;
        RelativeLayout fileThumbnailContainer;

        public RelativeLayout totalContainer;
        boolean selected;
        View sendStatus;
        ProgressBar sendingProgress;
        ImageView resendButton;

        LinearLayout articleLayout;
        TextView articleTitle;
        TextView articleDate;
        AutoAdjustHeightImageView articleImage;
        TextView articleContent;

        RelativeLayout readAllLayout;
    }
}
