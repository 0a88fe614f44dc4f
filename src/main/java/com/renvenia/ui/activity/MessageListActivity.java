/*
 * Shows the current user's comment and praise notifications for the current class as a list, built
 * from the local notification table. onCreate wires the top bar and styles the ListView, then
 * loadMessages reads the newest notifications and parses each one's JSON content into a
 * FootpointMessage. It keeps only messages whose footprint is stored locally for the same class,
 * then binds them through the adapter; markMessagesRead then flags matching rows as read. A long
 * press deletes one notification, and the top-bar delete button opens a popup whose confirm button
 * deletes them all; both paths change the shared messages list and refresh the adapter.
 */
package com.renvenia.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvenia.bean.data.EduUser;
import com.renvenia.bean.data.FootpointMessage;
import com.renvenia.bean.data.FootpointMessages;
import com.renvenia.bean.data.Photo;
import net.pellato.android.duxue.config.AppConfig;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.widget.adapter.MessageListAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.module.home.circle.ClassCircleDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener {

	/** 上下文 */
	protected Context context;
	/** listview */
	private ListView listView;
	/** listviewItem的高 */
	private int itemSize;
	/** listview分隔的高 */
	private int dividerHeight;
	/** 消息列表 */
	List<FootpointMessage> messages;
	/** 屏幕密度 */
	private float density;
	/** 响应列表适配器 */
	private MessageListAdapter adapter;
	/** 清空消息弹出菜单 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		// initListView looks the list up by ID, so it must run after setContentView, and before
		// loadMessages, which uses listView and passes itemSize to the adapter.
		setContentView(R.layout.activity_photos_listcatalog);
		context = this;
		// Density has to be known before initListView turns dp values into pixels.
		density = Common.getInstance().getScreenDensity();
		initTopBar();
		initListView();
		loadMessages();
		markMessagesRead();
	}
	
	// 更新通知栏的信息为已读
	private void markMessagesRead() {
		Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(
				Notification.class);
		UpdateBuilder<Notification, Integer> updateBuilder = notificationDao.updateBuilder();
		try {
			// Matches current_user_id AND (class_id is the current class OR 0) AND (type comment
			// OR praise), which covers more rows than loadMessages shows, because class_id 0 is
			// included here only; on SQLException nothing is marked and the error is dropped.
			Where<Notification, Integer> where = updateBuilder.where();
			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.or(where.eq("class_id", NormalUtil.getCurrentClassId()),
							where.eq("class_id", 0)), where.or(where.eq("type", "comment"),
							where.eq("type", "praise")));
			updateBuilder.updateColumnValue("read_status", true);
			updateBuilder.update();
		} catch (SQLException e) {
		}
	}

	/** 加载留言信息 */
	private void loadMessages() {
		// The dialog is dismissed only at the end of the successful path below.
		ProgressDialog.getInstance().show(this, R.string.progressing);
		Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(
				Notification.class);

		try {
			QueryBuilder<Notification, Integer> queryBuilder = notificationDao.queryBuilder();
			// The limit of 50 applies before the per-message class check, so the list can hold
			// fewer than 50 items even when more notifications exist.
			queryBuilder.limit(50L);
			// false means descending, so the newest notifications come first.
			queryBuilder.orderBy("dateline", false);
			Where<Notification, Integer> where = queryBuilder.where();
			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentClassId()),
					where.or(where.eq("type", "comment"), where.eq("type", "praise")));
			List<Notification> notifications = queryBuilder.query();
			if (notifications == null) {
				return;
			}
			LogUtil.error("", "****/////******" + notifications.size());
			messages = new FootpointMessages().messages;
			for (int i = 0; i < notifications.size(); i++) {
				FootpointMessage message = new FootpointMessage();
				String jsonText = notifications.get(i).getContent();
				try {
					JSONObject jsonObject = new JSONObject(jsonText);
					// to_footprintid, from_uid, from_uname and dateline are required: if any is
					// missing, getInt/getString throws and the catch below skips this whole
					// notification.
					int footprintId = jsonObject.getInt("to_footprintid");
					// detail is optional; without it content keeps its default value.
					if (jsonObject.has("detail")) {
						message.content = jsonObject.getString("detail");
					}
					message.type = notifications.get(i).getType();
					message.footprintId = footprintId;
					message.dateline = jsonObject.getString("dateline");
					// The detail URL is the base URL plus the footprint id, e.g. id 42 ends in
					// footprint_id=42.
					message.url = AppConfig.getInstance().getBaseUrl()
							+ "footprints/show_footprint.honggu?footprint_id="
							+ footprintId;

					// 发送者信息
					EduUser eUser = new EduUser();
					// The numeric uid becomes a string by concatenation, e.g. 7 gives "7".
					eUser.id = jsonObject.getInt("from_uid") + "";
					eUser.screenName = jsonObject.getString("from_uname");
					if (jsonObject.has("from_uavatar")) {
						JSONObject json = null;
						// from_uavatar can be present but not an object; getJSONObject then
						// throws, the error is logged and the avatar stays unset without dropping
						// the message.
						try {
							json = jsonObject.getJSONObject("from_uavatar");
						} catch (JSONException e) {
							Logger.e(e, "no from_uavatar");
						}
						if (json != null && json.has("small")) {
							Photo photo = new Photo();
							photo.small = json.getString("small");
							eUser.avatar = photo;
						}
					}
					message.user = eUser;
					if (jsonObject.has("to_footprintattach")) {
						JSONObject json = null;
						try {
							json = jsonObject.getJSONObject("to_footprintattach");
						} catch (JSONException e) {
							Logger.e(e, "no to_footprintattach");
						}

						if (json != null && json.has("photo")) {
							Photo photo = new Photo();
							// Reads the same to_footprintattach object again to get the photo URL.
							photo.photoUrl = jsonObject.getJSONObject("to_footprintattach").getString("photo");
							message.photo = photo;
						}
					}

					// Runs one footprint query per notification; a message is kept only if its
					// footprint exists locally for this user and class.
					if (isFootprintInClass(footprintId)) {
						messages.add(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.e(e, "");
				}
			}

			// The adapter is created even when messages is empty, so the list is always bound.
			adapter = new MessageListAdapter(this, messages, itemSize);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position >= 0 && position <= messages.size()) {
						Intent intent = new Intent(context, ClassCircleDetailActivity.class);
						Footprint footprint = new Footprint();
						footprint.setId(messages.get(position).footprintId);
						intent.putExtra("footprint", footprint);
						startActivity(intent);
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The message and its position are both handed on; the delete path uses the
					// position to read the dateline.
					showManageDialog(messages.get(position), position);
					return true;
				}
			});
			adapter.notifyDataSetChanged();
			ProgressDialog.getInstance().dismiss();
		} catch (SQLException e) {
			Logger.e(e, "");
		}
	}
	
	/**
	 * Returns true when at least one footprint row matches user, current class and id; returns
	 * false when none match or the query throws. The ordering does not affect the result.
	 */
	private boolean isFootprintInClass(int footprintId) {
		try {
			Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(
					Footprint.class);
			QueryBuilder<Footprint, Integer> queryBuilder = footprintDao.queryBuilder();
			queryBuilder.orderBy("dateline", false);
			Where<Footprint, Integer> where = queryBuilder.where();
			where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentClassId()),
					where.eq("id", footprintId));
			List<Footprint> footprints = queryBuilder.query();
			if (footprints == null || footprints.size() == 0) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			Logger.e(e, "");
		}
		return false;
	}

	/** 显示管理对话框 */
	public void showManageDialog(final FootpointMessage message, final int position) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View layout = LayoutInflater.from(this).inflate(R.layout.dlg_manage_message_file, null);
		TextView delete = (TextView) layout.findViewById(R.id.tv_delete);
		TextView name = (TextView) layout.findViewById(R.id.tv_title);
		name.setText(R.string.message_manager);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(
						Notification.class);
				DeleteBuilder<Notification, Integer> deleteBuilder = notificationDao
						.deleteBuilder();
				try {
					// Rows are matched by dateline, not by id, so every comment or praise row for
					// this user and class with that same dateline value is deleted together.
					Where<Notification, Integer> where = deleteBuilder.where();
					where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
							where.eq("class_id", NormalUtil.getCurrentClassId()), 
							where.eq("dateline", messages.get(position).dateline),
							where.or(where.eq("type", "comment"), where.eq("type", "praise")));
					deleteBuilder.delete();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The message leaves the in-memory list even if the delete threw, so the screen
				// and the table can differ until the next load.
				messages.remove(message);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	/** 初始化列表 */
	public void initListView() {
		listView = (ListView) findViewById(R.id.lv_list_message);
		// Item height is 90dp in pixels, e.g. density 2.0 gives 180.
		itemSize = (int) (90 * density);
		dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_10_dividerHeight);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(dividerHeight);
		// Top padding is 10dp converted to pixels the same way.
		listView.setPadding(0, (int) (10 * density), 0, 0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// 对按钮ID做出相应的处理
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_top_bar_back:
			finish();
			break;
		// Opens the clear-all popup, whose buttons send their clicks back to this method.
		case R.id.iv_top_bar_delete:
			showPopupMenu();
			break;
		case R.id.cancelbtn:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		// lookbtn is the confirm button; showPopupMenu relabels it as clear all messages.
		case R.id.lookbtn:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(
					Notification.class);
			DeleteBuilder<Notification, Integer> deleteBuilder = notificationDao.deleteBuilder();
			try {
				// Deletes every comment and praise row for this user and the current class; unlike
				// markMessagesRead, rows with class_id 0 are not included.
				Where<Notification, Integer> where = deleteBuilder.where();
				where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
						where.eq("class_id", NormalUtil.getCurrentClassId()), 
						where.or(where.eq("type", "comment"), where.eq("type", "praise")));
				deleteBuilder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The list is cleared whatever the database result was.
			messages.clear();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/** 初始化顶部导航条 */
	public void initTopBar() {
		((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_top_bar_delete)).setOnClickListener(this);
	}

	/** 显示清空消息弹出菜单 */
	private void showPopupMenu() {
		// The popup content is inflated again on every call, while the PopupWindow itself is
		// created once and reused.
		View view = View.inflate(getApplicationContext(), R.layout.kechengbiao_popup_menu, null);
		Button btnLook = (Button) view.findViewById(R.id.lookbtn);
		btnLook.setText(R.string.clear_all_message);
		btnLook.setTextColor(Color.parseColor("#ffffff"));
		btnLook.setBackgroundResource(R.drawable.message_list_shanchubtn_round_bg);
		btnLook.setOnClickListener(this);
		Button btnCancel = (Button) view.findViewById(R.id.cancelbtn);
		btnCancel.setOnClickListener(this);
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_bottom_in));
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// With a background set and the window focusable and outside-touchable, a touch
			// outside the content dismisses it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(view);
		// The window fills the screen and is shown at the bottom of the window that holds the top
		// bar.
		popupWindow.showAtLocation((View) findViewById(R.id.rl_top_bar), Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}
}
