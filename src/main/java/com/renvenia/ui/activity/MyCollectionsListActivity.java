/*
 * Shows the current user's favorites in a swipeable list and keeps a per-user copy of them in a
 * content provider. From there the user can search, open, delete one favorite or clear them all.
 * On create, a network fetch fills the shared favorites list and calls cacheFavorites, which
 * rewrites the provider rows on a background thread. Offline, or whenever the search text changes,
 * loadFavorites rebuilds the same list from the provider with a LIKE filter. Deletes go to the
 * server first, and only a successful answer removes local rows, using pendingPosition to pick one
 * row or, at -1, the whole list.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.db.CollectionProvider;
import com.renvenia.russula.R;
import com.renvenia.util.Constants;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.util.NetUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.widget.adapter.CollectionsListAdapter;
import com.renvenia.widget.swipelist.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiFavoritesMeRequest;
import net.pellato.android.duxue.entity.request.ApiFavoritesRemoveRequest;
import net.pellato.android.duxue.entity.response.FavoritesShowFavoritesResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.circle.ClassCircleDetailActivity;

/**
 * 我的收藏页面
 * 
 */
public class MyCollectionsListActivity extends BaseActivity implements android.view.View.OnClickListener {
	protected Context context;
	private List<FavoritesShowFavoritesResponse.Favorite> favorites;
	private SwipeListView listView;
	private int dividerHeight;
	private float scale;
	private int itemWidth;
	/**
	 * Set as the list's empty view only by the network response path, so it appears once a real
	 * server answer has been handled.
	 */
	private View emptyView;
	private CollectionsListAdapter adapter;
	private String selection = "currentUserId ='" + Common.getInstance().getCurrentUserId() + "'";
	private ContentResolver resolver;
	private JsonUtil<FavoritesShowFavoritesResponse.Favorite> jsonUtil;
	private EditText searchInput;
	private ImageView clearButton;
	/**
	 * Row index of the delete sent by deleteFavorite, or -1 for clear-all;
	 * DestroyFavoritesResponseListener reads it when the server answers.
	 */
	private int pendingPosition;
	private PopupWindow popupWindow;
	/**
	 * Static, so every instance of this activity shares it; its one thread runs cache rewrites in
	 * submission order, so a later delete-and-insert never interleaves with an earlier one.
	 */
	private static final ExecutorService CACHE_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Launches this screen from the given activity without extras.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, MyCollectionsListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_mycollections_list);
		context = this;
		resolver = getContentResolver();
		jsonUtil = new JsonUtil<FavoritesShowFavoritesResponse.Favorite>();
		scale = Common.getInstance().getScreenDensity();
		// initViews must run before fetchFavorites or loadFavorites, because both rely on the
		// favorites list, the adapter and the search box that it creates.
		bindTopBarListeners();
		initViews();

		// Without a network the list is filled from the local cache.
		if (NetUtil.isNetworkAvailable()) {
			fetchFavorites();
		} else {
			loadFavorites();
		}

	}

	/**
	 * Replaces favorites with the current user's cached rows that match the search text, decoding
	 * each row from its jsonContent column. With an empty search box the pattern is '%%', so every
	 * row of the user matches. A null cursor leaves both the list and the adapter untouched.
	 */
	public void loadFavorites() {
		Cursor cursor = resolver.query(CollectionProvider.CONTENT_URI, Constants.FAVORITE_FIELDS, buildSearchSelection(), null, null);

		if (cursor != null) {
			favorites.clear();
			while (cursor.moveToNext()) {
				String json = cursor.getString(cursor.getColumnIndex("jsonContent"));
				FavoritesShowFavoritesResponse.Favorite favorite = jsonUtil
						.parseObject(json, FavoritesShowFavoritesResponse.Favorite.class.getName());

				favorites.add(favorite);
			}

			cursor.close();

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * For user 7 and input it's, the result is currentUserId ='7' and (userName like '%it''s%' or
	 * title like '%it''s%' or sub_title like '%it''s%'). Rows written by cacheFavorites hold a
	 * single space in title.
	 */
	public String buildSearchSelection() {
		// 转义单引号，避免拼接出错误的SQL
		String keyword = searchInput.getText().toString().replace("'", "''");
		return "currentUserId ='" + Common.getInstance().getCurrentUserId() + "' and "
				+ "(userName like '%" + keyword + "%' "
				+ " or title like '%" + keyword + "%' "
				+ " or sub_title like '%" + keyword + "%') ";
	}

	private void initViews() {
		clearButton = ((ImageView) findViewById(R.id.close));
		searchInput = ((EditText) findViewById(R.id.searchView));
		searchInput.setHint(R.string.please_input_word_to_search);
		// Each text change re-queries the provider and refreshes the list, and the clear button is
		// visible only while the box holds text.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (searchInput.getText().toString().equals("")) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}

				loadFavorites();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which hides this button and reloads the
				// unfiltered list.
				searchInput.setText("");
			}
		});
		listView = ((SwipeListView) findViewById(R.id.list));
		listView.setSelector(R.color.transparent);
		emptyView = findViewById(R.id.empty);
		// The list must exist before the adapter is built on it and before any loadFavorites call.
		favorites = new ArrayList<FavoritesShowFavoritesResponse.Favorite>();
		// 181 dp in pixels: at a density of 2.0 this is 362, and a fractional result is truncated
		// by the int cast.
		itemWidth = (int) (181.0F * scale);
		dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_6_dividerHeight);
		listView.setPadding(0, (int) (0.0F * scale), 0, (int) (0.0F * scale));
		listView.setDividerHeight(dividerHeight);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		adapter = new CollectionsListAdapter(this, favorites, itemWidth);
		listView.setAdapter(adapter);
		// The button revealed by swiping a row asks for confirmation before deleting that row's
		// favorite by its id.
		adapter.setRightItemClickListener(new CollectionsListAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				FavoritesShowFavoritesResponse.Favorite favorite = favorites.get(position);
				showDeleteConfirmDialog(position, String.valueOf(favorite.getId()));
			}
		});

		listView.setAdapter(adapter);
		// Opens a favorite by its type. footprint goes to the class-circle detail with a url and a
		// from-collection flag, while class_flip and class_article pass the link under the key
		// link. A favorite with no link only shows a toast.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				FavoritesShowFavoritesResponse.Favorite item = favorites.get(position);

				if (item.getLink() != null) {
					if ("footprint".equals(item.getType())) {
						Intent intent = new Intent(context, ClassCircleDetailActivity.class);
						intent.putExtra("url", item.getLink());
						intent.putExtra("is_from_collection", true);
						startActivity(intent);
					} else if ("class_flip".equals(item.getType())) {
						Intent intent = new Intent(context, TeachersShowTeacherFlipsDetailActivity.class);
						intent.putExtra("link", item.getLink());
						startActivity(intent);
					} else if ("class_article".equals(item.getType())) {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("link", item.getLink());
						startActivity(intent);
					} else if ("article".equals(item.getType())) {
					}
				} else {
					NormalUtil.showToast(context, R.string.this_collect_not_real, 2);
				}
			}
		});
	}

	/**
	 * Builds a confirm dialog from dialog_confirm with its title and divider hidden. Cancel just
	 * closes it; OK closes it and passes the same position and id to deleteFavorite.
	 */
	public void showDeleteConfirmDialog(final int position, final String favoriteId) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(view);
		dialog.show();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// 20 dp of padding on every side of the decor view keeps the full-width dialog off the
		// screen edges.
		int padding = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20.0F);
		window.getDecorView().setPadding(padding, padding, padding, padding);
		// The dialog's current window attributes are copied first, so that only width and height
		// change when they are set back after show().
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(R.string.hint);
		title.setVisibility(View.GONE);
		View line = view.findViewById(R.id.view_divider);
		line.setVisibility(View.GONE);
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		content.setVisibility(View.VISIBLE);
		content.setText(R.string.delete_this_collect);
		TextView left = (TextView) view.findViewById(R.id.tv_left);
		left.setText(R.string.cancel);
		TextView right = (TextView) view.findViewById(R.id.tv_right);
		right.setText(R.string.ok);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				deleteFavorite(position, favoriteId);
			}
		});
	}

	/**
	 * Sends a remove request for one id or, from clear-all, a comma-joined id list. An empty list
	 * only shows a toast and sends nothing. Nothing changes locally here; rows are dropped once
	 * DestroyFavoritesResponseListener gets a successful answer.
	 */
	public void deleteFavorite(int position, String favoriteId) {
		if (favorites.size() == 0) {
			Toast.makeText(MyApplication.getInstance(), R.string.collect_is_empty, Toast.LENGTH_SHORT).show();
		} else {
			pendingPosition = position;
			ApiFavoritesRemoveRequest request = new ApiFavoritesRemoveRequest(favoriteId, new DestroyFavoritesResponseListener());

			// With caching off, a stored response is not used for this request.
			request.setShouldCache(false);
			VolleyUtil.addRequest(request);
		}
	}

	/**
	 * Caching is allowed here, so a stored response delivered to onCacheResponse fills the list
	 * without setting the empty view. The network answer arrives through onResponse.
	 */
	public void fetchFavorites() {
		ApiFavoritesMeRequest request = new ApiFavoritesMeRequest(new ShowFavoritesResponseListener());

		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}

	public void cacheFavorites() {
		// With an empty list the rows cached for this user are deleted and nothing is inserted.
		final List<FavoritesShowFavoritesResponse.Favorite> snapshot = new ArrayList<FavoritesShowFavoritesResponse.Favorite>(favorites);
		CACHE_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The cache is replaced as a whole: all rows for the current user are deleted
				// and the current list is bulk-inserted. This runs on a single worker thread in
				// call order and reads a copy of the favorites list.
				resolver.delete(CollectionProvider.CONTENT_URI, "currentUserId ='" + Common.getInstance().getCurrentUserId() + "'", null);

				// 将新的数据插入本地数据库
				ContentValues[] values = new ContentValues[snapshot.size()];

				for (int i = 0; i < snapshot.size(); i++) {
					ContentValues cv = new ContentValues();
					FavoritesShowFavoritesResponse.Favorite favorite = snapshot.get(i);
					// The id and the dateline are stored as their string forms through
					// concatenation.
					String favoriteId = "" + favorite.getId();
					String dateline = "" + favorite.getDateline();
					String jsonContent = jsonUtil.toJson(favorite);

					// Each row carries the current user id, so searches and the cache rewrite can
					// be scoped to that user.
					cv.put("currentUserId", String.valueOf(Common.getInstance().getCurrentUserId()));
					cv.put("favoriteId", favoriteId);
					cv.put("dateline", dateline);
					// userName falls back to an empty string when the favorite has no user or no
					// screen name.
					String userName = "";
					if (favorite.getUser() != null && favorite.getUser().getScreenName() != null) {
						userName = favorite.getUser().getScreenName();
					}
					cv.put("userName", userName);
					cv.put("title", " ");
					cv.put("sub_title", favorite.getSubtitle());
					cv.put("jsonContent", jsonContent);

					values[i] = cv;
				}

				int rows = resolver.bulkInsert(CollectionProvider.CONTENT_URI, values);

				// Only a complete insert is logged; nothing else reacts to the returned count.
				if (rows == values.length) {
					Log.i("收藏缓存", "缓存成功");
				}
			}
		});
	}

	/**
	 * Both top-bar icons route to this activity's onClick, which tells them apart by view id.
	 */
	public void bindTopBarListeners() {
		ImageView back = (ImageView) findViewById(R.id.iv_top_bar_back);

		back.setOnClickListener(this);

		ImageView clear_all = (ImageView) findViewById(R.id.iv_top_bar_delete);

		clear_all.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_top_bar_back:
			// Hides the soft keyboard that the search box may have opened before finishing.
			View decorView = getWindow().peekDecorView();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
			finish();
			break;
		case R.id.iv_top_bar_delete:
			showPopupMenu();
			break;
		// lookbtn and cancelbtn come from the popup menu built in showPopupMenu, which registers
		// this activity as their click listener.
		case R.id.lookbtn:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			// Ids 3, 8 and 12 give "3,8,12" once the trailing comma is removed. Position -1 marks
			// the request as clear-all for handleDeleteResponse, and an empty list yields an empty
			// string that deleteFavorite never sends.
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < favorites.size(); i++) {
				sb.append(favorites.get(i).getId()).append(",");
			}

			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			deleteFavorite(-1, sb.toString());
			break;
		case R.id.cancelbtn:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * 弹出清空菜单
	 */
	private void showPopupMenu() {
		// One PopupWindow is reused across openings, with a freshly inflated menu set as its
		// content each time. The fade-in and push-from-bottom animations start on the new views
		// before they are shown.
		View contentView = View.inflate(this.getApplicationContext(), R.layout.kechengbiao_popup_menu, null);

		Button lookbtn = (Button) contentView.findViewById(R.id.lookbtn);
		lookbtn.setText(R.string.clear_all_collect);
		lookbtn.setTextColor(Color.parseColor("#ffffff"));
		lookbtn.setBackgroundResource(R.drawable.message_list_shanchubtn_round_bg);
		lookbtn.setOnClickListener(this);

		Button cancelbtn = (Button) contentView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		final Animation fadeIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in);
		contentView.startAnimation(fadeIn);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.ll_popup);
		final Animation pushBottomIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_bottom_in);
		layout.startAnimation(pushBottomIn);
		// 创建
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

			// 设置背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置可获取焦点
			popupWindow.setFocusable(true);
			// 外部可以点击
			popupWindow.setOutsideTouchable(true);

		}
		popupWindow.setContentView(contentView);
		// The top bar only supplies the window to attach to; Gravity.BOTTOM places the full-screen
		// popup against the bottom edge.
		popupWindow.showAtLocation((View) findViewById(R.id.rl_top_bar), Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * Handles the favorites fetch. onStart and onFinish show and dismiss the shared progress
	 * dialog, and each handled response replaces the list and re-caches it. Errors show the
	 * server's message for a CustomError and a generic network message otherwise.
	 */
	public class ShowFavoritesResponseListener implements ResponseListener {
		/**
		 * A null response or a null favorite list leaves the current list and cache as they are.
		 */
		public void handleFavoritesResponse(FavoritesShowFavoritesResponse response) {
			if (response != null && response.getFavorite() != null) {
				favorites.clear();
				favorites.addAll(response.getFavorite());

				cacheFavorites();

				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * The empty view is set before the null check, so it applies even when the response
		 * carries no list.
		 */
		public void handleFavoritesResponseWithEmptyView(FavoritesShowFavoritesResponse response) {
			listView.setEmptyView(emptyView);

			if (response != null && response.getFavorite() != null) {
				favorites.clear();
				favorites.addAll(response.getFavorite());

				cacheFavorites();

				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onStart() {
			ProgressDialog.getInstance().show(MyCollectionsListActivity.this, R.string.getting_data);
		}

		@Override
		public void onResponse(Object response) {
			handleFavoritesResponseWithEmptyView((FavoritesShowFavoritesResponse) response);
		}

		@Override
		public void onCacheResponse(Object response) {
			handleFavoritesResponse((FavoritesShowFavoritesResponse) response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof CustomError) {
				InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();

				Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish() {
			ProgressDialog.getInstance().dismiss();
		}
	}

	/**
	 * Handles remove requests. A cached response goes to an empty method and is ignored, so only a
	 * network answer changes the list.
	 */
	public class DestroyFavoritesResponseListener implements ResponseListener {
		public void ignoreDeleteResponse(ResultResponse response) {
		}

		/**
		 * A null response or a false status shows the failure toast and keeps both list and cache
		 * unchanged.
		 */
		public void handleDeleteResponse(ResultResponse response) {
			if ((response != null) && (response.isStatus())) {
				if (response.isStatus()) {
					// A position of -1 marks the clear-all request sent from the popup menu, so
					// the whole list and the cached rows of its favorites are dropped; any
					// other value is the row index stored by deleteFavorite.
					if (pendingPosition == -1) {
						// The loop reads ids from the list, so cached rows are deleted one by one
						// before the list itself is cleared.
						for (FavoritesShowFavoritesResponse.Favorite favorite : favorites) {
							resolver.delete(CollectionProvider.CONTENT_URI, "favoriteId = ?", new String[] { String.valueOf(favorite.getId()) });
						}
						favorites.clear();
					} else {
						// The swiped row is closed by its child index relative to the first
						// visible row: for position 7 with first visible position 5, that is child
						// 2.
						FavoritesShowFavoritesResponse.Favorite currentItem = favorites.get(pendingPosition);
						listView.closeItemView(listView.getChildAt(
								pendingPosition - listView.getFirstVisiblePosition()));

						// The cached row is removed by favoriteId before the item leaves the list
						// and the adapter is refreshed.
						resolver.delete(CollectionProvider.CONTENT_URI, "favoriteId = " + currentItem.getId(), null);

						favorites.remove(currentItem);

					}

					adapter.notifyDataSetChanged();
					GravityToast.show(context, R.string.delete_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);

				}
			} else {
				GravityToast.show(context, R.string.delete_failed, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
		}

		@Override
		public void onStart() {
			ProgressDialog.getInstance().show(MyCollectionsListActivity.this, R.string.deleting);
		}

		@Override
		public void onResponse(Object response) {
			handleDeleteResponse((ResultResponse) response);
		}

		@Override
		public void onCacheResponse(Object response) {
			ignoreDeleteResponse((ResultResponse) response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof CustomError) {
				InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();

				Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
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
