/*
 * Loads one school-introduction article from the link passed in the intent and renders it as HTML
 * in a web view. onCreate sets the title from the intent's name and sets up the web view. It sends
 * the request only when the link is a valid web URL. The response listener stores the article and
 * calls renderArticle. renderArticle formats the detail text, swaps each [img=...] tag for a
 * centred img element sized to the screen, and loads the display time plus the body. Cached
 * responses render without any message, while an empty network response shows a failure toast.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.view.MyScrollWebView;
import com.renvenia.util.TextUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Article;
import net.pellato.android.duxue.entity.request.ShowSchoolIntroduceDetailRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowSchoolIntroduceDetailResponse;

/**
 * 学校介绍详情页
 *
 */
public class SchoolIntroduceDetailActivity extends BaseActivity implements View.OnClickListener {

    protected Context mContext;

    private String url;

    private String title;

    private int imageWidth;

    /**
     * Set by the listener just before each renderArticle call; renderArticle needs it non-null.
     */
    private Article article;

    /**
     * Parallel lists filled by extractImages: entry i of imageTags is a raw tag and entry i of
     * imageReplacements is its HTML, so both must keep the same length and order.
     */
    private ArrayList<String> imageReplacements; // 替换后的图片html

    private ArrayList<String> imageTags; // 原始的[img=...]标签
    private MyScrollWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.old_activity_webview);

        mContext = this;

        url = getIntent().getStringExtra("link");
        title = getIntent().getStringExtra("name");
        initViews();

        // An empty or malformed link sends no request, leaving only the title and an empty web
        // view.
        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
            requestDetail();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        setTitleText(title);
        setupWebView();
    }

    private void requestDetail() {
        ShowSchoolIntroduceDetailRequest request = new ShowSchoolIntroduceDetailRequest(url,
                new SchoolIntroduceDetailResponseListener());
        // With caching on, both onCacheResponse and onResponse can render the article.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    public void setupWebView() {
        webView = (MyScrollWebView) findViewById(R.id.msw_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 重新计算宽度
    }

    public void setTitleText(String text) {
        TextView titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(text);

        ImageView topBarBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        topBarBack.setOnClickListener(this);
    }

    public void renderArticle() {
        // An article without detail renders as an empty body instead of passing null to the steps
        // below.
        if (article.getDetail() == null) { // 无详情
            article.setDetail("");
        }

        String title = "<p style = 'word-break:break-all;font-weight:bold'><font size='5' color='#e4a280'>"
                + article.getTitle() + "</font></p>";
        String time = "<p style = 'word-break:break-all'><font size='3' color='#bfbfbf'>"
                + article.getDisplayTime() + "</font></p>";

        // 文章图片宽度：手机像素宽度-文章左右距离5dp
        imageWidth = (int) (Common.getInstance().getScreenWidth() / Common.getInstance().getScreenDensity()
                - 5 * Common.getInstance().getScreenDensity() * 2);
        // imageWidth, computed just above, must be set before extractImages writes it into each
        // img tag. For example, screen width 1080 and density 3 give 1080/3 − 5·3·2 = 360 − 30 =
        // 330 after truncation to int. formatContent runs first, so tags are matched in the
        // formatted text.
        article.setDetail(TextUtil.formatContent(article.getDetail()));
        // 格式化图片
        extractImages(article.getDetail());
        // String.replace swaps every occurrence of a tag. A tag repeated in the text is therefore
        // fully replaced on its first pass, and later identical entries find nothing left.
        for (int i = 0; i < imageReplacements.size(); i++) {
            article.setDetail(article.getDetail().replace(imageTags.get(i), imageReplacements.get(i)));
        }

        // The body sits in a pre block with pre-wrap so the text keeps its own line breaks and
        // spaces while long lines still wrap. The prefixed variants cover other engines.
        String content = "<pre style='line-height:28px;"
                + "text-align:justify;word-wrap:break-word;white-space:pre-wrap;white-space:-moz-pre-wrap;white-space:"
                + "-pre-wrap;white-space:-o-pre-wrap;font-size:16px;font-color:black'>" + article.getDetail() + "</pre>";
        // The page is the time line followed by the body, passed as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(null, time + content, "text/html", "utf-8", null);
    }

    /**
     * 截取图片
     *
     * @param content 要截取的内容
     */
    private void extractImages(String content) {
        if (content != null) {
            // Non-greedy group: in "[img=a.jpg]x[img=b.jpg]" it captures a.jpg and b.jpg
            // separately instead of one span up to the last bracket.
            Pattern p = Pattern.compile("\\[img=(.*?)\\]");
            Matcher m = p.matcher(content);
            // Both lists are rebuilt on each call with content, so a cached render followed by a
            // network render carries no old tags.
            imageReplacements = new ArrayList<String>();
            imageTags = new ArrayList<String>();
            while (m.find()) {
                // With a width of 330, [img=a.jpg] becomes a centred paragraph holding an img with
                // src 'a.jpg' and width '330px'.
                String temp = "<p style = 'text-align:center'><img src = '" + m.group(1) + "' width = '" + imageWidth
                        + "px'></p>";
                imageReplacements.add(temp);
                imageTags.add(m.group());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Shows a progress dialog while the request runs and renders whatever article arrives from
     * cache or network. It shows a toast for server or network errors.
     */
    public class SchoolIntroduceDetailResponseListener implements ResponseListener {

        @Override
        public void onResponse(Object responseEntity) {
            applyArticleOrShowError((ShowSchoolIntroduceDetailResponse) responseEntity);
        }

        @Override
        public void onCacheResponse(Object responseEntity) {

            // Cached data renders only when it holds an article and never shows an error.
            applyArticle((ShowSchoolIntroduceDetailResponse) responseEntity);
        }

        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(SchoolIntroduceDetailActivity.this, R.string.progressing);
        }

        public void applyArticle(ShowSchoolIntroduceDetailResponse showArticleResponse) {

            if (showArticleResponse != null && showArticleResponse.getArticle() != null) {

                article = showArticleResponse.getArticle();
                renderArticle();

            }

        }

        /**
         * Network result: renders when an article is present, otherwise shows the get_fail toast
         * at the bottom of the screen.
         */
        public void applyArticleOrShowError(ShowSchoolIntroduceDetailResponse showArticleResponse) {
            if (showArticleResponse != null && showArticleResponse.getArticle() != null) {

                article = showArticleResponse.getArticle();
                renderArticle();

            } else {

                GravityToast.show(SchoolIntroduceDetailActivity.this, R.string.get_fail, Toast.LENGTH_SHORT,
                        Gravity.BOTTOM);
            }

        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A CustomError carries the server's own error text. Any other Volley error gets the
            // generic network message.
            if (volleyError instanceof CustomError) {
                InterfaceResponse response = ((CustomError) volleyError).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            ProgressDialog.getInstance().dismiss();
        }

    }

}
