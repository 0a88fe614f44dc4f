/*
 * Shows the paged article list of one channel. Pages of 10 are loaded by pull-to-refresh and by
 * scrolling to the last item. Each page arrives through ShowArticlesListResponseListener, which
 * adds it to the shared articles list and notifies whichever adapter matches the row layout.
 * isLoading, set in onStart and cleared in onFinish, keeps one page request in flight at a time. A
 * refresh asked for during a load is held in refreshPending and started from onFinish. requestPage
 * is the page asked for. currentPage is only moved to it after a successful network response, and
 * noMoreData stops further scrolling loads once a short or failed page arrives.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.widget.adapter.ArticleListAdapter;
import com.renvenia.widget.adapter.ArticleListThreeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.LoadMoreListView.OnLastItemVisibleListener;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Article;
import net.pellato.android.duxue.entity.request.ShowArticlesListRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowArticlesListResponse;
import net.pellato.android.duxue.module.common.BrowserActivity;

public class ArticlesListActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Intent extra key for the channel's data tag. The same key string is reused when passing an
     * article to the detail screen.
     */
    private static final String DATA_TAG_EXTRA = "org_main_dataTag";
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * Static, so the column mode is shared by every instance of this screen. onDestroy resets it
     * to false so the next opening starts in single-column mode.
     */
    public static boolean isTwoColumnMode = false;
    protected Context context;
    private String groupName;    // 标题
    private LoadMoreListView listView;
    private String dataTag;
    /**
     * Set when a page returns fewer than PAGE_SIZE articles or fails. It is cleared only when a
     * refresh starts again from page 1.
     */
    private boolean noMoreData = false;
    private boolean isLoading = false;
    private boolean refreshPending = false;
    private int currentPage = FIRST_PAGE;
    private int requestPage = FIRST_PAGE;
    private SwipeRefreshLayout refreshLayout;
    private List<Article> articles; // 暂存资讯信息
    private int dividerHeight;// 模板2分割线
    private int imageHeight;// 根据机型调整模板3图片的大小
    private float density;// 屏幕信息
    private ArticleListAdapter articleAdapter;// 首页模板2适配器
    private ArticleListThreeAdapter articleThreeAdapter; // 首页模板3适配器
    private int layoutId = 0;
    private ContentResolver contentResolver;
    private JsonUtil<Article> jsonUtil;
    protected boolean isCreated = false;

    /**
     * Articles split into rows of four for two-column mode. groupArticles replaces this list with
     * a new one on each call.
     */
    private ArrayList<List<Article>> groupedArticles = new ArrayList<List<Article>>();

    /**
     * Launches this screen with the channel's data tag and the title shown in the top bar.
     */
    public static void start(final Activity activity, String dataTag, String channelName) {
        Intent intent = new Intent();
        intent.setClass(activity, ArticlesListActivity.class);
        intent.putExtra(DATA_TAG_EXTRA, dataTag);
        intent.putExtra("group_name", channelName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_articles_list);
        context = this;
        contentResolver = getContentResolver();

        jsonUtil = new JsonUtil<Article>();

        density = Common.getInstance().getScreenDensity();
        dataTag = getIntent().getStringExtra(DATA_TAG_EXTRA);
        groupName = getIntent().getStringExtra("group_name");
        // layoutId is fixed from template id "3" here. It must be set before initTopBar and
        // initViews, because both branch on it.
        layoutId = getLayoutResByTemplate(TemplateType.TYPE_ID_THREE);
        articles = new ArrayList<Article>(20);

        initTopBar();
        initViews();
        loadArticles(currentPage);
    }

    public void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The same highlight color is used for all four steps of the refresh spinner.
        int colorResId = ThemeUtils.resolveThemeAttribute(this,
                R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorScheme(colorResId, colorResId, colorResId, colorResId);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts paging at page 1 and clears the end flag. The list is replaced
                // when page 1 arrives. While another page is loading, the refresh waits until that
                // request finishes.
                if (isLoading) {
                    refreshPending = true;
                    return;
                }
                requestPage = FIRST_PAGE;
                noMoreData = false;
                loadArticles(requestPage);
            }
        });
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Scrolling loads are skipped before any article has arrived and after the last
                // page. This keeps an empty list from asking for page 2.
                if (!noMoreData && articles.size() > 0) {
                    if (!isLoading) {
                        // The next page is based on currentPage, the last page that loaded, rather
                        // than requestPage. For example, after pages 1 and 2 have loaded, reaching
                        // the bottom requests page 3.
                        requestPage = currentPage + 1;
                        loadArticles(requestPage);
                    }
                }
            }
        });
        //动态切换 设置列表adapter
        if (layoutId == R.layout.item_channel_template_2) {
            setupListAdapter();
        } else if (layoutId == R.layout.item_channel_template_3) {
            // The template 3 image height is the pixel height of a bundled background image once
            // decoded for this device.
            dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_3_dividerHeight);
            imageHeight = BitmapFactory.decodeResource(getResources(), R.drawable.liebiao_bg3).getHeight();
            // A top padding of 10 dp converted by screen density, for example 30 px at density
            // 3.0.
            listView.setPadding(0, (int) (10 * density), 0, 0);
            listView.setDividerHeight(dividerHeight);
            listView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            articleThreeAdapter = new ArticleListThreeAdapter(this, articles,
                    layoutId, imageHeight);
            listView.setAdapter(articleThreeAdapter);
        }
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position indexes straight into articles.
                Article article = articles.get(position);
                // Opening order: an article URL opens in the in-app browser. Failing that, a link
                // that matches the web URL pattern opens the detail screen with the whole article.
                // Otherwise a no-data toast is shown.
                if (!TextUtils.isEmpty(article.getArticleUrl())) {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("url", article.getArticleUrl());
                    context.startActivity(intent);
                } else if (!TextUtils.isEmpty(article.getLink()) && Patterns.WEB_URL.matcher(article.getLink()).matches()) {
                    Intent intent = new Intent(ArticlesListActivity.this,
                            SchoolIntroduceDetailActivity.class);
                    intent.putExtra("org_main_dataTag", (Serializable) articles.get(position));
                    intent.putExtra("link", articles.get(position).getLink());
                    intent.putExtra("name", articles.get(position).getTitle());
                    intent.putExtra("isJingPin", false);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置adapter
     */
    public void setupListAdapter() {
        // Two-column mode rebuilds groupedArticles from the articles loaded so far, and
        // imageHeight keeps whatever value it already held. Single-column mode sets the image
        // height to 270 dp in pixels, for example 540 at density 2.0.
        if (isTwoColumnMode) {
            groupArticles();
        } else {
            imageHeight = (int) (270 * density);
        }
        // 设置分割线高度
        dividerHeight = (int) getResources().getDimension(
                R.dimen.item_channel_template_2_dividerHeight);
        listView.setPadding(0, (int) (10 * density), 0, 0);
        listView.setDividerHeight(dividerHeight);
        listView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        // A new adapter is built on each call, so a mode switch picks up the freshly grouped rows
        // and image height.
        articleAdapter = new ArticleListAdapter(this, articles, groupedArticles, layoutId, imageHeight);
        listView.setAdapter(articleAdapter);
    }

    public void initTopBar() {
        // The column-switch button is shown only for the template 2 layout, the only layout that
        // setupListAdapter serves. For other layouts it is hidden.
        boolean showRightButton = layoutId == R.layout.item_channel_template_2;
        TextView textView = (TextView) findViewById(R.id.tv_top_bar_title);
        textView.setText(groupName);
        ImageView leftButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        leftButton.setOnClickListener(this);
        ImageView rightButton = (ImageView) findViewById(R.id.iv_top_bar_right);
        if (!showRightButton) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setOnClickListener(this);
        }

    }

    /**
     * Nothing is sent while a page is loading. isLoading itself only becomes true when the
     * listener's onStart runs.
     */
    private void loadArticles(int pageIndex) {
        if (!isLoading) {
            // String.replace removes every occurrence of the prefix in the tag, not just a leading
            // one, to get the channel id.
            String channelId = dataTag.replace(AppConfig.getInstance().getDataTagPrefix(), "");
            ShowArticlesListRequest request = new ShowArticlesListRequest(channelId, pageIndex, PAGE_SIZE,
                    new ShowArticlesListResponseListener());
            request.setShouldCache(true);
            VolleyUtil.addRequest(request);
        }
    }

    /**
     * Adds the page to the end of the list. Callers clear the list first when page 1 should
     * replace the contents.
     */
    public void appendArticles(ShowArticlesListResponse response) {
        articles.addAll(response.getArticles());
    }

    public void notifyAdapters() {
        if (layoutId == R.layout.item_channel_template_2) {
            articleAdapter.notifyDataSetChanged();
        } else if (layoutId == R.layout.item_channel_template_3) {
            articleThreeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits articles into rows of four. It uses rowCount = size / 4, rounded up. With no articles
     * the previous grouping is kept unchanged.
     */
    public void groupArticles() {
        if (articles.size() > 0) {
            int group = 4;
            int rowCount = 0;
            if (articles.size() % group == 0) {
                rowCount = articles.size() / group;
            } else {
                rowCount = articles.size() / group + 1;
            }  //10/4  2.5
            groupedArticles = new ArrayList<List<Article>>();
            for (int i = 0; i < rowCount; i++) {
                int column = group;
                // The last row takes only the remainder. For example, 10 articles give 3 rows:
                // rows 0 and 1 get four articles each, and row 2 gets 10 - 8 = 2.
                if ((articles.size() - group * i) < group) {
                    column = articles.size() - group * i;
                }
                List<Article> temp = new ArrayList<Article>();
                for (int j = group * i; j < group * i + column; j++) {
                    temp.add(articles.get(j));
                }
                groupedArticles.add(temp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.iv_top_bar_right:
                // Switching flips the shared mode, then rebuilds the adapter for the new mode.
                isTwoColumnMode = !isTwoColumnMode;
                // 设置列表adapter
                setupListAdapter();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        isTwoColumnMode = false;
        super.onDestroy();
    }

    private class ShowArticlesListResponseListener implements ResponseListener {

        /**
         * Marks a load as running and shows the spinner for any page, not only for
         * pull-to-refresh.
         */
        @Override
        public void onStart() {
            isLoading = true;
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onFinish() {
            isLoading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // A refresh that came in during the load is started now that isLoading is false, again
            // from page 1 with the end flag cleared.
            if (refreshPending) {
                refreshPending = false;
                requestPage = FIRST_PAGE;
                noMoreData = false;
                loadArticles(requestPage);
            }
        }

        @Override
        public void onResponse(Object response) {
            ShowArticlesListResponse articlesResponse = (ShowArticlesListResponse) response;
            handleNextPage(articlesResponse);
        }

        @Override
        public void onCacheResponse(Object response) {
            // A cached copy only fills the list when page 1 was asked for. Cached copies of later
            // pages are ignored, so they cannot be appended twice.
            handleFirstPage((ShowArticlesListResponse) response);
        }

        public void handleFirstPage(ShowArticlesListResponse articlesResponse) {
            if (articlesResponse != null && articlesResponse.getArticles() != null) {
                if (requestPage == FIRST_PAGE) {
                    articles.clear();
                    appendArticles(articlesResponse);
                    // 刷新listview
                    notifyAdapters();
                }
            }
        }

        public void handleNextPage(ShowArticlesListResponse articlesResponse) {
            if (articlesResponse != null && articlesResponse.getArticles() != null) {
                // A page shorter than PAGE_SIZE is treated as the last one. For example, 7
                // articles on page 3 stop further scrolling loads.
                if (articlesResponse.getArticles().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                // When page 1 arrives, it replaces the list, including any cached page 1 shown
                // earlier.
                if (requestPage == FIRST_PAGE) {
                    articles.clear();
                }
                appendArticles(articlesResponse);
                // 刷新listview
                notifyAdapters();
                // currentPage moves forward only here, after a successful page. A failed page
                // leaves it unchanged.
                currentPage = requestPage;
            } else {
                GravityToast.show(ArticlesListActivity.this,
                        R.string.get_fail,
                        Toast.LENGTH_SHORT,
                        Gravity.BOTTOM);
                // A null or empty-bodied response also ends paging until the next refresh.
                noMoreData = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network errors only show a toast. Paging state is unchanged, so scrolling to the
            // bottom again retries the same page.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
