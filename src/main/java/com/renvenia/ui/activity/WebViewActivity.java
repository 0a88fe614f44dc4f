/*
 * Shows one article in a WebView, taken either from an Article passed in the intent or fetched
 * from a link through a cached Volley request. Once articleDetail is set, updateView fills the
 * title bar and loadContent builds an HTML page with the title, time and body, turning each
 * [img=...] tag in the body into a centered image sized to the screen. When the page finishes
 * loading, a javascript: URL adds click handlers to the images that call openImage through the
 * "imagelistner" bridge. For activity articles a sign-up button opens a second page built from
 * user, class and activity ids.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.bean.data.Article;
import com.renvenia.russula.R;
import com.renvenia.ui.view.MyScrollWebView;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.AppShowArticleRequest;
import net.pellato.android.duxue.entity.response.AppShowArticleResponse;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WebViewActivity.class.getSimpleName();
	
	protected Context context;
	
	private MyScrollWebView webView;
	
	private String notificationType;
	
	/**
	 * Static, so every instance shares it, though collectImages gives it a fresh list on each
	 * call; entry i pairs with entry i of imageTags.
	 */
	private static ArrayList<String> imageHtmls = new ArrayList<String>();
	private ArrayList<String> imageTags;
	private Article article;
	
	/**
	 * Stays null until a request delivers an article, and every handler that reads it checks for
	 * null first.
	 */
	private AppShowArticleResponse.Article articleDetail;
	
	private String coverUrl = null;
	
	/**
	 * Set in loadContent before collectImages writes it into each img width attribute.
	 */
	private int imageWidth;
	
	private Parcelable dataTag;
	private String tempValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.old_activity_webview);
		context = this;
		
		initWebView();
		
		ImageView ivBack = (ImageView)findViewById(R.id.iv_top_bar_back);
		ivBack.setOnClickListener(this);
		
		String link = getIntent().getStringExtra("link");
		dataTag = getIntent().getParcelableExtra("org_main_dataTag");
		tempValue = getIntent().getStringExtra("tempValue");
		notificationType = getIntent().getStringExtra("notification_type");
		
		// An Article extra takes priority, and its link replaces the one from the "link" extra
		// even when it is empty.
		if (dataTag != null && dataTag instanceof Article) {
			article = (Article) dataTag;
			link = article.link;
			if (TextUtils.isEmpty(link)) {
				updateView();
			}
		}
		
		if (!TextUtils.isEmpty(link)) {
			loadArticle(link);
		}
		
		final TextView tv_postData = (TextView) findViewById(R.id.tv_postData);
		tv_postData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps before the article has loaded do nothing, because the activity id comes
				// from the loaded detail.
				if (articleDetail == null) {
					return;
				}
				int activityId = articleDetail.getId();
				String class_id = NormalUtil.getCurrentClassId();
				String userId = String.valueOf(Common.getInstance().getCurrentUserId());
				// The page URL carries the current user id, class id and the article's id as query
				// parameters.
				String url = AppConfig.getInstance().getBaseUrl() + "wap/school_activity.honggu?uid=" + userId + "&class_id=" +class_id + "&activity_id=" + activityId;
				Intent intent = new Intent(WebViewActivity.this, WebViewDetailActivity.class);
				intent.putExtra("urlPath", url);
				intent.putExtra("isnotificationarticle",true);
				startActivity(intent);
			}
		});
		
		// 如果是活动，根据是否已报名结束，显示不同状态
		if(article != null && article.activityType == 1) {
			tv_postData.setVisibility(View.VISIBLE);
			if(article.applyExpired) { // 已经报名结束
				tv_postData.setText(R.string.apply_no_time);
				tv_postData.setBackgroundColor(getResources().getColor(R.color.gray));
				tv_postData.setEnabled(false);
				tv_postData.setTextColor(getResources().getColor(R.color.dark_grey));
			}
		}
	}
	
	
    public void initWebView() {
    	
		webView = (MyScrollWebView) findViewById(R.id.msw_webview);
		
		webView.getSettings().setJavaScriptEnabled(false);
		
		webView.getSettings().setBuiltInZoomControls(false);
		
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.getSettings().setSaveFormData(false);
		
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		// The page reaches the bridge object as window.imagelistner, the name the injected script
		// calls.
		webView.addJavascriptInterface(new JavascriptInterface2(this), "imagelistner");
		webView.setWebViewClient(new MyWebViewClient());

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	public void loadContent() {
		// TextUtils.isEmpty is also true for null, so a missing body becomes "" before it is
		// formatted and searched.
		if(TextUtils.isEmpty(articleDetail.getDetail())) {
			articleDetail.setDetail("");
		}
		String titleHTML = "<p style = 'word-break:break-all;font-weight:bold'><font size='5' color='#e4a280'>"
				+ articleDetail.getTitle() + "</font></p>";
		String timeHTML = "<p style = 'word-break:break-all'><font size='3' color='#bfbfbf'>"
				+ articleDetail.getDisplayTime() + "</font></p>";

		// 根据屏幕宽度计算出图片插入的html标签中宽度的值
		imageWidth = (int) ((Common.getInstance().getScreenWidth() / Common.getInstance()
				.getScreenDensity()) - 10 * Common.getInstance().getScreenDensity());

		// The body is formatted first, so image tags are matched and replaced in the formatted
		// text.
		articleDetail.setDetail(TextUtil.formatContent(articleDetail.getDetail()));
	
		collectImages(articleDetail.getDetail());
		
		// 把图片的html文本插入到对应位置
		for (int i = 0; i < imageHtmls.size(); i++) {
			articleDetail.setDetail(articleDetail.getDetail().replace(imageTags.get(i),
					imageHtmls.get(i)));
		}
		
		// A pre element keeps the body's line breaks, and the wrap styles stop long lines from
		// running off the screen.
		String endHTML = "<pre style='line-height:28px;text-align:justify;"
				+ "word-wrap:break-word;white-space:pre-wrap;white-space:-moz-pre-wrap;"
				+ "white-space:-pre-wrap;white-space:-o-pre-wrap;font-size:16px;font-color:black'>"
				+ articleDetail.getDetail() + "</pre>";

		StringBuilder sb = new StringBuilder();
		// When a tempValue extra was passed, the title line is left out and the page starts with
		// the time.
		if(tempValue == null) {
			sb.append(titleHTML);
		}
		sb.append(timeHTML);
		sb.append(endHTML);
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
	}
	
	private void collectImages(String detail) {		
		if (detail != null) {
			// The lazy (.*?) stops at the first closing bracket, so "[img=a][img=b]" gives two
			// matches, a and b, instead of one.
			Pattern pattern = Pattern.compile("\\[img=(.*?)\\]");
			Matcher matcher = pattern.matcher(detail);
			imageHtmls = new ArrayList<String>();
			imageTags = new ArrayList<String>();
			while (matcher.find()) {
				// 构造插入图片的html标签<p>标签有换行作用
				String html = "<p style = 'text-align:center'><img src = '"
						+ StringUtils.getImageUrl(matcher.group(1)) + "' width = '"
						+ imageWidth + "px'></p>";
				imageHtmls.add(html);
				imageTags.add(matcher.group());
			}
		}

	}
	
	/**
	 * Reuses the link's path for the request and sends its query parameters along with the access
	 * token, and a link that cannot be parsed is dropped without an error.
	 */
	private void loadArticle(String urlString) {
		Uri uri;
		try {
			uri = Uri.parse(urlString);
		} catch (Exception e) {
			return;
		}
		Map<String, String> params = getQueryParams(uri);
		if (params == null) {
			params = new TreeMap<String, String>();
		}
		// Map.put overwrites any access_token already in the link's query.
		params.put("access_token", Common.getInstance().getAccessToken());

		AppShowArticleRequest request = new AppShowArticleRequest(uri
				.getPath(), params, new ResponseListener() {
			@Override
			public void onErrorResponse(VolleyError e) {

			}

			@Override
			public void onFinish() {

			}

			public void onArticleLoaded(AppShowArticleResponse response) {
				if (response.getArticle() != null) {
					articleDetail = response.getArticle();
					updateView();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(Object t) {
				// Network and cache results both re-render the whole page whenever they carry an
				// article, so both may update the view in turn.
				AppShowArticleResponse response = (AppShowArticleResponse) t;
				if (response.getArticle() != null) {
					articleDetail = response.getArticle();
					updateView();

				}
			}

			@Override
			public void onCacheResponse(Object t) {
				onArticleLoaded((AppShowArticleResponse) t);
			}
		});
		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}
	
	/**
	 * Does nothing until articleDetail is set, which is why onCreate and the request callbacks can
	 * both call it.
	 */
	public void updateView() {
		if (articleDetail == null) {
			return;
		}
		updateTitleBar();
		loadContent();
	}
	
	private void updateTitleBar() {
		// coverUrl is only updated when a non-empty small cover exists and otherwise keeps its
		// earlier value.
		if (articleDetail != null && articleDetail.getCover() != null) {
			if (!TextUtils.isEmpty(articleDetail.getCover().getSmall())) {
				coverUrl = articleDetail.getCover().getSmall();
			}
		}
		String title = articleDetail.getTitle();
		// A non-empty article type replaces the article title in the top bar.
		if (!TextUtils.isEmpty(articleDetail.getArticleType())) {
			title = articleDetail.getArticleType();
		}

		showTitle(title);
	}
	
	public void showTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.tv_top_bar_title);
		tv.setText(title);
	}
	
	@Override
	public void onClick(View v) {
		// Both back controls close the screen.
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
		case R.id.backbtn:
			finish();
			break;

		}
	}
	
	public class JavascriptInterface2 {
		
		private Context context;

		public JavascriptInterface2(Context context) {
			this.context = context;
		}

		/**
		 * 点击大图查看
		 * */
		@JavascriptInterface
		public void openImage(String img) {
			// The tapped image's src is passed in the "image" extra to the full-image screen.
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
		}

	}
	
	private void injectImageClickScript() {
		// Images inside a, td or div parents get no click handler, and every other img gets one
		// that passes its src to openImage.
		webView.loadUrl("javascript:(function(){" +
				"var objs = document.getElementsByTagName(\"img\"); " +
				"for(var i=0;i<objs.length;i++) " +
				" { " +
				" if(objs[i].parentNode.tagName.toLowerCase()!=\"a\" " +
				"&& objs[i].parentNode.tagName.toLowerCase()!=\"td\" " +
				"&& objs[i].parentNode.tagName.toLowerCase()!=\"div\"){" +
				" objs[i].onclick=function()  " +
				"  {  " +
				"    window.imagelistner.openImage(this.src);  " +
				"    }  " +
				"  }  " +
				"  } " +
				"  })()");
	}
	
	/**
	 * Leaves URL loading, page start and errors to the default handling and adds only the
	 * image-click script.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Runs after the page has finished loading, because the img elements it looks for
			// exist only then.
			injectImageClickScript();

			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Toast.makeText(this, R.string.share_done, Toast.LENGTH_LONG).show();

	}
	
	/**
	 * Returns null when the link has no query, and loadArticle swaps that for an empty map. The
	 * TreeMap keeps parameters sorted by name, and a repeated name keeps only the first value,
	 * since getQueryParameter returns that one.
	 */
	private Map getQueryParams(Uri uri) {

		Set<String> paramNames = uri.getQueryParameterNames();

		if (paramNames == null || paramNames.size() == 0) {
			return null;
		}
		Map<String, String> myParams = new TreeMap<String, String>();
		Iterator<String> it = paramNames.iterator();
		while (it.hasNext()) {
			String paramName = it.next();
			String paramValue = uri.getQueryParameter(paramName);
			myParams.put(paramName, paramValue);
		}
		return myParams;
	}
	
}
