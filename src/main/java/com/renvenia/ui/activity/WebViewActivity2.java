/*
 * Shows articles as swipeable pages: each article's type picks a page layout, the pages sit in a
 * ViewPager, and the selected page's article becomes currentArticle, which the share menu and the
 * handler read. Article text is HTML-escaped, its [img=...] tags are turned into centered img
 * elements, and the result is loaded into the page's WebView. That WebView's client adds a click
 * script which calls back into JavascriptInterface2 to open the tapped image. The share menu
 * downloads the article image on a worker thread and posts a message whose what code tells the
 * handler to close the progress dialog.
 */
package com.renvenia.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.Article;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.util.TextUtil;
import com.renvenia.util.TimeUtil;
import com.renvenia.widget.adapter.Chapter_Share_TanChu_Adapter;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.ProgressDialog;

/**
 * 类说明：以ViewPager分页展示文章详情的WebView界面
 */
public class WebViewActivity2 extends BaseActivity {

	/**
	 * Article of the selected page, set in initPager for startPosition and in onPageSelected; the
	 * share listener and the handler both do nothing while it is null.
	 */
	protected Article currentArticle;

	protected Context context;
	private ContentResolver contentResolver;

	private SharedPreferences preferences; // 用户的偏好会话信息
	/** 图片的宽度 */
	private int imageWidth;
	private boolean loaded;

	/**
	 * Index from the intent extra "position"; a missing extra or -1 both mean the first entry.
	 */
	private int startPosition;

	List<Article> articles = new ArrayList<Article>();
	private ViewPager pager;
	/**
	 * Kept in step with pageArticles: entry n of pageViews shows entry n of pageArticles, and the
	 * adapter and page listener index both lists by pager position.
	 */
	private ArrayList<View> pageViews;
	private ArrayList<Article> pageArticles;
	private PagerAdapter pagerAdapter;
	private LinearLayout pagerContainer;
	/**
	 * Filled together by parseImageTags, so entry n here is the HTML for the tag text at entry n
	 * of imgTags; buildContentHtml reads both lists.
	 */
	private ArrayList<String> imgReplacements = new ArrayList<String>(); // 图片占位符的替换html代码
	private ArrayList<String> imgTags; // 截取到的图片标签
	private JsonUtil<Article> jsonUtil;

	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	private IWXAPI wxApi;
	/**
	 * Created on the main thread, so messages sent from the download threads are handled here;
	 * codes 2 and 3 come from share items 0 and 1 and only close the progress dialog, and only
	 * while currentArticle is set.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (currentArticle != null) {
				String title = "";
				String introduction = "";
				String shareUrl = "";
				if (currentArticle.title == null) {
					title = getString(R.string.no_title);
				} else {
					title = currentArticle.title;
				}
				if (currentArticle.introduction == null) {
					introduction = getString(R.string.no_introduction);
				} else {
					introduction = currentArticle.introduction;
				}
				if (currentArticle.url != null
						&& !"".equals(currentArticle.url)) {
					shareUrl = currentArticle.url;
				}
				switch (msg.what) {
				
				case 2:
					ProgressDialog.getInstance().dismiss();
					break;
				case 3:
					ProgressDialog.getInstance().dismiss();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Set from the current article's image by the share listener; when that article has no image
	 * URL the earlier value stays.
	 */
	private String shareImageUrl = null;// 分享到微信时的图片url

