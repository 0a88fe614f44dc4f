/*
 * Lets the user pick people from a class or school contact list, either to create a new group chat
 * or to add members to an existing room passed in as the "contact" extra. The list is first filled
 * from the local ORMLite contact table (queryContacts, prepareContacts, sort), then a network
 * request fetches fresh members. Class members are shown at once and written back to the database
 * on a MyThread; school teachers are written to the database first and then reloaded through
 * refreshList. Selection lives in checkedContacts, which every SortAdapter shares, and each
 * checked contact has one avatar in headContainer, whose child count drives the done-button label.
 * The done button sends either a member-add request or a room-creation request, and the activity
 * finishes on success.
 */
package com.renvenia.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.EduUser;
import com.renvenia.bean.data.Photo;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import net.pellato.android.duxue.common.widget.ClearAbleEditText;
import com.renvenia.sort.PinyinComparator;
import com.renvenia.sort.SideBar;
import com.renvenia.sort.SortAdapter;
import com.renvenia.util.ImageUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiAppTeachersRequest;
import net.pellato.android.duxue.entity.request.ApiChatMemberRequest;
import net.pellato.android.duxue.entity.request.ApiChatSaveRequest;
import net.pellato.android.duxue.entity.request.ApiClassesMembersRequest;
import net.pellato.android.duxue.entity.response.ApiAppTeachersResponse;
import net.pellato.android.duxue.entity.response.ApiClassesMembersResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.RoomCreateRoomResponse;
import net.pellato.android.duxue.module.chat.GroupChatActivity;

