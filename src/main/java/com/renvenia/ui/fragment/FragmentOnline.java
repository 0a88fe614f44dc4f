/*
 * Takes messages arriving from the chat SDK and turns them into stored chat rows, contact updates,
 * system notifications, acknowledgement updates and UI events. receiveMessage drops errored
 * messages and then, on the main thread, sends each one down one of three paths. Chat payloads go
 * through convertMessage into updateContactWithMessage. Payloads from sender "1", and text
 * messages with an empty body attribute but a non-empty em_apns_ext attribute, go to
 * handleNotification. Commands whose JSON type is "acked" go to markMessagesAcked. When a
 * message's conversation has no usable local contact, the message is stored with delivery status
 * 4. fetchContactInfo then loads the contact from the server, resets every status-4 row of that
 * conversation to 0 and notifies for each. All database queries are scoped by the current user id
 * from Common.
 */
package com.renvenia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.renvenia.application.MyApplication;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.Logger;
import com.renvenia.russula.R;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiChatMembersRequest;
import net.pellato.android.duxue.entity.request.ApiChatRequest;
import net.pellato.android.duxue.entity.request.ApiUsersRequest;
import net.pellato.android.duxue.entity.response.ApiUsersResponse;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;
import net.pellato.android.duxue.module.chat.event.AckedStatusEvent;
import net.pellato.android.duxue.module.chat.event.ChatMessageEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOnline {

    private static final String TAG = FragmentOnline.class.getSimpleName();
    public static boolean enabled = true;

    public static void loginOnlineTalk() {
        LogUtil.error(TAG, "loginOnlineTalk()");
    }

    /**
     * Entry point for each received message. The type and chat type are read on the calling
     * thread, but all database, network and notification work is posted to the main looper, so it
     * runs after this method has returned.
     */
    public static void receiveMessage(Context context, final EMMessage message) {
        if (message == null || message.getType() == null) {
            return;
        }


        LogUtil.error(FragmentOnline.class.getSimpleName(), "receiveTextMessage: " + "type: " + message.getChatType() + ", body: " + message.getBody() + ", xml: ");

        // The SDK type enum name in lower case. "txt" and "cmd" are handled below; any other type
        // matches neither branch, and the posted Runnable then does nothing.
        final String type = message.getType().name().toLowerCase();

        Logger.d("type: " + type);

        // Despite its name, status holds the lower-cased chat type name, and that is the value
        // compared with "error" below.
        String status = message.getChatType().name().toLowerCase();
        final String from = message.getFrom();

        // Failed messages are dropped before any processing. getError() is logged only when it is
        // nonzero.
        if (status.equals("error")) {
            if (message.getError() != 0) {
                LogUtil.error(TAG, "" + message.getError());
            }

            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With a default argument, a missing attribute yields an empty string rather than
                // an exception. A text message therefore counts as a chat payload only when the
                // body attribute is non-empty.
                String body = message.getStringAttribute("body", "");

                String apnsExt = message.getStringAttribute("em_apns_ext", "");

                if (type.equalsIgnoreCase("txt")) {
                    if (!TextUtils.isEmpty(body)) {
                        updateContactWithMessage(message);
                    } else if (!TextUtils.isEmpty(apnsExt)) {
                        // The text body becomes the notification description after every
                        // occurrence of "txt:" is removed, so "txt:Class starts" becomes "Class
                        // starts". If nothing is left, the message is dropped.
                        String notificationText = ((TextMessageBody) message
                                .getBody()).getMessage().toString().replace(
                                "txt:", "");

                        if (TextUtils.isEmpty(notificationText)) {
                            LogUtil.error(TAG, "TextUtils.isEmpty(message.getBody())");
                            return;
                        }

                        handleNotification(notificationText, apnsExt);
                    }

                } else if (type.equalsIgnoreCase("cmd")) {
                    CmdMessageBody cmdMessageBody = (CmdMessageBody) message
                            .getBody();
                    String cmdBody = message.getStringAttribute("body", "");

                    Logger.d("body: " + cmdBody);

                    // jsonObject stays null when cmdBody is not valid JSON, including the empty
                    // default. commandType then stays "", and the message takes the chat path
                    // unless the sender is "1".
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(cmdBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String commandType = "";

                    if (jsonObject != null) {
                        commandType = jsonObject.optString("type");
                    }

                    // Commands from sender "1" are treated as system notifications. The command's
                    // action string is the display text and the attribute body is the notification
                    // JSON, so the "acked" check never applies to this sender.
                    if (from.equals("1")) {
                        handleNotification(cmdMessageBody.action, cmdBody);
                    } else {
                        if (commandType.equals("acked")) {
                            // jsonObject cannot be null here, because commandType can only be
                            // "acked" after a successful parse.
                            markMessagesAcked(from, jsonObject);
                        } else {
                            updateContactWithMessage(message);
                        }
                    }
                }
            }
        });
    }


    /**
     * Converts the message and looks up the conversation contact by contact_id for one-to-one
     * chats or by room_uuid for groups, matching the message's uniqueId. With a usable contact, it
     * updates the contact, notifies, stores the message and refreshes the badge. Without a
     * contact, it stores the message at status 4 and asks fetchContactInfo to complete it later. A
     * null conversion skips everything.
     */
    private static void updateContactWithMessage(EMMessage message) {
        ChatMessage chatMessage = convertMessage(message);

        if (chatMessage != null) {
            String idColumn = "contact_id";

            if (chatMessage.getType().equals("groupchat")) {
                idColumn = "room_uuid";
            }

            Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);

            try {
                // queryForFirst returns null when no row matches, which selects the
                // unknown-conversation branch below.
                Contact contact = contactDao.queryBuilder().where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq(idColumn, chatMessage.getUniqueId()).queryForFirst();


                Logger.d("contact == null: %s", contact == null);
                if (contact != null) {

                    Logger.d("contact != null: , chatMessage.getType(): " + chatMessage.getType() + ", contact.getEasemobId(): " + contact.getEasemobId() + ", contact.getUuid(): " + contact.getUuid() + ", contact.getRoomName(): " + contact.getRoomName());

                    // A group contact without an SDK id is treated as incomplete. The message is
                    // marked 4 before broadcastNewMessage stores it, so the status-4 sweep in
                    // fetchContactInfo picks it up once the room is refetched.
                    if (chatMessage.getType().equals("groupchat") && TextUtils.isEmpty(contact.getEasemobId())) {
                        Logger.d("1");

                        chatMessage.setDeliveryStatus(4);

                        fetchContactInfo(chatMessage);
                    }

                    // For group messages of body type 4, the room's class and app ids are copied
                    // onto the message before it is stored, and the room's member list is
                    // requested again.
                    if (chatMessage.getType().equals("groupchat") && chatMessage.getBodyType() == 4) {
                        chatMessage.setBodyClassId(contact.getClassId());
                        chatMessage.setBodyAppId(contact.getAppId());

                        updateGroupMembers(contact.getId());
                    }

                    // Only messages from others update the conversation avatar, and only when the
                    // contact already has a non-empty small avatar that differs from the message's
                    // profile. The change is saved by the contact update below.
                    if (!chatMessage.isFromMe() && !TextUtils.isEmpty(chatMessage.getBodyProfile()) && contact.getAvatar() != null) {
                        if (!TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                            if (!contact.getAvatar().getSmall().equals(chatMessage.getBodyProfile())) {
                                contact.getAvatar().setSmall(chatMessage.getBodyProfile());
                            }
                        }
                    }

                    if (chatMessage.getType().equals("groupchat")) {
                        if (chatMessage.isAtMe()) {
                            contact.setNewAtMe(true);
                        }
                    }

                    // realTime is the local receipt time set in convertMessage. The contact update
                    // that follows saves this date together with any avatar or at-me change in one
                    // write.
                    contact.setDateTime(chatMessage.getRealTime());

                    contactDao.update(contact);

                    showNotificationIfNeeded(chatMessage, contact);

                    // The notification check runs before the message row is written. The badge
                    // call and the NormalUtil broadcast come after, so listeners see the stored
                    // row.
                    broadcastNewMessage(chatMessage);

                    NormalUtil.updateWechatBadge(Integer.valueOf(-1));
                    NormalUtil.broadcastNewMessage(chatMessage);
                } else {
                    Logger.d("2");

                    // No notification is shown on this path. It happens per message in
                    // fetchContactInfo once the contact has been saved and the pending rows are
                    // reset to status 0.
                    chatMessage.setDeliveryStatus(4);
                    fetchContactInfo(chatMessage);

                    broadcastNewMessage(chatMessage);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // contactId is set only for group messages whose sender id parses as an integer.
            // Otherwise it keeps its parsed or default value, and this sender-contact pass is
            // skipped when that value is 0.
            if (chatMessage.getType().equals("groupchat") && chatMessage.getContactId() > 0) {
                try {
                    Contact contact = contactDao.queryBuilder().where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("contact_id", chatMessage.getContactId()).queryForFirst();

                    if (contact == null) {
                        fetchUserInfo(chatMessage);
                    } else {
                        // Unlike the conversation avatar above, the sender's avatar is replaced
                        // even when its current small image is empty or null, as long as an avatar
                        // object exists and the profile differs.
                        if (!TextUtils.isEmpty(chatMessage.getBodyProfile()) && contact.getAvatar() != null) {
                            if (!chatMessage.getBodyProfile().equals(contact.getAvatar().getSmall())) {
                                contact.getAvatar().setSmall(chatMessage.getBodyProfile());

                                contactDao.update(contact);
                            }
                        }
                    }
                } catch (SQLException e) {
                }
            }
        }
    }


    /**
     * Keeps the part before the first "/" and lower-cases it with a fixed locale, so
     * "User@Host/res" becomes "user@host". An input without "/" is simply lower-cased.
     */
    private static String stripResource(String jid) {
        return jid.split("/")[0].toLowerCase(Locale.US);
    }

    /**
     * Loads a group sender who has no local contact, using the uuid from the message body. The
     * user is saved with the message's user, class and app ids, and a "contacts_updated" broadcast
     * follows. Returns at once when the body uuid is empty. Errors are ignored.
     */
    private static void fetchUserInfo(final ChatMessage chatMessage) {
        if (TextUtils.isEmpty(chatMessage.getBodyUuid())) {
            return;
        }

        ApiUsersRequest apiUsersRequest = new ApiUsersRequest(chatMessage.getBodyUuid(), new ResponseListener<ApiUsersResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(ApiUsersResponse apiUsersResponse) {
                if (apiUsersResponse.getUser() != null) {
                    apiUsersResponse.getUser().setCurrentUserId(chatMessage.getCurrentUserId());
                    apiUsersResponse.getUser().setClassId(chatMessage.getBodyClassId());
                    apiUsersResponse.getUser().setAppId(chatMessage.getBodyAppId());

                    ContactDao.saveContact(apiUsersResponse.getUser());

                    Intent intent = new Intent();
                    intent.setAction("contacts_updated");

                    MyApplication.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onCacheResponse(ApiUsersResponse apiUsersResponse) {

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onFinish() {

            }
        });
        // Volley does not store this response in its cache, so each call hits the server.
        apiUsersRequest.setShouldCache(false);


        VolleyUtil.addRequest(apiUsersRequest, TAG);
    }

    /**
     * Completes an unknown conversation from the server: a user for "chat" messages, a room for
     * "groupchat" messages. Any other type does nothing. Each request is tagged "GET_USER_INFO_"
     * plus the conversation key, so several messages from the same unknown peer share one tag.
     */
    public static void fetchContactInfo(final ChatMessage chatMessage) {
        if (chatMessage.getType().equals("chat")) {

            ApiUsersRequest apiUsersRequest = new ApiUsersRequest(chatMessage.getBodyUuid(), new ResponseListener<ApiUsersResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(ApiUsersResponse apiUsersResponse) {
                    if (apiUsersResponse.getUser() != null) {
                        // Cancels other still-queued requests with the same tag. For example, when
                        // three messages from one unknown user each started a fetch, the first
                        // response to arrive drops the rest, because the sweep below handles all
                        // of their pending rows at once.
                        VolleyUtil.cancelAll(("GET_USER_INFO_" + chatMessage.getBodyUuid()));

                        apiUsersResponse.getUser().setCurrentUserId(chatMessage.getCurrentUserId());
                        apiUsersResponse.getUser().setClassId(chatMessage.getBodyClassId());
                        apiUsersResponse.getUser().setAppId(chatMessage.getBodyAppId());

                        ContactDao.saveContact(apiUsersResponse.getUser());

                        Intent intent = new Intent();
                        intent.setAction("contacts_updated");

                        MyApplication.getInstance().sendBroadcast(intent);

                        try {
                            Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                            QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
                            // Selects every row of this conversation for this user that is still
                            // at delivery status 4, oldest first by real_time.
                            queryBuilder.orderBy("real_time", true).where().eq("current_user_id", chatMessage.getCurrentUserId()).and().eq("unique_id", chatMessage.getUniqueId()).and().eq("delivery_status", 4);
                            List<ChatMessage> chatMessages = queryBuilder.query();

                            if (chatMessages.size() > 0) {
                                // Each pending row is reset to status 0, saved and checked for a
                                // notification. Only the last, newest row sets the contact's date.
                                // With rows at t1 < t2 < t3, there are three notification checks
                                // and the contact date becomes t3.
                                for (int i = 0; i < chatMessages.size(); i++) {
                                    // This local shadows the captured parameter, so from here on
                                    // chatMessage means the queried row.
                                    ChatMessage chatMessage = chatMessages.get(i);

                                    chatMessage.setDeliveryStatus(0);

                                    dao.update(chatMessage);

                                    showNotificationIfNeeded(chatMessage, apiUsersResponse.getUser());

                                    if (i == chatMessages.size() - 1) {
                                        apiUsersResponse.getUser().setDateTime(chatMessage.getRealTime());
                                        Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                                        contactDao.update(apiUsersResponse.getUser());
                                    }
                                }

                                // The badge refresh and the broadcast with a null message run once
                                // after the loop, and only when at least one pending row was
                                // found.
                                NormalUtil.updateWechatBadge(Integer.valueOf(-1));
                                NormalUtil.broadcastNewMessage(null);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCacheResponse(ApiUsersResponse apiUsersResponse) {

                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }

                @Override
                public void onFinish() {

                }
            });
            apiUsersRequest.setShouldCache(false);

            VolleyUtil.addRequest(apiUsersRequest, "GET_USER_INFO_" + chatMessage.getBodyUuid());
        } else if (chatMessage.getType().equals("groupchat")) {
            LogUtil.error(TAG, "getContactInfo: TYPE_GROUP_CHAT: " + chatMessage.getUniqueId());
            ApiChatRequest apiChatRequest = new ApiChatRequest(chatMessage.getUniqueId(), new ResponseListener<RoomShowRoomUuidResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(RoomShowRoomUuidResponse roomShowRoomUuidResponse) {
                    // The tag here uses the room uuid, matching the tag given when this request
                    // was queued below.
                    VolleyUtil.cancelAll(("GET_USER_INFO_" + chatMessage.getUniqueId()));
                    final Contact contact = roomShowRoomUuidResponse.getContact();

                    // The at-me flag of the triggering message is carried over to the freshly
                    // fetched room contact before it is saved.
                    if (chatMessage.isAtMe()) {
                        contact.setNewAtMe(true);
                    }

                    ContactDao.saveContact(contact);

                    Intent intent = new Intent();
                    intent.setAction("contacts_updated");

                    MyApplication.getInstance().sendBroadcast(intent);

                    // For body type 4, the triggering message gets the room's class and app ids
                    // and its stored row is rewritten.
                    if (chatMessage.getBodyType() == 4) {
                        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

                        chatMessage.setBodyClassId(roomShowRoomUuidResponse.getContact().getClassId());
                        chatMessage.setBodyAppId(roomShowRoomUuidResponse.getContact().getAppId());

                        try {
                            chatMessageDao.update(chatMessage);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    // The same status-4 sweep as in the one-to-one branch, using the room contact
                    // for notifications and for the newest message date.
                    try {
                        Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
                        queryBuilder.orderBy("real_time", true).where().eq("current_user_id", chatMessage.getCurrentUserId()).and().eq("unique_id", chatMessage.getUniqueId()).and().eq("delivery_status", 4);
                        List<ChatMessage> chatMessages = queryBuilder.query();

                        if (chatMessages.size() > 0) {
                            for (int i = 0; i < chatMessages.size(); i++) {
                                ChatMessage chatMessage = chatMessages.get(i);

                                chatMessage.setDeliveryStatus(0);

                                dao.update(chatMessage);

                                showNotificationIfNeeded(chatMessage, contact);

                                if (i == chatMessages.size() - 1) {
                                    contact.setDateTime(chatMessage.getRealTime());
                                    Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                                    contactDao.update(contact);
                                }
                            }

                            NormalUtil.updateWechatBadge(Integer.valueOf(-1));
                            NormalUtil.broadcastNewMessage(null);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCacheResponse(RoomShowRoomUuidResponse roomShowRoomUuidResponse) {

                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only a CustomError carrying server error code 10035 triggers a badge refresh
                    // and broadcast. Every other failure is ignored, and the conversation's rows
                    // stay at status 4 until a later fetch succeeds.
                    if (volleyError instanceof CustomError) {
                        CustomError customError = (CustomError) volleyError;

                        if (customError.getResponse() != null && customError.getResponse().getError() != null && customError.getResponse().getError().getErrorCode() == 10035) {
                            NormalUtil.updateWechatBadge(Integer.valueOf(-1));
                            NormalUtil.broadcastNewMessage(null);
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
            apiChatRequest.setShouldCache(false);

            VolleyUtil.addRequest(apiChatRequest, "GET_USER_INFO_" + chatMessage.getUniqueId());
        }
    }

    /**
     * Shows a chat notification unless new-message notifications are off, the message is the
     * user's own, or the user is currently in that conversation. The last case needs both the same
     * chat type and the same unique id. For example, while in chat "42", a chat message keyed "42"
     * is suppressed but a group message keyed "42" is not.
     */
    public static void showNotificationIfNeeded(ChatMessage chatMessage, Contact contact) {
        Logger.d("checkNotificationSetting");

        if (!Common.getInstance().isNewMessageNotification()) {
            return;
        }

        if (chatMessage.isFromMe()) {
            // 自己发的消息
            return;
        }

        // When no chat type is recorded for the open screen, no conversation counts as open and
        // nothing is suppressed on that basis.
        if (Common.getInstance().getChatStatus().isInChat() && !TextUtils.isEmpty(Common.getInstance().getChatStatus().getChatType())) {
            Common.ChatStatus chatStatus = Common.getInstance().getChatStatus();

            if ((chatStatus.getChatType().equals("chat") && chatMessage.getType().equals("chat") && chatMessage.getUniqueId().equals(chatStatus.getChatUniqueId()))
                    || (chatStatus.getChatType().equals("groupchat") && chatMessage.getType().equals("groupchat") && chatMessage.getUniqueId().equals(chatStatus.getChatUniqueId()))) {
                return;
            }
        }

        NotificationUtil.handleChatMessage(chatMessage, contact);
    }

    /**
     * Writes the message with createOrUpdate, which inserts a new row or updates the one with the
     * same id. Only after a successful write does it post an ADD event on the default EventBus. A
     * database failure is logged, and no event is sent.
     */
    private static void broadcastNewMessage(ChatMessage chatMessage) {
        try {
            Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

            dao.createOrUpdate(chatMessage);

            LogUtil.error(TAG, "broadcastNewMessageIntent(chatMessage, isUpdate): " + false);

            EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.TYPE.ADD, chatMessage));
        } catch (SQLException e) {
            LogUtil.error(TAG, "storeChatMessage: ", e);
        }
    }

    /**
     * Sends the message as a broadcast extra together with the update flag. The action depends on
     * the chat type; a type that is neither "chat" nor "groupchat" is sent with no action set.
     */
    private static void broadcastMessageIntent(ChatMessage chatMessage, boolean update) {
        Intent intent = new Intent();
        intent.putExtra("chat_message", chatMessage);
        intent.putExtra("IS_UPDATE", update);

        if (chatMessage.getType().equals("chat")) {
            intent.setAction("new_chat_message_received");
        } else if (chatMessage.getType().equals("groupchat")) {
            intent.setAction("new_group_chat_message_received");
        }

        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Returns null when the body attribute cannot be read, is empty, or does not parse, and for a
     * group message with an empty getFrom(). Callers then skip the message entirely.
     */
    private static ChatMessage convertMessage(EMMessage message) {
        LogUtil.error(TAG, "convertMessage");
        String body;
        try {
            body = message.getStringAttribute("body");
        } catch (EaseMobException e) {
            Logger.e(e, "");
            return null;
        }

        if (TextUtils.isEmpty(body)) return null;

        if (message.getChatType().name().toLowerCase().equals("groupchat") && TextUtils.isEmpty(message.getFrom()))
            return null;

        JsonUtil<ChatMessage> jsonUtil = new JsonUtil<>();

        // The raw body JSON is parsed into a ChatMessage and also kept as its body. Type, sender,
        // recipient, time, status and user fields are then filled in or overwritten from the SDK
        // message below.
        ChatMessage chatMessage = jsonUtil.parseObject(body, ChatMessage.class.getName());

        if (chatMessage == null) return null;

        // Receipt time on this device, not a timestamp taken from the message.
        long realTime = System.currentTimeMillis();

        chatMessage.setBody(body);
        chatMessage.setType(message.getChatType().name().toLowerCase());

        // An empty getFrom() makes the message count as the current user's own, with from set to the
        // current user id.
        if (TextUtils.isEmpty(message.getFrom())) {
            chatMessage.setFromMe(true);

            chatMessage.setFrom(String.valueOf(Common.getInstance().getCurrentUserId()));
        } else {
            if (chatMessage.getType().equals("chat")) {
                // The sender id is compared as text with the current user id, so user 42 owns a
                // message whose getFrom() is "42".
                chatMessage.setFromMe(message.getFrom().equals(String.valueOf(Common.getInstance().getCurrentUserId())));
            } else if (chatMessage.getType().equals("groupchat")) {
                chatMessage.setFromMe(message.getFrom().equals(String.valueOf(Common.getInstance().getCurrentUserId())));

                try {
                    // A non-numeric group sender id leaves contactId as it came from parsing, and
                    // the error is ignored.
                    chatMessage.setContactId(Integer.parseInt(message.getFrom()));
                } catch (NumberFormatException e) {
                }
            }

            chatMessage.setFrom(message.getFrom());
        }

        chatMessage.setTo(message.getTo().toString());
        chatMessage.setRealTime(new Date(realTime));
        chatMessage.setDeliveryStatus(0);
        chatMessage.setHideRecentFlag(false);
        chatMessage.setCurrentUserId(Common.getInstance().getCurrentUserId());

        // uniqueId is the conversation key that the status-4 queries in fetchContactInfo match on.
        // For own group messages it is the room uuid from the body. For own chat messages it is
        // getTo(), or getFrom() when getTo() equals the current user id. Own messages get delivery status 1;
        // others get 0.
        if (chatMessage.isFromMe()) {
            String uniqueId;

            if (chatMessage.getType().equals("groupchat")) {
                uniqueId = chatMessage.getBodyRoomUuid();
            } else {
                uniqueId = message.getTo();

                if (uniqueId.equals(String.valueOf(Common.getInstance().getCurrentUserId()))) {
                    uniqueId = message.getFrom();
                }
            }

            chatMessage.setUniqueId(uniqueId);

            chatMessage.setDeliveryStatus(1);
        } else {
            chatMessage.setUniqueId(chatMessage.getType().equals("groupchat") ? chatMessage.getBodyRoomUuid() : message.getFrom());
            chatMessage.setDeliveryStatus(0);
        }

        Logger.d("(chatMessage.getType() == ChatMessage.TYPE_GROUP_CHAT: " + (chatMessage.getType() == "groupchat") + ", chatMessage.isFromMe(): " + chatMessage.isFromMe() + ", chatMessage.getBodyUids(): " + chatMessage.getBodyUids());

        // Marks a group message from someone else as mentioning the current user when the
        // comma-separated uid list contains that user's id. With user 42 and "3,42,x", the flag is
        // set at the second entry and the loop stops. Entries that fail to parse, such as "x" or "
        // 42" with a space, are logged and skipped.
        if ("groupchat".equals(chatMessage.getType()) && !chatMessage.isFromMe()) {

            if (!TextUtils.isEmpty(chatMessage.getBodyUids())) {
                String uidStrings[] = chatMessage.getBodyUids().split(",");

                Logger.d("uidStrings: " + uidStrings);

                for (String uidString : uidStrings) {
                    Logger.d("uidString: " + uidString);

                    if (!TextUtils.isEmpty(uidString)) {
                        try {
                            int uid = Integer.parseInt(uidString);

                            Logger.d("uid: " + uid + ", Common.getInstance().getCurrentUserId(): " + Common.getInstance().getCurrentUserId());

                            if (uid == Common.getInstance().getCurrentUserId()) {
                                chatMessage.setIsAtMe(true);
                                break;
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        return chatMessage;
    }

    /**
     * message is the display text and body is the notification JSON. Invalid JSON ends the call.
     * The parsed Notification gets the app name as title, the text as description, unread status,
     * the raw JSON as content, the user id when logged in, and the class id from to_classid.
     */
    private static void handleNotification(String message, String body) {
        Logger.d("message: %s, custom: %s", message, body);

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(body);
        } catch (JSONException e) {
            Logger.e(e, "");
            return;
        }

        JsonUtil<Notification> jsonUtil = new JsonUtil<>();

        Notification notification = jsonUtil.parseObject(jsonObject.toString(),
                Notification.class.getName());

        if (notification != null) {
            try {
                notification.setTitle(MyApplication.getInstance().getString(R.string.app_name));
                notification.setDescription(message);
                notification.setReadStatus(false);
                notification.setContent(body);

                if (Common.getInstance().isLoggedIn()) {
                    notification.setCurrentUserId(Common.getInstance().getCurrentUserId());
                }

                if (jsonObject.has("to_classid")) {
                    // A to_classid value that is not an int throws JSONException here, and the
                    // notification is dropped unstored.
                    notification.setClassId(jsonObject.getInt("to_classid"));
                }
            } catch (JSONException e) {
                Logger.e(e, "");
                return;
            }

            // A "room" notification is acted on only when it has a method. The room contact is
            // looked up by room_uuid and, if missing, created from room_id, room_name, room_uuid
            // and optional app and class ids with type 3. It is then passed to the group status
            // handler and not stored in the notification table. A missing required room field logs
            // and returns.
            if (notification.getType().equals("room")) {
                if (jsonObject.has("method")) {
                    notification.setMethod(jsonObject.optString("method"));

                    Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);

                    Contact contact;

                    try {
                        contact = contactDao.queryBuilder().where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("room_uuid", jsonObject.getString("room_uuid")).queryForFirst();

                        Logger.d("contact == null: %s", contact == null);

                        if (contact == null) {
                            contact = new Contact();

                            contact.setId(jsonObject.getInt("room_id"));
                            contact.setRoomName(jsonObject.getString("room_name"));
                            contact.setCurrentUserId(Common.getInstance().getCurrentUserId());
                            contact.setAppId(jsonObject.optInt("app_id", 0));
                            contact.setRoomUuid(jsonObject.getString("room_uuid"));
                            contact.setClassId(jsonObject.optInt("class_id", 0));
                            contact.setType(3);

                            ContactDao.saveContact(contact);
                        }
                    } catch (JSONException | SQLException e) {
                        LogUtil.error(TAG, "storeNotification", e);
                        return;
                    }

                    NotificationUtil.handleGroupStatusNotification(notification, contact);
                }
            } else {
                // Other notification types are shown only when the setting allows, but they are
                // always stored with createOrUpdate. The badge calls run even if the store fails.
                if (Common.getInstance().isNewMessageNotification()) {
                    NotificationUtil.showStatusNotification(notification);
                }

                try {
                    Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);
                    notificationDao.createOrUpdate(notification);
                } catch (SQLException e) {
                    Logger.e(e, "");
                }

                NormalUtil.updateFootprintBadge();
                NormalUtil.noOpOne();

                // Uses the class id taken from to_classid above, or whatever value parsing left
                // when that key is absent.
                NormalUtil.updateContactsBadge(notification.getClassId());
            }
        } else {
            Logger.d("notification == null");
        }
    }

    /**
     * Queues a member-list request for the room, tagged with TAG and with Volley caching enabled.
     * The listener callbacks take no action on the result.
     */
    private static void updateGroupMembers(int roomId) {
        LogUtil.error(TAG, "updateGroupMembers: " + roomId);

        ApiChatMembersRequest apiChatMembersRequest = new ApiChatMembersRequest(roomId, new ResponseListener<RoomRoomMembersResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(RoomRoomMembersResponse roomRoomMembersResponse) {
            }

            @Override
            public void onCacheResponse(RoomRoomMembersResponse roomRoomMembersResponse) {
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onFinish() {

            }
        });
        apiChatMembersRequest.setShouldCache(true);

        VolleyUtil.addRequest(apiChatMembersRequest, TAG);
    }

    /**
     * Handles an "acked" command whose messageId field is a comma-separated list of local message
     * ids. Duplicates are removed, so "12,15,12" becomes {12, 15}. One UPDATE sets acked_status to
     * 3 on this user's matching rows that are not already at 3. The event is posted with the full
     * id set whatever the row count, except when the update throws. An empty or missing list does
     * nothing.
     */
    private static void markMessagesAcked(String from, JSONObject jsonObject) {
        String messageIdString = jsonObject.optString("messageId");

        if (!TextUtils.isEmpty(messageIdString)) {
            String messageIds[] = messageIdString.split(",");
            if (messageIds != null && messageIds.length != 0) {
                HashSet<String> messageIdList = new HashSet<>(Arrays.asList(messageIds));

                try {
                    Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                    UpdateBuilder<ChatMessage, Integer> updateBuilder = chatMessageDao.updateBuilder();
                    updateBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().ne("acked_status", 3).and().in("id", messageIdList);
                    updateBuilder.updateColumnValue("acked_status", 3);

                    int result = updateBuilder.update();

                    Logger.d("update: " + result);

                    EventBus.getDefault().post(new AckedStatusEvent(3, messageIdList));
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