	private PopupWindow sharePopupWindow;
	private RelativeLayout sharePopupLayout;
	private boolean pageLoaded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);// 调用皮肤设置管理类
		setContentView(R.layout.activity_root_pagerwebview);
		context = this;
		// 用户的偏好会话信息
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		contentResolver = getContentResolver();
		jsonUtil = new JsonUtil<Article>();
		// 获取屏幕尺寸
		screenWidth = Common.getInstance().getScreenWidth();
		screenHeight = Common.getInstance().getScreenHeight();
		// 获取屏幕密度
		screenDensity = Common.getInstance().getScreenDensity();
		// Width in px for the img tags: screen width in density-independent units minus 10 times
		// the density, e.g. 1080 px at density 3.0 gives 360 - 30 = 330.
		imageWidth = (int) (screenWidth / screenDensity - 10 * screenDensity);
		startPosition = getIntent().getIntExtra("position", 0);
		if (startPosition == -1) {

			startPosition = 0;
		}
		// initPager runs before initData and before wxApi is set, and nothing it calls uses wxApi.
		initPager();
		initData(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

	}

	/**
	 * 为所有内容分界面加载阅读内容
	 * 
	 * @param view
	 * @param article
	 */
	public void loadArticle(View view, Article article) {
		TextUtil.formatContent(article.content);
		// Must run before buildContentHtml, which reads the tag lists this fills.
		parseImageTags(article.content);
		String content = buildContentHtml(article.content);

		// Inside pre with pre-wrap the escaped text keeps its line breaks, while long words wrap
		// instead of widening the page.
		String html = "<pre style='line-height:28px;text-align:justify;word-wrap:break-word;white-space:pre-wrap;white-space:-moz-pre-wrap;white-space:-pre-wrap;white-space:-o-pre-wrap;font-size:16px;font-color:black'>"
				+ content + "</pre>";
		WebView webView = setupWebView(view, article);
		// The HTML is passed as data rather than fetched from a URL, with no base URL.
		webView.loadDataWithBaseURL(null, "" + html, "text/html", "utf-8", null);
	}

	/**
	 * 将文章正文编码为HTML文本，并把图片标签替换为对应的图片代码
	 * 
	 * @param content
	 * @return
	 */
	private String buildContentHtml(String content) {
		// With no content or no parsed tags, the whole text is only HTML-escaped. A null content
		// gives empty text.
		if (content == null || imgTags == null) {
			return TextUtils.htmlEncode(content == null ? "" : content);
		}
		// Walks the tags in match order, searching each one from the end of the previous one, so
		// repeated identical tags pair with successive occurrences; e.g. "a[img=x]b" gives escaped
		// "a", then the replacement, then escaped "b". A tag not found after last is skipped and
		// its text stays in the escaped output.
		StringBuilder builder = new StringBuilder();
		int last = 0;
		for (int i = 0; i < imgReplacements.size() && i < imgTags.size(); i++) {
			String tag = imgTags.get(i);
			int index = content.indexOf(tag, last);
			if (index < 0) {
				continue;
			}
			builder.append(TextUtils.htmlEncode(content.substring(last, index)));
			builder.append(imgReplacements.get(i));
			last = index + tag.length();
		}
		// Escapes the tail after the last replaced tag, or the whole text if no tag was found.
		builder.append(TextUtils.htmlEncode(content.substring(last)));
		return builder.toString();
	}

	/**
	 * 截取出文章中所有的图片标签
	 * 
	 * @param contents
	 */
	private void parseImageTags(String contents) {
		if (contents != null) {

			// The lazy group stops at the first ], so "[img=a][img=b]" yields two tags with the
			// values a and b.
			Pattern imgPattern = Pattern.compile("\\[img=(.*?)\\]");
			Matcher matcher = imgPattern.matcher(contents);
			// New lists replace the previous article's only when contents is non-null; with null
			// content the old lists remain, but buildContentHtml does not read them then.
			imgReplacements = new ArrayList<String>();
			imgTags = new ArrayList<String>();
			while (matcher.find()) {
				// The value is escaped before it goes into the src attribute; String.valueOf turns
				// a null result into the text null.
				String imgHtml = "<p style = 'text-align:center'><img src = '"
						+ TextUtils.htmlEncode(String.valueOf(StringUtils.getImageUrl(matcher.group(1))))
						+ "' " + "width = '" + imageWidth + "px'/></p>";
				imgReplacements.add(imgHtml);
				imgTags.add(matcher.group());
			}
		}
	}
	/**
	 * Only shows the shared progress dialog; handler messages 2 and 3 close it.
	 */
	private void showProgress(String aid, View view) {

		ProgressDialog.getInstance().show(this, R.string.progressing);

	}

	/**
	 * 加载文章数据，并呈现在ViewPager中
	 * 
	 * @param view
	 * @param data
	 */
	public void showArticle(View view, Article data) {

		// 加载文章基本信息
		loadArticle(view, data);
	}

	public void initData(Bundle savedInstanceState) {

	}
	/**
	 * 
	 * 包含图片展示当前内容界面上
	 */
	private void bindTopImage(View view, Article data) {
	

		// Only type 4403 pages get the top image, hidden when the article has no image URL; the
		// title is bound for every type.
		if ("4403".equals(data.type)) {
			ImageView topImage = (ImageView) view.findViewById(R.id.top_img);
			if(data.image != null && data.image.url != null){
				topImage.setVisibility(View.VISIBLE);
				ImageUtil.loadImage(this, topImage, data.image.url, R.drawable.df_img);	
			}else{
				topImage.setVisibility(View.GONE);
			}
		}
		bindTitle(data, view);
	}

	/**
	 * 绑定底部的返回、收藏和分享按钮
	 * 
	 * @param rootView
	 * @param data
	 */
	public void bindBottomBar(final View rootView, Article data) {

		ImageView backbtn = (ImageView) rootView.findViewById(R.id.backbtn);

		ImageView shoucangbtn = (ImageView) rootView.findViewById(R.id.shoucangbtn);
		// The article rides in the view tag, so the click listener reads back the article this
		// button was bound with.
		shoucangbtn.setTag(data); // 收藏按钮绑定数据信息
		ImageView fenxiangbtn = (ImageView) rootView.findViewById(R.id.fenxiangbtn);
		fenxiangbtn.setVisibility(View.VISIBLE);
		shoucangbtn.setVisibility(View.VISIBLE);
		if (data.favorite) {
			shoucangbtn
					.setImageResource(R.drawable.shipinwenzhang_bottom_shoucang);
		} else {

			shoucangbtn
					.setImageResource(R.drawable.shipinwenzhang_bottom_wei_shoucang);
		}

		
		fenxiangbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showPopupWindow(rootView);
			}

		});

		shoucangbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView favoriteButton = (ImageView) v;
				Article article = (Article) favoriteButton.getTag();
				onFavoriteClick(favoriteButton, article);
			}

		});
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	public void bindTitle(Article data, View view) {

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(data.title != null ? data.title : "");
		TextView righttitle = (TextView) view.findViewById(R.id.righttitle);
		String authorName = getString(R.string.some_one_teacher);
		if (data.author != null && data.author.name != null) {
			authorName = data.author.name;
			if (data.publishTime != null) {
				// publishTime is read as seconds, and appending 000 makes milliseconds, e.g.
				// 1500000000 becomes 1500000000000; a non-numeric value makes parseLong throw
				// NumberFormatException. The age is shown only when an author name exists.
				authorName += "  " + TimeUtil.getTimeAgo((System.currentTimeMillis() - Long.parseLong(data.publishTime + "000")));
				
			}
		}
		righttitle.setText(authorName);
	}

	public void onFavoriteClick(ImageView shoucang, Article data) {

	}

	/**
	 * 通过调用JS调用代码这是图片点击事件
	 * 
	 * @param webView
	 */
	private void injectImageClickScript(WebView webView) {
		// Gives every img whose parent is not a, td or div a click handler that calls openImage on
		// the object added as imagelistner in setupWebView; images from parseImageTags sit inside
		// p, so they qualify. It needs JavaScript enabled and the page already loaded, hence the
		// call from onPageFinished.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{ "
				+ "if(objs[i].parentNode.tagName.toLowerCase()!=\"a\" && objs[i].parentNode.tagName.toLowerCase()!=\"td\" && objs[i].parentNode.tagName.toLowerCase()!=\"div\"){"
				+ " objs[i].onclick=function()" + "    { "
				+ "  window.imagelistner.openImage(this.src);  " + "    }  }  }"

				+ " })()");
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * WebView：需要我们主动调用WebView.loadUrl(urlString);来加载网页
		 * WebViewClient:WebViewClient就是帮助WebView去处理一些页面控制和请求通知的。
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			injectImageClickScript(view);
			final WebView webView = view;
			// After 500 ms the WebView is sized to content height times scale, e.g. 1200 at scale
			// 2.0 gives 2400 px; the cast requires the WebView's parent to be a LinearLayout.
			webView.postDelayed(new Runnable() {
				public void run() {

					int webViewContentHeight = (int) (webView
							.getContentHeight() * webView.getScale());
					Log.i("webViewContentHeight", "webViewContentHeight:"
							+ webViewContentHeight);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView
							.getLayoutParams();
					params.height = webViewContentHeight;
					webView.setLayoutParams(params);
				}
			}, 500);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public class JavascriptInterface2 {
		private Context context;

		public JavascriptInterface2(Context context) {

			this.context = context;
		}

		/**
		 * 点击图片时，打开图片浏览界面
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String image) {
			// Starts the image viewer with the tapped image's src in the extra "image".
			Intent intent = new Intent();
			intent.putExtra("image", image);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
		}
	}

	public void loadShareBitmap() {

		if (shareImageUrl != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL imgUrl = new URL(shareImageUrl);
						HttpURLConnection conn = (HttpURLConnection) imgUrl
								.openConnection();
						Bitmap bitmap = null;
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream inputStream = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(inputStream);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on showPopupWindow, which creates the window before the cancel button is ever
			// shown.
			sharePopupWindow.dismiss();
		}
	};

	public void showPopupWindow(final View contentView) {
		// The layout and the window are built once and reused; the grid adapter, its sizing and
		// the listeners are set again on each call.
		if (sharePopupLayout == null) {
			sharePopupLayout = (RelativeLayout) LayoutInflater.from(
					WebViewActivity2.this).inflate(R.layout.dialog, null);
		}

		RelativeLayout sharerGridViewRelativeLayout = (RelativeLayout) sharePopupLayout
				.findViewById(R.id.sharerGridViewRelativeLayout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sharerGridViewRelativeLayout
				.getLayoutParams();
		layoutParams.width = screenWidth;
		// The grid area is the full screen width and two thirds as tall, e.g. 1080 px wide gives
		// 720 px.
		layoutParams.height = layoutParams.width * 2 / 3;
		sharerGridViewRelativeLayout.setLayoutParams(layoutParams);
		GridView sharerGridView = (GridView) sharePopupLayout
				.findViewById(R.id.sharerGridView);
		Chapter_Share_TanChu_Adapter adapter = new Chapter_Share_TanChu_Adapter(
				context);
		sharerGridView.setAdapter(adapter);
		sharerGridView.setSelector(R.color.transparent);
		View cancelBtn = sharePopupLayout
				.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(dismissListener);
		if (sharePopupWindow == null) {
			sharePopupWindow = new PopupWindow(sharePopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			sharePopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));// 设置半透明背景
			sharePopupWindow.setAnimationStyle(R.style.AnimBottom);
			sharePopupWindow.setOutsideTouchable(true);// 设置外部可以点击
			sharePopupWindow.setFocusable(true);
		}
		// Anchored to the page's own webview, so contentView must be a page root that contains
		// R.id.webview.
		sharePopupWindow.showAtLocation((View) contentView.findViewById(R.id.webview),
				Gravity.CENTER, 0, 0);
		sharerGridView.setOnItemClickListener(shareItemClickListener);

	}

	/**
	 * Downloads the image at shareImageUrl for sharing; null without a URL or without a 200 answer.
	 * The stream and the connection are closed either way.
	 */
	private Bitmap downloadShareImage() throws IOException {
		Bitmap target = null;
		if (shareImageUrl != null) {
			URL imgUrl = new URL(shareImageUrl);
			HttpURLConnection conn = (HttpURLConnection) imgUrl
					.openConnection();
			try {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn
							.getInputStream();
					try {
						target = BitmapFactory
								.decodeStream(inputStream);
					} finally {
						inputStream.close();
					}
				}
			} finally {
				conn.disconnect();
			}
		}
		return target;
	}

	AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no current article the tap does nothing and the popup stays open.
			if (currentArticle != null) {
				if (currentArticle != null && currentArticle.image != null
						&& currentArticle.image.url != null) {
					shareImageUrl = currentArticle.image.url;
				}

				// Items 0 and 1 differ only in the message code, 2 or 3; item 4 shows a toast, and
				// other items only close the popup.
				switch (position) {
				case 0: {
					// The image is downloaded on a new thread because network calls on the main
					// thread throw. If an exception is thrown, a message is still sent so the
					// dialog is dismissed.
					if (wxApi.isWXAppInstalled()) {

						ProgressDialog.getInstance().show(WebViewActivity2.this,
								R.string.sharing);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Bitmap target = downloadShareImage();

									Message msg = handler.obtainMessage();
									msg.what = 2;
									msg.obj = target;
									msg.sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(2);
								}
							}
						}).start();
					} else {
						Toast.makeText(WebViewActivity2.this,
								R.string.you_do_not_have_weixin,
								Toast.LENGTH_LONG).show();
					}

				}
					break;
				case 1: {
					// Same as item 0, except that the handler receives code 3.
					if (wxApi.isWXAppInstalled()) {

						ProgressDialog.getInstance().show(WebViewActivity2.this,
								R.string.sharing);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Bitmap target = downloadShareImage();

									Message msg = handler.obtainMessage();
									msg.what = 3;
									msg.obj = target;
									msg.sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							}
						}).start();
					} else {
						Toast.makeText(WebViewActivity2.this,
								R.string.you_do_not_have_weixin,
								Toast.LENGTH_LONG).show();
					}
				}
					break;

				case 4:
					Toast.makeText(WebViewActivity2.this,
							R.string.share_to_qq_zone, Toast.LENGTH_LONG)
							.show();
					break;

				default:

					break;
				}
				// Closes the popup for every item while currentArticle is set, even while the
				// download thread is still running.
				sharePopupWindow.dismiss();
			}
		}

	};

	/**
	 * 显示分享结束的提示信息
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		// Any new intent delivered to this running activity is taken as the end of a share and
		// shows the notice.
		super.onNewIntent(intent);
		Toast.makeText(this, R.string.share_end, Toast.LENGTH_LONG).show();
	}

	public void initPager() {
		// Views are looked up once; later calls reuse them and only rebuild the page lists.
		if (pagerContainer == null) {
			pagerContainer = (LinearLayout) findViewById(R.id.pagercontainer);
		}

		if (pager == null) {
			pager = (ViewPager) findViewById(R.id.pager);
		}
		// Pages are built only while the application's activity list is non-empty.
		if (MyApplication.getInstance().activities != null
				&& MyApplication.getInstance().activities.size() > 0) {
			articles.clear();
			pageViews = new ArrayList<View>();
			pageArticles = new ArrayList<Article>();
			// Builds one page per article whose type is 4401, 4402 or 4403, each with its own
			// layout; null, untyped or other entries get no page, so page indices can fall behind
			// article indices, while startPosition is compared with the article index i.
			for (int i = 0; i < articles.size(); i++) {
				Article data = articles.get(i);

				View view = null;
				if (data != null) {
					String articleType = data.type;
					if (articleType != null) {
						// 根据文章类型加载对应的布局
						if ("4401".equals(articleType)) {
							view = LayoutInflater.from(context).inflate(
									R.layout.activity_webview, null);
						} else if ("4402".equals(articleType)) {
							view = LayoutInflater.from(context).inflate(
									R.layout.activity_webview2, null);

						} else if ("4403".equals(articleType)) {
							view = LayoutInflater.from(context).inflate(
									R.layout.activity_webview3, null);

						}
					}
				}

				if (view != null) {
					// 设置顶部图片和标题
					bindTopImage(view, data);

					if (i == startPosition) {
						currentArticle = data;
						showProgress(data.id, view);
					}
					pageViews.add(view);
					pageArticles.add(data);
				}
			}
			// The adapter and the page listener are created once; later calls only notify the
			// adapter of the rebuilt lists.
			if (pagerAdapter == null) {
				pagerAdapter = new PagerAdapter() {
					@Override
					public Object instantiateItem(ViewGroup container,
							int position) {
						// Each page object is the prebuilt view itself, so isViewFromObject can
						// compare by identity.
						return addPageView(container, position);
					}

					@Override
					public void destroyItem(ViewGroup container, int position,
							Object object) {
						// Guards against positions past the end of a rebuilt, shorter list.
						if (pageViews.size() > position) {
							container.removeView(pageViews.get(position));
						}
					}

					public View addPageView(ViewGroup container, int position) {
						View rootView = pageViews.get(position);
						container.addView(rootView);
						return rootView;
					}

					@Override
					public int getCount() {
						return pageViews.size();
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						return (view == object);
					}
				};
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(startPosition);
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Pages whose article has no id never become current; for the others the
						// top image and title are bound again, and the progress dialog is shown
						// while the view has no tag.
						if (pageArticles != null && pageArticles.size() > position) {
							if (pageArticles.get(position).id != null
									&& !"".equals(pageArticles.get(position).id)) {
								currentArticle = pageArticles.get(position);
								Article data = pageArticles.get(position);

								View view = pageViews.get(position);
								if (view != null) {

									bindTopImage(view, data);

									if (view.getTag() == null) {
										showProgress(data.id,
												pageViews.get(position));
									}
								}
							}

						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

				});
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Runs on each load: JavaScript is enabled because the image click script needs it, and the
	 * imagelistner bridge and the page client that injects that script are attached.
	 */
	public WebView setupWebView(View view, Article data) {

		WebView webView = (WebView) view.findViewById(R.id.webview);
		WebSettings webViewSettings = webView.getSettings();

		webViewSettings.setJavaScriptEnabled(true);

		// 设置网页中是否可以使用放大缩小系统
		webViewSettings.setBuiltInZoomControls(false);
		webViewSettings.setSaveFormData(false);
		webViewSettings.setTextSize(WebSettings.TextSize.NORMAL);

		webViewSettings
				.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);

		webViewSettings.setDefaultTextEncodingName("UTF-8");

		webView.addJavascriptInterface(new JavascriptInterface2(this),
				"imagelistner");
		webView.setWebViewClient(new MyWebViewClient());

		return webView;
	}
}