public class ClassMembersListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used as the Volley tag for the requests that are added with a tag.
	 */
	private static final String TAG = ClassMembersListActivity.class.getSimpleName();
	
	/**
	 * These values serve both as chatType selectors and as the "type" column of stored contacts;
	 * MyThread uses TYPE_TEACHER and TYPE_PARENT as row types when it deletes cached rows.
	 */
	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_PARENT = 2;
	public static final int TYPE_STUDENT = 3;

	private ListView listView;
	private SideBar sideBar;
	private TextView dialogText;
	private SortAdapter adapter;
	private ClearAbleEditText filterEdit;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private LinearLayout headContainer;
	private float density;// 缩放比例
	private Contact contact;

	/**
	 * 1 means class scope and 2 means school scope in queryContacts and loadMembers; any other
	 * value adds no filter clause and skips the network load.
	 */
	private int chatType;
	private int classId;
	private int schoolId;
	protected TextView doneButton;

	/**
	 * Ids of people already in the group. restoreCheckedViews preselects them and
	 * itemClickListener refuses to toggle them; the whole list is replaced by the "id_list" extra
	 * when present.
	 */
	List<Integer> idList = new ArrayList<Integer>();
	/**
	 * Full prepared and sorted list. The adapter may show a filtered subset of it, but
	 * toggleSelectAll always works on this full list.
	 */
	List<Contact> contacts = new ArrayList<Contact>();
	/**
	 * The same list object is handed to every SortAdapter built here, so it is only changed in
	 * place. Every add or remove is paired with adding or removing one avatar in headContainer.
	 */
	ArrayList<Contact> checkedContacts = new ArrayList<Contact>();
	/**
	 * Hold the last class-members response split by role; they are cleared and refilled on each
	 * response.
	 */
	private List<Contact> teachers = new ArrayList<Contact>();
	private List<Contact> parents = new ArrayList<Contact>();
	

	
	/**
	 * Both are 1. A child screen returning RESULT_CHAT_ROOM makes onActivityResult close this
	 * screen with the same code.
	 */
	public static final int REQUEST_CHAT_ROOM = 1; // 启动聊天
	public static final int RESULT_CHAT_ROOM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_main_sort);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;

		// The extras carry an existing room, the ids of its members, and scope values; the contact
		// block below can override the scope values.
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("contact")) {
			contact = (Contact) intent.getSerializableExtra("contact");
		}
		
		if(intent!=null && intent.hasExtra("id_list")){
			idList = intent.getIntegerArrayListExtra("id_list");
		}
		
		if(intent!=null && intent.hasExtra("startGroupChatType")){
			chatType = intent.getIntExtra("startGroupChatType",0);
		}
		
		if(intent!=null && intent.hasExtra("class_id")){
			classId = intent.getIntExtra("class_id",0);
		}
		
		if(intent!=null && intent.hasExtra("school_id")){
			schoolId = intent.getIntExtra("school_id",0);
		}

		// An existing room wins over the separate extras: its class and app ids replace class_id
		// and school_id. Room type 2 selects school scope, and every other room type falls back to
		// class scope.
		if (contact != null) {
			classId = contact.getClassId();
			schoolId = contact.getAppId();
			switch (contact.getRoomType()) {
				case 2:
					chatType = 2;
					break;

				case 1:
				default:
					chatType = TYPE_TEACHER;
					break;
			}
		}

		// Order matters: initViews must create listView, headContainer and characterParser before
		// refreshList uses them. The local list is shown first, and loadMembers then refreshes it
		// from the server.
		initTopBar();
        initViews();
		refreshList();
		loadMembers();
	}

	public void initTopBar(){
        ImageView backImageView = (ImageView)findViewById(R.id.iv_top_bar_back);
        backImageView.setOnClickListener(this);

        TextView mTvRight = (TextView)findViewById(R.id.tv_top_bar_right);
        mTvRight.setOnClickListener(this);
    }
	@SuppressLint("DefaultLocale")
	private void initViews() {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		headContainer = (LinearLayout) findViewById(R.id.head_container);

		doneButton = (TextView)findViewById(R.id.wancheng);
		doneButton.setOnClickListener(doneClickListener);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in dialogText while the user slides over it.
		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(sideBarListener);

		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(itemClickListener);
		
		// 根据输入框输入值的改变来过滤搜索
		filterEdit = (ClearAbleEditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(filterWatcher);
	}

	/**
	 * Rebuilds the screen from the database: contacts is refilled, the current user is removed,
	 * and the list is sorted. A new adapter is then set, and the selection is reset to only the
	 * idList members, so any manual picks are dropped.
	 */
	private void refreshList() {

		contacts.clear();
		contacts.addAll(queryContacts());

		contacts = prepareContacts(contacts);

		// 根据a-z进行排序源数据
		Collections.sort(contacts, pinyinComparator);

		adapter = new SortAdapter(this, contacts, checkedContacts);
		listView.setAdapter(adapter);

		// Avatars and checked entries are cleared together before restoring, which keeps the
		// one-avatar-per-checked-contact pairing.
		headContainer.removeAllViews();
		checkedContacts.clear();
		restoreCheckedViews();

		adapter.notifyDataSetChanged();

	}

	/**
	 * Preselects each contact whose id appears in idList. For example, three matches give the OK
	 * text followed by "(3)". The label is only updated when both idList and contacts are
	 * non-empty.
	 */
	private void restoreCheckedViews() {
		if (idList != null && idList.size() > 0 && contacts.size() > 0) {
		
			for (Integer id : idList) {
				for (int i = 0; i < contacts.size(); i++) {
					Contact contact = contacts.get(i);
					if (id == contact.getId()) {
						headContainer.addView(createAvatarView(contact));
						checkedContacts.add(contact);
					}
				}
			}

			int count = headContainer.getChildCount();
			String doneButtonName = count > 0 ? getString(R.string.ok)
					+ "("+count+")" : getString(R.string.ok);
			doneButton.setText(doneButtonName);
		}
	}

	/**
	 * With an existing room the picks are added to it; without one a new group is created.
	 */
	View.OnClickListener doneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (contact != null) {
				 submitChatMembers();
			} else
				createGroupChat();
		}
	};

	SideBar.OnTouchingLetterChangedListener sideBarListener = new SideBar.OnTouchingLetterChangedListener(){
		@Override
		public void onTouchingLetterChanged(String s) {
			// Only the first character of the touched entry is used. A result of -1 means no
			// contact is in that section, so the list stays where it is.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				listView.setSelection(position);
			}
		}
	};

	TextWatcher filterWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
			filterContacts(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The contact is taken from the adapter's current list, so the position matches the
			// filtered view rather than the full contacts list.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);

			Contact contact = adapter.getContacts().get(position);
			// Existing members are fixed: a click on one returns before anything changes.
			if(idList != null && idList.size()>0){
				for (Integer memberId : idList) {
					if(memberId == contact.getId()){
						return ;
					}
				}
			}
			// The checkbox state is read before it is toggled to decide the direction. A checked
			// row loses its avatar and entry, and an unchecked row gains them; the toggle
			// afterwards keeps the box in step.
			if (checkBox.isChecked()) {
				removeCheckedView(contact);
				checkedContacts.remove(contact);
			} else {
				headContainer.addView(createAvatarView(contact));
				checkedContacts.add(contact);
			}
			checkBox.toggle();
			adapter.getContacts().indexOf(contact);
			adapter.notifyDataSetChanged();

			// The label counts avatars; for example, two picks give the OK text followed by "(2)".
			int count = headContainer.getChildCount();
			String doneButtonName = count > 0 ? getString(R.string.ok)
					+ "("+count+")" : getString(R.string.ok);
			doneButton.setText(doneButtonName);
		}
	};

	/**
	 * 编辑已有群的成员
	 */
	public  void submitChatMembers() {

		Logger.d("checkedEduUser.size(): %s", checkedContacts.size());

		// Nothing is sent when nothing is checked.
		if (checkedContacts != null && checkedContacts.size() > 0) {
			// Only newly picked ids are sent. With checked ids 5, 7 and 9 and idList [5], the loop
			// builds "7,9," and the trailing comma is removed to give "7,9". If every checked
			// contact is an existing member, an empty string is still sent.
			StringBuilder contactIds = new StringBuilder();
			for (Contact contact : checkedContacts) {
				Logger.d("contact: %s, %s", contact.getId(), contact.getScreenName());
				boolean notContain = true;
				for (Integer memberId : idList) {
					if(memberId == contact.getId()){
						notContain = false;
					}						
				}
				if(notContain)
					contactIds.append(contact.getId()).append(",");
			}
			if (contactIds.length() > 0) {
				contactIds.deleteCharAt(contactIds.length() - 1);
			}
			String pipeIds = contactIds.toString();
			// The button stays disabled and the dialog stays shown until onFinish, so a second tap
			// cannot send another request while this one runs.
			doneButton.setEnabled(false);
			ProgressDialog.getInstance().show(this, R.string.please_wait);
			ApiChatMemberRequest request = new ApiChatMemberRequest(
					contact.getId(), pipeIds, new ResponseListener() {

				@Override
				public void onResponse(Object response) {
					handleResponse((ResultResponse) response);
				}

				@Override
				public void onCacheResponse(Object response) {
					handleCacheResponse((ResultResponse) response);
				}

				@Override
				public void onStart() {
				}

				public void handleCacheResponse(ResultResponse response) {
				}

				@SuppressWarnings("deprecation")
				public void handleResponse(ResultResponse response) {
					// On success, the whole checked list, including members who were already in
					// the room, is returned under "checkeChatPersons" with RESULT_OK.
					if (response.isStatus()) {
						ArrayList<EduUser> members = new ArrayList<>();
						EduUser member;
						for (Contact c : checkedContacts) {
							member = new EduUser();
							member.id = String.valueOf(c.getId());
							member.screenName = c.getScreenName();
							member.type =  String.valueOf(c.getType());
							member.appId =  String.valueOf(c.getAppId());
							
							Photo photo = null;
							if(c.getAvatar() !=null){
									 photo=new Photo();
									 photo.small=c.getAvatar().getSmall();
									 photo.large=c.getAvatar().getLarge();
								member.photo=photo;
							}
							members.add(member);
						}
						Intent intent = new Intent(ClassMembersListActivity.this,ChatInfosActivity.class);
						intent.putExtra("checkeChatPersons", checkedContacts);
						setResult(RESULT_OK, intent);
				
						// 释放activity资源
						finish();

					} else {
						Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// The server's own error text is shown when present; otherwise the generic
					// network error is shown.
					if (error instanceof CustomError) {
						CustomError e = (CustomError) error;
						if (e.getResponse() != null
								&& e.getResponse().getError() != null
								&& !TextUtils.isEmpty(e.getResponse()
								.getError().getError())) {
							Toast.makeText(MyApplication.getInstance(),
									e.getResponse().getError().getError(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFinish() {
					ProgressDialog.getInstance().dismiss();
					doneButton.setEnabled(true);
				}
			});
			// Caching is off, so each submit reaches the server. Each attempt may take up to
			// 120000 ms, with Volley's default retry count and backoff.
			request.setShouldCache(false);
			request.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleyUtil.addRequest(request);
		}
	}

	public void createGroupChat() {

		// Read once here and used in the response to tag the stored room with the user who created
		// it.
		final int userId = Common.getInstance().getCurrentUserId();

		if (checkedContacts == null || checkedContacts.size() == 0) {
			Toast.makeText(MyApplication.getInstance(), R.string.you_have_not_check_anyone, Toast.LENGTH_SHORT).show();
			return;
		}

		doneButton.setEnabled(false);

		ProgressDialog.getInstance().show(this, R.string.creating);

		// Every checked id is joined with commas; for example, ids 3 and 8 give "3,8".
		StringBuilder builder = new StringBuilder();
		for (Contact contact : checkedContacts) {
			builder.append(contact.getId()).append(",");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		String pipeIds = builder.toString();

		ApiChatSaveRequest request = new ApiChatSaveRequest(pipeIds, classId, schoolId,
				chatType, new ResponseListener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((RoomCreateRoomResponse) response);
			}

			@Override
			public void onCacheResponse(Object response) {
				handleCacheResponse((RoomCreateRoomResponse) response);
			}

			@Override
			public void onStart() {
			}

			public void handleCacheResponse(RoomCreateRoomResponse response) {
			}

			public void handleResponse(RoomCreateRoomResponse response) {

				// A room id of 0 is treated as a failure, the same as a missing response or room.
				if (response == null || response.getRoom() == null
						|| response.getRoom().getId() == 0) {

					Toast.makeText(MyApplication.getInstance(), "创建群失败，请您检查网络连接或稍后重试", Toast.LENGTH_SHORT)
					.show();
					ProgressDialog.getInstance().dismiss();
					return;
				}

				RoomCreateRoomResponse.Room room = response.getRoom();

				// The new room is stored locally as a type 3 contact owned by the current user.
				Contact contact = new Contact();
				contact.setType(3);
				contact.setOwner(true);
				contact.setId(room.getId());
				contact.setRoomUuid(room.getRomeUuid());
				contact.setClassId(room.getClassId());
				contact.setAppId(room.getAppId());
				contact.setCurrentUserId(userId);
				// An empty room name falls back to the no_name_group text plus the id; for
				// example, room 42 gets that text followed by "42".
				contact.setRoomName(TextUtils.isEmpty(room.getRoomName()) ? getString(R.string.no_name_group) + room.getId() : room.getRoomName());

				contact.setEasemobId(room.getEasemobId());
				contact.setRoomType(room.getRoomType());
				
				// The room is saved locally before the chat screen opens with it.
				ContactDao.saveContact(contact);
			
				Intent intent = new Intent(ClassMembersListActivity.this,GroupChatActivity.class);
				intent.putExtra("contact", contact);
				// The chat is launched, and then this screen sets RESULT_CHAT_ROOM and finishes at
				// once, so its own caller receives the close code.
				startActivityForResult(intent, REQUEST_CHAT_ROOM);
				ClassMembersListActivity.this.setResult(RESULT_CHAT_ROOM);
				ClassMembersListActivity.this.finish();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(error, "onErrorResponse");
				// The server's error text is preferred when present; otherwise the generic network
				// error is shown.
				if (error instanceof CustomError) {
					CustomError e = (CustomError) error;
					if (e.getResponse() != null
							&& e.getResponse().getError() != null
							&& !TextUtils.isEmpty(e.getResponse()
							.getError().getError())) {
						Toast.makeText(MyApplication.getInstance(),
								e.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().dismiss();
					} else {
						Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
						ProgressDialog.getInstance().dismiss();
					}
				} else {
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
					ProgressDialog.getInstance().dismiss();
				}
			}

			@Override
			public void onFinish() {
				ProgressDialog.getInstance().dismiss();
				doneButton.setEnabled(true);
			}
		});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(120000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyUtil.addRequest(request, TAG);
	}

	/**
	 * 过滤掉自己, 并设置screenName和pinyin
	 */
	private  List<Contact> prepareContacts(List<Contact> contacts) {
		// The loop removes items in place by index. Decrementing i after a removal keeps the
		// element that shifted into slot i from being skipped; for example, in [me, A, B],
		// removing me at 0 sets i to -1, the loop moves it back to 0, and A is examined.
		int myId = Common.getInstance().getCurrentUserId();
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			// 过滤掉自己
			if (myId == contact.getId()) {
				contacts.remove(i);
				i--;
			} else {
				// The default name uses the current index after removals, so the second remaining
				// unnamed contact gets the no_name_member text plus "1".
				String defaultName = getString(R.string.no_name_member) + i;
				String name = TextUtils.isEmpty(contact.getScreenName()) ? defaultName
						: contact.getScreenName();
				contact.setScreenName(name);
				// Only one letter is kept: the stored pinyin, or one computed from the name, is
				// cut to its first character and upper-cased. A pinyin of "zhang" gives "Z", and
				// anything outside A–Z, such as "3", gives "#". This key overwrites screenPinyin,
				// and sorting and filtering then see only it.
				String pinyin = TextUtils.isEmpty(contact.getScreenPinyin()) ? characterParser
						.toPinyin(name) : contact.getScreenPinyin();
				pinyin = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (pinyin.matches("[A-Z]")) {
					contact.setScreenPinyin(pinyin.toUpperCase());
				} else {
					contact.setScreenPinyin("#");
				}
			}
		}

		return contacts;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterContacts(String filterStr) {
		List<Contact> filterContacts = new ArrayList<Contact>();

		// Empty text restores the full contacts list itself, the same object, which is then sorted
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterContacts = contacts;
		} else {
			filterContacts.clear();
			for (Contact contact : contacts) {
				// The name match is a case-sensitive substring test. The pinyin test compares
				// against the one-letter key, so "z" matches every Z contact, while "zh" can only
				// match by name.
				if (contact.getScreenName().indexOf(filterStr.toString()) != -1
						|| contact.getScreenPinyin().startsWith(
								filterStr.toUpperCase())) {
					filterContacts.add(contact);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterContacts, pinyinComparator);
		adapter.updateContacts(filterContacts);
	}

	/**
	 * Matches avatars by the tag set in createAvatarView and removes only the first match.
	 */
	public  void removeCheckedView(Contact contact) {
		for (int i = 0; i < headContainer.getChildCount(); i++) {
			View view = headContainer.getChildAt(i);
			if (contact.equals(view.getTag())) {
				headContainer.removeView(view);
				return;
			}
		}
	}

	public CircleImageView createAvatarView(Contact contact) {
		CircleImageView avatarView = new CircleImageView(this);
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// An empty URL is passed when the contact has no small avatar.
		String avatarUrl = contact != null && contact.getAvatar() != null
				&& !TextUtils.isEmpty(contact.getAvatar().getSmall()) ? contact
				.getAvatar().getSmall() : "";

		ImageUtil.loadImage(this, avatarView, avatarUrl, R.drawable.df_avatar);
		avatarView.setTag(contact);
		// The size is 50 dp converted to pixels; for example, density 2.0 gives 100×100 px. The
		// margins are 5 raw pixels, not dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (50 * density), (int) (50 * density));
		params.leftMargin = 5;
		params.rightMargin = 5;
		avatarView.setLayoutParams(params);
		return avatarView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_top_bar_back:
				ViewUtils.hideKeyboard(this);
				finish();
				break;
			case R.id.tv_top_bar_right:
				toggleSelectAll();
				break;
			default:
				break;
		}
	}

		/**
		 * The selection counts as "all" once the checked count reaches the contacts size. In that
		 * case every contact is deselected and the idList members are re-added; otherwise every
		 * contact is selected. For example, with 10 contacts and 3 fixed members, the first tap
		 * selects all 10 and the second leaves only the 3.
		 */
		public void toggleSelectAll(){
			if(checkedContacts.size() >= contacts.size()){
				for (int j = 0; j < contacts.size(); j++) {
					Contact contact = contacts.get(j);
					removeCheckedView(contact);
					checkedContacts.remove(contact);
				}
				if (!idList.isEmpty()){
					restoreCheckedViews();
				}
			} else{
				headContainer.removeAllViews();
				checkedContacts.clear();
				for (int j = 0; j < contacts.size(); j++) {
					Contact contact = contacts.get(j);
					headContainer.addView(createAvatarView(contact));
					checkedContacts.add(contact);
				}
			}
		adapter.notifyDataSetChanged();
		int count = headContainer.getChildCount();
		String doneButtonName = count > 0 ? getString(R.string.ok)
				+ "("+count+")" : getString(R.string.ok);
		doneButton.setText(doneButtonName);
	}

	/**
	 * Ordered by screen_pinyin and grouped by contact_id, so each id appears once. Class scope
	 * returns teacher and parent rows (types 1 and 2) of classId; school scope returns type 1 rows
	 * with app_id schoolId and class_id 0. Both scopes are limited to the current user, and an
	 * SQLException yields an empty list.
	 */
	private List<Contact> queryContacts(){
		List<Contact> queryContacts = null;
		try {
			Dao<Contact, Integer> dao = DatabaseHelper.getInstance().getDao(Contact.class);
			QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
			builder.orderBy("screen_pinyin", true);
			builder.groupBy("contact_id");
			Where<Contact,Integer> where = builder.where();
			switch (chatType){
				case 1:{
					where.and(
							where.in("type",1,2),
							where.eq("class_id", classId),
							where.eq("current_user_id", Common.getInstance().getCurrentUserId())
					);
					break;
				}
				case 2:{
					where.and(
							where.in("type",1),
							where.eq("app_id", schoolId),
							where.eq("class_id", 0),
							where.eq("current_user_id", Common.getInstance().getCurrentUserId())
					);
					break;
				}
				default:
					break;
			}
			queryContacts = where.query();
		} catch (SQLException e) {
			queryContacts = new ArrayList<Contact>();
		}
		return queryContacts;
	}

	/**
	 * Three selection states: unchecked, checked, and fixed.
	 */
	private enum CheckStatus {
		unchecked, checked, fixed
	}

	/**
	 * Pairs a contact with one CheckStatus.
	 */
	private class ListItem {
		private Contact contact;
		private CheckStatus status;

		public Contact getContact() {
			return contact;
		}

		public void setContact(Contact contact) {
			this.contact = contact;
		}

		public CheckStatus getStatus() {
			return status;
		}

		public void setStatus(CheckStatus status) {
			this.status = status;
		}
	}

	/**
	 * Only scopes 1 and 2 fetch from the server; any other scope keeps the local list.
	 */
	private void loadMembers(){
		switch (chatType) {
			case TYPE_TEACHER:
				loadClassMembers();
				break;

			case 2:
				loadSchoolTeachers();
				break;
		}
	}

	private void loadClassMembers() {

		ApiClassesMembersRequest request = new ApiClassesMembersRequest(
				classId, new ResponseAdapter<ApiClassesMembersResponse>() {

			@Override
			public void onResponse(ApiClassesMembersResponse response) {

				// A response without members leaves the current screen unchanged.
				if (response == null || response.getMembers() == null) {
					return;
				}
				// Rebuilds contacts as teachers followed by parents, then repeats refreshList's
				// steps: prepare, sort, new adapter, and selection reset.
				contacts.clear();
				teachers.clear();
				if (teachers == null) {
					teachers = new ArrayList<Contact>();
				}

				if (parents == null) {
					parents = new ArrayList<Contact>();
				}

				if (response.getMembers().getTeachers() != null) {
					teachers.addAll(response.getMembers().getTeachers());
				}
				parents.clear();
				if (response.getMembers().getParents() != null) {
					parents.addAll(response.getMembers().getParents());
				}
				if (!teachers.isEmpty()) {
					contacts.addAll(teachers);
				}
				if (!parents.isEmpty()) {
					contacts.addAll(parents);
				}

				contacts = prepareContacts(contacts);

				// 根据a-z进行排序源数据
				Collections.sort(contacts, pinyinComparator);

				adapter = new SortAdapter(ClassMembersListActivity.this, contacts, checkedContacts);
				listView.setAdapter(adapter);

				headContainer.removeAllViews();
				checkedContacts.clear();
				restoreCheckedViews();

				adapter.notifyDataSetChanged();

				// The database sync runs on a separate thread after the screen is updated, using
				// the same response.
				MyThread myThread = new MyThread(response);
				myThread.start();

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				ProgressDialog.getInstance().dismiss();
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
	 * Mirrors a class-members response into the local contact table, off the UI thread.
	 */
	public class MyThread extends Thread {
		private ApiClassesMembersResponse classResponse;

		public MyThread(ApiClassesMembersResponse response) {
			classResponse = response;
		}

		@Override
		public void run() {
			// A response without members deletes all of the current user's teacher and parent rows
			// for this class.
			if (classResponse == null || classResponse.getMembers() == null) {
				try {
					Dao<Contact, Integer> dao = DatabaseHelper.getInstance()
							.getDao(Contact.class);
					DeleteBuilder<Contact, Integer> deleteBuilder = dao
							.deleteBuilder();
					deleteBuilder.where()
							.eq("current_user_id",
									Common.getInstance().getCurrentUserId())
							.and().in("type", TYPE_PARENT, TYPE_TEACHER).and()
							.eq("class_id", classId);
					deleteBuilder.delete();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return;
			}
			List<Contact> teachers_Local = classResponse.getMembers()
					.getTeachers();
			if (teachers_Local == null) {
				teachers_Local = new ArrayList<Contact>();
			}
			List<Contact> cachedTeachers = new ArrayList<Contact>();
			List<Contact> cachedParents = new ArrayList<Contact>();
			// Cached rows are read through queryContacts, so they follow the current chatType and
			// classId.
			for (Contact cached : queryContacts()) {
				if (cached.getType() == TYPE_TEACHER) {
					cachedTeachers.add(cached);
				} else if (cached.getType() == TYPE_PARENT) {
					cachedParents.add(cached);
				}
			}

			// A cached teacher whose id is absent from the server list is deleted by contact_id,
			// and then every server teacher is saved. For example, cached {4, 6} and server {4, 9}
			// delete row 6 and save 4 and 9.
			if (cachedTeachers.size() > 0) {
				for (Contact contact : cachedTeachers) {
					boolean isContain = false;
					for (Contact contactLocal : teachers_Local) {
						if (contact.getId() == contactLocal.getId()) {
							isContain = true;
						}
					}
					if (!isContain) {
						try {
							Dao<Contact, Integer> dao = DatabaseHelper
									.getInstance().getDao(Contact.class);
							DeleteBuilder<Contact, Integer> deleteBuilder = dao
									.deleteBuilder();
							deleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
									.and().eq("class_id", classId).and().eq("type", TYPE_TEACHER).and().eq("contact_id", contact.getId());
							deleteBuilder.delete();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			for (Contact contact : teachers_Local) {
				ContactDao.saveContact(contact);
			}

			List<Contact> parents_Local = classResponse.getMembers()
					.getParents();
			if (parents_Local == null) {
				parents_Local = new ArrayList<Contact>();
			}
			// Parents are compared by id but deleted by student_id within this class.
			if (cachedParents.size() > 0) {
				for (Contact contact : cachedParents) {
					boolean isContain = false;
					for (Contact contactLocal : parents_Local) {
						if (contact.getId() == contactLocal.getId()) {
							isContain = true;
						}
					}
					if (!isContain) {
						try {
							Dao<Contact, Integer> dao = DatabaseHelper
									.getInstance().getDao(Contact.class);
							DeleteBuilder<Contact, Integer> deleteBuilder = dao
									.deleteBuilder();
							deleteBuilder
									.where()
									.eq("current_user_id",
											Common.getInstance()
													.getCurrentUserId())
									.and().eq("class_id", classId).and()
									.eq("type", TYPE_PARENT).and()
									.eq("student_id", contact.getStudentId());
							deleteBuilder.delete();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			for (Contact contact : parents_Local) {
				ContactDao.saveContact(contact);
			}
		}
	}

	private void loadSchoolTeachers() {
		ApiAppTeachersRequest request = new ApiAppTeachersRequest(schoolId, new GetSchoolTeacherListener());
		request.setShouldCache(false);
		VolleyUtil.addRequest(request, TAG);
	}

	/**
	 * Syncs the school's teacher rows with the server list and then reloads the screen from the
	 * database.
	 */
	public class GetSchoolTeacherListener extends	ResponseAdapter<ApiAppTeachersResponse> {
		@Override
		public void onResponse(ApiAppTeachersResponse response) {
			// The server list is compared with the contacts currently shown, which came from the
			// database with the current user removed. Missing ids are deleted by app_id, teacher
			// type and contact_id, with no user filter, and then every server teacher is saved.
			if (response.getTeachers() != null && response.getTeachers().size() > 0) {
				ArrayList<Contact> newList = new ArrayList<Contact>(response.getTeachers());
				if (contacts != null && contacts.size() > 0) {

					// 需要删除数据的逻辑
					List<Contact> oldList = contacts;
					for (Contact lNode : oldList) {
						boolean isContain = false;
						for (Contact rNode : newList) {
							if (lNode.getId() == rNode.getId()) {
								isContain = true;
							}
						}
						if (!isContain) {
							try {
								Dao<Contact, Integer> dao = DatabaseHelper.getInstance().getDao(Contact.class);
								DeleteBuilder<Contact, Integer> deleteBuilder = dao.deleteBuilder();
								deleteBuilder.where()
										.eq("app_id", schoolId).and()
										.eq("type", TYPE_TEACHER).and()
										.eq("contact_id", lNode.getId());
								deleteBuilder.delete();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}

				}

				for (Contact contact : newList) {
					ContactDao.saveContact(contact);
				}
			} else {
				// A null or empty teacher list deletes all of the current user's teacher rows for
				// this school.
				try {
					Dao<Contact, Integer> dao = DatabaseHelper.getInstance().getDao(Contact.class);
					DeleteBuilder<Contact, Integer> deleteBuilder = dao.deleteBuilder();
					deleteBuilder.where()
							.eq("app_id", schoolId).and()
							.eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
							.eq("type", TYPE_TEACHER);
					deleteBuilder.delete();
					} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			// Runs in both branches, so the list is rebuilt from the database and the selection
			// returns to the idList members.
			refreshList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 如果返回为1，则结束当前页面
		if (resultCode == RESULT_CHAT_ROOM) { 
			Intent intent = getIntent();
			setResult(RESULT_CHAT_ROOM, intent);
			finish();
		}
	}
		
}
