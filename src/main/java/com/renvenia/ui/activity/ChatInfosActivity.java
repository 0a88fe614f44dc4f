/*
 * Runs the settings screen of one group chat: the member grid, the editable room name and intro, a
 * per-room notification switch, clearing history, and leaving or dissolving the group. onCreate
 * reads the room as a Contact from the intent, builds the views, then requests the member list;
 * every response path writes into the shared members list that the grid adapter shows. For the
 * room owner, two action entries ("+" and "-") always sit at the end of that list, and
 * extraItemCount records how many there are so counts and insert positions can skip them. Changes
 * are reported back to the caller through the reused resultIntent and to other screens through
 * "contacts_updated" broadcasts.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.renvenia.util.SystemCameraUtil;
import com.renvenia.widget.adapter.Template_ChatInfos_Adapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiChatDeleteMemberRequest;
import net.pellato.android.duxue.entity.request.ApiChatDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiChatMembersRequest;
import net.pellato.android.duxue.entity.request.ApiChatUpdateRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;
import net.pellato.android.duxue.entity.response.RoomUpdateRoomResponse;
import net.pellato.android.duxue.module.main.MainActivity;

/**
 * 聊天信息界面
 */
public class ChatInfosActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG = ChatInfosActivity.class.getSimpleName();
	/** 会话成员列表 **/
	private List<Contact> members = new ArrayList<>();
	/**
	 * The room being shown; its isOwner flag decides the action items, editing rights, the exit
	 * button text and what a grid tap does.
	 */
	private Contact contact;
	/** 表格 **/
	private GridView memberGrid;
	private Template_ChatInfos_Adapter memberAdapter;
	/**
	 * Screen width and density feed the grid cell width computed in initViews.
	 */
	private int screenWidth;
	private float density;
	private Activity activity ;
	private int itemWidth;
	/**
	 * Room id kept as text; deleteMember and dissolveOrExitGroup parse it back with
	 * Integer.parseInt.
	 */
	private String roomId;
	/** 抬头 **/
	private TextView titleView;
	private int unusedCounter;
	/** 返回结果用的Intent **/
	private Intent resultIntent;
	/** 成员列表末尾的操作按钮数量 **/
	int extraItemCount = 2;
	private List<Contact> selectedContacts = new ArrayList<>();
	private EditText roomNameEdit;
	private EditText roomIntroEdit;
	private PopupWindow popupWindow;
	private AlertDialog confirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_chat_infos);
		activity = this;
		// The "contact" extra must be present, since its id and flags are read on the next lines
		// and throughout the screen.
		contact =(Contact)getIntent().getSerializableExtra("contact");
		roomId = String.valueOf(contact.getId());
		screenWidth = Common.getInstance().getScreenWidth();
		density = Common.getInstance().getScreenDensity();
		// The action items are added before initViews hands the members list to the adapter, so an
		// owner's grid already holds "+" and "-" before any member arrives.
		addActionItems();
		initRoomInfo();
		initViews();
		loadMembers();

	}
	/*清除聊天记录*/
	public void clearChatHistory() {
		// Returns without touching the database when the activity reference is not set.
		if (activity == null) {
			return;
		}else{
			try {
				// Deletes only the messages of this room (matched by its room uuid) that belong to
				// the signed-in user.
				DeleteBuilder<ChatMessage, ?> deleteBuilder = DatabaseHelper.getInstance().getDao(ChatMessage.class).deleteBuilder();
				deleteBuilder.where().eq("unique_id", contact.getRoomUuid()).and()
						.eq("current_user_id", Common.getInstance().getCurrentUserId());
				deleteBuilder.delete();
			} catch (SQLException e) {
				LogUtil.error(TAG, "clearChatHistory: " + e.getMessage());
				return;
			}
			// 清空聊天消息
			Toast.makeText(activity, R.string.chat_record_clear_success, Toast.LENGTH_LONG).show();

			// Flags the caller that history was cleared; setResult is called again each time, with
			// the same intent object.
			if (resultIntent == null) {
				resultIntent = new Intent();
			}
			resultIntent.putExtra("clear_chat_log", true);
			setResult(RESULT_OK, resultIntent);
		}
	}
	/**加载群成员*/
	public void loadMembers() {
		// Cached and network responses both go through callback, which replaces the grid contents;
		// the progress dialog opens in onStart and closes in onFinish.
		ResponseListener<RoomRoomMembersResponse> requestListener = new ResponseListener<RoomRoomMembersResponse>() {

			@Override
			public void onResponse(RoomRoomMembersResponse object) {
				this.callback(object);
			}

			@Override
			public void onCacheResponse(RoomRoomMembersResponse object) {
				// The cached response also goes to callback, so a response delivered here still
				// fills the grid when it has members.
				Logger.d("response.getUpdateTime(): %s, (response.getMembers() == null): %s",
					object.getUpdateTime(), object.getMembers() == null);
				this.callback(object);
			}

			@Override
			public void onStart() {
				ProgressDialog.getInstance().show(activity, R.string.loading_group_members);
			}

			public void callback(RoomRoomMembersResponse response) {
				// A null, member-less or empty response leaves the current list, and the hidden
				// grid, unchanged.
				if (response != null && response.getMembers() != null && response.getMembers().size() > 0) {
					members.clear();
					members.addAll(response.getMembers());
					// clear() also removed the "+" and "-" entries, so they are appended again
					// after the fresh members to keep them last.
					addActionItems();
					memberAdapter.notifyDataSetChanged();
					updateTitleCount();
					notifyMembersChanged();
					memberGrid.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A CustomError carries the server's own message, which is shown; any other
				// failure shows the generic network error.
				if (error instanceof CustomError) {
					InterfaceResponse response = ((CustomError) error).getResponse();
					Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				ProgressDialog.getInstance().dismiss();
			}
		};
		ApiChatMembersRequest request = new ApiChatMembersRequest(contact.getId(), requestListener);
		// Caching is enabled here, which is what lets onCacheResponse deliver a stored member
		// list.
		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}
	/**
	 * Owners get two placeholder contacts, type -2 for "+" and type -3 for "-", with empty names;
	 * other users get none.
	 */
	public void addActionItems() {
		if (contact.isOwner()) {// 圈主特有的功能
			Contact addMemberItem = new Contact();
			addMemberItem.setType(-2);
			addMemberItem.setScreenName("");
			Contact removeMemberItem = new Contact();
			removeMemberItem.setType(-3);
			removeMemberItem.setScreenName("");
			members.add(addMemberItem);
			members.add(removeMemberItem);
			extraItemCount = 2;
		} else {
			extraItemCount = 0;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes back from the member picker started by handleMemberItemClick; code
		// 2 is passed to SystemCameraUtil.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (data != null) {
						@SuppressWarnings("unchecked")
						ArrayList<Contact> checkeChatPersons = (ArrayList<Contact>) data.getSerializableExtra("checkeChatPersons");
						// Each picked contact is skipped if any entry already has the same id, so
						// picking an existing member twice adds nothing.
						for (Contact checkeChatPerson : checkeChatPersons) {
							boolean duplicated = false;
							for (int i = 0; i < members.size(); i++ ) {
								if (checkeChatPerson.getId() == members.get(i).getId()) {
									duplicated = true;
									break;
								}
							}
							if (!duplicated) {
								// Inserts just before the action items: with [A, B, +, -] the size
								// is 4 and extraItemCount is 2, so the new contact goes to index
								// 2, giving [A, B, C, +, -].
								members.add(members.size() - extraItemCount,checkeChatPerson);
							}
						}
						updateTitleCount();
						notifyMembersChanged();
						memberAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					SystemCameraUtil.getPickedImageUri(data, this, true);
					break;
				default:
			}
		}
	}

	private void initViews() {

		Button exitButton = (Button) findViewById(R.id.exitChat);
		if (contact.isOwner()) {
			exitButton.setText(R.string.dissolution_group);
		} else {
			exitButton.setText(R.string.exit_group);
		}
		exitButton.setOnClickListener(exitClickListener);
		RelativeLayout deleteChatHistoryView = (RelativeLayout) findViewById(R.id.deleteChatHistory);
		deleteChatHistoryView.setOnClickListener(deleteHistoryClickListener);
		CheckBox notificationCheckBox = (CheckBox) findViewById(R.id.notificationCheckBox);
		// Reads and writes the per-room notification setting keyed by the room uuid, saved as soon
		// as the box changes.
		notificationCheckBox.setChecked(Common.getInstance().isNotificationEnabledForRoom(contact.getRoomUuid()));
		notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Common.getInstance().setNotificationEnabledForRoom(contact.getRoomUuid(), isChecked);
			}
		});
		// Four cells share the width left after 80dp of margins: a 1080px screen at density 3
		// gives (1080 - 240) / 4 = 210px per cell.
		itemWidth = (int) ((screenWidth - 50 * density - 20 * density - 10 * density) / 4);

		memberGrid = (GridView) findViewById(R.id.grid);
		memberAdapter = new Template_ChatInfos_Adapter(this, members, R.layout.item_channel_template_chatinfo, itemWidth);

		memberGrid.setAdapter(memberAdapter);
		// 去掉GridView点击时的背景
		memberGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Called here and after every list change; in this class it does nothing.
		notifyMembersChanged();

		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Owners go through handleMemberItemClick, which knows the action entries; other
				// users always open the tapped contact's detail page.
				if (contact.isOwner()) {
					handleMemberItemClick(position);
				}else {
					Intent intent = new Intent(ChatInfosActivity.this, ChatPersonDetailInfoActivity.class);
					intent.putExtra("contact", members.get(position));
					startActivity(intent);
				}
			}

		});
		// 加载完成后才显示
		memberGrid.setVisibility(View.INVISIBLE);

	}
	public void handleMemberItemClick(int position) {

		// For owners "+" is second from last; the ids of every entry before the two action items
		// are sent so the picker knows who is already in the room, and the result returns with
		// request code 1.
		if (position == members.size() - 2) {// 点击"+"添加成员
			Intent intent = new Intent(this, ClassMembersListActivity.class);
			ArrayList<Integer> ids = new ArrayList<>();
			for (int i = 0 ; i < members.size() - 2 ; i ++) {
				ids.add(members.get(i).getId());
			}
			intent.putExtra("id_list", ids);
			intent.putExtra("contact", contact);
			intent.putExtra("startGroupChatType", 3);
			startActivityForResult(intent, 1);
		} else if (position == members.size() - 1) {// 点击"-"切换删除模式
			// When the "-" sits at index 1 the list holds only the two action items, so delete
			// mode is not toggled.
			if (position != 1) {
				memberAdapter.notifyDataSetChanged();
				// deleteMode is an application-wide flag: while it is on, tapping a member deletes
				// instead of opening details.
				MyApplication.deleteMode = !MyApplication.deleteMode;
			}
		} else {
			// The entry at index 0 is neither opened nor deleted from this handler.
			if (position != 0) {
				if (MyApplication.deleteMode) {
					deleteMember(members.get(position));
				} else {
					Intent intent = new Intent(this, ChatPersonDetailInfoActivity.class);
					intent.putExtra("contact", members.get(position));
					startActivity(intent);
				}
			}
		}
	}
	public void deleteMember(Contact delMember) {
		// Each request gets its own listener holding the member to remove, so overlapping
		// deletions each remove their own entry.
		ApiChatDeleteMemberRequest request = new ApiChatDeleteMemberRequest(Integer.parseInt(roomId), delMember.getId(), new RoomDestroyMemberListener(delMember));
		request.setShouldCache(true);
		VolleyUtil.addRequest(request, TAG);
		// This holds the member of the latest request. Each listener removes the member it was
		// created for when its response arrives.
		pendingMember = delMember;
	}
	/** 等待移除的成员 */
	Contact pendingMember;
	/**
	 * Handles one member-removal request; only onResponse and onErrorResponse act, the other
	 * callbacks are empty.
	 */
	private class RoomDestroyMemberListener implements ResponseListener<ResultResponse> {
		private final Contact member;

		RoomDestroyMemberListener(Contact member) {
			this.member = member;
		}

		@Override
		public void onResponse(ResultResponse object) {
			callback(object);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onCacheResponse(ResultResponse object) {

		}

		private void callback(ResultResponse response) {
			// A false status keeps the member in the grid and shows a failure toast.
			if (response.isStatus()) {
				// Removes the captured member from the shared list, then refreshes the title count
				// and the grid.
				members.remove(member);
				updateTitleCount();
				memberAdapter.notifyDataSetChanged();
				notifyMembersChanged();
			} else {
				Toast.makeText(activity, R.string.exit_fail, Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof CustomError) {
				InterfaceResponse response = ((CustomError) error).getResponse();
				Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish() {

		}
	}
	View.OnClickListener deleteHistoryClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			clearChatHistory();
		}

	};
	View.OnClickListener exitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				showDissolveDialog();

		}
	};
	/**
	 * 显示解散或退出群聊的确认Dialog
	 */
	private void showDissolveDialog() {
		// The dialog is built once and reused, so its message is fixed by the owner flag at the
		// first call.
		if (confirmDialog != null) {
			confirmDialog.show();
		} else {
			confirmDialog = new AlertDialog.Builder(this).setTitle(R.string.hint)
					.setMessage(contact.isOwner() ? R.string.want_dissolution_group : R.string.want_exit_group)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts the server request; the dialog is closed right
							// after without waiting for the reply.
							dissolveOrExitGroup();
							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create();
			confirmDialog.show();
		}
	}

	public void dissolveOrExitGroup() {
		// Owners dissolve the group and others leave it, but both send the same delete request;
		// only the texts differ.
		String waitDeleteGroupTip = contact.isOwner() ? getString(R.string.wait_dissolution_group) : getString(R.string.wait_exit_group);
		ProgressDialog.getInstance().show(this, waitDeleteGroupTip + "");

		ApiChatDeleteRequest request = new ApiChatDeleteRequest(Integer.parseInt(roomId), new ResponseListener<ResultResponse>() {

			@Override
			public void onResponse(ResultResponse object) {
				callback(object);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onCacheResponse(ResultResponse object) {
			}

			private void callback(ResultResponse response){
				if(response.isStatus()){
					// Local data is removed only after the server reports success.
					removeLocalChatData();
				} else {
					Toast.makeText(MyApplication.getInstance(), R.string.exit_fail, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// 错误码为10035时同样清除本地数据
				if((error instanceof  CustomError) && ((CustomError)error).getResponse().getError().getErrorCode() == 10035){
					removeLocalChatData();
				} else {
					// Any other error code, and any non-CustomError failure, only shows the
					// failure toast and leaves local data alone.
					Toast.makeText(MyApplication.getInstance(), R.string.exit_fail, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				ProgressDialog.getInstance().dismiss();
			}
		});
		request.setShouldCache(false);
		VolleyUtil.addRequest(request, TAG);
	}
	/**
	 * 删除联系人并禁用消息记录，服务端删除群后调用
	 */
	private void removeLocalChatData() {
		// Removes the room from the user's contacts and disables its messages; any database error
		// stops here with a toast, so the screen stays open.
		Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
		Dao<ChatMessage, Integer> messageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
		try {
			// 清除联系人信息
			DeleteBuilder<Contact, Integer> deleteBuilder = contactDao.deleteBuilder();
			// Deletes the contact row of this room for the signed-in user, then broadcasts
			// "contacts_updated" so listeners reload.
			deleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
					.eq("room_uuid", contact.getRoomUuid());
			deleteBuilder.delete();
			Intent intent = new Intent();
			intent.setAction("contacts_updated");
			MyApplication.getInstance().sendBroadcast(intent);
			// 将消息记录标记为不可用
			UpdateBuilder<ChatMessage, Integer> updateBuilder = messageDao.updateBuilder();
			updateBuilder.where().eq("unique_id", contact.getRoomUuid()).and()
					.eq("current_user_id", Common.getInstance().getCurrentUserId());
			// Messages are kept but marked with the disable column instead of being deleted.
			updateBuilder.updateColumnValue("disable", true);
			updateBuilder.update();

		} catch (SQLException e) {
			LogUtil.error(TAG, "removeLocalChatData: " + e.getMessage());
			Toast.makeText(MyApplication.getInstance(), R.string.exit_fail, Toast.LENGTH_LONG).show();
			return;
		}
		// After the database steps succeed, the room's notification badge and the new-message
		// state are refreshed before the screen closes.
		NormalUtil.updateWechatBadge(NotificationUtil.getNotificationId("groupchat", contact.getId()));
		NormalUtil.broadcastNewMessage(null);
		finishAfterExit();
	}
	/**
	 * 退出该群聊后，finish该Activity
	 */
	private void finishAfterExit() {

		if (MyApplication.mainActivity != null) {
			for (Fragment fragment : MyApplication.mainActivity.getSupportFragmentManager().getFragments()) {

			}
		} else {
			// 主界面不存在时启动主界面
			startActivity(new Intent(activity, MainActivity.class));
		}
		// 关闭群聊界面
		if (MyApplication.getInstance().groupChatActivity != null) {
			// Closes the open group chat screen, if the application holds one, so the user is not
			// left inside the room just left.
			MyApplication.getInstance().groupChatActivity.finish();
		}
		String toastTip = contact.isOwner() ? getString(R.string.dissolution_group_success) : getString(R.string.exit_group_success);
		Toast.makeText(activity, toastTip, Toast.LENGTH_LONG).show();
		// Shows the dissolve or leave success text, chosen by the owner flag, and closes this
		// screen.
		finish();
	}

	/**
	 * 设置群名称与群简介
	 */
	public void initRoomInfo() {
		roomNameEdit= (EditText) findViewById(R.id.roomName);
		roomIntroEdit = (EditText) findViewById(R.id.room_intro);
		//设置初始值
		roomNameEdit.setText(contact.getRoomName());
		roomIntroEdit.setText(contact.getIntro());
		// 抬头
		titleView = (TextView) findViewById(R.id.tv_top_bar_title);
		titleView.setText(R.string.chat_message);
		ImageView backView = (ImageView) findViewById(R.id.iv_top_bar_back);
		backView.setOnClickListener(this);
		TextView saveBtn = (TextView) findViewById(R.id.tv_top_bar_save);
		saveBtn.setOnClickListener(this);
		if(!contact.isOwner()){//如果不是圈主,则不能编辑,不显示保存按钮
			roomNameEdit.setEnabled(false);
			roomIntroEdit.setEnabled(false);
			roomIntroEdit.setHint("");
			saveBtn.setVisibility(View.GONE);
		}
	}

	/** 更新标题文字 */
	public void updateTitleCount() {

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.tv_top_bar_title);
		}
		// The count excludes the action entries: seven entries for an owner (five members plus "+"
		// and "-") show five people.
		titleView.setText(getString(R.string.chat_message) + "(" + (members.size() - extraItemCount) + getString(R.string.people) + ")");
	}
	/** 成员变化后调用，默认不做处理 */
	public void notifyMembersChanged() {

	}

	@Override
	public void onClick(View view) {
		// Back closes the screen without a result of its own; save sends the edited name and
		// intro.
		switch(view.getId()){
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.tv_top_bar_save:
				saveRoomInfo();
				break;
		}
	}
	/**
	 * 保存编辑过的房间名与房间简介
	 */
	public void saveRoomInfo() {
		final String roomName = roomNameEdit.getText().toString();
		final String roomIntro = roomIntroEdit.getText().toString();
		// When neither text differs from the stored values, only a toast is shown and no request
		// is sent.
		if(roomName.equals(contact.getRoomName()) && roomIntro.equals(contact.getIntro())){
			Toast.makeText(activity, "没有要修改的内容",Toast.LENGTH_LONG).show();
			return;
		} else {
			// The name is sent only when it changed, otherwise null; the intro is always sent.
			// Editing only the intro sends (id, null, newIntro).
			String name = null;
			if(!roomName.equals(contact.getRoomName())){
				name = roomName;
			}
			ApiChatUpdateRequest request = new ApiChatUpdateRequest(contact.getId(), name, roomIntro, new ResponseListener<RoomUpdateRoomResponse>() {

				@Override
				public void onResponse(RoomUpdateRoomResponse object) {
					callback(object);
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onCacheResponse(RoomUpdateRoomResponse object) {

				}

				private void callback(RoomUpdateRoomResponse response) {
					if(response != null && response.getRoom() != null){


						try {

							Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
							// The local contact variable shadows the field, so the room uuid is
							// read through ChatInfosActivity.this.contact.
							Contact contact = contactDao.queryBuilder().where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("room_uuid", ChatInfosActivity.this.contact.getRoomUuid()).queryForFirst();
							if (contact != null) {
								LogUtil.error(TAG,"contactDao.update(contact): ");
								// Stores the name and intro returned by the server, not the typed
								// text, in the saved contact row.
								contact.setRoomName(response.getRoom().getRoomName());
								contact.setIntro(response.getRoom().getIntro());
								contactDao.update(contact);

								if (resultIntent == null) {
									resultIntent = new Intent();
								}
								// The updated contact is both returned to the caller and broadcast
								// with "contacts_updated" so other screens can refresh.
								resultIntent.putExtra("contact", contact);

								setResult(RESULT_OK, resultIntent);

								Intent intent = new Intent();
								intent.setAction("contacts_updated");
								intent.putExtra("contact", contact);
								MyApplication.getInstance().sendBroadcast(intent);
							}

						} catch (SQLException e) {
						}

						// A non-null room in the response shows success and closes the screen,
						// whatever happened in the database block above.
						Toast.makeText(MyApplication.getInstance(), R.string.group_message_update_success, Toast.LENGTH_LONG).show();
						finish();
					}else {
						Toast.makeText(MyApplication.getInstance(), R.string.group_message_update_fail, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if(error instanceof CustomError){
						CustomError customError = (CustomError) error;
						// The server's message is shown only when the response, its error and the
						// error text all exist; otherwise the generic network error is shown.
						if(customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())){
							Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
						}

					}else{
						Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFinish() {

				}
			});
			request.setShouldCache(false);
			VolleyUtil.addRequest(request,TAG);
		}
	}
	@Override
	protected void onPause() {
		// Turns the global delete mode off so it does not stay active when this screen or another
		// one is shown again.
		MyApplication.deleteMode = false;

		super.onPause();

	}
}
