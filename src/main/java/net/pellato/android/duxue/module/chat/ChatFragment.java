/*
 * Shows the logged-in user's recent conversations, one row per conversation, loaded from the local
 * ORMLite database, and opens a one-to-one or group chat when a row is tapped. loadRecentChats
 * builds the list: it reads the user's contacts and newest messages, fills names and avatars from
 * matching contacts, and starts Volley requests for any conversation with no stored contact. Those
 * request callbacks save the contact and patch the rows in memory. The list is reloaded on the
 * first view creation, 200 ms after each later resume, on the new_message_received broadcast and
 * after a delete. A banner shows network and chat-server state, fed by EventBus
 * ChatConnectionEvents between onStart and onStop.
 */
package net.pellato.android.duxue.module.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CommonUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiChatRequest;
import net.pellato.android.duxue.entity.request.ApiUsersRequest;
import net.pellato.android.duxue.entity.response.ApiUsersResponse;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;
import net.pellato.android.duxue.module.chat.adapter.RecentChatListAdapter;
import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;
import net.pellato.android.duxue.module.mine.MineActivity;

public class ChatFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ChatFragment.class.getSimpleName();

    private View rootView = null;
    /**
     * Rows shown by the list, one per conversation; loadRecentChats clears and refills this same
     * list and the fetch callbacks edit its items, so the field itself is never reassigned.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private RecentChatListAdapter adapter;
    private View emptyView;
    private ListView chatListView;
    private PopupWindow popupWindow;
    private NewMessageBroadcastReceiver receiver;
    /**
     * Value of the language string resource when the view was last built or refreshed; onResume
     * compares it with the current value to tell when texts must be reset after a locale change.
     */
    private String language;
    private TextView emptyTextView;
    private TextView recentView;
    private TextView serverErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered on the hosting activity once per fragment instance and is
        // removed again in onDestroy.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("new_message_received");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new NewMessageBroadcastReceiver();
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is swallowed, and receiver then stays non-null because the
            // assignment below the call is skipped.
            try {
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    //ignore
                }
            }
        }
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreations, so setup and the first load run only
        // once per fragment instance.
        if (rootView == null) {
            // Tells the next onResume to skip its delayed reload, because the list is loaded just
            // below.
            justCreated = true;
            rootView = inflater.inflate(R.layout.fragment_wechat, null);

            initViews();

            setupTopBar();

            if (NormalUtil.isLoggedIn()) {
                loadRecentChats();
            }

        }


        // A cached view may still be attached to the container it was last returned for; it is
        // detached first, since Android refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        language = getString(R.string.language);

        return rootView;
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty);

        rootView.findViewById(R.id.rl_header).setOnClickListener(this);
        headerImageView = (ImageView) rootView.findViewById(R.id.iv_header);
        serverErrorView = (TextView) rootView.findViewById(R.id.tv_server_error);

        chatListView = (ListView) rootView.findViewById(R.id.lv_chat_list);
        chatListView.setEmptyView(emptyView);
        chatListView.setAdapter(getAdapter());

        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes messages directly, which holds because the adapter is built
                // over this list and no header views are added.
                final ChatMessage chatMessage = messages.get(position);

                Logger.d("chatMessage.getType().toLowerCase(): %s", chatMessage.getType().toLowerCase());
                // Group rows are keyed by room UUID and one-to-one rows by contact id; both
                // lookups are limited to the current user's contacts.
                if (chatMessage.getType().toLowerCase().equals("groupchat")) {
                    try {
                        Contact contact = getContactDao().queryBuilder().where()
                                .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                .eq("room_uuid", chatMessage.getUniqueId()).queryForFirst();
                        if (contact != null) {
                            GroupChatActivity.startChat(getActivity(), contact);
                        } else {
                            // With no stored contact, the tap only starts a fetch; the user must
                            // tap again after the callback has saved the contact to open the chat.
                            GravityToast.show(MyApplication.getInstance(), R.string.getting_chat_group, Toast.LENGTH_SHORT, Gravity.CENTER);
                            fetchGroupRoom(chatMessage.getUniqueId());
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else if (chatMessage.getType().toLowerCase().equals("chat")) {
                    try {
                        Contact contact = getContactDao().queryBuilder().where()
                                .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                .eq("contact_id", chatMessage.getUniqueId()).queryForFirst();
                        if (contact != null) {
                            Logger.d("contact != null");
                            ChatActivity.launch(getActivity(), contact);

                        } else {
                            Logger.d("contact == null");
                            GravityToast.show(MyApplication.getInstance(), R.string.getting_user_info, Toast.LENGTH_SHORT, Gravity.CENTER);
                            fetchUserInfo(chatMessage);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Returning true consumes the long press, so no click is delivered after the manage dialog
        // opens.
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showManageDialog(messages.get(position));
                return true;
            }
        });
    }


    /**
     * Set in onCreateView and cleared by the first onResume, so that the first resume does not
     * repeat the load just done.
     */
    private boolean justCreated = false;

    /**
     * Load recent chat messages
     */
    private void loadRecentChats() {
        // Does nothing until initViews has run, so calls from the receiver or onResume before the
        // view exists are ignored.
        if (chatListView != null) {
            try {
                // 查询聊天消息列表
                Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                Dao<Contact, String> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);

                List<Contact> contactList;

                // If this query throws, the same contacts are queried again with an extra type !=
                // 0 filter; an exception from the retry goes to the outer handler, which empties
                // the list.
                try {
                    contactList = contactDao.queryBuilder().where()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .query();
                } catch (java.sql.SQLException e) {
                    Logger.e(e, "SQLException");

                    contactList = contactDao.queryBuilder().where()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                            .ne("type", 0)
                            .query();
                }

                if (!contactList.isEmpty()) {
                    Logger.d("contactList.size(): %s", contactList.size());
                } else {
                    Logger.d("contactList.isEmpty()");
                }

                QueryBuilder<ChatMessage, Integer> chatMessageQueryBuilder = chatMessageDao.queryBuilder();
                Where<ChatMessage, Integer> where = chatMessageQueryBuilder.where();

                where.and(
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                        where.eq("disable", false)
                );

                // One row per unique_id, its newest message (SQLite takes the other columns from
                // the row of the one max()), newest real_time first, capped at 20 conversations.
                chatMessageQueryBuilder.orderBy("real_time", false).groupBy("unique_id").having("max(real_time) is not null").limit(20L);

                List<ChatMessage> chatMessageList = chatMessageQueryBuilder.query();
                Logger.d("chatMessageList.size(): " + chatMessageList.size());

                if (chatMessageList != null && chatMessageList.size() > 0) {
                    for (ChatMessage chatMessage : chatMessageList) {
                        Contact contact = null;

                        if (contactList != null && contactList.size() > 0) {
                            // The first matching contact decides; a match without a valid id leaves contact null
                            for (Contact contactTmp : contactList) {

                                // A group message is matched only to a contact of type 3 whose
                                // room UUID equals the message's unique_id; its newAtMe flag sets
                                // the row's @-me mark.
                                if (chatMessage.getType().toLowerCase().equals("groupchat") && contactTmp.getType() == 3) {
                                    if (!TextUtils.isEmpty(contactTmp.getRoomUuid()) && contactTmp.getRoomUuid().equals(chatMessage.getUniqueId())) {
                                        // The @-me flag is set from the first contact whose room
                                        // UUID matches, even when that contact's id is not
                                        // positive and so is not used for the group name.
                                        if(contactTmp.isNewAtMe()) {
                                            chatMessage.setIsAtMe(true);
                                        } else {
                                            chatMessage.setIsAtMe(false);
                                        }

                                        if (contactTmp.getId() > 0) {
                                            contact = contactTmp;
                                            chatMessage.setGroupName(contact.getRoomName());
                                            break;
                                        }
                                        break;
                                    }
                                } else if (chatMessage.getType().toLowerCase().equals("chat")) {

                                    // One-to-one messages match contacts of type 1, 2 or 1000
                                    // whose id equals unique_id read as an integer; a unique_id
                                    // that is not a number makes parseInt throw
                                    // NumberFormatException, which the SQLException handler does
                                    // not catch.
                                    if (contactTmp.getType() == 2 || contactTmp.getType() == 1 || contactTmp.getType() == 1000) {
                                        if (contactTmp.getId() == Integer.parseInt(chatMessage.getUniqueId())) {
                                            if (contactTmp.getId() > 0) {
                                                contact = contactTmp;
                                                break;
                                            }
                                            break;
                                        }

                                    }
                                }
                            }
                        }

                        // Each row without a usable contact starts its own request; the responses
                        // arrive later and update the rows in messages, not the database query
                        // result directly.
                        if (contact == null) {
                            if (chatMessage.getType().equals("chat")) {
                                fetchUserInfo(chatMessage);
                            } else if (chatMessage.getType().equals("groupchat")) {
                                fetchGroupRoom(chatMessage.getUniqueId());
                            }
                        }

                        if (chatMessage.getType().toLowerCase().equals("chat")) {
                            // For a message sent by the user, name and avatar always come from the
                            // contact and are blanked when there is none, so no sender data stays
                            // in the row.
                            if (chatMessage.isFromMe()) {
                                if (contact != null && !TextUtils.isEmpty(contact.getScreenName())) {
                                    Logger.d("chatMessage.setBodyNickName(): %s", contact.getScreenName());
                                    chatMessage.setBodyNickName(contact.getScreenName());
                                } else {
                                    chatMessage.setBodyNickName("");
                                }

                                if (contact != null && contact.getAvatar() != null) {
                                    Logger.d("chatMessage.setBodyNickName(): %s", contact.getAvatar().getSmall());
                                    chatMessage.setBodyProfile(contact.getAvatar().getSmall());
                                } else {
                                    chatMessage.setBodyProfile("");
                                }
                            } else {
                                // For received messages, values already carried in the message
                                // take priority; the contact only fills them when they are empty.
                                String bodyProfile = chatMessage.getBodyProfile();

                                if (TextUtils.isEmpty(chatMessage.getBodyNickName()) && contact != null && !TextUtils.isEmpty(contact.getScreenName())) {
                                    chatMessage.setBodyNickName(contact.getScreenName());
                                }

                                if (TextUtils.isEmpty(bodyProfile) && contact != null && contact.getAvatar() != null) {
                                    chatMessage.setBodyProfile(contact.getAvatar().getSmall());
                                }
                            }
                        }
                    }

                    // The shared list is refilled in place rather than replaced, and the adapter
                    // is re-attached if the list view lost it before notifying.
                    this.messages.clear();
                    this.messages.addAll(chatMessageList);
                    if (chatListView.getAdapter() == null) {
                        chatListView.setAdapter(getAdapter());
                    }
                    getAdapter().notifyDataSetChanged();
                } else {
                    // No rows: the list is emptied so the list view falls back to its empty view.
                    this.messages.clear();
                    getAdapter().notifyDataSetChanged();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.e(e, "SQLException");

                // On a database error the list is shown empty instead of keeping stale rows.
                this.messages.clear();
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void fetchGroupRoom(String uniqueId) {
        // Looks up a group room by its UUID; caching is turned off below, so each call goes to the
        // network.
        ApiChatRequest apiChatRequest = new ApiChatRequest(uniqueId, new ResponseListener<RoomShowRoomUuidResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(RoomShowRoomUuidResponse response) {
                // The returned contact is saved, then only the first row whose unique_id equals
                // the room UUID receives the group name.
                if (response != null && response.getContact() != null) {
                    ContactDao.saveContact(response.getContact());

                    for (ChatMessage chatMessage : messages) {
                        String uniqueId = chatMessage.getUniqueId();

                        if (response.getContact().getRoomUuid().equals(uniqueId)) {
                            chatMessage.setGroupName(response.getContact().getRoomName());
                            getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCacheResponse(RoomShowRoomUuidResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError.getResponse() != null && customError.getResponse().getError() != null) {
                        // For error code 10035 the badge is updated with -1 and a new-message
                        // broadcast with no message is sent; other errors are ignored.
                        if (customError.getResponse().getError().getErrorCode() == 10035) {
                            NormalUtil.updateWechatBadge(-1);
                            NormalUtil.broadcastNewMessage((ChatMessage) null);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
        apiChatRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiChatRequest, TAG);
    }

    /**
     * The user is requested by the message's body UUID, while the request tag is built from its
     * unique_id, so all fetches for one conversation share a tag.
     */
    private void fetchUserInfo(final ChatMessage chatMessage) {
        Logger.d("getUserInfo   " + chatMessage.getUniqueId());
        ApiUsersRequest apiUsersRequest = new ApiUsersRequest(chatMessage.getBodyUuid(), new ResponseListener<ApiUsersResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(ApiUsersResponse response) {
                if (response.getUser() != null) {
                    // Cancels every other queued request under this conversation's tag, so
                    // repeated loads that each started a fetch for the same conversation stop once
                    // one succeeds.
                    VolleyUtil.cancelAll("GET_USER_INFO_" + chatMessage.getUniqueId());

                    // The fetched user is stamped with the current user id, class id and app id
                    // taken from the message before saving, which is what the current_user_id
                    // lookups in this fragment rely on.
                    response.getUser().setCurrentUserId(chatMessage.getCurrentUserId());
                    response.getUser().setClassId(chatMessage.getBodyClassId());
                    response.getUser().setAppId(chatMessage.getBodyAppId());
                    ContactDao.saveContact(response.getUser());

                    // The loop variable shadows the captured parameter; here chatMessage is each
                    // list row, and only the first row whose unique_id equals the user's id is
                    // updated.
                    for (ChatMessage chatMessage : messages) {
                        if (chatMessage.getUniqueId().equals(String.valueOf(response.getUser().getId()))) {
                            chatMessage.setBodyNickName(response.getUser().getScreenName());
                            chatMessage.setBodyProfile(response.getUser().getAvatar().getSmall());
                            getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }

                    // The contacts_updated broadcast goes through the application context so
                    // receivers elsewhere in the app can refresh their contact data.
                    Intent intent = new Intent();
                    intent.setAction("contacts_updated");
                    MyApplication.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onCacheResponse(ApiUsersResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onFinish() {

            }
        });
        apiUsersRequest.setShouldCache(false);

        VolleyUtil.addRequest(apiUsersRequest, "GET_USER_INFO_" + chatMessage.getUniqueId());
    }

    TextView titleView;
    /**
     * The new-group button is made visible only when a user is logged in, a current class is set
     * and the class list's manager list is non-empty; nothing here hides it again.
     */
    public void setupTopBar() {
        if (rootView != null) {
            emptyTextView = (TextView) rootView.findViewById(R.id.tv_empty_view);
            recentView = (TextView) rootView.findViewById(R.id.tv_recent);

            ImageView ivNewGroup = (ImageView) rootView.findViewById(R.id.iv_top_bar_new_group);
            if (Common.getInstance().isLoggedIn() && Common.getInstance().getCurrentClass() != null
                    && !Common.getInstance().getAllClasses().getManager().isEmpty()) {
                ivNewGroup.setVisibility(View.VISIBLE);
                ivNewGroup.setOnClickListener(this);
            }
        }
    }


    /**
     * Counts the current user's messages with delivery_status 0 that are not disabled; more than
     * zero shows a red dot beside the title, otherwise the theme's expand image. A database error
     * leaves the drawable as it was.
     */
    public void updateUnreadIndicator() {
        try {
            int unreadCount = (int) getChatMessageDao().queryBuilder().where()
                    .eq("delivery_status", 0)
                    .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and().eq("disable", false)
                    .countOf();
            if (unreadCount > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_small_red_dot, 0);
            } else {
                int imageResource = ThemeUtils.resolveThemeAttribute(getActivity(), R.attr.topBarExpandImageView).resourceId;
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResource, 0);
            }
        } catch (SQLException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NormalUtil.isLoggedIn()) {
            FragmentOnline.loginOnlineTalk();
        }

        // Later resumes reload the list after 200 ms through the root view's message queue; the
        // login state is checked again when the delayed task runs, not when it is posted.
        if (!justCreated) {
            if (rootView != null) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NormalUtil.isLoggedIn()) {
                            loadRecentChats();
                        }
                    }
                }, 200);
            }
        } else {
            justCreated = false;
        }

        // The badge is updated with -1 on every resume, whether or not the list was reloaded.
        NormalUtil.updateWechatBadge(-1);
        Logger.d("Common.getInstance().getPendingCount(): " + Common.getInstance().getPendingCount());
        if (rootView != null) {
            // Texts set from resources are reapplied only when the language string differs from
            // the value stored at view creation, and the stored value is then updated so this runs
            // once per change.
            if (!getString(R.string.language).equals(language)) {
                if (titleView != null) {
                    titleView.setText(R.string.tab_name_2);
                }
                serverErrorView.setText(R.string.error_chat_server);
                recentView.setText(R.string.recent_chat_record);
                emptyTextView.setText(R.string.no_content);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                language = getString(R.string.language);
            }

            // The banner is brought up to date on resume from the pending count kept in Common,
            // since connection events sent while the fragment was stopped are not received.
            updateConnectionState(Common.getInstance().getPendingCount());

            if (Common.getInstance().getCurrentUser() != null) {
                // Falls back to the default avatar when no user is logged in; it is also the
                // placeholder while the image loads.
                ImageUtil.loadImage(getActivity(), headerImageView, Common.getInstance().getCurrentUser().getAvatar().getSmall(), R.drawable.df_avatar);
            } else {
                headerImageView.setImageResource(R.drawable.df_avatar);
            }
        }
    }

    private ImageView headerImageView;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_new_group:
                startActivity(new Intent(getActivity(), StartGroupChatActivity.class));
                break;
            case R.id.rl_header:
                startActivity(new Intent(getActivity(), MineActivity.class));
                break;
        }
    }

    /**
     * Only re-renders the current rows; it does not query the database, unlike loadRecentChats.
     */
    public void refresh() {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Created lazily on first use, which can be from initViews or a notify call, always over the
     * messages list.
     */
    public RecentChatListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RecentChatListAdapter(getActivity(), messages);
        }
        return adapter;
    }

    public class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored before the view exists, because loadRecentChats and setupTopBar both need
            // rootView.
            if (rootView != null && intent.getAction().equals("new_message_received")) {
                setupTopBar();
                loadRecentChats();
            }
        }
    }

    private void showManageDialog(final ChatMessage chatMessage) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_recent_chat_mange, null);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The title uses the nickname for one-to-one rows and the group name for group rows; types
        // compared here are case-sensitive, unlike the lowercased checks in the click handler.
        if (chatMessage.getType().equals("chat")) {
            tvTitle.setText(chatMessage.getBodyNickName());
        } else if (chatMessage.getType().equals("groupchat")) {
            tvTitle.setText(chatMessage.getGroupName());
        }

        TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before deleting so the progress dialog shown by deleteChat
                // is not hidden behind it.
                dialog.cancel();
                deleteChat(chatMessage);
            }
        });
    }

    /**
     * Removes every stored message of the conversation for the current user, not only the row's
     * newest one, then reloads the list and updates the badge with the conversation's notification
     * id.
     */
    private void deleteChat(ChatMessage chatMessage) {
        ProgressDialog.getInstance().show(getActivity(), R.string.deleting);

        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
        DeleteBuilder<ChatMessage, Integer> chatMessageDeleteBuilder = chatMessageDao.deleteBuilder();
        int notificationId = -1;
        try {
            // The notification id is worked out before the delete: group rows need their stored
            // contact, so a room with no contact gets -1, as does any type other than chat or
            // groupchat.
            if (chatMessage.getType().equals("groupchat")) {
                Contact contact = getContactDao().queryBuilder().where()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                        .eq("room_uuid", chatMessage.getUniqueId()).queryForFirst();
                if (contact != null) {
                    notificationId = NotificationUtil.getNotificationId("groupchat", contact.getId());
                } else {
                    notificationId = -1;
                }
            } else if (chatMessage.getType().equals("chat")) {
                notificationId = NotificationUtil.getNotificationId("chat", Integer.parseInt(chatMessage.getUniqueId()));
            } else {
                notificationId = -1;
            }

            Where<ChatMessage, Integer> where = chatMessageDeleteBuilder.where();
            where.eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                    .eq("unique_id", chatMessage.getUniqueId());
            // A database error is swallowed; the list is still reloaded, the badge updated with
            // whatever id was reached and the progress dialog dismissed.
            chatMessageDeleteBuilder.delete();
        } catch (SQLException e) {
        }

        loadRecentChats();

        NormalUtil.updateWechatBadge(notificationId);

        ProgressDialog.getInstance().dismiss();
    }

    /**
     * Fetch view bottom position
     */
    public int getViewBottom(View view) {
        // getLocationOnScreen fills x at index 0 and y at index 1 in screen pixels; for a view
        // with its top at y 300 and height 48, the result is 348.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        return location[1] + view.getHeight();
    }

    private Dao<Contact, String> getContactDao() {
        return DatabaseHelper.getInstance().getDao(Contact.class);
    }

    private Dao<ChatMessage, Integer> getChatMessageDao() {
        return DatabaseHelper.getInstance().getDao(ChatMessage.class);
    }

    /**
     * Registered only between onStart and onStop, so the banner is updated by events only while
     * the fragment is started.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(final ChatConnectionEvent event) {
        LogUtil.error(TAG, "ChatConnectionEvent: " + event.getConnectionState());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted task, so an activity that finishes or a view
                // that is gone by then is skipped.
                if (getActivity() != null && !getActivity().isFinishing() && rootView != null) {
                    updateConnectionState(event.getConnectionState());
                }
            }
        });
    }

    /**
     * Conditions are tried in order: no network shows the network message with an error icon; a
     * connected and logged-in chat client hides the banner; states 0, 4 and 5 show the connecting
     * text without an icon; any other state shows the failure text with the icon. For example,
     * with network up, the client not connected and state 5, the connecting text is shown.
     */
    private void updateConnectionState(int state) {
        if (rootView != null) {
            TextView errorTextView = (TextView) rootView.findViewById(R.id.tv_server_error);
            if (errorTextView != null) {
                if (!CommonUtils.isNetworkAvailable(MyApplication.getInstance())) {
                    errorTextView.setText("当前网络不可用，请检查您的网络设置");
                    errorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
                    errorTextView.setVisibility(View.VISIBLE);
                } else if (EMChatManager.getInstance().isConnected() && EMChat.getInstance().isLoggedIn()) {
                    errorTextView.setVisibility(View.GONE);
                } else if (state == 0 || state == 5 || state == 4) {
                    errorTextView.setText("连接中...");
                    errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    errorTextView.setVisibility(View.VISIBLE);
                } else {
                    errorTextView.setText("连接聊天服务器失败");
                    errorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
                    errorTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; registering twice without unregistering is refused
        // by EventBus, so the two calls must stay in these matching lifecycle methods.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
