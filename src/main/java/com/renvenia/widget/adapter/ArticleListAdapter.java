/*
 * Feeds an article list that switches between two layouts through the static
 * ArticlesListActivity.isTwoColumnMode flag, which is read on every call. In two-column mode each
 * row is one list from groupedArticles, shown as up to four tiles of cover image and title.
 * Otherwise each row is one article from articles, with its title, a shortened subtitle, the time
 * and a cover sized to the screen. Widths come from the screen width in Common and the display
 * density. Tapping a tile opens WebViewActivity with the article under the extra
 * "org_main_dataTag".
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ArticlesListActivity;
import com.renvenia.ui.activity.WebViewActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TextUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.Article;

public class ArticleListAdapter extends BaseAdapter {
    List<Article> articles;
    int itemLayoutId;
    LayoutInflater inflater;
    protected int screenHeight;
    protected int contentWidth;
    private float density;
    /**
     * Pixel width of one sample character, measured while row 0 is bound and used on every row to
     * cap the subtitle length.
     */
    private int charWidth;
    Context context;
    /**
     * Rows for two-column mode; each inner list supplies up to four articles for one row.
     */
    ArrayList<List<Article>> groupedArticles = new ArrayList<List<Article>>();
    /**
     * Starts as the constructor value but is overwritten each time a single-column row is bound,
     * depending on whether that article has a cover.
     */
    int itemHeight;

    public ArticleListAdapter(Context context, List<Article> articles, ArrayList<List<Article>> groupedArticles, int itemLayoutId, int itemHeight) {
        super();
        this.itemHeight = itemHeight;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.articles = articles;
        this.groupedArticles = groupedArticles;
        this.itemLayoutId = itemLayoutId;
        // contentWidth takes the getScreenWidth() value and is the base for every width computed
        // below.
        contentWidth = Common.getInstance().getScreenWidth();
        screenHeight = Common.getInstance().getScreenHeight();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count and the items come from whichever list the flag selects, so a change of the
        // flag shows up the next time the list asks.
        return ArticlesListActivity.isTwoColumnMode ? groupedArticles.size() : articles.size();
    }

    @Override
    public Object getItem(int position) {
        return ArticlesListActivity.isTwoColumnMode ? groupedArticles.get(position) : articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取一个Article
        if (ArticlesListActivity.isTwoColumnMode) {
            final List<Article> rowArticles = groupedArticles.get(position);

            // Row 0 gets its own layout, and later rows alternate between two layouts by odd or
            // even position; a fresh view is inflated each time, so convertView is not reused in
            // this mode.
            if (position == 0) {
                convertView = inflater.inflate(R.layout.item_channel_template_2_cast1, null);
            } else if (position % 2 == 1) {
                convertView = inflater.inflate(R.layout.item_channel_template_2_cast2, null);
            } else {
                convertView = inflater.inflate(R.layout.item_channel_template_2_cast3, null);
            }

            final List<View> views = new ArrayList<View>();

            LinearLayout ll1 = (LinearLayout) convertView.findViewById(R.id.LinearLayout1);
            LinearLayout ll2 = (LinearLayout) convertView.findViewById(R.id.LinearLayout2);
            LinearLayout ll3 = (LinearLayout) convertView.findViewById(R.id.LinearLayout3);
            LinearLayout ll4 = (LinearLayout) convertView.findViewById(R.id.LinearLayout4);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ll1.getLayoutParams();
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ll2.getLayoutParams();
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) ll3.getLayoutParams();
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) ll4.getLayoutParams();
            // Each tile gets half the screen width, less 20dp of margin on each side: a 1080 pixel
            // screen at density 3 gives (1080 - 120) / 2 = 480 pixels.
            int lwidth = (int) ((contentWidth - (20f * 2) * density) / 2);
            params4.width = lwidth;
            params3.width = lwidth;
            params2.width = lwidth;
            params1.width = lwidth;

            ll1.setLayoutParams(params1);
            ll2.setLayoutParams(params2);
            ll3.setLayoutParams(params3);
            ll4.setLayoutParams(params4);

            views.add(ll1);
            views.add(ll2);
            views.add(ll3);
            views.add(ll4);

            // All four tiles start hidden, so a row shows only as many tiles as it has articles;
            // articles past the fourth fall to the default case and are not shown.
            for (View v : views) {
                v.setVisibility(View.GONE);
            }
            for (int i = 0; i < rowArticles.size(); i++) {

                final int _j = i;
                switch (i) {
                    case 0:
                        Article a1 = rowArticles.get(i);
                        // Each tile layout holds the cover ImageView as child 0 and the title
                        // TextView as child 1.
                        LinearLayout l_v1 = (LinearLayout) views.get(i);
                        ((TextView) l_v1.getChildAt(1)).setText(a1.getTitle());
                        ImageView iv = (ImageView) l_v1.getChildAt(0);
                        // An article with no cover or no photo keeps this empty url.
                        String url = "";
                        if (a1.getCover() != null && a1.getCover().getPhoto() != null) {
                            url = StringUtils.getImageUrl(a1.getCover().getPhoto());
                        }
                        ImageUtil.loadImage(context, iv, url, 0);
                        l_v1.setVisibility(View.VISIBLE);
                        l_v1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The listener keeps the row's list and reads the article from it
                                // when the tile is tapped.
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("org_main_dataTag", rowArticles.get(_j));
                                intent.putExtra("isJingPin", false);
                                context.startActivity(intent);
                            }
                        });
                        break;

                    case 1:
                        // Cases 1 to 3 repeat case 0 for the next tile, with the article index
                        // written as a fixed number in the listener.
                        Article a2 = rowArticles.get(i);
                        LinearLayout l_v2 = (LinearLayout) views.get(i);
                        ((TextView) l_v2.getChildAt(1)).setText(a2.getTitle());
                        ImageView iv2 = (ImageView) l_v2.getChildAt(0);
                        String url2 = "";
                        if (a2.getCover() != null && a2.getCover().getPhoto() != null) {
                            url2 = StringUtils.getImageUrl(a2.getCover().getPhoto());
                        }
                        ImageUtil.loadImage(context, iv2, url2, 0);
                        l_v2.setVisibility(View.VISIBLE);
                        l_v2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("org_main_dataTag", rowArticles.get(1));
                                intent.putExtra("isJingPin", false);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        Article a3 = rowArticles.get(i);
                        LinearLayout l_v3 = (LinearLayout) views.get(i);
                        ((TextView) l_v3.getChildAt(1)).setText(a3.getTitle());
                        ImageView iv3 = (ImageView) l_v3.getChildAt(0);
                        String url3 = "";
                        if (a3.getCover() != null && a3.getCover().getPhoto() != null) {
                            url3 = StringUtils.getImageUrl(a3.getCover().getPhoto());
                        }
                        ImageUtil.loadImage(context, iv3, url3, 0);
                        l_v3.setVisibility(View.VISIBLE);
                        l_v3.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("org_main_dataTag", rowArticles.get(2));
                                intent.putExtra("isJingPin", false);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 3:
                        Article a4 = rowArticles.get(i);
                        LinearLayout l_v4 = (LinearLayout) views.get(i);
                        ((TextView) l_v4.getChildAt(1)).setText(a4.getTitle());
                        ImageView iv4 = (ImageView) l_v4.getChildAt(0);
                        String url4 = "";
                        if (a4.getCover() != null && a4.getCover().getPhoto() != null) {
                            url4 = StringUtils.getImageUrl(a4.getCover().getPhoto());
                        }
                        ImageUtil.loadImage(context, iv4, url4, 0);
                        l_v4.setVisibility(View.VISIBLE);
                        l_v4.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("org_main_dataTag", rowArticles.get(3));
                                intent.putExtra("isJingPin", false);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } else {

            // Single-column mode: the layout is chosen from the cover, so the row height is set
            // again below for each row.
            final Article article = articles.get(position);
            if (article.getCover() != null) {
                LogUtil.error("cover", article.getCover().getPhoto());
            }
            String url = "";
            // An article with no cover, a null photo or an empty photo string gets the no-picture
            // layout at 120dp; the others use itemLayoutId at 270dp, which is 360 or 810 pixels at
            // density 3.
            if (article.getCover() == null || article.getCover().getPhoto() == null || "".equals(article.getCover().getPhoto())) {
                convertView = inflater.inflate(R.layout.item_channel_template_2_nopic, null);
                itemHeight = (int) (120 * density);
            } else {
                convertView = inflater.inflate(itemLayoutId, null);
                itemHeight = (int) (270 * density);
            }
            // A new holder is built and attached on every call, because this branch always
            // inflates.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.textView2);
            viewHolder.time = (TextView) convertView.findViewById(R.id.textView5);
            convertView.setTag(viewHolder);
            final ViewHolder tag = (ViewHolder) convertView.getTag();
            String title = article.getTitle();
            String subtitle = article.getSubtitle();
            String time = article.getDisplayTime();
            // The title spans two thirds of the width less 20dp: (1080 - 60) * 2 / 3 = 680 pixels
            // at density 3.
            tag.title.setWidth((int) ((contentWidth - 20 * density) * 2 / 3));
            tag.title.setText(title);

            // charWidth is measured only here, on the subtitle's paint with one sample character,
            // so rows bound before row 0 see it as 0.
            if (position == 0) {
                Rect r = new Rect();
                TextPaint paint = ((TextView) convertView.findViewById(R.id.textView2)).getPaint();
                String text = "我";
                paint.getTextBounds(text, 0, text.length(), r);
                charWidth = r.width();
            }
            if (!(subtitle == null || subtitle.equals(""))) {

                // The reluctant pattern removes each "[img=...]" tag up to its own closing "]" in
                // the subtitle.
                subtitle = TextUtil.formatText(subtitle.replaceAll("\\[img=.*?\\]", ""));

                // Roughly three lines' worth of characters: the width less 25dp, divided by
                // charWidth, times 3. At 1080 pixels, density 3 and charWidth 42, (1005 / 42) * 3
                // gives 71, so longer text is cut to 71 characters plus "...". While charWidth is
                // 0 the float division yields infinity, the cast gives Integer.MAX_VALUE and
                // nothing is cut.
                int index = (int) (((contentWidth - 15 * density) - (10 * density)) / charWidth * 3);
                if (index < subtitle.length()) {
                    subtitle = subtitle.substring(0, index) + "...";
                }
            }
            tag.subtitle.setText(subtitle);

            tag.time.setText(time);
            if (article.getCover() != null && article.getCover().getPhoto() != null) {
                url = StringUtils.getImageUrl(article.getCover().getPhoto());
            }
            // The cover is requested at the full width less 15dp by 150dp high, which is 1035 by
            // 450 pixels at density 3.
            int l_width = (int) (contentWidth - 15 * density);
            int l_height = (int) (150 * density);
            ImageUtil.loadImage(context, tag.cover, url, l_width, l_height);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // A view inflated without a parent carries no layout params, so a MATCH_PARENT set is
            // made, and its height is then replaced by itemHeight.
            if (params == null) params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            params.height = itemHeight;
            convertView.setLayoutParams(params);
        }
        return convertView;
    }

    /**
     * Estimates display width in full-width units: "ab" plus one CJK character gives 0.5 + 0.5 + 1
     * = 2.0. Sums are always multiples of 0.5, so the one-decimal format never changes the value,
     * and the US symbols keep the "." separator that Double.valueOf can parse. An empty string
     * gives 0.0.
     */
    public static double measureStringWidth(String value) {
        DecimalFormat df = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
        double valueLength = 0;
        for (int i = 0; i < value.length(); i++) {
            // 单字节字符长度为0.5，其他字符长度为1
            if (value.charAt(i) <= '\u00ff') {
                valueLength += 0.5;
            } else {
                valueLength += 1;
            }
        }
        return Double.valueOf(df.format(valueLength));
    }

    /**
     * Holder for the single-column row views; it is set as the tag and read back in the same call.
     */
    class ViewHolder {
        ImageView cover;
        TextView title;
        TextView subtitle;
        TextView time;
    }
}
