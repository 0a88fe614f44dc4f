/*
 * Lists cookbook entries grouped by weekday, and each row opens a detail screen. onCreate loads
 * the weekday labels, attaches an adapter over an initially empty cookBooks list, then sends one
 * cached request. Its listener shows a progress dialog while the request runs. Cached and live
 * results both replace cookBooks, sort it by weekday and refresh the adapter, while empty or null
 * results leave the current list alone. The adapter reads cookBooks and weekDayNames directly, so
 * both must be set before any data arrives.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiCookBookCookBooksRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse.Cookbook;

public class CookBookActivity extends BaseActivity implements View.OnClickListener {

	protected AppShowAppHomeResponse.Category category;
	private static String TAG = "CookBookActivity";
	private ListView listView;
	private Activity activity;
	/**
	 * Backing list for both the adapter and the click listener; list positions index straight into
	 * it. It is only changed in place after initViews creates it, never reassigned.
	 */
	private ArrayList<SchoolShowCookBookResponse.Cookbook> cookBooks;
	private CookBookListAdapter adapter;
	/**
	 * Labels are indexed by weekDay - 1, so weekDay values must run from 1 up to the label count.
	 */
	private List<String> weekDayNames;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.light_light_gray).cacheInMemory(true).cacheOnDisk(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_cookbook_viewpager);
		activity = this;
		category = (net.pellato.android.duxue.entity.response.AppShowAppHomeResponse.Category) getIntent()
				.getSerializableExtra("categoryObject");
		// Must be set before loadCookBooks, because a cached response can trigger getView.
		weekDayNames = TimeUtil.getWeekDayLabels();
		initViews();
		loadCookBooks();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 初始化
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_cook_list);
		cookBooks = new ArrayList<Cookbook>();
		adapter = new CookBookListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, DetailsCookBookActivity.class);
				// The list view has no header rows, so position maps directly to an index in
				// cookBooks.
				intent.putExtra("cook_book", (Serializable) cookBooks.get(position));
				startActivity(intent);
			}
		});
	}

	private void loadCookBooks() {
		ApiCookBookCookBooksRequest request = new ApiCookBookCookBooksRequest(
				new AppShowCookBookResponseListener());
		request.setShouldCache(true);
		VolleyUtil.addRequest(request, TAG);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow registers this listener, so any click here closes the screen.
		finish();
	}

	/**
	 * 三餐的信息列表的adapter
	 * 
	 */
	private class CookBookListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cookBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return cookBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 新建list项目
			if (convertView == null || convertView instanceof View) {

				convertView = View.inflate(activity,
						R.layout.cook_book_list_item, null);

				holder = new ViewHolder();
				holder.topLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_item_top);
				holder.coverImage = (ImageView) convertView
						.findViewById(R.id.iv_cook_image);
				holder.detailText = (TextView) convertView
						.findViewById(R.id.tv_breakfast_detail);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.tv_breakfast_type);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置list项目
			Cookbook cookBook = cookBooks.get(position);

			// A row keeps its day header unless the previous row has the same weekDay. With sorted
			// days 1, 1, 2, the second row hides its header, so each day is headed once.
			if (position != 0) {
				Cookbook lastCookbook = cookBooks.get(position - 1);
				if (cookBook.getWeekDay() == lastCookbook.getWeekDay()) {
					holder.topLayout.setVisibility(View.GONE);
				}
			}
			// weekDay 1 takes the first label and weekDay 7 the seventh.
			holder.dateText.setText(weekDayNames.get(cookBook.getWeekDay() - 1));

			ImageUtil.loadImage(activity, holder.coverImage,
					StringUtils.getImageUrl(cookBook.getCover()), R.drawable.default_image);

			holder.detailText.setText(cookBook.getSummary());
			holder.typeText.setText(cookBook.getType());
			return convertView;
		}

		final class ViewHolder {
			LinearLayout topLayout;
			ImageView coverImage;
			TextView typeText;
			TextView detailText;
			TextView dateText;
		}
	}

	/**
	 * Orders entries by ascending weekDay. Collections.sort is stable, so entries on the same day
	 * keep the server's order.
	 */
	public class WeekDayComparatorCity implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareWeekDay((Cookbook) lhs, (Cookbook) rhs);
		}

		public int compareWeekDay(Cookbook cookbook0, Cookbook cookbook1) {
			return cookbook0.getWeekDay() - cookbook1.getWeekDay();
		}
	}

	/**
	 * Cached and live results are handled the same way, each replacing the whole list, so a later
	 * live response overwrites what the cache showed.
	 */
	private class AppShowCookBookResponseListener implements
			ResponseListener<SchoolShowCookBookResponse> {

		@Override
		public void onCacheResponse(SchoolShowCookBookResponse t) {
			Logger.d("response.getCookbooks() == null: "
					+ (t.getCookbooks() == null), new Object[0]);
			if (t != null && t.getCookbooks() != null
					&& !t.getCookbooks().isEmpty()) {
				Logger.d("response.getCookbooks().size(): "
						+ t.getCookbooks().size(), new Object[0]);
				cookBooks.clear();
				cookBooks.addAll(t.getCookbooks());
				Collections.sort(cookBooks, new WeekDayComparatorCity());
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A CustomError carrying a non-empty server message shows that message. Any other
			// error, or a CustomError without one, shows the generic network string.
			if (error instanceof CustomError) {
				CustomError customError = (CustomError) error;
				if (customError != null
						&& customError.getResponse() != null
						&& customError.getResponse().getError() != null
						&& !TextUtils.isEmpty(customError.getResponse()
								.getError().getError())) {
					Toast.makeText(MyApplication.getInstance(),
							customError.getResponse().getError().getError(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyApplication.getInstance(),
						R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onStart() {
			// Shown when the request starts and dismissed in onFinish.
			ProgressDialog.getInstance().show(activity, R.string.progressing);
		}

		@Override
		public void onResponse(SchoolShowCookBookResponse t) {
			Logger.d("response.getCookbooks() == null: "
					+ (t.getCookbooks() == null), new Object[0]);
			if (t != null && t.getCookbooks() != null
					&& !t.getCookbooks().isEmpty()) {
				Logger.d("response.getCookbooks().size(): "
						+ t.getCookbooks().size(), new Object[0]);
				cookBooks.clear();
				cookBooks.addAll(t.getCookbooks());
				Collections.sort(cookBooks, new WeekDayComparatorCity());
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFinish() {
			ProgressDialog.getInstance().dismiss();
		}

	}
}
