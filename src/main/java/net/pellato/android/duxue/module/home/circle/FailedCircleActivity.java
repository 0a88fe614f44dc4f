/*
 * Lists the current user's footprints for one class whose is_unfinished column is true, reads them
 * from a local ORMLite database, and lets the user delete or resend each one. onCreate applies the
 * theme and layout, initViews binds the list and its empty view, and initData picks the class id,
 * attaches the adapter to the footprints list and fills it. Adapter callbacks open confirmation
 * dialogs. Delete removes the row from both the database and the list. Resend posts the footprint
 * on the default EventBus and drops it from the list, closing the screen when the list runs out.
 */
package net.pellato.android.duxue.module.home.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.module.home.circle.adapter.FailedCircleListAdapter;

public class FailedCircleActivity extends BaseActivity implements
		View.OnClickListener, FailedCircleListAdapter.OnViewsClickListener {

	public static final String ALBUM_TAG = "album";

	/**
	 * 日志标记
	 */
	private static final String TAG = FailedCircleActivity.class.getSimpleName();
	private static final String CLASS_CIRCLE_TAG = "class_circle";

	/**
	 * The same list instance is handed to the adapter in initData. Every change to it below is
	 * followed by notifyDataSetChanged or finish.
	 */
	private List<Footprint> footprints;

	/**
	 * Stays 0 until initData sets it from the class_id extra, or from the current class id when
	 * that extra is missing or not positive.
	 */
	private int classId = 0;
	private FailedCircleListAdapter adapter;
	private LoadMoreListView listView;
	private View emptyView;
	private HashSet<Integer> idSet = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主题
		ThemeUtils.applyTheme(this);
		// Must run before initViews, because the findViewById lookups there search this layout.
		setContentView(R.layout.activity_failed_circle);
		// 初始化view
		this.initViews();
		// 初始化数据
		this.initData();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// The title is replaced only when a non-empty title extra exists; otherwise the layout's
		// own text stays.
		if (getIntent() != null && getIntent().hasExtra("title") && !TextUtils.isEmpty(getIntent().getStringExtra("title")))
			((TextView) findViewById(R.id.tv_top_bar_title)).setText(getIntent().getStringExtra("title"));
		((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
		listView = (LoadMoreListView) findViewById(R.id.lmlv_content);
		emptyView = findViewById(R.id.empty);
		// The list shows emptyView whenever the adapter reports no items, including when the query
		// below fails.
		listView.setEmptyView(emptyView);
	}

	private void initData() {
		Intent intent = getIntent();
		// For example, class_id 7 gives classId 7, while an absent or 0 extra falls back to
		// parsing the current class id string.
		if (intent.getIntExtra("class_id", 0) > 0) {
			classId = intent.getIntExtra("class_id", 0);
		} else {
			classId = Integer.parseInt(NormalUtil.getCurrentClassId());
		}

		footprints = new ArrayList<Footprint>();
		adapter = new FailedCircleListAdapter(this, footprints);
		adapter.setOnViewsClickListener(this);

		listView.setAdapter(adapter);

		// Null comes back on an SQLException, so this check also covers a failed query, and the
		// list then stays empty.
		List<Footprint> unfinishedFootprints = queryUnfinishedFootprints();
		if (unfinishedFootprints != null && !unfinishedFootprints.isEmpty()) {
			// 遍历所有的unfinished的动态
			for(Footprint footprint : unfinishedFootprints) {
				Logger.d("item" + footprint.getUuid());
			}

			// Hides rows that are still being sent, matching them by uuid. If the query yields A,
			// B, C and B is sending, A and C are shown. The break right after remove matters,
			// because continuing a for-each over a list just modified would make its iterator
			// throw ConcurrentModificationException.
			List<Footprint> postsFootprints = Common.getInstance().getSendingFootprints();
			if (postsFootprints != null && !postsFootprints.isEmpty()) {
				for (Footprint posting : postsFootprints) {
					for (Footprint unfinished : unfinishedFootprints) {
						if (posting.getUuid().equals(unfinished.getUuid())) {
							unfinishedFootprints.remove(unfinished);
							break;
						}
					}
				}
			}

			// Clearing first keeps repeated loads from duplicating rows.
			footprints.clear();
			footprints.addAll(unfinishedFootprints);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns rows for the current user and classId with is_unfinished true, newest dateline
	 * first, or null if the query throws.
	 */
	private List<Footprint> queryUnfinishedFootprints() {
		List<Footprint> unfinishedFootprints = null;
		try {
			QueryBuilder<Footprint, Integer> queryBuilder = DatabaseHelper
					.getInstance().<Dao<Footprint, Integer>, Footprint>getDao(Footprint.class).queryBuilder();
			queryBuilder.orderBy("dateline", false);

			Where<Footprint, Integer> where = queryBuilder.where();
			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", classId),
					where.eq("is_unfinished", true));

			unfinishedFootprints = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return unfinishedFootprints;
	}

	/**
	 * Each footprint is stamped with the current user and the current class id from NormalUtil,
	 * not the classId field. A failure on one item is printed and the loop moves on to the next.
	 */
	private void saveFootprints(List<Footprint> footprints) {
		Dao<Footprint, Integer> dao = DatabaseHelper.getInstance().getDao(
				Footprint.class);
		for (Footprint footprint : footprints) {
			footprint.setCurrentUserId(Common.getInstance().getCurrentUserId());
			footprint.setClassId(Integer.valueOf(NormalUtil.getCurrentClassId()));

			try {
				dao.createOrUpdate(footprint);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes every row of the current user in the current class, whatever its unfinished state.
	 */
	private void deleteAllFootprints() {
		try {
			DeleteBuilder<Footprint, Integer> deleteBuilder = DatabaseHelper.getInstance().<Dao<Footprint, Integer>, Footprint>getDao(Footprint.class).deleteBuilder();

			Where<Footprint, Integer> where = deleteBuilder.where();
			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()), where.eq("class_id", NormalUtil.getCurrentClassId()));

			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes rows for the current user and class that have no local attachments, are not being
	 * sent, and have a dateline in the inclusive SQL BETWEEN range yesterdayStart to todayStart.
	 * Returns the deleted count, or 0 if the delete throws.
	 */
	private int deleteOldFootprints(long yesterdayStart, long todayStart) {
		int result = 0;

		try {
			DeleteBuilder<Footprint, Integer> deleteBuilder = DatabaseHelper.getInstance().<Dao<Footprint, Integer>, Footprint>getDao(Footprint.class).deleteBuilder();

			// 设置条件
			Where<Footprint, Integer> where = deleteBuilder.where();
			// 收集需要排除的动态的id
			ArrayList<Integer> ids = new ArrayList<Integer>();
			// Ids of footprints still being sent go into the notIn filter so those rows survive.
			if (!Common.getInstance().getSendingFootprints().isEmpty()) {
				for (Footprint footprint : Common.getInstance().getSendingFootprints()) {
					ids.add(footprint.getId());
				}
			}

			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentClassId()),
					where.eq("has_local_attachments", false),
					where.notIn("id", ids),
					where.between("dateline", yesterdayStart, todayStart));

			// 删除符合条件的动态
			result = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Removes every row of the user and class sharing this footprint's dateline, so several rows
	 * with the same value all go.
	 */
	private void deleteByDateline(Footprint footprint) {
		try {
			DeleteBuilder<Footprint, Integer> deleteBuilder = DatabaseHelper.getInstance().<Dao<Footprint, Integer>, Footprint>getDao(Footprint.class).deleteBuilder();

			Where<Footprint, Integer> where = deleteBuilder.where();
			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentClassId()),
					where.eq("dateline", footprint.getDateline()));

			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deleteFootprint(Footprint currentFootprint) {
		try {
			DatabaseHelper.getInstance().getDao(Footprint.class).delete(currentFootprint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and the keyboard is hidden before the screen closes.
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			ViewUtils.hideKeyboard(this);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A footprint is added only for REQUEST_CODE_20 with RESULT_OK, a posted flag of true and
		// a non-null footprint extra. Index 0 puts it on top, matching the newest-first order of
		// the query.
		if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_CODE.REQUEST_CODE_20) {
			if (data != null && data.getBooleanExtra("posted", false)) {
				if (data.hasExtra("footprint") && data.getSerializableExtra("footprint") != null) {
					Footprint footprint = (Footprint) data.getSerializableExtra("footprint");
					footprints.add(0, footprint);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Only the positive button deletes; cancel just closes the dialog.
	 */
	@Override
	public void onDeleteClick(final int position, final Footprint footprint) {
		new AlertDialog.Builder(this).setMessage(R.string.make_sure_delete)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
								removeFootprint(footprint);
							}
						}).setTitle(R.string.hint).show();
	}

	@Override
	public void onResendClick(final int position, final Footprint footprint) {
		showResendDialog(position, footprint);
	}

	/**
	 * The database delete runs first, so if it throws, the remaining lines are skipped and the
	 * list keeps the item.
	 */
	private void removeFootprint(final Footprint footprint) {
		try {
			DatabaseHelper.getInstance().getDao(Footprint.class).delete(footprint);
			footprints.remove(footprint);
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The footprint is posted for any EventBus subscriber to resend. This method itself writes
	 * nothing to the database.
	 */
	private void showResendDialog(final int position, final Footprint footprint) {
		new AlertDialog.Builder(this)
				.setMessage("是否重新发送？")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// 发送事件重发动态
						EventBus.getDefault().post(footprint);

						// 删除这一项，列表为空时 finish
						for (Footprint item : footprints) {
							// The match is by uuid rather than by reference, and only the first
							// matching item is removed. The break again avoids iterating a
							// modified list.
							if (footprint.getUuid().equals(item.getUuid())) {
								footprints.remove(item);
								break;
							}
						}

						// Closing the screen once nothing is left takes the place of showing the
						// empty view.
						if (footprints.isEmpty()) {
							finish();
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}).setTitle("提示").show();
	}

	/**
	 * Confirming goes through removeFootprint, so the row leaves the database and the list
	 * together.
	 */
	private void showMissingImageDialog(final int position, final Footprint footprint) {
		new AlertDialog.Builder(this)
				.setMessage("找不到要上传的图片，是否删除？")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						removeFootprint(footprint);
					}
				}).setTitle("提示").show();
	}

	/**
	 * Returns the first row with this id for the current user and class, or null when nothing
	 * matches or the query throws.
	 */
	private Footprint findById(int id) {
		Footprint footprint = null;
		try {
			QueryBuilder<Footprint, Integer> queryBuilder = DatabaseHelper
					.getInstance().<Dao<Footprint, Integer>, Footprint>getDao(Footprint.class).queryBuilder();
			queryBuilder.orderBy("dateline", false);

			Where<Footprint, Integer> where = queryBuilder.where();
			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentClassId()),
					where.eq("id", id));

			// 查询
			footprint = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return footprint;
	}

	/**
	 * Returns ORMLite's status, which reports whether a row was created or updated and how many
	 * lines changed, or null when the call throws.
	 */
	private Dao.CreateOrUpdateStatus saveFootprint(Footprint footprint) {
		Dao.CreateOrUpdateStatus status = null;
		try {
			status = DatabaseHelper.getInstance().getDao(Footprint.class).createOrUpdate(footprint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

}
