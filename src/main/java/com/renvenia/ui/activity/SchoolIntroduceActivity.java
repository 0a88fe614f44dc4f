/*
 * Shows a school's home categories as a pull-to-refresh list and sends each tapped entry to a
 * built-in page, a web page or a content list. The launching intent picks one of two modes. With a
 * category object, the activity loads that category's link straight away. Without one, it acts as
 * a visitor page for the chosen school: it first stores the school's app credentials and fetches a
 * visitor access token, then loads the visitor home URL. Both modes fill the shared categories
 * list through AppShowHomeResponseListener, which feeds the adapter built in initViews, and
 * swipe-to-refresh reloads the same link.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NetUtil;
import com.renvenia.widget.adapter.SchoolIntroduceListAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ApiAccessAuthorizeRequest;
import net.pellato.android.duxue.entity.request.AppShowSchoolHomeRequest;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.AppShowSchoolHomeResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.module.launch.AppIntroduceActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;

public class SchoolIntroduceActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = SchoolIntroduceActivity.class.getSimpleName();
	protected Context mContext;
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * URL the list is loaded from. onCreate sets it once, and every refresh and the load that
	 * follows a visitor token reuse it.
	 */
	private String link;
	/**
	 * Backing list owned by the activity and shared with listAdapter. The response listener edits
	 * it in place and then notifies the adapter, so it must stay the same instance.
	 */
	private List<AppShowSchoolHomeResponse.Category> categories;
	private SchoolIntroduceListAdapter listAdapter;
	/**
	 * Set when a category was passed in. When it is null, the class runs in visitor mode, which
	 * changes the title, the login button and the URL suffix.
	 */
	private AppShowAppHomeResponse.Category category;

	/**
	 * Read only in visitor mode, by initTopBar, initAppCredentials and requestAccessToken, so a
	 * launch without a category needs this extra.
	 */
	private AppShowCitySchoolsResponse.School school;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_introduce_channel_list);

		mContext = this;

		category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
		school = (AppShowCitySchoolsResponse.School) getIntent().getSerializableExtra("chosen_school");

		// initTopBar reads category and, in visitor mode, school, so it must run after both extras
		// are read.
		initTopBar();
		// Created before any load so the listener always has a list to fill.
		categories = new ArrayList<AppShowSchoolHomeResponse.Category>();
		if (category != null) {
			link = category.getLink();
			// With no network nothing is requested here, and the list stays empty until the user
			// pulls to refresh.
			if (NetUtil.isNetworkAvailable()) {
				loadData(link);
			}

		} else {
			// Visitor mode: requestHome later appends a suffix, giving base URL +
			// "api/app/visitor_home/1/100.json". The home load is started only from the token
			// response.
			link = AppConfig.getInstance().getBaseUrl() + "api/app/visitor_home/";
			initAppCredentials();
		}

		initViews();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// One highlighted colour from the theme is used for all four spinner colours.
		int colorRes = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
		swipeRefreshLayout.setColorScheme(colorRes, colorRes, colorRes, colorRes);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(link);
			}
		});

		listView = (LoadMoreListView) findViewById(R.id.lmlv_list);
		listView.setSelector(R.color.transparent);
		// The adapter reads the categories list directly, so the listener's changes show once it
		// calls notifyDataSetChanged.
		listAdapter = new SchoolIntroduceListAdapter(this, categories);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes categories directly. getType must not be null here, because
				// equals is called on it.
				AppShowSchoolHomeResponse.Category category1 = categories.get(position);
				if (category1.getType().equals("10")) {
					// 类型10：内建功能
					Intent intent = new Intent(SchoolIntroduceActivity.this, AppIntroduceActivity.class);
					startActivity(intent);

				} else if (category1.getType().equals("11")) {
					// 类型11：跳转网址
					Intent mIntent = new Intent(SchoolIntroduceActivity.this, WebViewDetailActivity.class);
					mIntent.putExtra(
							"urlPath",
							category1.getLink() + "?access_token="
									+ net.pellato.android.duxue.common.Common.getInstance().getAccessToken());
					mIntent.putExtra("isnotificationarticle", true);
					startActivity(mIntent);

				} else {
					// 其他类型按模板处理
					if ("4001".equals(category1.getTemplate())) {
						// 模板4001：学校介绍详情
						if (!TextUtils.isEmpty(category1.getLink())
								&& Patterns.WEB_URL.matcher(category1.getLink()).matches()) {
							// Reached only when the link is non-empty and matches
							// Patterns.WEB_URL. Every template branch applies the same check and
							// shows a no-data toast otherwise.
							Intent intent = new Intent(mContext, SchoolIntroduceDetailActivity.class);
							intent.putExtra("link", category1.getLink());
							intent.putExtra("name", category1.getName());
							intent.putExtra("isJingPin", false);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT)
									.show();
						}

					} else if ("3001".equals(category1.getTemplate())) {
						// 模板3001：文章列表
						if (!TextUtils.isEmpty(category1.getLink())
								&& Patterns.WEB_URL.matcher(category1.getLink()).matches()) {
							// mContext holds this activity, so the cast to Activity holds.
							ArticlesListActivity.start((Activity) mContext, category1.getLink(), category1.getName());
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						// 默认：频道列表
						if (!TextUtils.isEmpty(category1.getLink())
								&& Patterns.WEB_URL.matcher(category1.getLink()).matches()) {
							ChannelListActivity.start((Activity) mContext, category1.getLink(), category1.getName());
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT)
									.show();
						}

					}

				}
			}
		});

	}

	/**
	 * 初始化顶部导航栏
	 */
	public void initTopBar() {
		TextView title = (TextView) findViewById(R.id.tv_top_bar_title);
		// Visitor mode: the title is the school's name, and the right-hand button (which opens
		// LoginActivity in onClick) and the tips row are made visible.
		if (category == null) {
			title.setText(school.getSchoolName());
			View ok = findViewById(R.id.tv_top_bar_right);
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(this);
			findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
		} else {
			if (!TextUtils.isEmpty(category.getName())) {
				title.setText(category.getName());
			} else {
				// Falls back to a string from the theme when the category has no name.
				title.setText(ThemeUtils.resolveThemeAttribute(this, R.attr.schoolIntroString).string);
			}
		}

		ImageView back = (ImageView) findViewById(R.id.iv_top_bar_back);
		back.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData(String url) {
		requestHome(url);
	}

	/**
	 * 发送请求
	 */
	private void requestHome(String url) {
		Logger.d("link: " + url, new Object[0]);
		if (category == null) {
			// The suffix goes only on the local copy of url, so link keeps its base form and each
			// refresh builds the same full URL again.
			url = url + "1/100.json"; // 获取游客学校列表
		}
		AppShowSchoolHomeRequest request = new AppShowSchoolHomeRequest(url, new AppShowHomeResponseListener());
		// With caching on, the listener has two entry points: onCacheResponse for a stored copy
		// and onResponse for the network result.
		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.tv_top_bar_right:
				startActivity(new Intent(this, LoginActivity.class));
				break;
		}
	}

	/**
	 * Handles the home request. It shows the refresh spinner on start, fills categories from
	 * cached or network data, toasts on error and stops the spinner on finish.
	 */
	private class AppShowHomeResponseListener implements ResponseListener {
		@Override
		public void onResponse(Object responseEntity) {
			updateCategories((AppShowSchoolHomeResponse) responseEntity);
		}

		@Override
		public void onCacheResponse(Object responseEntity) {
			replaceCategories((AppShowSchoolHomeResponse) responseEntity);
		}

		@Override
		public void onStart() {
			swipeRefreshLayout.setRefreshing(true);
		}

		/**
		 * Cached data replaces the list only when it holds at least one category, so an empty or
		 * missing cache entry never wipes what is shown.
		 */
		public void replaceCategories(AppShowSchoolHomeResponse appShowHomeResponse) {
			if (appShowHomeResponse != null && appShowHomeResponse.getCategories() != null
					&& appShowHomeResponse.getCategories().size() != 0) {
				categories.clear();
				categories.addAll(appShowHomeResponse.getCategories());
				listAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Network data wins: a non-null response clears the list even when it carries no
		 * categories, leaving it empty. A null response leaves the list as it was.
		 */
		public void updateCategories(AppShowSchoolHomeResponse appShowHomeResponse) {

			if (appShowHomeResponse != null) {
				categories.clear();
				if (appShowHomeResponse.getCategories() != null) {
					categories.addAll(appShowHomeResponse.getCategories());
				}
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// A CustomError carries the server's own error text, which is shown as is. Any other
			// Volley error gets the generic network message.
			if (volleyError instanceof CustomError) {
				InterfaceResponse response = ((CustomError) volleyError).getResponse();
				Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish() {
			// Also dismisses the shared ProgressDialog, then stops the spinner if it is still
			// running.
			ProgressDialog.getInstance().dismiss();
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}

	}

	/**
	 * The AesCrypt work runs on a new thread. AppConfig receives the encrypted id and secret,
	 * while requestAccessToken still sends the plain values taken from school.
	 */
	private void initAppCredentials() {// 保存学校的应用凭证后获取游客 access_token

		new Thread() {

			@Override
			public void run() {
				String appId = AesCrypt.encryptText(school.getAppId());
				String appSecret = AesCrypt.encryptText(school.getAppSecret());
				AppConfig.getInstance().setClientId(appId);
				AppConfig.getInstance().setClientSecret(appSecret);
				requestAccessToken();

			}
		}.start();

	}

	// 获取游客access_token
	private void requestAccessToken() {
		// The token request is not cached. Its success listener stores the token and then starts
		// the home load.
		ApiAccessAuthorizeRequest request = new ApiAccessAuthorizeRequest(school.getAppId(), school.getAppSecret(),
				null, null, new OauthAccessTokenResponseListener());
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);

	}

	/**
	 * On success, saves the OAuth token in Common and, if online, loads the visitor home link. The
	 * error callback does nothing, so on failure the list stays empty.
	 */
	private class OauthAccessTokenResponseListener extends ResponseAdapter<ApiUsersSignInResponse> {

		@Override
		public void onResponse(ApiUsersSignInResponse responseEntity) {
			Common.getInstance().setAccessToken(responseEntity.getOauthToken());

			// 请求首页
			if (NetUtil.isNetworkAvailable()) {
				loadData(link);
			}
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
		}

	}
}
