/*
 * Sets up process-wide services when the app starts and holds static state that other classes read
 * and write. onCreate stores the singleton, then prepares logging, theme, a background job queue,
 * a connectivity receiver, the HTTP helper, analytics, the chat helper and the local message
 * table, starts ChatService and turns off several chat SDK notification and acknowledgement
 * options. Each connectivity broadcast goes through checkNetworkAvailable, which saves the result
 * under "network" in shared preferences and in Common's chat flag. When the network is up and a
 * user is logged in, the receiver starts the online-talk login. getInstance returns null until
 * onCreate has run.
 */
package com.renvenia.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.renvenia.bean.data.EduUser;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.huanxin.MyHXSDKHelper;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationsActivity;
import net.pellato.android.duxue.service.ChatService;

/**
 * 继承自Application,用做一些初始化动作.
 */
public class MyApplication extends Application {

	public static String sessionId = "";

	/**
	 * Set in onCreate; callers that reach getInstance before then get null.
	 */
	private static MyApplication instance;
	private static final String TAG = MyApplication.class.getSimpleName();
	public static EduUser currentUser = null;

	public GroupChatActivity groupChatActivity;

	public SchoolNotificationsActivity schoolNotificationsActivity;
	public MyNotificationsActivity myNotificationsActivity;

	public static MainActivity mainActivity;

	public static boolean flagI = false;

	public static boolean screenOn = true;

	public static boolean flagK = false;

	public static boolean flagL = false;

	public static int pendingCount;
	public static boolean flagM = false;

	public static Integer countN = 0;
	public static Integer countO = 0;
	public static Integer countP = 0;

	public static boolean flagQ = true;

	public static int valueR = 0;
	public static int valueS = 0;

	public static boolean flagT = false;

	public static boolean loggedIn = false;
	public static boolean chatLoggedIn = false;
	public static boolean deleteMode = false;
	public static int currentTabIndex = 0;
	public static int pendingTabIndex = 0;
	public static int activityCount = 0;
	public static int versionCode = 802;
	/**
	 * Built when the class loads, but it cannot be used until onCreate calls init(this).
	 * getHuanxinUsername and loginChat depend on that call.
	 */
	private static MyHXSDKHelper huanxinHelper = new MyHXSDKHelper();

	private ConnectionChangeReceiver connectionChangeReceiver;

	/**
	 * Both are created lazily in registerNetworkReceiver. checkNetworkAvailable uses prefsEditor
	 * without a null check, so registration must come first; onCreate does it in that order.
	 */
	private SharedPreferences networkPrefs;
	private SharedPreferences.Editor prefsEditor;
	public static synchronized MyApplication getInstance() {
		return instance;
	}

	/**
	 * Soft references let the garbage collector reclaim a listed activity, so get() on an entry
	 * may return null.
	 */
	public List<SoftReference<Activity>> activities = new ArrayList<SoftReference<Activity>>();

	public boolean webViewAtEdge = true;

	private static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";

	private JobManager jobManager;

	@Override
	public void onCreate() {
		super.onCreate();

		// LogLevel.NONE silences all Logger output; LogUtil calls are not affected.
		Logger.init("DUXUE123").logLevel(LogLevel.NONE);

		LogUtil.error(TAG, "onCreate(): getCurProcessName:" + NormalUtil.getCurProcessName(this)
				+ ", getPackageName(): " + getPackageName());

		// Must be assigned before initUmengAnalytics, which passes getInstance() as the context.
		instance = this;
		ThemeUtils.applyTheme(this);

		initJobManager();

		registerNetworkReceiver();

		VolleyUtil.initialize(getApplicationContext());

		initUmengAnalytics();

		huanxinHelper.init(this);

		initHook();

		EMChat.getInstance().setDebugMode(false);
		// Runs at every process start, before ChatService starts, so the service sees message
		// statuses that have already been rewritten.
		updateMessageStatus();

		startService(new Intent(this, ChatService.class));

		// 获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Disables sound/vibration alerts, read and delivery acknowledgements, background
		// notifications and the roster for the chat SDK.
		options.setNotifyBySoundAndVibrate(false);
		options.setRequireAck(false);
		options.setRequireDeliveryAck(false);
		options.setShowNotificationInBackgroud(false);
		options.setUseRoster(false);
	}

	public String getHuanxinUsername() {
		return huanxinHelper.getUsername();
	}

	public void loginChat(boolean must, EMCallBack callBack) {
		huanxinHelper.loginChat(must, callBack);
	}

