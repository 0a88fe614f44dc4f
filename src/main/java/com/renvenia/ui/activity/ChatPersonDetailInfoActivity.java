/*
 * Shows a contact's profile: avatar, names, signature, recent footprint photos, and the class
 * children that link the viewer and the contact, with buttons to message or phone them. onCreate
 * reads the Contact from the launching intent and initViews fills the views from it. It then sends
 * two requests whose callbacks refine the page. The user request toggles the message and call
 * buttons. The relation request replaces the contact with the friend record, records friendship
 * and login name, lists both children groups and starts the footprint request. The click handlers
 * later read contact, isFriend and loginName, so what they do depends on which responses have
 * arrived.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;
import java.util.ListIterator;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiFootprintsUserTimelineRequest;
import net.pellato.android.duxue.entity.request.ApiUsersRelateRequest;
import net.pellato.android.duxue.entity.request.ApiUsersRequest;
import net.pellato.android.duxue.entity.response.ApiUsersRelateResponse;
import net.pellato.android.duxue.entity.response.ApiUsersResponse;
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.contacts.ContactsFragment;
import net.pellato.android.duxue.module.contacts.StudentMessageActivity;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

public class ChatPersonDetailInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ChatPersonDetailInfoActivity.class
			.getSimpleName();

	/**
	 * Starts as the contact from the intent and is replaced by the friend record once the relation
	 * response carries one. The avatar click, album, message and call handlers all use whichever
	 * value is current.
	 */
	private Contact contact;
	private ImageView avatarImage;
	private TextView nameText, nicknameText, signText;
	private String avatarUrl = "";
	private RelativeLayout albumLayout;
	private View divider;
	private ImageView sendMsgButton, callButton;
	private LinearLayout signLayout, myClassBabiesContainer, myClassLayout,
			friendClassBabiesContainer, friendClassLayout;
	/**
	 * Set only from the friend in the relation response; while it is null the call button does
	 * nothing.
	 */
	private String loginName = null;
	/**
	 * Becomes true only when the relation response includes a friend, and it gates opening the
	 * album.
	 */
	private boolean isFriend = false;

	/**
	 * Read from the "user_type" extra, defaulting to 1 when the extra is absent.
	 */
	private int userType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_chater_info);

		Intent intent = getIntent();
		// The extra must exist and deserialize to non-null. Otherwise the screen shows a toast and
		// closes, and the return keeps initViews from touching a null contact.
		if (intent == null || !intent.hasExtra("contact")
				|| intent.getSerializableExtra("contact") == null) {
			Toast.makeText(ChatPersonDetailInfoActivity.this,
					R.string.have_not_get_user, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		contact = (Contact) intent.getSerializableExtra("contact");

		userType = intent.getIntExtra("user_type", 1);

		// Must run before the type check below, because it assigns divider, signLayout and
		// albumLayout, which that check hides.
		initViews();

		// Contacts of type 1000 get no signature, album or avatar zoom and no server requests, so
		// they keep only what the intent's contact supplied.
		if (contact.getType() == 1000) {
			divider.setVisibility(View.GONE);
			signLayout.setVisibility(View.GONE);
			albumLayout.setVisibility(View.GONE);
			avatarImage.setOnClickListener(null);
		} else {
			loadUserInfo();
			// do the request
			loadRelateInfo();
		}
	}

	/**
	 * Fetches the user's record by uuid and shows the message and call buttons only when that
	 * record allows chat. A null response or null user leaves the buttons as the layout set them.
	 */
	private void loadUserInfo() {
		ApiUsersRequest usersInfoReuest = new ApiUsersRequest(
				contact.getUuid(),
				new ResponseAdapter<ApiUsersResponse>() {

					@Override
					public void onCacheResponse(ApiUsersResponse response) {
						// Cached and live results share one handler, so a cached answer sets the
						// buttons first and a later live one can override them.
						onResponse(response);
					}

					@Override
					public void onResponse(ApiUsersResponse response) {
						if (response == null || response.getUser() == null) {
							return;
						}

						if (response.getUser().isShowChat()) {
							sendMsgButton.setVisibility(View.VISIBLE);
							callButton.setVisibility(View.VISIBLE);
						} else {
							sendMsgButton.setVisibility(View.GONE);
							callButton.setVisibility(View.GONE);
						}
					}

				});

		VolleyUtil.addRequest(usersInfoReuest, TAG);
	}

	/**
	 * Fetches how the viewer relates to this contact, by uuid. The response's friend record, if
	 * present, refreshes the header, and its two children lists fill the two class sections.
	 * Caching is on, so a cached copy can paint the page before the live one repaints it.
	 */
	private void loadRelateInfo() {
		ApiUsersRelateRequest request = new ApiUsersRelateRequest(
				contact.getUuid(),
				new ResponseAdapter<ApiUsersRelateResponse>() {

					@Override
					public void onCacheResponse(ApiUsersRelateResponse response) {
						onResponse(response);
					}

					@Override
					public void onResponse(ApiUsersRelateResponse response) {
						if (response == null || response.getRelate() == null) {
							return;
						}
						if (response.getRelate().getFriend() != null) {
							nameText.setText(response.getRelate().getFriend()
									.getScreenName());
							if (response.getRelate().getFriend().getRealName() != null) {
								nicknameText.setText(getString(R.string.nickname)
										+ " "
										+ response.getRelate().getFriend()
												.getRealName());
							}
							// With no avatar the URL is empty, and ImageUtil falls back to the
							// default avatar drawable.
							ImageUtil
									.loadImage(
											ChatPersonDetailInfoActivity.this,
											avatarImage,
											response.getRelate().getFriend()
													.getAvatar() != null ? response
													.getRelate().getFriend()
													.getAvatar().getSmall() : "",
											R.drawable.df_avatar);
							// After this swap, later clicks act on the server's friend record
							// rather than the intent's contact.
							contact = response.getRelate().getFriend();
							isFriend = true;
							signText.setText(response.getRelate().getFriend()
									.getSign());
							loginName = response.getRelate().getFriend()
									.getLoginName();
							// Footprint photos load only for friends, keyed by the friend's
							// numeric id rather than the uuid.
							loadFootprints(response.getRelate().getFriend()
									.getId());
						}

						if (response.getRelate().getMyClassBabies() != null
								&& !response.getRelate().getMyClassBabies()
										.isEmpty()) {
							myClassLayout.setVisibility(View.VISIBLE);
							List<Contact> myClassBabies = response.getRelate()
									.getMyClassBabies();
							// Clearing first lets the cached and the live response each rebuild
							// the rows without duplicating them.
							myClassBabiesContainer.removeAllViews();
							for (final Contact contact : myClassBabies) {

								// A child in my class is marked as the viewer's own when its
								// student id also appears among the friend-class children. For
								// example, my-class ids {4, 7} with friend-class ids {7} give
								// false for 4 and true for 7.
								boolean isMyBaby = false;
								if (response.getRelate().getFriendClassBabies() != null
										&& !response.getRelate()
												.getFriendClassBabies()
												.isEmpty()) {
									for (Contact friendClassBaby : response
											.getRelate().getFriendClassBabies()) {
										if (friendClassBaby.getStudentId() == contact
												.getStudentId()) {
											isMyBaby = true;// your baby and my
															// baby
											break;
										}
									}
								}
								myClassBabiesContainer
										.addView(createContactView(contact,
												isMyBaby));
							}
						} else {
							// A null or empty my-class list hides the whole section.
							myClassLayout.setVisibility(View.GONE);
						}

						if (response.getRelate().getFriendClassBabies() != null
								&& !response.getRelate()
										.getFriendClassBabies().isEmpty()) {
							friendClassLayout.setVisibility(View.VISIBLE);
							// Each child in this list is shown as the viewer's own, so every row
							// passes true.
							friendClassBabiesContainer.removeAllViews();
							for (Contact contact : response.getRelate()
									.getFriendClassBabies()) {
								friendClassBabiesContainer.addView(createContactView(
										contact, true));
							}
						} else {
							friendClassLayout.setVisibility(View.GONE);
						}

					}

				});
		request.setShouldCache(true);
		VolleyUtil.addRequest(request, TAG);

	}

	/**
	 * Inflates one child row showing name, class name and avatar. Tapping it opens the student
	 * message screen with the class id, student id and isMyBaby flag in a bundle.
	 */
	private View createContactView(final Contact contact, final boolean isMyBaby) {
		View contactItem = LayoutInflater.from(this).inflate(
				R.layout.item_main_tab_contacts, null);

		((TextView) contactItem.findViewById(R.id.tv_detail)).setText(contact
				.getStudentName());
		TextView inviteClassName = (TextView) contactItem
				.findViewById(R.id.tv_invite_type);
		inviteClassName.setVisibility(View.VISIBLE);
		inviteClassName.setTextColor(getResources().getColor(
				R.color.light_black));
		inviteClassName.setText(contact.getClassName());
		// Reads getAvatar() directly, so each child record passed here is expected to carry an
		// avatar.
		ImageUtil.loadImage(this,
				(ImageView) contactItem.findViewById(R.id.iv_header), contact
						.getAvatar().getSmall(), R.drawable.df_avatar);
		contactItem.findViewById(R.id.ll_detail).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("class_id", contact.getClassId());
						bundle.putInt("student_id", contact.getStudentId());
						bundle.putBoolean("is_my_baby", isMyBaby);
						startActivityWithExtras(StudentMessageActivity.class,
								bundle);
					}
				});
		return contactItem;
	}

	/**
	 * Binds every view from the intent's contact so the page shows something before any response
	 * arrives. It also wires the click handlers that read state set later.
	 */
	private void initViews() {
		initTopBar();

		avatarImage = (ImageView) findViewById(R.id.head);
		// avatarUrl stays empty unless a small avatar exists, and the default drawable covers that
		// case.
		if (contact.getAvatar() != null
				&& !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
			avatarUrl = contact.getAvatar().getSmall();
		}
		ImageUtil
				.loadImage(
						ChatPersonDetailInfoActivity.this,
						avatarImage, avatarUrl,
						R.drawable.df_avatar);
		avatarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the current contact's large avatar, passing an empty string when there is
				// none.
				Intent intent = new Intent(
						ChatPersonDetailInfoActivity.this, ShowWebImageActivity.class);
				intent.putExtra("image",
						contact.getAvatar() != null
								&& !TextUtils.isEmpty(contact.getAvatar()
										.getLarge()) ? contact.getAvatar()
								.getLarge() : "");
				startActivity(intent);
			}

		});

		nameText = (TextView) findViewById(R.id.name);
		nameText.setText(contact.getScreenName());
		albumLayout = (RelativeLayout) findViewById(R.id.xiangce);
		albumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// only friends can open the album
				if (isFriend) {
					Intent intent = new Intent(
							ChatPersonDetailInfoActivity.this,
							AlbumListActivity.class);
					intent.putExtra("contact", contact);
					startActivity(intent);
				}
			}
		});

		nicknameText = (TextView) findViewById(R.id.tv_user_type);

		// The nickname line is written only when a real name exists; otherwise the layout's text
		// stays.
		if (contact.getRealName() != null) {
			nicknameText.setText(getString(R.string.nickname) + " "
					+ contact.getRealName());
		}
		signText = (TextView) findViewById(R.id.sign);
		signText.setText(contact.getSign());

		divider = findViewById(R.id.line);
		signLayout = (LinearLayout) findViewById(R.id.qianming);

		myClassBabiesContainer = (LinearLayout) findViewById(R.id.ll_in_my_class_detail);
		myClassLayout = (LinearLayout) findViewById(R.id.ll_in_my_class);
		friendClassBabiesContainer = (LinearLayout) findViewById(R.id.ll_my_baby_in_class_detail);
		friendClassLayout = (LinearLayout) findViewById(R.id.ll_my_baby_in_class);

		sendMsgButton = (ImageView) findViewById(R.id.tv_send_msg);
		callButton = (ImageView) findViewById(R.id.tv_call);
		sendMsgButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	/**
	 * Requests the user's footprint timeline with the current class id from Common and the fixed
	 * arguments 1 and 2, with caching on. Cached and live responses both go to
	 * showFootprintImages. An error shows the server message for a CustomError, otherwise a
	 * generic network message.
	 */
	public void loadFootprints(int userId) {
		ApiFootprintsUserTimelineRequest request = new ApiFootprintsUserTimelineRequest(
				userId, Common.getInstance().getCurrentClassId(), 1, 2,
				new ResponseListener() {
					@Override
					public void onResponse(Object t) {
						showFootprintImages((FootprintsHomeTimeLineResponse) t);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onCacheResponse(Object t) {
						showFootprintImages((FootprintsHomeTimeLineResponse) t);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof CustomError) {
							InterfaceResponse response = ((CustomError) error)
									.getResponse();
							Toast.makeText(MyApplication.getInstance(),
									response.getError()
											.getError(), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(MyApplication.getInstance(),
									R.string.internet_error,
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}

	/**
	 * Fills three fixed image views by attachment position: index 0, 1 and 2 go to image1, image2
	 * and image3, and later attachments are skipped. Footprints are walked in order, so a later
	 * footprint overwrites slots an earlier one filled. For example, a first footprint with three
	 * photos and a second with one leave image1 showing the second's photo, and image2 and image3
	 * showing the first's.
	 */
	private void showFootprintImages(FootprintsHomeTimeLineResponse response) {
		if (response != null && response.getFootprints() != null
				&& response.getFootprints().size() > 0) {
			ListIterator<Footprint> iterator = response.getFootprints()
					.listIterator();
			ImageView imageView1 = (ImageView) findViewById(R.id.image1);
			ImageView imageView2 = (ImageView) findViewById(R.id.image2);
			ImageView imageView3 = (ImageView) findViewById(R.id.image3);
			while (iterator.hasNext()) {
				Footprint footprint = iterator.next();
				if (footprint.getAttachments() != null) {
					for (int i = 0; i < footprint.getAttachments().size(); i++) {
						// The cast expects each attachment to be an ImageAttachment. A null
						// attachment, or one without a photo, loads an empty URL with placeholder
						// 0.
						ImageAttachment imageAttachment = (ImageAttachment) footprint
								.getAttachments().get(i);
						String url = "";
						if (imageAttachment != null
								&& imageAttachment.getPhoto() != null) {
							url = StringUtils.getImageUrl(imageAttachment
									.getPhoto());
						}
						if (i == 0) {
							ImageUtil.loadImage(this, imageView1, url, 0);
						} else if (i == 1) {
							ImageUtil.loadImage(this, imageView2, url, 0);
						} else if (i == 2) {
							ImageUtil.loadImage(this, imageView3, url, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the title and routes the back arrow to this activity's onClick.
	 */
	public void initTopBar() {
		((TextView) findViewById(R.id.tv_top_bar_title))
				.setText(R.string.chater_info_lable);
		((ImageView) findViewById(R.id.iv_top_bar_back))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;
		case R.id.tv_send_msg:
			// Chat opens only for someone other than the signed-in user. The result code tells the
			// caller its contacts changed, and this screen then closes.
			if (Common.getInstance().getCurrentUser().getId() != contact.getId()) {
				ChatActivity.launch(this, contact);
				setResult(ContactsFragment.RESULT_UPDATED);
				finish();
			}
			break;
		case R.id.tv_call:
			// ACTION_DIAL places the login name in the dialer as the number without starting the
			// call.
			if (loginName != null) {
				Intent phoneIntent = new Intent(
						"android.intent.action.DIAL", Uri.parse("tel:"
								+ loginName));
				startActivity(phoneIntent);
			}
			break;

		}
	}

}
