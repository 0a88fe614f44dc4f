/*
 * Binds each article to a row with a background cover image, a title, the subtitle as body text
 * and a time, with every row forced to the itemHeight given to the constructor. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.Article;

public class  ArticleListThreeAdapter extends BaseAdapter {
    List<Article> articles;
    int itemLayoutId;
    LayoutInflater inflater;
    protected int screenHeight;
    protected int screenWidth;

    private float density;
    private int spacing;
    Context context;

    int itemHeight;

    public ArticleListThreeAdapter(Context context, List<Article> articles, int itemLayoutId, int itemHeight) {
        super();
        this.itemHeight = itemHeight;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.articles = articles;
        this.itemLayoutId = itemLayoutId;
        screenWidth = Common.getInstance().getScreenHeight();
        screenHeight = Common.getInstance().getScreenWidth();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 获取一个Article
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.bg);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        }
        // The holder is there whether the view was just inflated or recycled, because every
        // inflated view gets one before this read.
        final ViewHolder tag = (ViewHolder) convertView.getTag();
        final Article article = articles.get(position);
        String title = article.getTitle();
        tag.title.setText(title);
        String subTile = article.getSubtitle();
        tag.content.setText(subTile);
        // A new formatter is made for each row, and its zone is fixed to GMT+8, so the month, day
        // and time shown do not follow the device's zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The dateline is in seconds; multiplying by 1000L gives milliseconds in long arithmetic
        // for the Date constructor, so 90 seconds becomes 90000 ms.
        tag.time.setText(format.format(new Date(article.getDateline() * 1000L)));
        String url = "";
        // A missing cover or photo leaves url empty.
        if (article.getCover() != null && article.getCover().getPhoto() != null) {
            url = StringUtils.getImageUrl(article.getCover().getPhoto());
        }
        // Recycled rows keep their params and new ones get a MATCH_PARENT set; either way the
        // height is reset to itemHeight.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (params == null)
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
        params.height = itemHeight;
        convertView.setLayoutParams(params);
        // The image load comes last, after the row is sized.
        ImageUtil.loadImage(context, tag.cover, url);
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView title;
        TextView time;
        TextView content;
    }
}