	/**
	 * 注册连接变化广播
	 */
	public void registerNetworkReceiver() {

		if (networkPrefs == null) {
			networkPrefs = getSharedPreferences("network", MODE_PRIVATE);
		}
		if (prefsEditor == null) {

			prefsEditor = networkPrefs.edit();
		}
		// Availability is assumed true at registration and stays so until the first broadcast runs
		// checkNetworkAvailable.
		prefsEditor.putBoolean("is_network_available", true);
		prefsEditor.commit();

		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		// This string is the connectivity-change action that ConnectivityManager broadcasts.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectionChangeReceiver, filter);
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean checkNetworkAvailable(Context context) {

		// The first CONNECTED entry decides the result, and the scan stops there. For example,
		// with Wi-Fi disconnected and mobile connected, the mobile entry's isAvailable() is
		// returned and saved. A null manager, a null array or no connected entry writes false and
		// clears the chat flag.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i] != null
							&& info[i].getState() == NetworkInfo.State.CONNECTED) {
						prefsEditor.putBoolean("is_network_available",
								info[i].isAvailable());
						prefsEditor.commit();
						LogUtil.info("IS_NETWORK_AVAILABLE",
								info[i].isAvailable() + "");
						// The chat flag is set true whenever a connected entry is found, even when
						// isAvailable() returns false.
						Common.getInstance().setChatFlag(true);
						return info[i].isAvailable();
					}
				}
			}
		}
		prefsEditor.putBoolean("is_network_available", false);
		LogUtil.info("IS_NETWORK_AVAILABLE", false + "");
		prefsEditor.commit();
		Common.getInstance().setChatFlag(false);
		return false;
	}

	/**
	 * 网络改变的广播
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.error(TAG, "ConnectionChangeReceiver onReceive");
			// Losing the network only records false here; nothing is logged out.
			if (checkNetworkAvailable(context) && NormalUtil.isLoggedIn()) {
				FragmentOnline.loginOnlineTalk();
			}
		}
	}

	private int retryCount = 4;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here so that classes in secondary dex files can load before
		// onCreate runs.
		MultiDex.install(this);
	}

	private void initUmengAnalytics() {
		AccessConfig config = AppConfig.getInstance().getAccessConfig();

		// Uses the Android key from the access config when it is non-empty; otherwise it falls
		// back to UMENG_KEY.
		if (config != null && config.getYoumeng() != null
				&& !TextUtils.isEmpty(config.getYoumeng().getAndroid())) {
			String key = AppConfig.getInstance().getAccessConfig().getYoumeng().getAndroid();
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(MyApplication.getInstance(), key, null));
		} else {
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(MyApplication.getInstance(), UMENG_KEY, null));
		}
	}

	/**
	 * 初始化JobManager
	 */
	private void initJobManager() {

		// Create a very basic jobManager
		Configuration configuration = new Configuration.Builder(this)
				.customLogger(new CustomLogger() {
					// isDebugEnabled returns false, but d() still formats and forwards its text to
					// LogUtil.
					private static final String TAG = "JOBS";

					@Override
					public boolean isDebugEnabled() {
						return false;
					}

					@Override
					public void d(String text, Object... args) {
						LogUtil.debug(TAG, String.format(text, args));
					}

					@Override
					public void e(Throwable t, String text, Object... args) {
						LogUtil.error(TAG, String.format(text, args), t);
					}

					@Override
					public void e(String text, Object... args) {
						LogUtil.error(TAG, String.format(text, args));
					}

				}).minConsumerCount(1).maxConsumerCount(2).loadFactor(3).consumerKeepAlive(120).build();

		// The queue keeps at least one consumer thread and uses at most two; idle consumers stay
		// alive for 120 seconds.
		jobManager = new JobManager(this, configuration);
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public JobManager getJobManager() {
		return jobManager;
	}

	/**
	 * Only runs for a logged-in user whose current-user record is non-null.
	 */
	private void updateMessageStatus() {
		if (NormalUtil.isLoggedIn() && Common.getInstance().getCurrentUser() != null) {
			Dao<ChatMessage, Long> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

			UpdateBuilder<ChatMessage, Long> builder = dao.updateBuilder();

			try {
				// Outgoing messages of the current user with delivery_status 0 are set to 3.
				builder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
						.eq("delivery_status", 0).and()
						.eq("from_me", true);

				builder.updateColumnValue("delivery_status", 3);

				builder.update();

				// A new builder is needed because the old one still holds the first where clause
				// and column values. If the first update throws, this second one is skipped.
				builder = dao.updateBuilder();
				// Incoming messages with acked_status 1 are set to 2.
				builder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
						.eq("acked_status", 1).and()
						.eq("from_me", false);

				builder.updateColumnValue("acked_status", 2);

				builder.update();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initHook() {

	}


}
