/*
 * Holds app-wide string keys, request codes and small numeric settings as public static final
 * fields, with no behavior of its own. Every String and int here is a compile-time constant, so
 * javac copies its value into each class that reads it; changing a value means recompiling every
 * user, or that user keeps the old value.
 */
package com.renvenia.util;

public class Constants {

	/**
	 * Only the string value identifies a key, not the field name, so renaming a field is harmless
	 * but changing a value makes anything written under the old string unreachable. Every key
	 * string in this class is currently distinct; a new key must not reuse one, or the two would
	 * collide.
	 */
	public static final String KEY_CLASS_FLIP = "class_flip";
	public static final String KEY_PRAISE = "praise";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_CLASS_ARTICLE = "class_article";
	public static final String KEY_ARTICLE = "article";
	public static final String KEY_LINK = "link";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_SINGLE_CHAT_FRIEND = "single_chat_friend";
	public static final String KEY_SAVE_PASSWORD = "savepassword";
	public static final String KEY_IS_LOGIN_SUCCESS = "isloginsuccess";
	public static final String KEY_NETWORK = "network";
	public static final String KEY_ROOM_TAG = "room_tag";
	public static final String KEY_CHECKED_CHAT_PERSONS = "checkeChatPersons";
	public static final String KEY_IS_NOTIFICATION_MESSAGES = "isnotificationmessages";
	public static final String KEY_IS_NOTIFICATION_ARTICLE = "isnotificationarticle";
	public static final String KEY_CLASS_MESSAGE = "class_message";
	public static final String KEY_SCHOOL_NEWS = "school_news";
	public static final String KEY_LIAOTIAN_POPO = "liaotianpaopao";
	public static final String KEY_TEACHER = "teacher";
	public static final String KEY_STUDENT = "student";
	public static final String KEY_ROOM = "room";
	public static final String KEY_CATEGORY_OBJECT = "categoryObject";
	public static final String KEY_WINDOW_VISIBLE = "isWindowShouldBeVisable";
	public static final String KEY_MESSAGE_CONTENT = "messageContent";
	public static final String KEY_AUTOPLAY = "autoplay";
	/**
	 * The request codes in this class are all distinct (21301, 10001, 10002, 20000, 10032, 21316,
	 * 10051, 30001, 10000, 20003). A new code should avoid these values so that a comparison by
	 * value still picks out exactly one.
	 */
	public static final int REQUEST_CODE_21301 = 21301;
	public static final String KEY_NET_TYPE = "nettype";
	public static final String KEY_LANGUAGE = "language";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEBSITE_URL = "http://www.edu-portal.example";
	/**
	 * One comma-separated string with no spaces, so splitting it on commas yields eight scope
	 * names.
	 */
	public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	public static final String KEY_POSITION = "position";
	/** 正在下载应用的ID */
	public static final String KEY_UPDATE_DOWNLOAD_ID = "update_download_id";
	/** 忽略哪个版本的更新 */
	public static final String KEY_IGNORE_VERSION_CODE = "ignore_version_code";
	/** 是否显示引导页面 */
	public static final String KEY_IS_SHOW_GUIDE_PAGE = "is_show_guide_page";
	/** splash图片下载地址 */
	public static final String KEY_SPLASH_URL = "splash_url";
	/** 是否振动 */
	public static final String KEY_NOTIFICATION_VIBRATE = "notification_vibrate";
	/** 是否提示音 */
	public static final String KEY_NOTIFICATION_SOUND = "notification_sound";
	/** 是否提示 */
	public static final String KEY_NEW_MESSAGE_NOTIFICATION = "new_message_notification";
	/** 开启提示 */
	public static final String KEY_NOTIFICATION_ROOMS = "notification_rooms";
	/** 名师一句显示模式 */
	public static final String KEY_TEACHER_PHRASE_MODE = "teacher_phrase_mode";
	/** 名师一句插入模式 */
	public static final String KEY_TEACHER_PHRASE_INSERT = "teacher_phrase_insert";

	// Activity 之间的 key
	public static final int REQUEST_CODE_10001 = 10001; // 负责连接,ST 和 TS 传送
	public static final int REQUEST_CODE_10002 = 10002; // 下拉刷新等的执行
	// 登录相关
	public static final int REQUEST_CODE_20000 = 20000; // 登录

	// 单个圈父视图向选择图片界面传值
	public static final int REQUEST_CODE_10032 = 10032; // 父xml界面向选择图片界面传值

	// 创建or编辑问答时，选择的图片
	public static final int REQUEST_CODE_21316 = 21316;

	public static final int REQUEST_CODE_10051 = 10051; // 父视图批阅页面消息传递 --返回计分

	public static final int REQUEST_CODE_30001 = 30001; // 单选、多选、判断页面界面传值

	/**
	 * 有关草稿的
	 */
	public static final int REQUEST_CODE_10000 = 10000; // 问答草稿
	public static final int REQUEST_CODE_20003 = 20003; // 通告草稿

	public static final String KEY_XX = "xx";

	/**
	 * 主页fragment
	 * */
	public static final String KEY_MAINTAB_ACTIVITY_INDEX = "maintabActivityIndex";

	/**
	 * The name is lowercase, but Java charset lookup ignores case, so it resolves to the same
	 * charset as "UTF-8".
	 */
	public static final String CHARSET_UTF8 = "utf-8";
	/**
	 * The product is folded at compile time to 8192 bytes.
	 */
	public static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * The three select modes are the distinct ints 1, 2 and 3, so a mode can be compared with ==.
	 * MAX_SELECT_COUNT is a plain 10 with no link to them in this class.
	 */
	public static final int MAX_SELECT_COUNT = 10;
	public static final int SELECT_MODE_SINGLE = 1;
	public static final int SELECT_MODE_MULTIPLE = 2;
	public static final int SELECT_MODE_LIMITED = 3;
	public static final String KEY_CAN_SELECT_COUNT = "canSelectCount";
	public static final String KEY_IS_SET_RESULT = "isSetResult";
	public static final String KEY_URIS = "uris";

	public static final String KEY_IS_NETWORK_AVAILABLE = "is_network_available";

	public static final String KEY_ORG_MAIN_DATA_TAG = "org_main_dataTag";// 标记list数据类型
	public static final String KEY_EDU_USER = "eduUser";

	public static final String KEY_IS_JING_PIN = "isJingPin";

	/**
	 * Here final fixes only the array reference. Any code can still reassign any of its six
	 * elements, and such a change is seen by every reader, since all of them share the one array.
	 */
	public static final String[] FAVORITE_FIELDS = { "favoriteId", "dateline", "userName", "title", "sub_title",
			"jsonContent" };

	public static final String KEY_HOMEWORK="homework";
	public static final String KEY_CURRENT_MILLION="currentMillion";
	
	public static final String KEY_FOOTPRINT = "footprint";

}
