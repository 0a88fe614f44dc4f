/*
 * Holds the app's session state in one lazily created singleton: OAuth tokens, the logged-in user,
 * the current class, device details that are read once, notification switches, and assorted sync
 * and chat flags. Tokens, the user, the class list and the current class are each looked up first
 * in memory, then in CacheUtil under a fixed key, and they are written back there when set. Access
 * tokens are stored per user under "access_token_" plus the user id, so the current user has to
 * resolve before a token is read. logout resets the user, class and login-state caches, and the
 * other-platform listener calls it on the main thread.
 */
package net.pellato.android.duxue.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.EduUser;
import com.renvenia.cache.CacheEduUserClassInfo;
import com.renvenia.cache.CacheEduUserInfo;
import com.renvenia.floatwindow.MyWindowManager;
import com.renvenia.http.xmpp.ChatClient;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.renvenia.util.PreferenceUtils;
import com.renvenia.util.SystemCameraUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.renvenia.russula.BuildConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.OauthToken;
import net.pellato.android.duxue.entity.bean.PushNotification;
import net.pellato.android.duxue.entity.bean.SchoolAllClasses;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.ApiUsersLogoutRequest;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.entity.response.UsersCreateUserPlatformResponse;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    private static final String TAG = Common.class.getSimpleName();

    private AccessToken accessToken;
    private boolean userUpdateFlag;
    private boolean loggedInFlag;
    private boolean chatFlag;
    private boolean syncFlag;
    private boolean extraFlag;
    private static boolean loginAtOtherPlatform = false;
    private long lastSyncTime;
    private long userUpdateTime;
    private ChatStatus chatStatus;
    private static Common instance;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private int statusBarHeight;
    private String deviceId;
    private String macAddress;
    private String model;
    private String osVersion;
    private String manufacturer;
    private String channel;
    private int dpi;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String deviceSerial;
    private String appKey;
    private String deviceUuid;
    private Header header;
    private List<Footprint> footprints = new ArrayList<Footprint>();

    private HashMap<Integer, List<Contact>> contactsByClassId = new HashMap<Integer, List<Contact>>();

    private HashMap<String, List<Contact>> contactsMap;
    /**
     * These are static, unlike most state here, so the static logout and updateAllClasses can
     * reset them without an instance.
     */
    private static SchoolClass currentClass;
    private static SchoolAllClasses allClasses;
    private int totalUnread = 0;
    private ChatServerStatus chatServerStatus;
    private int pendingCount;
    private static Contact currentUser;
    private static boolean initialized = false;
    private static LoginAtOtherPlatformListener otherPlatformListener = new LoginAtOtherPlatformListener();
    private HashSet<Integer> classIds = new HashSet<Integer>();
    private HashSet<Integer> contactIds = new HashSet<Integer>();
    private HashMap<String, PushNotification> pushNotifications;
    public enum ChatServerStatus {DISCONNECTED, CONNECTING, CONNECTED}

    /**
     * Logs the previous value of the static initialized flag before setting it to true.
     */
    private Common() {
        LogUtil.error(TAG, "Common(): " + initialized);

        initialized = true;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized Common getInstance() {
        if (instance == null) {
        	instance = new Common();
        }
        return instance;
    }

    /**
     * Reloads the token for the current user before reading it; returns null when no token is
     * cached for that user.
     */
    public String getRefreshToken() {
        LogUtil.error(TAG, "getRefreshToken: ");

        loadAccessToken();

        String token = null;
        if (accessToken != null) {
            LogUtil.error(TAG, "return accessToken.getReFreshToken()");
            token = accessToken.getRefreshToken();
        } else {
            LogUtil.error(TAG, "return null;");
        }
        return token;
    }

    /**
     * Uses the same lookup as getRefreshToken and returns the access token instead.
     */
    public String getAccessToken() {
        LogUtil.error(TAG, "getAccessToken: ");

        loadAccessToken();

        String token = null;
        if (accessToken != null) {
            LogUtil.error(TAG, "return accessToken.getToken()");
            token = accessToken.getToken();
        } else {
            LogUtil.error(TAG, "return null;");
        }
        return token;
    }

    // Reloads the cached token when none is held or it belongs to another user.
    private void loadAccessToken() {
        // When no one is logged in, the id stays empty and the key is just "access_token_"; user
        // 42 uses "access_token_42".
        String userId = "";
        if (isLoggedIn()) {
        	userId = String.valueOf(getInstance().getCurrentUser().getId());
        }
        LogUtil.error(TAG, "getAccessToken: userId: " + userId);

        // A token saved while logged out carries an empty user id, so once user 42 logs in the ids
        // differ and the entry for 42 is loaded; if that entry is missing, the held token is
        // dropped.
        if (accessToken == null || isTokenOfOtherUser(accessToken, userId)) {
            LogUtil.error(TAG, "getAccessToken: userId: " + userId);
            OauthToken token = CacheUtil.loadObject("access_token_" + userId, OauthToken.class);
            if (token != null) {
                accessToken = new AccessToken(token.getOauthToken(), token.getRefreshToken(), userId);
                LogUtil.error(TAG, "response.getAccessToken() loaded");
            } else {
                accessToken = null;
                LogUtil.error(TAG, "response == null");
            }
        }
    }

    /**
     * Removes the entry under the same key that loadAccessToken reads, so the entry hit depends on
     * who is logged in at the time of the call.
     */
    public void clearAccessToken() {
        String userId = "";
        if (isLoggedIn()) {
        	userId = String.valueOf(getInstance().getCurrentUser().getId());
        }
        CacheUtil.removeCache("access_token_" + userId);
        accessToken = null;
    }

    /**
     * A token with a null user id is never counted as another user's, so loadAccessToken does not
     * reload it.
     */
    private boolean isTokenOfOtherUser(AccessToken accessToken, String userId) {
		return accessToken.getUserId() != null && !accessToken.getUserId().equals(userId);
	}

    /**
     * The key comes from the response's uid, not from the current user; a uid of 0 stores under
     * "access_token_". A token that is already held is updated in place rather than replaced.
     */
    public void setAccessToken(OauthToken response) {
        LogUtil.error(TAG, "setAccessToken: ");

        String userId = "";
        if (response.getUid() != 0) {
            userId = String.valueOf(response.getUid());
        }

        LogUtil.error(TAG, "setAccessToken: userId: " + userId);

        CacheUtil.saveObject("access_token_" + userId, response);

        if (accessToken == null) {
            accessToken = new AccessToken(response.getOauthToken(), response.getRefreshToken(), userId);
        } else {
            accessToken.setToken(response.getOauthToken());
            accessToken.setRefreshToken(response.getRefreshToken());
            accessToken.setUserId(userId);
        }
    }

    /**
     * Each device value is fetched once and then kept; 0 or null means not fetched yet, so a
     * helper that itself returns 0 or null is called again on every request.
     */
    public int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = BaseInfoUtil.getScreenWidth();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = BaseInfoUtil.getScreenHeight();
        }
        return screenHeight;
    }

    public float getScreenDensity() {
        if (screenDensity == 0) {
            screenDensity = BaseInfoUtil.getScreenDensity();
        }
        return screenDensity;
    }

    /**
     * The activity is used only on the first successful call; later calls return the stored height
     * whatever activity is passed.
     */
    public int getStatusBarHeight(Activity activity) {
        if (statusBarHeight == 0) {
            statusBarHeight = BaseInfoUtil.getStatusBarHeight(activity);
        }
        return statusBarHeight;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            deviceId = SystemCameraUtil.getAndroidId();
        }
        return deviceId;
    }

    public String getMacAddress() {
        if (macAddress == null) {
            macAddress = BaseInfoUtil.getMacAddress();
        }
        return macAddress;
    }

    public String getModel() {
        if (model == null) {
            model = BaseInfoUtil.getDeviceModel();
        }
        return model;
    }

    public String getOsVersion() {
        if (osVersion == null) {
            osVersion = BaseInfoUtil.getOsVersion();
        }
        return osVersion;
    }

    public String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = BaseInfoUtil.getManufacturer();
        }
        return manufacturer;
    }

    public String getChannel() {
        if (channel == null) {
            channel = BaseInfoUtil.getChannel();
        }
        return channel;
    }

    public int getDpi() {
        if (dpi == 0) {
            dpi = BaseInfoUtil.getDpi();
        }
        return dpi;
    }

    public String getPackageName() {
        if (packageName == null) {
            packageName = MyApplication.getInstance().getPackageName();
        }
        return packageName;
    }

    public String getVersionName() {
        if (versionName == null) {
            versionName = BaseInfoUtil.getAppVersion();
        }
        return versionName;
    }

    public int getVersionCode() {
        if (versionCode == 0) {
            versionCode = BaseInfoUtil.getVersionCode();
        }
        return versionCode;
    }

    /**
     * Uses isEmpty, so an empty uuid is fetched again as well as a null one.
     */
    public String getDeviceUuid() {
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = BaseInfoUtil.getDeviceUuid();
        }
        return deviceUuid;
    }

    /**
     * Each of these three switches defaults to true when it has never been set.
     */
    public boolean isNewMessageNotification() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "new_message_notification", true);
    }

    public void setNewMessageNotification(boolean enabled) {
        PreferenceUtils.putBoolean(MyApplication.getInstance(), "new_message_notification", enabled);
    }

    public boolean isNotificationSound() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "notification_sound", true);
    }

    public void setNotificationSound(boolean enable) {
        PreferenceUtils.putBoolean(MyApplication.getInstance(), "notification_sound", enable);
    }

    public boolean isNotificationVibrate() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "notification_vibrate", true);
    }

    public void setNotificationVibrate(boolean enable) {
        PreferenceUtils.putBoolean(MyApplication.getInstance(), "notification_vibrate", enable);
    }

    /**
     * "notification_rooms" holds one JSON object that maps a room to a boolean, such as
     * {"r1":false}. A missing key, an empty preference or unparsable JSON all give true.
     */
    public boolean isNotificationEnabledForRoom(String from) {
        String json = PreferenceUtils.getString(MyApplication.getInstance(), "notification_rooms", "");
        boolean result = true;
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(json)) {
        	try {
				jsonObject = new JSONObject(json);
				if(jsonObject.has(from)) {
					result = jsonObject.getBoolean(from);
				}
			} catch (JSONException e) {
			}
        }
        return result;

    }

    /**
     * Invalid stored JSON is replaced by a new object, which drops every other room's setting; if
     * put throws, nothing is written.
     */
    public void setNotificationEnabledForRoom(String muc, boolean enabled) {
        String json = PreferenceUtils.getString(MyApplication.getInstance(), "notification_rooms", "");
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(json)) {
        	jsonObject = new JSONObject();
        } else {
        	try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				jsonObject = new JSONObject();
			}

        }
        try {
			jsonObject.put(muc, enabled);
		} catch (JSONException e) {
			return;
		}
        PreferenceUtils.putString(MyApplication.getInstance(), "notification_rooms", jsonObject.toString());
    }

    public long getUserUpdateTime() {
        return userUpdateTime;
    }

    public void setUserUpdateTime(long userUpdateTime) {
        this.userUpdateTime = userUpdateTime;
    }

    /**
     * All three must hold: a user resolves, its id is positive, and NormalUtil.isLoggedIn()
     * agrees.
     */
    public boolean isLoggedIn() {
    	LogUtil.error(TAG, "isLogin: " + (getInstance().getCurrentUser() != null) + ", " + NormalUtil.isLoggedIn());
        return getInstance().getCurrentUser() != null && getInstance().getCurrentUser().getId() > 0 && NormalUtil.isLoggedIn();
    }

    public HashMap<String, List<Contact>> getContactsMap() {
		return contactsMap;
	}

	public void setContactsMap(HashMap<String, List<Contact>> contactsMap) {
		this.contactsMap = contactsMap;
	}

	/**
	 * A null or empty list in memory is retried from the cache; when the cache has nothing, the
	 * current null or empty value is returned.
	 */
	public SchoolAllClasses getAllClasses() {
        if (allClasses == null || allClasses.getAll().size() == 0) {
			SchoolAllClasses cachedClasses = CacheUtil.loadObject("current_user_classes", SchoolAllClasses.class);
			if (cachedClasses != null) {
				allClasses = cachedClasses;
			}
		}
		return allClasses;
	}

	/**
	 * A null response stores null in the cache as well as in memory.
	 */
	public static void updateAllClasses(ApiUsersInitConfigResponse response) {
		if (response != null) {
			allClasses = response.getClasses();
		} else {
			allClasses = null;
		}
		CacheUtil.saveObject("current_user_classes", allClasses);
	}

    /**
     * Returns null when there is no class list or when both the manager and babies lists are
     * empty, since && binds before ||.
     */
    public SchoolClass getCurrentClass() {
        if (currentClass == null) {
        	currentClass = CacheUtil.loadObject("current_class", SchoolClass.class);
        }
        if (getAllClasses() == null || getAllClasses().getManager().size() <= 0 && getAllClasses().getBabies().size() <= 0) {
        	return null;
        }
        // The remembered class is kept only if its id still appears in getAll().
        if (currentClass != null) {
			int currentClassId = currentClass.getId();
			for (SchoolClass clazz : allClasses.getAll()) {
				if(currentClassId == clazz.getId()) {
					return currentClass;
				}
			}
		}

        // The cached class is no longer listed, so fall back to the first one.
        if (allClasses.getAll().size() > 0) {
        	currentClass = allClasses.getAll().get(0);
        }
        // The fallback is not saved to the cache, and when getAll() is empty the unlisted class is
        // returned unchanged.
        return currentClass;
    }

    /**
     * Each of these getters returns 0 when no current class or user resolves.
     */
    public int getCurrentClassId() {
    	return getInstance().getCurrentClass() != null ? getInstance().getCurrentClass().getId() : 0;
    }

    public void setCurrentClass(SchoolClass aClass) {
        currentClass = aClass;
        CacheUtil.saveObject("current_class", currentClass);
    }

    public int getCurrentClassUid() {
        return getCurrentClass() != null ? getCurrentClass().getUid() : 0;
    }

    public int getCurrentUserType() {
        return getCurrentClass() != null ? getCurrentClass().getUserType() : 0;
    }

    public int getCurrentUserId() {
    	return getCurrentUser() != null ? getCurrentUser().getId() : 0;
    }

    public int getSchoolId() {
        return getCurrentClass() != null ? getCurrentClass().getAppId() : 0;
    }

    public int getStudentId() {
        return getCurrentClass() != null ? getCurrentClass().getStudentId() : 0;
    }

    /**
     * Unread class invitations and relative applies of the current user, shown on the contacts tab.
     */
    public int getContactsBadge() {
        // Counts the Notification rows that match all three conditions; any SQLException is
        // reported as 0.
        try {
            Dao<Notification, Integer> dao = DatabaseHelper.getInstance().getDao(Notification.class);
            Where<Notification, Integer> where = dao.queryBuilder().where();
            where.and(where.eq("current_user_id", getCurrentUserId()), where.eq("read_status", false),
                    where.in("type", "class_invitation", "relative_apply"));
            return (int) where.countOf();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Keys shown once per app version, such as the guide pages, end with this suffix.
     */
    public String getPreferenceKeySuffix() {
        // With a VERSION_CODE of 12 the suffix is "_12", so keys written by another version no
        // longer match.
        return "_" + BuildConfig.VERSION_CODE;
    }

    /**
     * Looks in memory, then in the "current_user" cache, then in the EduUser cache, which is
     * turned into a Contact by a JSON round trip. Only a contact with a positive id is accepted,
     * and a converted one is kept in memory only, not cached.
     */
    public Contact getCurrentUser() {
    	if (currentUser == null) {
    		Contact contact = CacheUtil.loadObject("current_user", Contact.class);
    		if (contact != null && contact.getId() > 0) {
    			currentUser = contact;
    		}
    	}
    	if (currentUser == null) {
    		EduUser eduUser = new CacheEduUserInfo().load();
    		if (eduUser != null && !TextUtils.isEmpty(eduUser.id)) {
    			String json = new JsonUtil<EduUser>().toJson(eduUser);
    			Contact contact = new JsonUtil<Contact>().parseObject(json, Contact.class.getName());
    			if (contact != null && contact.getId() > 0) {
        			currentUser = contact;
        		}
    		}
    	}
        return currentUser;
    }

    /**
     * null clears the user and its cache entry; a user whose id is 0 or less is ignored without
     * notice.
     */
    public void setCurrentUser(Contact user) {
    	if (user == null || user.getId() > 0) {
    		currentUser = user;
    		CacheUtil.saveObject("current_user", user);
    	}
    }

	/**
	 * When flag is true, a logout request to the server is queued first; the other-platform
	 * listener passes false. The rest runs in either case and does not wait for the request.
	 */
	public static void logout(boolean flag) {
        if (flag) {
        	sendLogoutRequest();
        }

        new CacheEduUserInfo().clear();
        new CacheEduUserClassInfo().clear();
        new NotificationUtil();
        NotificationUtil.getNotificationManager().cancelAll();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        editor.putBoolean("isloginsuccess", false);
        editor.commit();
        // Sets the field directly, so it agrees with the "isloginsuccess" preference written
        // above.
        getInstance().loginState = getInstance().LOGIN_STATE_OUT;
        getInstance().getPushNotifications().clear();
        MyApplication.currentUser = null;
        MyApplication.loggedIn = false;
        MyApplication.screenOn = true;
        NormalUtil.updateWechatBadge(-1);
        NormalUtil.updateFootprintBadge();
        NormalUtil.resetState();
        // For the user, the class list and the current class, both the cache entry and the static
        // field are reset.
        CacheUtil.removeCache("current_user");
        getInstance().setCurrentUser(null);

        CacheUtil.removeCache("current_user_classes");
        allClasses = null;
        CacheUtil.removeCache("current_class");
        getInstance().setCurrentClass(null);
    }

	/**
	 * Every callback is empty and caching is turned off, so the server's answer and any error are
	 * ignored.
	 */
	private static void sendLogoutRequest() {
		ApiUsersLogoutRequest request = new ApiUsersLogoutRequest(new ResponseListener<UsersCreateUserPlatformResponse>() {

        	@Override
        	public void onResponse(UsersCreateUserPlatformResponse obj) {
        	}

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onCacheResponse(UsersCreateUserPlatformResponse obj) {
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

        });
        request.setShouldCache(false);

        VolleyUtil.addRequest(request);
    }

    public static void disconnectOpenfire() {
    	LogUtil.error(TAG, "checkAndDisConnectOpenfire");
    	if (ChatClient.isConnected()) {
		}
    }

    /**
     * Created on first use and reused after that.
     */
    public ChatStatus getChatStatus() {
    	if (chatStatus == null) {
    		chatStatus = new ChatStatus();
    	}
		return chatStatus;
	}

	/**
	 * Plain holder for the chat connection (server, error) and for which chat is open; it is an
	 * inner class, so each instance belongs to a Common.
	 */
	public class ChatStatus {

    	private boolean connected;
    	private String server;
    	private String errorMessage;
    	private boolean inChat;
    	private String chatType;
    	private String chatUniqueId;

    	public boolean isInChat() {
    		return inChat;
    	}

    	public void setInChat(boolean inChat) {
    		this.inChat = inChat;
    	}

    	public String getChatType() {
    		return chatType;
    	}

    	public void setChatType(String chatType) {
    		this.chatType = chatType;
    	}

    	public String getChatUniqueId() {
    		return chatUniqueId;
    	}

    	public void setChatUniqueId(String chatUniqueId) {
    		this.chatUniqueId = chatUniqueId;
    	}

    	public boolean isConnected() {
			return connected;
		}

		public void setConnected(boolean connected) {
			this.connected = connected;
		}

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

    }

    public static boolean isLoginAtOtherPlatform() {
		return loginAtOtherPlatform;
	}

	public static void setLoginAtOtherPlatform(boolean loginAtOtherPlatform) {
		Common.loginAtOtherPlatform = loginAtOtherPlatform;
	}

	public static LoginAtOtherPlatformListener getOtherPlatformListener() {
		return otherPlatformListener;
	}

	/**
	 * userId is "" when the token was saved while logged out, and loadAccessToken compares it with
	 * the current id.
	 */
	private class AccessToken {

        private String token;
        private String userId;
        private String refreshToken;

        public AccessToken(String token, String refreshToken, String userId) {
            this.token = token;
            this.userId = userId;
            this.refreshToken = refreshToken;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

		public String getRefreshToken() {
			return refreshToken;
		}

		public void setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
		}

    }

	/**
	 * Serves from the per-class map first, then queries Contact rows for the class and the current
	 * user. An empty result returns null and is not stored, so the query runs again next time; a
	 * SQLException also gives null.
	 */
	public List<Contact> getContactsByClassId(int classId) {
		List<Contact> contacts = null;

		if (contactsByClassId != null && contactsByClassId.containsKey(classId)) {
			contacts = contactsByClassId.get(classId);
		}

		if (contacts != null) {
			return contacts;
		}

		Dao<Contact, Integer> dao = DatabaseHelper.getInstance().getDao(Contact.class);

		try {
			contacts = dao.queryBuilder().where().eq("class_id", classId).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).query();
			if (contacts == null || contacts.size() <= 0) {
				return null;
			}
			if (contactsByClassId == null) {
				contactsByClassId = new HashMap<Integer, List<Contact>>();
			}
			contactsByClassId.put(classId, contacts);
		} catch (SQLException e) {
			contacts = null;
		}

		return contacts;
	}

	/**
	 * Created on first use; logout clears it.
	 */
	public HashMap<String, PushNotification> getPushNotifications() {
		if (pushNotifications == null) {
			pushNotifications = new HashMap<String, PushNotification>();
		}
		return pushNotifications;
	}

	public int getTotalUnread() {
		return totalUnread;
	}

	public void setTotalUnread(int totalUnread) {
		this.totalUnread = totalUnread;
	}

	public ChatServerStatus getChatServerStatus() {
		return chatServerStatus;
	}

	public void setChatServerStatus(ChatServerStatus chatServerStatus) {
		this.chatServerStatus = chatServerStatus;
	}

	/**
	 * A loginState of -1 means the preference has not been read yet.
	 */
	private int LOGIN_STATE_OUT = 0, LOGIN_STATE_IN = 1;
	private int loginState = -1;
	public boolean isChatFlag() {
		return chatFlag;
	}

	public void setChatFlag(boolean chatFlag) {
		this.chatFlag = chatFlag;
	}

	/**
	 * Only the first call reads "isloginsuccess"; later calls use the state held in memory.
	 */
	public boolean isLoggedInSuccess() {
        if (loginState < 0) {
            loginState = PreferencesUtil.getBoolean("isloginsuccess", false) ? LOGIN_STATE_IN : LOGIN_STATE_OUT;
        }
        return loginState == LOGIN_STATE_IN;
	}

	/**
	 * Updates the field and the preference together, so the two agree.
	 */
	public void setLoggedInSuccess(boolean loggedInSuccess) {
        loginState = loggedInSuccess ? LOGIN_STATE_IN : LOGIN_STATE_OUT;
        PreferencesUtil.putBoolean("isloginsuccess", loggedInSuccess);
	}

	public boolean isSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(boolean syncFlag) {
		this.syncFlag = syncFlag;
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public List<Footprint> getSendingFootprints() {
		return footprints;
	}

	public void setSendingFootprints(List<Footprint> footprints) {
		this.footprints = footprints;
	}

	public HashSet<Integer> getClassIds() {
		return classIds;
	}

	public void setClassIds(HashSet<Integer> classIds) {
		this.classIds = classIds;
	}

	public HashSet<Integer> getContactIds() {
		return contactIds;
	}

	public void setContactIds(HashSet<Integer> contactIds) {
		this.contactIds = contactIds;
	}

    /**
     * Handles the chat client's report of whether this account logged in on another platform.
     */
    public static class LoginAtOtherPlatformListener implements ChatClient.ILoginAtOtherPlatformListener
	{
        @Override
        public void onOtherPlatformLogin(boolean atOtherPlatform, final String error)
        {
            LogUtil.error(TAG, "isLoginAtOtherPlatform: " + atOtherPlatform + ", error: " + error);
        	// On a login elsewhere, it sets "isWindowShouldBeVisable", then on the main thread
        	// logs out without the server request, checks the chat connection, and opens the big
        	// window only when the app is in the foreground.
        	if (atOtherPlatform) {
        		//log out
        		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
        		editor.putBoolean("isWindowShouldBeVisable", true);
        		editor.commit();
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        logout(false);
                        disconnectOpenfire();
                        if (NormalUtil.isAppOnForeground()) {
                        	MyWindowManager.createBigWindow(MyApplication.getInstance());
                        }
                    }
                });

        	} else {
        		// Otherwise, the error text is shown as a toast.
        		NormalUtil.showToast(MyApplication.getInstance(), error, 2);
        	}
		}
	}
}
