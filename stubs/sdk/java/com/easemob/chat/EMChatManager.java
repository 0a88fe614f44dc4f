// Stand-in for com.easemob.chat.EMChatManager of the EaseMob (Huanxin) chat SDK 2.x, which no registry serves.
// Instead of the EaseMob servers it is a small chat hub inside the process: every account that logs in here (the
// first password given for a user name is kept and checked afterwards) has its own conversations; a message sent to
// a user lands in that user's conversation with the sender, a message to a group lands in the group's conversation
// of every other account the hub knows. What lands for the logged-in, connected user is also handed at once to the
// registered EMEventListeners and announced with the broadcast getNewMessageBroadcastAction() (extras "msgid",
// "from", "type"); what lands while that user is away is handed on at the next login.
// Login and sending run on the hub's worker thread and answer through EMCallBack from there; logout ends the session
// at once. EMChat.init(context) keeps the context for the broadcast; a new application context (a new process, as
// in each test) empties the hub, listeners included.
// Two hub methods stand for the server side: deliverMessage(message) makes a message (whose sender is set with
// setFrom) arrive for its recipients, as if another user sent it; disconnect(error) drops the connection with an
// EMError code (CONNECTION_CONFLICT: the account logged in elsewhere, USER_REMOVED: the account was removed),
// which ends the session for those two codes.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, String> passwords = new HashMap<>();
    /** user -> conversation id (the other user, or the group) -> conversation */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    /** user -> messages that arrived while the user was not logged in */
    private final Map<String, List<EMMessage>> pending = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final EMChatOptions options = new EMChatOptions();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "EMChat worker");
        thread.setDaemon(true);
        return thread;
    });
    private Context context;
    private String currentUser;
    private boolean connected;
    private String nick;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** A new application context stands for a new process: the hub starts empty again. */
    synchronized void init(Context context) {
        if (this.context != null && this.context != context) {
            passwords.clear();
            conversations.clear();
            pending.clear();
            connectionListeners.clear();
            eventListeners.clear();
            currentUser = null;
            connected = false;
        }
        this.context = context;
        if (currentUser != null && !connected) {
            worker.execute(this::connect);
        }
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        worker.execute(() -> {
            boolean valid;
            synchronized (EMChatManager.this) {
                String known = passwords.get(username);
                valid = username != null && !username.isEmpty() && password != null && !password.isEmpty()
                        && (known == null || known.equals(password));
                if (valid) {
                    passwords.put(username, password);
                    currentUser = username;
                    storeOf(username);
                }
            }
            if (!valid) {
                callback.onError(EMError.INVALID_PASSWORD_USERNAME, "invalid user or password");
                return;
            }
            connect();
            callback.onSuccess();
        });
    }

    private void connect() {
        List<EMMessage> waiting;
        synchronized (this) {
            if (currentUser == null) return;
            connected = true;
            waiting = pending.remove(currentUser);
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        if (waiting != null) {
            for (EMMessage message : waiting) {
                notifyNewMessage(message);
            }
        }
    }

    /** Ends the session at once; the callback follows on the worker thread. */
    public void logout(final boolean unbindDeviceToken, final EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
            connected = false;
            nick = null;
        }
        worker.execute(() -> {
            if (callback != null) callback.onSuccess();
        });
    }

    public void logout(EMCallBack callback) {
        logout(true, callback);
    }

    /** Hub side: drops the connection with an EMError code and tells the connection listeners. */
    public void disconnect(int error) {
        synchronized (this) {
            if (currentUser == null) return;
            connected = false;
            if (error == EMError.CONNECTION_CONFLICT || error == EMError.USER_REMOVED) {
                currentUser = null;
            }
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    public synchronized boolean isConnected() {
        return currentUser != null && connected;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) return false;
        this.nick = nick;
        return true;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener) {
        if (!eventListeners.contains(listener)) eventListeners.add(listener);
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /** The broadcast action announcing a new message; it is the one the app's chat list listens for. */
    public String getNewMessageBroadcastAction() {
        return "new_message_received";
    }

    /** Conversations are held in memory, so they are always loaded. */
    public void loadAllConversations() {
    }

    private Map<String, EMConversation> storeOf(String user) {
        Map<String, EMConversation> store = conversations.get(user);
        if (store == null) {
            store = new HashMap<>();
            conversations.put(user, store);
        }
        return store;
    }

    private EMConversation conversationOf(String user, String id, boolean group) {
        Map<String, EMConversation> store = storeOf(user);
        EMConversation conversation = store.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, group);
            store.put(id, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversation with a user or group. */
    public synchronized EMConversation getConversation(String username) {
        return conversationOf(currentUser == null ? "" : currentUser, username, false);
    }

    /** A message of the logged-in user's conversations. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : storeOf(currentUser == null ? "" : currentUser).values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) return message;
        }
        return null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : storeOf(currentUser == null ? "" : currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        worker.execute(() -> {
            boolean online;
            synchronized (EMChatManager.this) {
                online = isConnected();
                if (online) {
                    message.setFrom(currentUser);
                    message.status = EMMessage.Status.INPROGRESS;
                    conversationOf(currentUser, message.getTo(),
                            message.getChatType() != EMMessage.ChatType.Chat).addMessage(message);
                }
            }
            if (!online) {
                message.status = EMMessage.Status.FAIL;
                message.setError(EMError.UNABLE_CONNECT_TO_SERVER);
                callback.onError(EMError.UNABLE_CONNECT_TO_SERVER, "not connected to the chat server");
                return;
            }
            deliverMessage(message);
            message.status = EMMessage.Status.SUCCESS;
            callback.onSuccess();
        });
    }

    /**
     * Hub side: puts the message into the conversations of its recipients (the user it is addressed to, or for a
     * group every account the hub knows but the sender) and hands it to the app when the recipient is the
     * connected user.
     */
    public void deliverMessage(EMMessage message) {
        boolean group = message.getChatType() != EMMessage.ChatType.Chat;
        List<EMMessage> now = new ArrayList<>();
        synchronized (this) {
            Set<String> recipients = new LinkedHashSet<>();
            if (group) {
                recipients.addAll(conversations.keySet());
                if (currentUser != null) recipients.add(currentUser);
                recipients.remove("");
                recipients.remove(message.getFrom());
            } else {
                recipients.add(message.getTo());
            }
            for (String user : recipients) {
                EMMessage copy = message.receivedCopy();
                conversationOf(user, group ? message.getTo() : message.getFrom(), group).addMessage(copy);
                if (user.equals(currentUser) && connected) {
                    now.add(copy);
                } else {
                    List<EMMessage> list = pending.get(user);
                    if (list == null) {
                        list = new ArrayList<>();
                        pending.put(user, list);
                    }
                    list.add(copy);
                }
            }
        }
        for (EMMessage copy : now) {
            notifyNewMessage(copy);
        }
    }

    private void notifyNewMessage(EMMessage message) {
        EMNotifierEvent.Event event = message.getType() == EMMessage.Type.CMD
                ? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage;
        for (EMEventListener listener : eventListeners) {
            listener.onEvent(new EMNotifierEvent(event, message));
        }
        Context context;
        synchronized (this) {
            context = this.context;
        }
        if (context != null) {
            Intent intent = new Intent(getNewMessageBroadcastAction());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(context.getPackageName());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("type", message.getType().ordinal());
            context.sendOrderedBroadcast(intent, null);
        }
    }

    /** The logged-in user has read the message from that user: it stops counting as unread, and the sender's copy is acked. */
    public synchronized void ackMessageRead(String from, String msgId) {
        if (currentUser == null) return;
        EMMessage received = conversationOf(currentUser, from, false).getMessage(msgId);
        if (received != null) received.setUnread(false);
        Map<String, EMConversation> store = conversations.get(from);
        EMConversation sent = store == null ? null : store.get(currentUser);
        EMMessage original = sent == null ? null : sent.getMessage(msgId);
        if (original != null) original.isAcked = true;
    }
}
