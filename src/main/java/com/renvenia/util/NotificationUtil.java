/*
 * Turns incoming chat messages, group membership events and server status events into Android
 * status-bar notifications that open MainActivity. handleChatMessage and
 * handleGroupStatusNotification are the entry points for chat traffic; showStatusNotification is
 * the entry point for other events. Each handler first checks Common's push-notification map and
 * skips an event whose key is already there. Otherwise it fills a launch intent with extras and
 * passes it to postNotification with an id from getNotificationId. The last-alert time kept in
 * Common is shared by postNotification and configureNotification, so an alert from either one
 * silences the other for five seconds.
 */
package com.renvenia.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiUsersClassesRequest;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.module.main.MainActivity;

public class NotificationUtil {
    private static final String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Lazily filled cache of the system notification service; postNotification does not use it and
     * looks the service up on its own.
     */
    private static NotificationManager notificationManager = null;

    // 获取通知栏管理对象
    public static NotificationManager getNotificationManager() {
        // Only the first call fetches the service; later calls return the same instance.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Sends a message to the one-to-one or group path by its type. An empty type is logged and
     * dropped, and any type other than "chat" or "groupchat" is ignored.
     */
    public static void handleChatMessage(ChatMessage chatMessage, Contact chatContact) {
        if (TextUtils.isEmpty(chatMessage.getType())) {
            LogUtil.error(TAG, "startNotifications: TextUtils.isEmpty(chatMessage.getType())");
            return;
        }
        if (chatMessage.getType().equals("chat")) {
            // A key "chat/<message id>" in the push map means this message was already handled
            // there. The key is removed, so it suppresses exactly one display, and no second
            // notification is shown.
            if (Common.getInstance().getPushNotifications().containsKey("chat/" + chatMessage.getId())) {
                Common.getInstance().getPushNotifications().remove("chat/" + chatMessage.getId());
            } else {
                showChatNotification(chatMessage, chatContact);
            }
        } else if (chatMessage.getType().equals("groupchat")) {
            if (Common.getInstance().getPushNotifications().containsKey("groupchat/" + chatMessage.getId())) {
                Common.getInstance().getPushNotifications().remove("groupchat/" + chatMessage.getId());
            } else {
                showGroupChatNotification(chatMessage, chatContact);
            }
        }
    }

    /**
     * The title is the sender's nickname from the message body, and the text comes from
     * getMessageBodyText. The sender's contact id goes in "notification_from".
     */
    public static void showChatNotification(ChatMessage chatMessage, Contact chatContact) {
        String bodyContent = getMessageBodyText(chatMessage);
        MyApplication.countP = 1;
        Intent launchIntent = new Intent();
        launchIntent.putExtra("notification_type", "chat");
        launchIntent.setClass(MyApplication.getInstance(), MainActivity.class);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than an activity, and CLEAR_TOP reuses an existing MainActivity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("notification_from", String.valueOf(chatContact.getId()));
        launchIntent.putExtra("class_id", String.valueOf(chatContact.getClassId()));

        // Using the contact id gives each conversation a fixed id, so a new message replaces that
        // conversation's earlier notification instead of stacking.
        int notificationId = getNotificationId("chat", chatContact.getId());
        postNotification(launchIntent, chatMessage.getBodyNickName(), bodyContent, notificationId);
    }

    /**
     * Body type 4 and rooms with notifications turned off produce no notification. The room check
     * uses the message's unique id.
     */
    public static void showGroupChatNotification(ChatMessage chatMessage, Contact chatContact) {
        // 类型为 4 的消息以及未开启通知的群组不发 notification 通知
        if (chatMessage.getBodyType() == 4 || !Common.getInstance().isNotificationEnabledForRoom(chatMessage.getUniqueId())) {
            return;
        }
        String bodyContent = getMessageBodyText(chatMessage);
        MyApplication.countP = 1;
        Intent launchIntent = new Intent();
        launchIntent.putExtra("notification_type", "groupchat");
        launchIntent.setClass(MyApplication.getInstance(), MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Group chats put the room uuid in "notification_from", while one-to-one chats put the
        // contact id there, and the title is the room name.
        launchIntent.putExtra("notification_from", String.valueOf(chatContact.getRoomUuid()));
        launchIntent.putExtra("class_id", String.valueOf(chatContact.getClassId()));

        int notificationId = getNotificationId("groupchat", chatContact.getId());
        postNotification(launchIntent, chatContact.getRoomName(), bodyContent, notificationId);
    }

    /**
     * Reacts to a membership event for a group contact and does nothing when the contact is null.
     * "delete" and "disband" clean up local data before notifying. "quit" and "add" only broadcast
     * and return, and any other method posts a notification with empty text.
     */
    public static void handleGroupStatusNotification(Notification notificationMessage, Contact groupChatContact) {
        Logger.d("startGroupStatusNotification", new Object[0]);
        if (groupChatContact != null) {
            int notificationId;
            MyApplication.countP = 1;
            Intent launchIntent = new Intent();
            launchIntent.putExtra("notification_type", "groupchat");
            launchIntent.setClass(MyApplication.getInstance(), MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("class_id", String.valueOf(groupChatContact.getClassId()));
            // Placeholder room name used in the message text when the contact has no room name.
            String roomName = "未命名群组";
            if (!TextUtils.isEmpty(groupChatContact.getRoomName())) {
                roomName = groupChatContact.getRoomName();
            }
            String bodyContent = "";
            LogUtil.error(TAG, "收到聊天通知: " + notificationMessage.getMethod());
            // A removal keeps the room's messages but disables them, while "disband" below deletes
            // them outright.
            if (notificationMessage.getMethod().equals("delete")) {
                bodyContent = "您已经被管理员从" + roomName + "群组移出";
                Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                Dao chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                try {
                    // 清空本地的群会话
                    DeleteBuilder<Contact, Integer> contactDeleteBuilder = contactDao.deleteBuilder();
                    // Deletes only the current user's contact row for this room, so other accounts
                    // on the device keep theirs.
                    contactDeleteBuilder.where()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .and().eq("room_uuid", groupChatContact.getRoomUuid());
                    contactDeleteBuilder.delete();
                    // 将本地相关记录标记为被禁用
                    UpdateBuilder<ChatMessage, Integer> chatMessageUpdateBuilder = chatMessageDao.updateBuilder();
                    // Matching only rows not yet disabled keeps a repeated removal event from
                    // rewriting rows that are already marked.
                    chatMessageUpdateBuilder.where()
                            .eq("unique_id", groupChatContact.getRoomUuid())
                            .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .and().eq("disable", false);
                    chatMessageUpdateBuilder.updateColumnValue("disable", true);
                    chatMessageUpdateBuilder.update();
                } catch (SQLException sqliteE) {

                }

                notificationId = NotificationUtil.getNotificationId("groupchat", groupChatContact.getId());
                NormalUtil.updateWechatBadge(notificationId);
                NormalUtil.broadcastNewMessage(null);
                cancelNotification(groupChatContact.getId());
                if (MyApplication.getInstance().groupChatActivity != null && MyApplication.getInstance().groupChatActivity.getContactId() == groupChatContact.getId()) {
                    // Closes the open group chat screen when it shows the room the user was just
                    // removed from.
                    MyApplication.getInstance().groupChatActivity.finish();
                }
            } else if (notificationMessage.getMethod().equals("disband")) {
                // The whole local conversation is removed, both the contact row and every message
                // whose unique id is the room uuid.
                bodyContent = "您所在的群组" + roomName + "已解散";
                Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                Dao chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                try {
                    // 清空本地的群会话
                    DeleteBuilder<Contact, Integer> contactDeleteBuilder = contactDao.deleteBuilder();
                    contactDeleteBuilder.where()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .and().eq("room_uuid", groupChatContact.getRoomUuid());
                    contactDeleteBuilder.delete();
                    // 将本地相关记录删除
                    DeleteBuilder<ChatMessage, Integer> chatMessageDeleteBuilder = chatMessageDao.deleteBuilder();
                    chatMessageDeleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("unique_id", groupChatContact.getRoomUuid());
                    chatMessageDeleteBuilder.delete();
                } catch (SQLException sqliteE) {

                }
                notificationId = NotificationUtil.getNotificationId("groupchat", groupChatContact.getId());
                NormalUtil.updateWechatBadge(notificationId);
                NormalUtil.updateWechatBadge(null);
                NormalUtil.broadcastNewMessage(null);
                cancelNotification(groupChatContact.getId());
                if (MyApplication.getInstance().groupChatActivity != null && MyApplication.getInstance().groupChatActivity.getContactId() == groupChatContact.getId()) {
                    MyApplication.getInstance().groupChatActivity.finish();
                }
            } else if (notificationMessage.getMethod().equals("quit")) {
                // These two methods refresh listeners and return before the posting step, so they
                // never show a notification.
                bodyContent = "群成员退出" + groupChatContact.getRoomName();
                launchIntent.putExtra("notification_from", String.valueOf(groupChatContact.getRoomUuid()));
                NormalUtil.broadcastNewMessage(null);
                cancelNotification(groupChatContact.getId());
                return;
            } else if (notificationMessage.getMethod().equals("add")) {
                bodyContent = "您已被管理员加入" + groupChatContact.getRoomName() + "群组";
                launchIntent.putExtra("notification_from", String.valueOf(groupChatContact.getRoomUuid()));
                NormalUtil.broadcastNewMessage(null);
                cancelNotification(groupChatContact.getId());
                return;
            }

            // Posting is gated by the new-message setting and deduplicated by the event's own
            // "type/id" key, not the room's.
            if (Common.getInstance().isNewMessageNotification()) {
                if (Common.getInstance().getPushNotifications().containsKey(notificationMessage.getType() + "/" + notificationMessage.getId())) {
                    Common.getInstance().getPushNotifications().remove(notificationMessage.getType() + "/" + notificationMessage.getId());
                } else {
                    notificationId = getNotificationId("groupchat", groupChatContact.getId());
                    postNotification(launchIntent, groupChatContact.getRoomName(), bodyContent, notificationId);
                }
            }
        }
    }

    /**
     * Shows one notification per server event of a known type. Keys already in the push map are
     * consumed and skipped, and unknown types, or "signin" for users of type 1, return without
     * posting.
     */
    public static void showStatusNotification(Notification statusMessage) {
        Logger.d("startStatusNotification: type: " + statusMessage.getType()
                + ", title: " + statusMessage.getTitle() + ", content: " + statusMessage.getDescription(), new Object[0]);
        if (Common.getInstance().getPushNotifications().containsKey(statusMessage.getType() + "/" + statusMessage.getId())) {
            Common.getInstance().getPushNotifications().remove(statusMessage.getType() + "/" + statusMessage.getId());
            LogUtil.error(TAG, "startStatusNotification: return");
        } else {
            Intent launchIntent = new Intent();
            String notificationType = statusMessage.getType();
            launchIntent.putExtra("notification_type", notificationType);
            if (statusMessage.getRelateId()>0) {
                launchIntent.putExtra("relate_id", statusMessage.getRelateId());
            }
            launchIntent.setClass(MyApplication.getInstance(), MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every status type misses the chat bases and passes object id 0, so all status
            // notifications share one id and each new one replaces the last.
            int notificationId = getNotificationId(notificationType, 0);
            switch (notificationType) {
                case "range_in":
                case "range_out":
                case "low_battery":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", statusMessage.getClassId());
                    }
                    MyApplication.countP = 0;
                    break;
                // Sign-in events are shown only to users whose type is not 1.
                case "signin":
                    if (Common.getInstance().getCurrentUserType() != 1) {
                        MyApplication.countP = 0;
                    } else {
                        return;
                    }
                    break;
                case "school_news":
                    MyApplication.countP = 0;
                    break;
                case "teacher_audit":
                case "student_audit":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", statusMessage.getClassId());
                    }
                    MyApplication.countP = 2;
                    break;
                // Teacher pass and rejection also start a background reload of the user's classes.
                case "teacher_pass":
                    Logger.d("type.equals(Notification.TYPE_TEACHER_PASS)", new Object[0]);
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", statusMessage.getClassId());
                    }
                    MyApplication.countP = 0;
                    loadUserClasses(false);
                    break;
                case "teacher_nay":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", statusMessage.getClassId());
                    }
                    MyApplication.countP = 0;
                    loadUserClasses(false);
                    break;
                // "homework" and "class_message" store class_id as a String, while the other cases
                // store an int, so the receiver must read it with the matching type.
                case "homework":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", String.valueOf(statusMessage.getClassId()));
                    }
                    MyApplication.countP = 0;
                    break;
                case "student_leave_message":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", statusMessage.getClassId());
                    }
                    MyApplication.countP = 0;
                    break;
                case "class_message":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", String.valueOf(statusMessage.getClassId()));
                    }
                    MyApplication.countP = 0;
                    break;
                // For these two types countP changes only when a class id is present, but the
                // notification is posted either way.
                case "relative_apply":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", statusMessage.getClassId());
                        MyApplication.countP = 2;
                    }
                    break;
                case "class_invitation":
                    if (statusMessage.getClassId() > 0) {
                        launchIntent.putExtra("class_id", statusMessage.getClassId());
                        MyApplication.countP = 2;
                    }
                    break;
                // Types not listed here are dropped without a notification.
                default:
                    return;
            }
            postNotification(launchIntent, statusMessage.getTitle(), statusMessage.getDescription(), notificationId);
        }
    }

    /**
     * Asks the server for the user's classes with caching off, then stores them in Common.
     */
    public static void loadUserClasses(final boolean flag) {
        ApiUsersClassesRequest request = new ApiUsersClassesRequest(
                new ResponseAdapter<ApiUsersInitConfigResponse>() {
                    @Override
                    public void onResponse(ApiUsersInitConfigResponse response) {
                        if (response == null || response.getClasses() == null) {
                            return;
                        }

                        Common.getInstance().updateAllClasses(response);
                        // The first managed class takes priority over the first child's class. If
                        // both lists are empty, the current class stays as it was.
                        if (!response.getClasses().getManager().isEmpty()) {
                            Common.getInstance().setCurrentClass(response.getClasses().getManager().get(0));
                        } else if (!response.getClasses().getBabies().isEmpty()) {
                            Common.getInstance().setCurrentClass(response.getClasses().getBabies().get(0));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after every response, so a progress dialog left open by the caller
                        // is closed.
                        ProgressDialog.getInstance().dismiss();
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Builds the preview text for a message by body type. Types 0, 4, 5 and 100 show the raw
     * content, 1 and 2 show the picture and voice labels, and any other type shows the
     * unsupported-message tip.
     */
    public static String getMessageBodyText(ChatMessage chatMessage) {
        String tipString;
        switch (chatMessage.getBodyType()) {
            case 0:
            case 4:
            case 5:
            case 100:
                tipString = chatMessage.getBodyContent();
                break;
            case 1:
                tipString = MyApplication.getInstance().getResources().getString(R.string.chat_pic);
                break;
            case 2:
                tipString = MyApplication.getInstance().getResources().getString(R.string.chat_voice);
                break;
            default:
                tipString = MyApplication.getInstance().getResources().getString(R.string.chat_nonsupport_msg_tip);
                break;
        }
        return tipString;
    }

    /**
     * 设定通知的样式、声音等属性
     */
    public static void configureNotification(Context context, android.app.Notification notification, String title, String content, PendingIntent pendingIntent) {
        // Prepares an already built notification: it fills in the title, text and tap intent, then
        // applies the same five-second sound and vibration throttle as postNotification and turns
        // on green lights.
        notification.setLatestEventInfo(context, title, content, pendingIntent);
        // Plain assignment replaces any flags already set, leaving only auto-cancel before the
        // lights flag is added below.
        notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        boolean isImportant = true;
        long currentTime = System.currentTimeMillis();
        // If the last alert was at t=10000 ms and this one is at t=13000, the gap of 3000 is under
        // 5000, so this one is silent. The time is not updated, so alerts stay silent until 5 s
        // after the last alert that sounded.
        if (currentTime - Common.getInstance().getUserUpdateTime() < 5000) {
            isImportant = false;
        } else {
            Common.getInstance().setUserUpdateTime(currentTime);
        }
        if (isImportant) {
            if (Common.getInstance().isNotificationSound()) {
                notification.defaults |= android.app.Notification.DEFAULT_SOUND;
            }
            if (Common.getInstance().isNotificationVibrate()) {
                notification.vibrate = new long[]{100, 200, 300, 200};
            }
        } else {
            notification.sound = null;
            notification.vibrate = null;
        }
        notification.defaults |= android.app.Notification.DEFAULT_LIGHTS;
        notification.ledARGB = 0xFF00FF00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
    }

    private static void cancelNotification(int notifyId) {
    }

    /**
     * Builds a notification id from a type base plus the object id. For example, ("chat", 5) gives
     * 112376581 + 5 = 112376586; any type other than chat or groupchat uses the third base.
     */
    public static int getNotificationId(String type, int objectId) {
        int baseId;
        switch (type) {
            case "chat":
                baseId = 112376581;
                break;
            case "groupchat":
                baseId = 12376581;
                break;
            default:
                baseId = 912376581;
                break;
        }

        // The sum is done in long so it cannot wrap around. If it would reach Integer.MAX_VALUE,
        // the bare base is returned and the object id is dropped.
        if ((long) baseId + objectId < Integer.MAX_VALUE) {
            baseId += objectId;
        }
        return baseId;
    }

    /**
     * Builds and shows the notification. The id is used both as the PendingIntent request code and
     * as the notification id, so each conversation gets its own tap target and its own slot.
     */
    public static void postNotification(Intent launchIntent, String title, String content, int notificationId) {
        LogUtil.error(TAG, "notifyNotification: notifyId: " + notificationId + ", pid: " + android.os.Process.myPid() + ", title: " + title + ", content: " + content);
        // FLAG_UPDATE_CURRENT replaces the extras on an existing PendingIntent with the same
        // request code, so tapping opens the latest launch intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(content);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance())
                .setSmallIcon(ThemeUtils.resolveThemeAttribute(MyApplication.getInstance(), R.attr.launcherIcon).resourceId).setContentTitle(title)
                .setContentText(content).setTicker(content).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setStyle(bigTextStyle).setAutoCancel(true);
        android.app.Notification notification = builder.build();
        boolean sendImportant = true;
        long currentTime = System.currentTimeMillis();
        // Uses the same shared five-second window as configureNotification; see the example there.
        if (currentTime - Common.getInstance().getUserUpdateTime() < 5000) {
            sendImportant = false;
        } else {
            Common.getInstance().setUserUpdateTime(currentTime);
        }
        if (sendImportant) {
            if (Common.getInstance().isNotificationSound() && sendImportant) {
                notification.defaults |= android.app.Notification.DEFAULT_SOUND;
            }
            if (Common.getInstance().isNotificationVibrate() && sendImportant) {
                // The vibration pattern alternates off and on times in milliseconds: wait 100,
                // buzz 200, wait 300, buzz 200.
                notification.vibrate = new long[]{100, 200, 300, 200};
            }
        } else {
            notification.sound = null;
            notification.vibrate = null;
        }
        // The LED blinks green, 300 ms on and 1000 ms off.
        notification.ledARGB = 0xFF00FF00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling notify with an id already on screen replaces that notification rather than
        // adding a new one.
        notificationManager.notify(notificationId, notification);
    }
}
