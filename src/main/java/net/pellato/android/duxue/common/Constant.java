/*
 * Holds the app's fixed values as compile-time constants grouped into nested classes: server hosts
 * and relative request paths, keys for preferences and a cache, request and response field names
 * and values, argument keys, and integer codes for states, leave types, request codes and QR
 * types. There is no behaviour and no shared state apart from the single color array. Every String
 * and int field is a static final constant, so the compiler copies its value into each class that
 * reads it, and a changed value only reaches those classes once they are recompiled. Many paths
 * contain %s markers in java.util.Formatter syntax, filled in argument order.
 */
package net.pellato.android.duxue.common;

/**
 * 常数
 */
public class Constant {

    /**
     * 包名前缀
     */
    public static final String PACKAGE_PREFIX = "com.duxue123.android.child.";

    /**
     * Five colors, each written as # plus six hex digits, the form
     * android.graphics.Color.parseColor accepts. Valid indexes run 0 to 4; cycling through them
     * with counter % THEME_COLORS.length maps counter 7 to index 2, the third entry. final fixes
     * only the array reference: its elements can still be reassigned, and because there is one
     * shared array every reader sees such a change.
     */
    public static final String[] THEME_COLORS = {"#4BAFF8", "#FACB38", "#F99538", "#3679D2", "#74BB42"};

    /**
     * Server hosts and request paths. Each static field here is a compile-time constant, which an
     * inner (non-static) class may always declare; a static field with a computed or array value
     * would depend on the language level, while a static nested class avoids that. Every host ends
     * with a slash and every path starts without one, so plain concatenation such as BASE_URL +
     * SIGNIN_URL puts exactly one slash between them.
     */
    public class URL {
        /** 域名 */
        public static final String BASE_URL = "https://www.school-app.example/";
        /**
         * The hosts from here down are private, so only code inside Constant's own body can read
         * them. Of the full hosts in this class, only BASE_URL and OAUTH_BASE_URL_ALT can be read
         * from outside.
         */
        private static final String DEFAULT_BASE_URL = "https://www.school-app.example/";
        private static final String BETA_BASE_URL = "https://beta.school-app-test.example/";
        private static final String SCHOOL_BASE_URL = "https://school.campus-portal.example/";
        private static final String OAUTH_BASE_URL = "https://oauth.school-app.example/";
        private static final String OAUTH_BETA_BASE_URL = "https://oauth.school-app-test.example/";
        private static final String LOCAL_BASE_URL = "http://192.168.10.45:8688/";

        /** 获取accessToken */
        public static final String ACCESS_AUTHORIZE_URL = "api/oauth2/access_authorize.json";

        /** 验证短信验证码 */
        public static final String VERIFY_SMS_CODE_URL = "api/users/verify_sms_code.json";

        /** 重置密码 */
        public static final String PASSWORD_URL = "api/users/password.json";

        /** 初始化配置 */
        public static final String INIT_CONFIG_URL = "api/users/init_config.json";

        /** 登录 */
        public static final String SIGNIN_URL = "api/users/signin.json";

        /** 获取用户班级 */
        public static final String USER_CLASSES_URL = "api/users/classes.json";

        /**
         * Has no %s marker, so nothing can be substituted into the path. String.format leaves it
         * unchanged, because Formatter ignores extra arguments.
         */
        public static final String LOGIN_NAME_URL = "api/users/login_name.json";

        /** 刷新accessToken */
        public static final String REFRESH_TOKEN_URL = "api/oauth2/refresh_token.json";

        /**
         * Unlike most paths here it has no api/ prefix and does not end in .json. Code that checks
         * for that prefix or rewrites the .json ending will not treat it like the others.
         */
        public static final String SHOW_MENU_LIST_URL = "users/show_menu_list.honggu";

        /** 获取宝宝列表 */
        public static final String BABIES_URL = "api/baby/babies.json";

        /** 获取宝宝详情 */
        public static final String BABY_DETAIL_BABIES_URL = "api/baby/babies/%s.json";

        /** 宝宝知道的家长 */
        public static final String BABY_PARENTS_PREFIX = "api/baby/parents/";

        /** 宝宝含有的班级 */
        public static final String BABY_CLASSES_PREFIX = "api/baby/classes/";

        /** 添加宝宝 */
        public static final String BABY_SAVE_URL = "api/baby/save.json";

        /** 宝宝相关API前缀 */
        public static final String BABY_PREFIX = "api/baby/";

        /** 访客主页前缀 */
        public static final String VISITOR_HOME_PREFIX = "api/app/visitor_home/";

        /** 保存话题评论 */
        public static final String TOPIC_COMMENT_SAVE_URL = "api/comments/topic/save.json";

        /** 删除话题评论 */
        public static final String TOPIC_COMMENT_DELETE_URL = "api/comments/topic/delete.json";

        /** 评论点赞 */
        public static final String TOPIC_COMMENT_PRAISE_URL = "api/praises/topic_comment.json";

        /** 话题点赞 */
        public static final String TOPIC_PRAISE_URL = "api/praises/topic.json";

        /** 话题收藏夹 */
        public static final String TOPIC_FAVORITES_URL = "api/favorites/topic.json";

        /** 我的收藏夹 */
        public static final String FAVORITES_ME_URL = "api/favorites/me.json";

        /**
         * The topic comment listing sits under the comments tree, while topics themselves use
         * api/topic/. Both are fixed paths with no markers.
         */
        public static final String TOPIC_COMMENTS_LIST_URL = "api/comments/topic/show_list.json";

        /** 获取话题上传token */
        public static final String TOPIC_UPTOKEN_URL = "api/qiniu/topic_uptoken.json";

        /**
         * Fixed path with no marker. FOOTPRINT_SITUATIONS_URL is the same path with one id segment
         * inserted before .json.
         */
        public static final String SITUATIONS_URL = "api/footprints/situations.json";

        /** 获取关系 */
        public static final String USER_RELATE_URL = "api/users/relate/%s.json";

        /** 获取老师提示语 */
        public static final String TEACHER_REMIND_URL = "api/teachers/remind/%s.json";

        /** 忽略班级邀请 */
        public static final String CLASS_IGNORE_INVITE_URL = "api/classes/ignore_invite/%s.json";

        /** 消息评论详情 */
        public static final String MESSAGE_COMMENTS_DETAIL_URL = "api/comments/message/%s/%s/%s/%s.json";

        /** 消息评论列表 */
        public static final String MESSAGE_COMMENTS_URL = "api/comments/message/%s/%s.json";

        /** 评论列表 */
        public static final String MESSAGE_COMMENT_URL = "api/comments/message/%s.json";

        /** 班级相册 */
        public static final String CLASS_ALBUMS_URL = "api/albums/class/%s.json";

        /** 保存相册 */
        public static final String ALBUM_SAVE_URL = "api/albums/save.json";

        /**
         * Three markers filled in argument order: String.format(ALBUM_DETAIL_URL, 5, 1, 20) gives
         * api/albums/detail/5/1/20.json. With fewer than three arguments String.format throws
         * MissingFormatArgumentException. With more, the extras go unused.
         */
        public static final String ALBUM_DETAIL_URL = "api/albums/detail/%s/%s/%s.json";

        /**
         * The one marker becomes the whole last segment: String.format(ALBUM_URL, 12) gives
         * api/albums/12.json. Formatting it with the word save yields the same text as
         * ALBUM_SAVE_URL, and with publish the same text as ALBUM_PUBLISH_URL.
         */
        public static final String ALBUM_URL = "api/albums/%s.json";

        /** 获取相册一张照片 */
        public static final String ALBUM_PHOTO_URL = "api/albums/photo/%s.json";

        /** 图片点赞 */
        public static final String PHOTO_PRAISE_URL = "api/praises/photo.json";

        /** 图片评论 */
        public static final String PHOTO_COMMENTS_DETAIL_URL = "api/comments/photo/%s/%s/%s.json";

        /** 图片评论 */
        public static final String PHOTO_COMMENTS_URL = "api/comments/photo/%s.json";

        /** 发布相册 */
        public static final String ALBUM_PUBLISH_URL = "api/albums/publish.json";

        /** 班级相册的相片 */
        public static final String ALBUM_PHOTOS_URL = "api/albums/photos/%s.json";

        /**
         * One marker: String.format(FOOTPRINT_URL, 3) gives api/footprints/3.json.
         * FOOTPRINT_URL_ALT has an extra footprint/ segment, so the two paths differ for the same
         * argument.
         */
        public static final String FOOTPRINT_URL = "api/footprints/%s.json";

        /**
         * Has no marker, and neither does LOCATION_SCHOOLS_URL in the same api/app/ tree.
         * Coordinates or area values therefore cannot become part of either path string.
         */
        public static final String NEAR_SCHOOL_URL = "api/app/near_school.json";

        /** 通过经纬度获取附近学校列表 */
        public static final String LOCATION_SCHOOLS_URL = "api/app/location_schools.json";

        /**
         * One marker: String.format(FOOTPRINT_SITUATIONS_URL, 9) gives
         * api/footprints/situations/9.json. SITUATIONS_URL is this path without the id segment.
         */
        public static final String FOOTPRINT_SITUATIONS_URL = "api/footprints/situations/%s.json";

        /** 发布体温 */
        public static final String TEMPERATURE_SAVE_URL = "api/temperature/save.json";

        /** 获取话题列表 */
        public static final String TOPIC_LIST_URL = "api/topic/show_list.json";

        /** 发布话题 */
        public static final String TOPIC_SAVE_URL = "api/topic/save.json";

        /** 获取我的话题列表 */
        public static final String MY_TOPIC_URL = "api/topic/my.json";

        /** 获取话题详情 */
        public static final String TOPIC_DETAIL_URL = "api/topic/show.json";

        /** 创建意见 */
        public static final String CREATE_IDEA_URL = "api/users/create_idea.json";

        /** 获取城市和学校 */
        public static final String CITY_SCHOOLS_URL = "api/app/city_schools/%s/%s/%s.json";

        /** 获取年纪 */
        public static final String SCHOOL_GRADE_URL = "app/show_school_grade.honggu";

        /** 获取学校所有消息 */
        public static final String SCHOOL_MESSAGES_URL = "api/messages/school/%s/%s/%s.json";
        /**
         * Same stem as SCHOOL_MESSAGES_URL but with one marker instead of three.
         * String.format(SCHOOL_MESSAGES_URL_ALT, 4) gives api/messages/school/4.json. The
         * three-marker form needs values such as 4, 1, 20 and then gives
         * api/messages/school/4/1/20.json.
         */
        public static final String SCHOOL_MESSAGES_URL_ALT = "api/messages/school/%s.json";

        /** 学生健康记录 */
        public static final String HEALTH_RECORD_URL = "api/student/healthrecord/%s.json";

        /** 学生每日健康记录 */
        public static final String HEALTH_CARD_URL = "api/student/healthcard/%s.json";

        /** 保存学生每日健康记录 */
        public static final String HEALTH_LOG_SAVE_URL = "api/student/healthlog/save.json";

        /**
         * Three markers in order: String.format(STUDENT_FOOTPRINTS_URL, 7, 2, 10) gives
         * api/student/footprints/7/2/10.json. The plural footprints segment keeps it apart from
         * the single-record paths under api/student/footprint/.
         */
        public static final String STUDENT_FOOTPRINTS_URL = "api/student/footprints/%s/%s/%s.json";

        /**
         * Uses the singular footprint segment. Formatting STUDENT_FOOTPRINT_DETAIL_URL with the
         * word save produces exactly this text, so a record id and this save path share one URL
         * shape.
         */
        public static final String STUDENT_FOOTPRINT_SAVE_URL = "api/student/footprint/save.json";

        /** 获取学生学校成长档案 */
        public static final String STUDENT_FOOTPRINT_DETAIL_URL = "api/student/footprint/%s.json";

        /**
         * Fixed path. USER_DETAIL_URL has the same api/users/ stem with a marker in place of the
         * word me.
         */
        public static final String ME_URL = "api/users/me.json";

        /** 食谱 */
        public static final String COOKBOOKS_URL = "api/cookbook/cookbooks.json";

        /** 课表 */
        public static final String CLASS_CURRICULUM_URL = "api/classes/class_curriculum.json";

        /** 本人的请假以及审核信息 */
        public static final String STUDENT_LEAVE_URL = "api/leaves/student_leave/%s.json";

        /** 请假以及审核信息 */
        public static final String LEAVE_URL = "api/leaves/leave/%s.json";

        /**
         * One marker: String.format(MY_LEAVES_URL, 3) gives api/leaves/my_leaves/3.json.
         * STUDENT_LEAVE_URL, LEAVE_URL, LEAVE_STATISTICS_URL and CLASS_LEAVES_URL have the same
         * one-marker shape, so each takes exactly one value. LEAVE_TYPES_URL and
         * PROXY_STUDENT_LEAVE_URL take none.
         */
        public static final String MY_LEAVES_URL = "api/leaves/my_leaves/%s.json";

        /** 班级请假统计 */
        public static final String LEAVE_STATISTICS_URL = "api/leaves/leave_statistics/%s.json";

        /** 获取老师课表 */
        public static final String TEACHER_CURRICULUMS_URL = "api/teachers/curriculums.json";

        /** 获取老师班级 */
        public static final String TEACHER_CLASSES_URL = "api/teachers/classes.json";

        /** 获取老师作业列表 */
        public static final String TEACHER_HOMEWORK_LIST_URL = "teachers/show_teacher_homework_list.honggu";

        /** 获取老师消息 */
        public static final String TEACHER_MESSAGES_URL = "api/messages/teacher/%s/%s/%s.json";

        /** 保存作业 */
        public static final String HOMEWORK_SAVE_URL = "api/homework/save.json";

        /** 获取作业图片上传token */
        public static final String HOMEWORK_UPTOKEN_URL = "api/qiniu/homework_uptoken.json";

        /**
         * Fixed path. This class has seven upload-token paths, and they share one directory and
         * differ only in the file name, for instance footprint_uptoken versus
         * student_footprint_uptoken. Picking the wrong one still builds a valid-looking path.
         */
        public static final String FOOTPRINT_UPTOKEN_URL = "api/qiniu/footprint_uptoken.json";

        /** 获取校园芳踪（成长档案）图片上传Token */
        public static final String STUDENT_FOOTPRINT_UPTOKEN_URL = "api/qiniu/student_footprint_uptoken.json";

        /** 获取消息图片上传Token */
        public static final String CLASSMESSAGE_UPTOKEN_URL = "api/qiniu/classmessage_uptoken.json";

        /**
         * This exam path and the six that follow under api/exams/ carry no markers, so each is
         * used exactly as written.
         */
        public static final String EXAM_STATISTICS_URL = "api/exams/exam_statistics.json";

        public static final String EXAM_HISTORY_URL = "api/exams/exam_history.json";

        public static final String CLASS_EXAM_AVG_URL = "api/exams/class_exam_avg.json";

        /** 获取成绩阶段 */
        public static final String CLASS_EXAM_PHASE_URL = "api/exams/class_exam_phase.json";

        /** 班级考试列表 */
        public static final String CLASS_EXAM_LIST_URL = "api/exams/class_exam_list.json";

        /** 考试详情 */
        public static final String CLASS_EXAM_DETAIL_URL = "api/exams/class_exam_detail.json";

        /** 班级考试统计 */
        public static final String CLASS_EXAM_STATICS_URL = "api/exams/class_exam_statics.json";

        /** 用户同步状态改变 */
        public static final String USER_CHANGES_URL = "api/users/changes.json";

        /**
         * Fixed path in the api/app/ tree. None of the nearby app-level paths except
         * CITY_SCHOOLS_URL takes markers.
         */
        public static final String APP_HOME_URL = "api/app/app_home.json";

        public static final String SITUATION_URL = "api/app/situation.json";

        /** 班级请假添加、修改、列表以及详情 */
        public static final String CLASS_LEAVES_URL = "api/leaves/class_leaves/%s.json";

        /** 登出 */
        public static final String LOGOUT_URL = "api/users/logout.json";
        /** 请假添加 */
        public static final String PROXY_STUDENT_LEAVE_URL = "api/leaves/proxy_student_leave.json";

        /**
         * A complete public host rather than a relative path. Putting BASE_URL in front of it
         * would give a malformed address. Like the other hosts it ends with a slash, so a relative
         * path can be appended directly.
         */
        public static final String OAUTH_BASE_URL_ALT = "https://oauth.school-app.example/";

        /** 获取通讯录 */
        public static final String ADDRESS_BOOK_URL = "api/users/address_book.json";

        /** 调用发送验证码接口 */
        public static final String BABY_SEND_VERIFY_CODE_URL = "api/baby/send_verify_code.json";

        /** 通过宝宝ID，获取某个宝宝的信息 */
        public static final String BABY_DETAIL_URL = "api/baby/%s.json";

        /** 宝宝关联状态的家长 */
        public static final String BABY_PARENT_URL = "api/baby/parent/%s/%s.json";

        /** 校友录 */
        public static final String CLASS_ADDRESS_BOOK_URL = "api/classes/address_book/%s.json";

        /** 获取班级成员 */
        public static final String CLASS_MEMBERS_URL = "api/classes/members/%s.json";

        /**
         * One marker, the same shape as CLASS_IGNORE_INVITE_URL:
         * String.format(CLASS_AGREE_INVITE_URL, 8) gives api/classes/agree_invite/8.json.
         */
        public static final String CLASS_AGREE_INVITE_URL = "api/classes/agree_invite/%s.json";

        /**
         * One marker. CLASS_STUDENT_DETAIL_URL adds a second segment. Formatting this one with the
         * word save produces the same text as CLASS_STUDENT_SAVE_URL.
         */
        public static final String CLASS_STUDENT_URL = "api/classes/student/%s.json";

        /** 获得一个班级具体学生的信息 */
        public static final String CLASS_STUDENT_DETAIL_URL = "api/classes/student/%s/%s.json";

        /** 班级老师 */
        public static final String CLASS_TEACHERS_URL = "api/classes/teachers/%s.json";

        /** 班级学生 */
        public static final String CLASS_STUDENTS_URL = "api/classes/students/%s.json";

        /** 添加某个班级具体学生的信息 */
        public static final String CLASS_STUDENT_SAVE_URL = "api/classes/student/save.json";

        /** 添加班级老师 */
        public static final String CLASS_TEACHER_SAVE_URL = "api/classes/teacher/save.json";

        /** 添加邀请加入某个班级关联关系 */
        public static final String RELATIVE_APPLY_URL = "api/classes/relative_apply/%s.json";

        /** 获取所有老师和班级 */
        public static final String APP_TEACHERS_URL = "api/app/teachers.json";

        /** 邀请好友 */
        public static final String CLASS_INVITATION_URL = "api/classes/invitation/%s.json";

        /**
         * Three markers: String.format(CLASS_PARENT_URL, 8, 7, 2) gives
         * api/classes/parent/8/7/2.json.
         */
        public static final String CLASS_PARENT_URL = "api/classes/parent/%s/%s/%s.json";

        /** 添加邀请加入某个宝宝的关系 */
        public static final String BABY_RELATIVE_APPLY_URL = "api/baby/relative_apply/%s/%s.json";

        /** 获取聊天的信息 */
        public static final String CHAT_ROOMS_URL = "api/chat/rooms.json";

        /** 获取家庭档案 */
        public static final String FAMILY_BOOK_URL = "api/users/family_book.json";

        /** 更新背景卡片 */
        public static final String BACKGROUND_URL = "api/users/background.json";

        /**
         * One marker. Formatting it with the word me gives the same text as ME_URL, and with 5
         * gives api/users/5.json.
         */
        public static final String USER_DETAIL_URL = "api/users/%s.json";

        /** 获取用户的班级和学校信息 */
        public static final String APP_CLASSES_URL = "api/app/classes.json";

        /** 获取常用设置 */
        public static final String APP_COMMONS_URL = "api/app/commons.json";

        /** 修改配置，常用设置 */
        public static final String USER_CONFIG_URL = "api/users/config.json";

        /**
         * Fixed path. The device paths from here on mix fixed forms (bind, unbind, locus) with
         * one- and two-marker forms, so each constant's marker count sets how many values
         * String.format needs.
         */
        public static final String YUNDUO_ADD_RANGE_URL = "api/yunduo/addrange.json";

        /** 绑定手环 */
        public static final String YUNDUO_BIND_URL = "api/yunduo/bind.json";

        /** 解绑手环 */
        public static final String YUNDUO_UNBIND_URL = "api/yunduo/unbind.json";

        /** 某个宝宝对应手环的消息 */
        public static final String YUNDUO_MESSAGES_URL = "api/yunduo/messages/%s/%s/%s.json";

        /** 获取位置信息 */
        public static final String YUNDUO_LOCUS_URL = "api/yunduo/locus.json";

        /** 手环设置的地址列表信息 */
        public static final String YUNDUO_RANGES_URL = "api/yunduo/ranges/%s.json";

        /** 修改手环点赞 */
        public static final String YUNDUO_PRAISE_URL = "api/yunduo/praise/%s/%s.json";

        /**
         * Begins with the stem held in STUDENT_TRANSFER_PREFIX, as every student_transfer path in
         * this class does.
         */
        public static final String TRANSFER_LOGS_URL = "api/transfer/student_transfer/transfer_logs.json";

        /** 保存出校卡 */
        public static final String TRANSFER_CARD_SAVE_URL = "api/transfer/card/save.json";

        /** 家长出校卡列表 */
        public static final String TRANSFER_CARDS_URL = "api/transfer/card/transfer_cards.json";

        /** 出校卡修改资料 */
        public static final String TRANSFER_CARD_PREFIX = "api/transfer/card/";

        /** 调用发送验证码接口 */
        public static final String SEND_SMS_VERIFY_CODE_URL = "api/users/send_sms_verify_code.json";

        /** 获取当前出校卡 */
        public static final String DEFAULT_TRANSFER_PREFIX = "api/transfer/student_transfer/default/";

        /** 提交出校卡 */
        public static final String SAVE_TODAY_TRANSFER_URL = "api/transfer/student_transfer/save_today_transfer.json";

        /**
         * A stem ending in a slash with no extension, so it is a full path only once something
         * such as an id and .json is appended. DEFAULT_TRANSFER_PREFIX is this stem plus default/.
         */
        public static final String STUDENT_TRANSFER_PREFIX = "api/transfer/student_transfer/";

        /** 保存出校卡信息 */
        public static final String STUDENT_TRANSFER_SAVE_URL = "api/transfer/student_transfer/save.json";

        /** 某个学生对应的出校卡信息列表 */
        public static final String STUDENT_TRANSFERS_URL = "api/transfer/student_transfer/student_transfers.json";

        /** 某个班级对应的出校卡信息列表 */
        public static final String CLASS_TRANSFERS_URL = "api/transfer/student_transfer/class_transfers.json";

        /**
         * Another path with no api/ prefix and no .json ending, like SHOW_MENU_LIST_URL and
         * CREATE_SCHOOL_CLASS_URL.
         */
        public static final String CREATE_MINISUN_URL = "users/create_minisun.honggu";

        /**
         * Formatting ACTIVITY_MESSAGE_URL with the word register reproduces this exact text, and
         * with save reproduces ACTIVITY_MESSAGE_SAVE_URL. An activity id and these action words
         * therefore share one URL shape.
         */
        public static final String ACTIVITY_REGISTER_URL = "api/messages/activity/register.json";

        public static final String CREATE_SCHOOL_CLASS_URL = "users/create_school_class.honggu";

        /** 保存活动 */
        public static final String ACTIVITY_MESSAGE_SAVE_URL = "api/messages/activity/save.json";

        /** 某一个班级活动 */
        public static final String ACTIVITY_MESSAGE_URL = "api/messages/activity/%s.json";

        /** 某一个班级通知 */
        public static final String CLASS_MESSAGE_URL = "api/messages/class/%s.json";

        /**
         * Takes no markers, and neither does CLASS_HOMEWORKS_URL or CHECK_CALENDAR_HOMEWORK_URL.
         * Class or selection values cannot appear in these paths.
         */
        public static final String CALENDAR_HOMEWORKS_URL = "api/classes/calendar_homeworks.json";

        /** 班级作业查询 */
        public static final String CLASS_HOMEWORKS_URL = "api/classes/class_homeworks.json";

        /** 获取消息操作过的家长列表 */
        public static final String CLASS_MESSAGE_USERS_URL = "api/messages/class/users/%s/%s.json";

        /** 接收消息数量及头像 */
        public static final String CLASS_MESSAGE_READ_URL = "api/messages/class/read/%s/%s.json";

        /** 获取用户的个人发布 */
        public static final String USER_TIMELINE_URL = "api/footprints/user_timeline/%s/%s/%s/%s.json";

        /**
         * Two markers: String.format(HOME_TIMELINE_URL, 1, 20) gives
         * api/footprints/home_timeline/1/20.json. The user timeline takes four values and the
         * public timeline three.
         */
        public static final String HOME_TIMELINE_URL = "api/footprints/home_timeline/%s/%s.json";

        /** 获取所有用户的发布 */
        public static final String PUBLIC_TIMELINE_URL = "api/footprints/public_timeline/%s/%s/%s.json";

        /** 芳踪赞 */
        public static final String FLIP_PRAISE_URL = "api/praises/flip.json";

        /** 芳踪收藏 */
        public static final String FLIP_FAVORITES_URL = "api/favorites/flip.json";

        /**
         * Adds a footprint/ segment that FOOTPRINT_URL lacks: String.format(FOOTPRINT_URL_ALT, 3)
         * gives api/footprints/footprint/3.json.
         */
        public static final String FOOTPRINT_URL_ALT = "api/footprints/footprint/%s.json";

        public static final String CHECK_CALENDAR_HOMEWORK_URL = "api/classes/check_calendar_homework.json";

        /** 请假类型 */
        public static final String LEAVE_TYPES_URL = "api/leaves/leave_types.json";

        /**
         * Holds exactly the same text as FOOTPRINT_COMMENT_URL below. The two are separate
         * constants, so editing one leaves the other unchanged.
         */
        public static final String FOOTPRINT_COMMENT_URL_ALT = "api/comments/footprint/%s.json";

        /**
         * Three markers: String.format(ARTICLE_COMMENTS_URL, 6, 1, 20) gives
         * api/comments/article/6/1/20.json.
         */
        public static final String ARTICLE_COMMENTS_URL = "api/comments/article/%s/%s/%s.json";

        public static final String FOOTPRINT_COMMENT_URL = "api/comments/footprint/%s.json";

        /**
         * Three markers on the same stem that FOOTPRINT_COMMENT_URL fills with one, so the
         * argument count alone decides which of the two shapes a caller gets.
         */
        public static final String FOOTPRINT_COMMENTS_URL = "api/comments/footprint/%s/%s/%s.json";

        public static final String CITIES_URL = "api/app/cities.json";

        public static final String CLASS_HOMEWORK_DETAIL_URL = "api/classes/class_homeworkdetail.json";

        /**
         * Two markers after activity/. A call with one argument throws
         * MissingFormatArgumentException rather than producing the one-marker ACTIVITY_MESSAGE_URL
         * form.
         */
        public static final String ACTIVITY_MESSAGE_DETAIL_URL = "api/messages/activity/%s/%s.json";

        /**
         * Two markers, while the summary path on the next declaration takes one. With the same
         * first argument the two produce different paths.
         */
        public static final String YUNDUO_SUMMARY_DETAIL_URL = "api/yunduo/summary/%s/%s.json";

        public static final String YUNDUO_SUMMARY_URL = "api/yunduo/summary/%s.json";

        public static final String YUNDUO_SHOES_URL = "api/yunduo/shoes/%s.json";

        /** 删除 */
        public static final String FAVORITES_REMOVE_URL = "api/favorites/remove.json";

        /** 芳踪赞 */
        public static final String FOOTPRINT_PRAISE_URL = "api/praises/footprint.json";

        /**
         * Same text as CHAT_URL_ALT2 and CHAT_URL_ALT3. Formatting it with the word save gives
         * CHAT_SAVE_URL, and with rooms gives CHAT_ROOMS_URL.
         */
        public static final String CHAT_URL_ALT = "api/chat/%s.json";

        public static final String FOOTPRINT_TYPES_URL = "api/student/footprint/types/%s.json";

        /**
         * Two markers: String.format(HOMEWORK_CHECK_URL, 4, 9) gives api/homework/check/4/9.json.
         * HOMEWORK_DETAIL_URL takes one.
         */
        public static final String HOMEWORK_CHECK_URL = "api/homework/check/%s/%s.json";

        public static final String HOMEWORK_DETAIL_URL = "api/homework/%s.json";

        public static final String CHAT_SAVE_URL = "api/chat/save.json";

        /**
         * Two markers: String.format(CHAT_SUB_URL, 3, 5) gives api/chat/3/5.json.
         */
        public static final String CHAT_SUB_URL = "api/chat/%s/%s.json";

        /**
         * Singular member/ here and plural members/ in CHAT_MEMBERS_URL, so these are two distinct
         * paths for the same argument.
         */
        public static final String CHAT_MEMBER_URL = "api/chat/member/%s.json";

        public static final String CHAT_URL_ALT2 = "api/chat/%s.json";

        public static final String CHAT_MEMBERS_URL = "api/chat/members/%s.json";

        public static final String FLIPS_SAVE_URL = "api/flips/save.json";

        public static final String FLIP_DETAIL_URL = "api/flips/%s.json";

        /**
         * Four markers: String.format(CLASS_FLIPS_URL, 8, 0, 1, 20) gives
         * api/flips/class/8/0/1/20.json. TEACHER_FLIPS_URL takes two.
         */
        public static final String CLASS_FLIPS_URL = "api/flips/class/%s/%s/%s/%s.json";

        public static final String TEACHER_FLIPS_URL = "api/flips/teacher/%s/%s.json";

        public static final String MESSAGE_DETAIL_URL = "api/messages/detail/%s.json";

        public static final String ROOM_CHAT_UPTOKEN_URL = "api/qiniu/room_chat_uptoken.json";

        public static final String CLASSFLIP_UPTOKEN_URL = "api/qiniu/classflip_uptoken.json";

        /**
         * Four markers: String.format(CLASS_MESSAGES_URL, 8, 0, 1, 20) gives
         * api/messages/class/8/0/1/20.json. CLASS_MESSAGE_URL on the same stem takes one.
         */
        public static final String CLASS_MESSAGES_URL = "api/messages/class/%s/%s/%s/%s.json";

        /**
         * The first marker fills the segment right after messages/:
         * String.format(MESSAGES_LIST_URL, 3, 1, 20) gives api/messages/3/1/20.json.
         */
        public static final String MESSAGES_LIST_URL = "api/messages/%s/%s/%s.json";

        /**
         * Formatting CLASS_MESSAGE_URL with the word save reproduces this exact text.
         */
        public static final String CLASS_MESSAGE_SAVE_URL = "api/messages/class/save.json";

        /**
         * Like the other paths without the api/ prefix, it does not end in .json.
         */
        public static final String SEND_CLASS_USER_MESSAGE_URL = "teachers/send_class_user_message.honggu";

        public static final String SHOW_CHARGE_CLASSES_URL = "teachers/show_charge_classes.honggu";

        /** 保存宝宝家长 */
        public static final String BABY_SAVE_PARENT_URL = "api/baby/%s/save_parent.json";

        /**
         * Same text as FAVORITES_ME_URL. The two are separate constants, so editing one leaves the
         * other unchanged.
         */
        public static final String FAVORITES_ME_URL_ALT = "api/favorites/me.json";

        /**
         * Same text as the ranges path declared further up. Editing one leaves the other
         * unchanged.
         */
        public static final String YUNDUO_RANGES_URL_ALT = "api/yunduo/ranges/%s.json";

        /**
         * The third constant holding this same chat path text, alongside CHAT_URL_ALT and
         * CHAT_URL_ALT2.
         */
        public static final String CHAT_URL_ALT3 = "api/chat/%s.json";
    }

    /**
     * Key strings for stored entries. Two fields with the same text address the same entry. The
     * fields ending in _PREFIX end with an underscore and form a full key only after something is
     * appended, e.g. CLASS_ALBUM_PREFIX + 15 gives class_album_15.
     */
    public class PREF_KEY {
        public static final String CURRENT_USER = "current_user";
        /**
         * current_user is a leading part of current_user_classes and current_class is not. A
         * lookup that matches keys with startsWith(CURRENT_USER) would also pick up this entry.
         */
        public static final String CURRENT_USER_CLASSES = "current_user_classes";
        // 当前班级
        public static final String CURRENT_CLASS = "current_class";

        public static final String GUIDE = "guide";
        /**
         * Short generic keys such as data, name and link carry no namespace, so any other value
         * stored under the same text in the same store shares their entry.
         */
        public static final String DATA = "data";
        public static final String FROM_COLLECTION = "from_collection";
        public static final String COMPANY_AREA = "companyarea";
        public static final String POSITION = "position";
        public static final String NAME = "name";
        public static final String LINK = "link";
        public static final String CATEGORY = "category";
        //视频显示网络类型
        public static final String NETTYPE = "nettype";
        //视频自动播放
        public static final String AUTOPLAY = "autoplay";
        //是否环顾四周
        public static final String IS_LOOK_AROUND = "is_look_around";

        //缓存token信息
        public static final String CLIENT_SECRET = "client_secret";
        /**
         * Same text as REQUEST.KEY.CLIENT_ID, and ACCESS_TOKEN below matches
         * REQUEST.KEY.ACCESS_TOKEN. The nested classes are separate namespaces, so these only
         * share the string value.
         */
        public static final String CLIENT_ID = "client_id";
        public static final String ACCESS_TOKEN = "access_token";

        /**
         * Prefix for per-item keys: STUDENT_FOOTPRINT_PREFIX + 7 gives student_footprint_7. The
         * appended part must be unique per item, or two items overwrite one entry.
         */
        public static final String STUDENT_FOOTPRINT_PREFIX = "student_footprint_";
        public static final String VIDEO_DRAFT_PREFIX = "video_draft_";
        public static final String APP_COMMONS_PREFIX = "app_commons_";
        public static final String APP_SHOW_APP_HOME_PREFIX = "app_show_app_home_";
        public static final String APP_SHOW_HOME_PREFIX = "app_show_home_";
        public static final String UPLOAD_CONFIG_PREFIX = "upload_config_";
        /**
         * access_config_ is a leading part of this key. For example
         * "access_config_new_5".startsWith(ACCESS_CONFIG_PREFIX) is true, so a scan by the shorter
         * prefix also matches the new-style keys.
         */
        public static final String ACCESS_CONFIG_NEW_PREFIX = "access_config_new_";
        public static final String ACCESS_CONFIG_PREFIX = "access_config_";
        public static final String APP_TOPIC_PREFIX = "app_topic_";

        /**
         * min_baby_temperature, declared two lines below, is a leading part of this key, as the
         * max pair is of its own. A startsWith match on the plain name catches the _is_open flag
         * too.
         */
        public static final String MIN_BABY_TEMPERATURE_IS_OPEN = "min_baby_temperature_is_open";
        public static final String MAX_BABY_TEMPERATURE_IS_OPEN = "max_baby_temperature_is_open";
        public static final String MIN_BABY_TEMPERATURE = "min_baby_temperature";
        public static final String MAX_BABY_TEMPERATURE = "max_baby_temperature";

        /**
         * Per-item prefixes: BABY_TEMPERATURE_BIND_PREFIX + 3 gives baby_temperature_bind_3. The
         * bind and histories prefixes share only baby_temperature_, so neither matches the other's
         * keys by startsWith.
         */
        public static final String BABY_TEMPERATURE_BIND_PREFIX = "baby_temperature_bind_";
        public static final String BABY_TEMPERATURE_HISTORIES_PREFIX = "baby_temperature_histories_";
        public static final String CLASS_ALBUM_PREFIX = "class_album_";

        /**
         * Prefix ending in an underscore, completed by appending an identifier, e.g.
         * class_knowledge_search_history_12.
         */
        public static final String CLASS_KNOWLEDGE_SEARCH_HISTORY_PREFIX = "class_knowledge_search_history_";
    }

    /**
     * Cache key strings. The first two share the cache_key_ stem.
     */
    public class CACHE_KEY {
        /** cache table key of current user id */
        public static final String CURRENT_USER_ID_KEY = "cache_key_current_user_id";
        /** cache table key for current user's client id */
        public static final String CURRENT_CLIENT_ID_KEY = "cache_key_current_client_id";
        /**
         * Unlike the two keys above, it lacks the cache_key_ stem, so a scan for that stem would
         * not include it.
         */
        public static final String USER_CLASSES_KEY = "cache_user_classes";

    }

    /**
     * Response-side names and numeric codes, kept apart from the request-side names in REQUEST.
     */
    public class RESPONSE {
        public class KEY {
            /** config json*/
            public static final String CONFIG_KEY = "config";
            /**
             * update_time and is_sync also appear as REQUEST.KEY.UPDATE_TIME and
             * REQUEST.KEY.IS_SYNC with identical text.
             */
            public static final String UPDATE_TIME_KEY = "update_time";
            public static final String IS_SYNC_KEY = "is_sync";
        }

        /**
         * Numeric codes named only by their values. Several names share a value: 1 appears four
         * times, 2 three times and 3 twice. Java rejects two case labels with the same constant in
         * one switch, so a switch can list only one name per value.
         */
        public class VALUE {

            /**
             * Codes 11 to 26 run without gaps and then jump to 30, so the test 11 <= code && code
             * <= 26 covers sixteen named codes and excludes RESPONSE_CODE_30.
             */
            public static final int RESPONSE_CODE_11 = 11;

            public static final int RESPONSE_CODE_12 = 12;

            public static final int RESPONSE_CODE_13 = 13;

            public static final int RESPONSE_CODE_14 = 14;

            public static final int RESPONSE_CODE_15 = 15;

            public static final int RESPONSE_CODE_16 = 16;

            public static final int RESPONSE_CODE_17 = 17;

            public static final int RESPONSE_CODE_18 = 18;

            public static final int RESPONSE_CODE_19 = 19;

            public static final int RESPONSE_CODE_20 = 20;

            public static final int RESPONSE_CODE_21 = 21;

            public static final int RESPONSE_CODE_22 = 22;

            public static final int RESPONSE_CODE_23 = 23;

            public static final int RESPONSE_CODE_24 = 24;

            public static final int RESPONSE_CODE_25 = 25;

            public static final int RESPONSE_CODE_26 = 26;

            public static final int RESPONSE_CODE_30 = 30;

            /**
             * Equal to RESPONSE_CODE_1_S, RESPONSE_CODE_1_Q and RESPONSE_CODE_1_R, so a received 1
             * compares equal to all four names.
             */
            public static final int RESPONSE_CODE_1 = 1;

            /**
             * Equal to RESPONSE_CODE_2_T and RESPONSE_CODE_2_R.
             */
            public static final int RESPONSE_CODE_2 = 2;

            public static final int RESPONSE_CODE_9000 = 9000;

            public static final int RESPONSE_CODE_9001 = 9001;

            public static final int RESPONSE_CODE_10000 = 10000;

            public static final int RESPONSE_CODE_10032 = 10032;

            public static final int RESPONSE_CODE_10051 = 10051;

            public static final int RESPONSE_CODE_20000 = 20000;

            public static final int RESPONSE_CODE_20003 = 20003;

            public static final int RESPONSE_CODE_21301 = 21301;

            public static final int RESPONSE_CODE_21314 = 21314;

            public static final int RESPONSE_CODE_21316 = 21316;

            public static final int RESPONSE_CODE_30001 = 30001;

            /**
             * The larger codes are not declared in numeric order: 10035 follows 30001, 10092
             * follows 31003, and 21315 comes last. Declaration order is not sort order.
             */
            public static final int RESPONSE_CODE_10035 = 10035;

            public static final int RESPONSE_CODE_31001 = 31001;

            public static final int RESPONSE_CODE_31003 = 31003;

            public static final int RESPONSE_CODE_10092 = 10092;

            public static final int RESPONSE_CODE_31006 = 31006;

            public static final int RESPONSE_CODE_31007 = 31007;

            public static final int RESPONSE_CODE_21315 = 21315;

            public static final int RESPONSE_CODE_1_S = 1;

            public static final int RESPONSE_CODE_2_T = 2;

            public static final int RESPONSE_CODE_3_U = 3;

            public static final int RESPONSE_CODE_4_V = 4;

            /**
             * Equal to RESPONSE_CODE_3_U, so the two names cannot both be case labels in one
             * switch.
             */
            public static final int RESPONSE_CODE_3_ALT = 3;

            public static final int RESPONSE_CODE_2_R = 2;

            public static final int RESPONSE_CODE_1_Q = 1;

            public static final int RESPONSE_CODE_1_R = 1;

            /**
             * Zero is also the default of an int field, so an int that was never assigned compares
             * equal to this code.
             */
            public static final int RESPONSE_CODE_0 = 0;
        }
    }

    /**
     * Names and values sent with requests, split into VALUE and KEY.
     */
    public class REQUEST {
        public class VALUE {
            /**
             * These are field values. The text password also appears in REQUEST.KEY.PASSWORD as a
             * key, and the two nested classes are separate namespaces.
             */
            public static final String DEVICE = "device";

            public static final String PASSWORD = "password";

            public static final String ANDROID = "android";

            /**
             * Two device modes, 0 and 1. Zero is also an unassigned int's value, so a mode never
             * set reads as DEVICE_MODE_0.
             */
            public static final int DEVICE_MODE_0 = 0;

            public static final int DEVICE_MODE_1 = 1;

            /**
             * Two push-channel identifiers. String.equals is case-sensitive, so a comparison must
             * match this lower-case text exactly.
             */
            public static final String PUSH_BAIDU = "baidu";

            public static final String PUSH_GETUI = "getui";

            /**
             * NO is 0, the same as an unassigned int field, so a flag left unset reads as NO. Any
             * value other than 0 or 1 matches neither constant.
             */
            public static final int NO = 0;

            public static final int YES = 1;
        }

        /**
         * Request field names. Many share text with another field, e.g. CLASS_ID, LEAVE_CLASS_ID
         * and CLASS_ID_REQ are all class_id. If two such names go into one key-to-value map, the
         * later put replaces the earlier value.
         */
        public class KEY {
            /**
             * Same text as MARK_ALT further down.
             */
            public static final String MARK = "mark";

            public static final String ORDER_NUM = "order_num";

            public static final String ATTACH_SIZE = "attach_size";

            public static final String LOCATION = "location";

            public static final String SIGN = "sign";

            public static final String MOTHER_TELEPHONE = "mother_telephone";

            public static final String FATHER_TELEPHONE = "father_telephone";

            public static final String EMAIL = "email";

            public static final String TELEPHONE = "telephone";

            public static final String STUDENT_NUM = "studentnum";

            public static final String BIRTHDATE = "birthdate";

            public static final String SHOE_CODE = "shoe_code";

            /**
             * STATUS, STATUS_FILTER and STATUS_ALT all hold status, so they name one field.
             */
            public static final String STATUS = "status";

            public static final String IS_GROUP = "is_group";

            public static final String ROOM_TYPE = "room_type";

            public static final String IS_SHARE = "is_share";

            public static final String EXTENSION = "extension";

            public static final String AUDIT_ID = "audit_id";

            public static final String EXAM_ID = "exam_id";

            public static final String BEFORE_EXAM_ID = "before_exam_id";

            public static final String CHART_FLAG = "chart_flag";

            public static final String PLATFORM_TYPE = "platform_type";

            public static final String FLAG = "flag";

            public static final String IS_TODAY = "is_today";

            public static final String MORBIDITY_DATE = "morbidity_date";

            public static final String SEE_DATE = "see_date";

            public static final String CONFIRMED_DATE = "confirmed_date";

            public static final String CONFIRMED_HOSPITAL = "confirmed_hospital";

            /**
             * Uses an underscore. ACCESS_TOKEN_CAMEL holds accessToken, a different string, so a
             * value sent under one name is not found under the other.
             */
            public static final String ACCESS_TOKEN = "access_token";

            public static final String ATTACH_NUM = "attach_num";

            public static final String WEIGHT_NUM = "weight_num";

            public static final String HEIGHT_NUM = "height_num";

            public static final String BLOOD_TYPE = "blood_type";

            public static final String MEDICAL_CONDITION = "medical_condition";

            public static final String ALLERGY = "allergy";

            public static final String DRUG_CONDITION = "drug_condition";

            public static final String DISEASE_IDS = "disease_ids";

            public static final String BABY_ID = "baby_id";

            public static final String STUDENT_NAME = "student_name";

            public static final String DISEASE = "disease";

            public static final String COOR = "coor";

            public static final String START_TIME = "start_time";

            public static final String END_TIME = "end_time";

            public static final String RANGE_RADIUS = "range_radius";

            public static final String UID = "uid";

            public static final String RANGE_NAME = "range_name";

            /**
             * Same text as START_TIME, and END_TIME_RANGE below matches END_TIME. In one map, a
             * range start and a plain start would overwrite each other.
             */
            public static final String START_TIME_RANGE = "start_time";

            public static final String END_TIME_RANGE = "end_time";

            public static final String DEV_QR = "dev_qr";

            public static final String USER_TYPE = "user_type";

            public static final String CODE = "code";

            public static final String DETAIL = "detail";

            public static final String GENDER = "gender";

            /**
             * Same text as TYPE_REQ.
             */
            public static final String TYPE = "type";

            /**
             * Differs from PASS_WORD, whose value has an underscore inside, so the two name
             * different fields.
             */
            public static final String PASSWORD = "password";

            /** token */
            public static final String ACCESS_TOKEN_CAMEL = "accessToken";

            public static final String UPDATE_TIME = "update_time";

            public static final String SCHOOL_ID = "school_id";

            public static final String UNAME = "uname";

            public static final String PAGE_SIZE = "page_size";

            public static final String CLASS_ID = "class_id";

            public static final String USER_ID = "user_id";

            public static final String GRANT_TYPE = "grant_type";

            public static final String CLIENT_ID = "client_id";

            public static final String CLIENT_SECRET = "client_secret";

            /**
             * DEVICE_TOKEN, DEVICE_TOKEN_ALT and DEVICE_TOKEN_ALT2 all hold device_token.
             */
            public static final String DEVICE_TOKEN = "device_token";

            public static final String COME_FROM = "come_from";

            public static final String USERNAME = "username";

            public static final String OLD_PASSWORD = "old_password";

            public static final String NEW_PASSWORD = "new_password";

            public static final String VERIFY_NEW_PASSWORD = "verify_new_password";

            public static final String STATUS_FILTER = "status";

            public static final String LEAVE_ID = "leave_id";

            public static final String LEAVE_CLASS_ID = "class_id";

            public static final String REASON = "reason";

            public static final String STUDENT_ID = "student_id";

            public static final String ID = "id";

            public static final String AREA_NUMBER = "area_number";

            public static final String SCHOOL_LEVEL = "school_level";

            public static final String SCHOOL_NAME = "school_name";

            public static final String CLIENT_ID_ALT = "client_id";

            public static final String DEVICE_TOKEN_ALT = "device_token";

            public static final String APP_ID = "app_id";

            public static final String MOBILE = "mobile";

            public static final String COUNT = "count";

            public static final String PAGE = "page";

            public static final String VERIFY_CODE = "verify_code";

            public static final String NEW_PASSWORD_ALT = "new_password";

            public static final String VERIFY_NEW_PASSWORD_ALT = "verify_new_password";

            public static final String PLATFORM_UID = "platform_uid";

            /** 图片名称 */
            public static final String PIC = "pic";

            public static final String ROOM_UUID = "room_uuid";

            public static final String CATEGORY_ID = "category_id";

            public static final String ROOM_ID = "room_id";

            public static final String PAGE_ALT = "page";

            public static final String COUNT_ALT = "count";

            /** 房间名称 */
            public static final String ROOM_NAME = "room_name";

            public static final String ROOM_INTRO = "room_intro";

            public static final String UIDS = "uids";

            public static final String ROOM_UUID_ALT = "room_uuid";

            public static final String TYPE_ID = "type_id";

            public static final String TYPE_IDS = "type_ids";

            public static final String TYPE_DATA = "type_data";

            public static final String ARTICLE_ID = "article_id";

            public static final String NAME = "name";

            public static final String FIRST_TYPE_ID = "first_type_id";

            public static final String PHOTO_IDS = "photo_ids";

            public static final String MESSAGE_ID_ALT = "message_id";

            public static final String ATTACH_IDS = "attach_ids";

            public static final String MAIL_ID = "mail_id";

            public static final String RELATE_ID_ALT = "relate_id";

            public static final String FIRST_RELATE_ID = "first_relate_id";

            public static final String REALNAME = "realname";

            public static final String GRADE_ID = "grade_id";

            public static final String CLASS_NAME = "class_name";

            public static final String START_DATE = "start_date";

            public static final String CITY_LOCATION = "city_location";

            public static final String CONTACT_PHONE = "contact_phone";

            public static final String ACTIVITY_ID = "activity_id";

            public static final String REGISTER_NUM = "register_num";

            public static final String REMARK = "remark";

            public static final String UUID = "uuid";

            public static final String ATTACH_SIZE_ALT = "attach_size";

            public static final String UIDS_ALT = "uids";

            public static final String ATTACH_JSON = "attach_json";

            public static final String HEIGHT = "height";

            public static final String WIDTH = "width";

            public static final String PLACE = "place";

            public static final String UNIQUE_TAG = "unique_tag";

            public static final String RELATE_ID = "relate_id";

            public static final String NEW_LOGIN_NAME = "new_login_name";

            /** 登录名 */
            public static final String LOGIN_NAME = "login_name";

            public static final String BIRTHDAY = "birthday";

            /** 关系 */
            public static final String RELATIVE_NAME = "relative_name";

            public static final String TYPE_REQ = "type";

            public static final String SEND_TYPE = "send_type";

            /** 发布时间 */
            public static final String PUBLIC_TIME = "public_time";

            public static final String DESCRIPTION = "description";

            public static final String TITLE = "title";

            public static final String ALBUM_ID = "album_id";

            /** 芳踪编号 */
            public static final String FOOTPRINT_ID = "footprint_id";

            public static final String LONGITUDE = "longitude";

            public static final String LATITUDE = "latitude";

            public static final String AREA_NUMBER_REQ = "area_number";

            public static final String SCOPE = "scope";

            /** 多个宝宝ID集合 */
            public static final String STUDENT_IDS = "student_ids";

            /**
             * classids has no underscore, unlike photo_ids, attach_ids and student_ids.
             * CLASSIDS_LIST, CLASS_IDS_LIST and CLASS_IDS all hold this same text.
             */
            public static final String CLASSIDS_LIST = "classids";

            public static final String CURRICULUM_ID = "curriculum_id";

            public static final String REPORT_TIME = "report_time";

            /** 话题ID */
            public static final String TOPIC_ID = "topic_id";

            public static final String REPLY_ID = "reply_id";

            public static final String EASEMOB_ID = "easemob_id";

            public static final String EXPIRES_TIME = "expires_time";

            public static final String FILTER_ME = "filter_me";

            public static final String TRANSFER_NAME = "transfer_name";

            public static final String TRANSFER_RELATE = "transfer_relate";

            public static final String IS_DEFAULT = "is_default";

            public static final String TRANSFER_ID = "transfer_id";

            public static final String IS_REMOVE_ALL = "is_remove_all";

            public static final String IS_SYNC = "is_sync";

            public static final String TRANSFER_CARD = "transfer_card";

            public static final String STATUS_ALT = "status";

            public static final String PHRASE_ID = "phrase_id";

            public static final String PHRASE = "phrase";

            public static final String ORDER_NUM_ALT = "order_num";

            public static final String FLIP_ID = "flip_id";

            public static final String MESSAGE_IDS = "message_ids";

            public static final String HOMEWORK_IDS = "homework_ids";

            public static final String FLIP_IDS = "flip_ids";

            public static final String FAVORITE_SID = "favorite_sid";

            public static final String COMMENT_ID = "comment_id";

            /**
             * Same text as SAVE_PATH. The size and length pairs below match the same way.
             */
            public static final String SAVE_PATH_ALT = "savepath";

            public static final String SIZE_ALT = "size";

            public static final String LENGTH_ALT = "length";

            public static final String CLASS_IDS_LIST = "classids";

            public static final String LENGTH = "length";

            public static final String SIZE = "size";

            public static final String SAVE_PATH = "savepath";

            public static final String IS_PUB = "is_pub";

            public static final String REAL_NAME = "real_name";

            public static final String CLASS_IDS = "classids";

            public static final String HOMEWORK_ID = "homework_id";

            public static final String FINISH_TIME = "finish_time";

            public static final String MESSAGE_ID = "message_id";

            public static final String MARK_ALT = "mark";

            public static final String CLASS_ID_REQ = "class_id";

            public static final String TEACHER_NAME = "teacher_name";

            public static final String SCHOOL_ID_REQ = "school_id";

            public static final String ADDRESS = "address";

            public static final String TEMPERATURE = "temperature";

            /**
             * The value is detail, identical to DETAIL. The neighbouring _CAMEL fields are
             * likewise lower-case, one with an underscore.
             */
            public static final String DETAIL_CAMEL = "detail";

            public static final String MESSAGE_TYPE_CAMEL = "message_type";

            public static final String MP4_CAMEL = "mp4";

            public static final String PIC_ALT = "pic";

            public static final String EXT = "ext";

            public static final String DEVICE_TOKEN_ALT2 = "device_token";

            public static final String FOOTPRINT_ID_ALT = "footprint_id";

            public static final String COME_FROM_ALT = "come_from";

            public static final String REPLY_COMMENT_ID = "reply_comment_id";

            /**
             * pass_word is a different field name from password; the only difference is the
             * underscore.
             */
            public static final String PASS_WORD = "pass_word";

            public static final String REFRESH_TOKEN = "refresh_token";

            public static final String BABY_NAME = "baby_name";
        }

    }

    /**
     * Levels numbered 1 to 4 with no 0. An unassigned int field, which is 0, therefore matches no
     * level.
     */
    public class SCHOOL_LEVEL {
        public static final int PRIMARY_SCHOOL = 1;// 小学
        public static final int MIDDLE_SCHOOL = 2;// 中学
        public static final int HIGH_SCHOOL = 3;//  * 高中
        public static final int UNIVERSITY = 4;//  * 大学

        /**
         * Defined from PRIMARY_SCHOOL rather than a literal, so it stays equal to PRIMARY_SCHOOL
         * (1) if that value changes. It is still a compile-time constant because PRIMARY_SCHOOL is
         * one.
         */
        public static final int SCHOOL_LEVEL_DEFAULT = PRIMARY_SCHOOL;
    }

    /**
     * Key strings under an argument grouping. As elsewhere, two names with the same text address
     * the same entry.
     */
    public class ARG {
        public class KEY {
            public static final String USER_ID = "user_id";

            /**
             * Same text as USER_ID. POSITION_ALT and POSITION also share a value.
             */
            public static final String USER_ID_ALT = "user_id";

            public static final String STUDENT_ID = "student_id";

            public static final String BABY = "baby";

            public static final String MOBILE = "mobile";

            public static final String GROUP_INTRO = "group_intro";

            public static final String VERIFY_CODE = "verify_code";

            public static final String GROUP_NAME = "group_name";

            public static final String TYPE = "type";

            public static final String NOTIFICATION = "notification";

            public static final String CONTACT = "contact";

            public static final String CHAT_MESSAGE = "chat_message";

            public static final String USER = "user";

            public static final String PARENT = "parent";

            public static final String TIMESTAMP = "timestamp";

            public static final String STUDENT_YUNDUO_LOCUSES = "student_yunduo_locuses";

            public static final String RESULT = "result";

            public static final String COOR = "coor";

            public static final String POSITION = "position";

            public static final String ITEM_NEW_FRIENDS = "item_new_friends";

            public static final String ITEM_GROUPS = "item_groups";

            public static final String ITEM_CHATROOM = "item_chatroom";

            public static final String ITEM_ROBOTS = "item_robots";

            public static final String MSG_TYPE = "msgtype";

            public static final String CONFLICT = "conflict";

            public static final String IS_DELETED = "is_deleted";

            public static final String IS_PRAISED = "is_praised";

            /**
             * Written in camel case, unlike most neighbours. The exact mixed-case text must be
             * used because String.equals is case-sensitive.
             */
            public static final String START_GROUP_CHAT_TYPE = "startGroupChatType";

            /**
             * access_token and oauth_token on the next declaration are different strings, so they
             * address separate entries.
             */
            public static final String ACCESS_TOKEN = "access_token";

            public static final String OAUTH_TOKEN = "oauth_token";

            public static final String HAS_PASSWORD = "has_password";

            public static final String CHANGE_CLASS = "change_class";

            public static final String AUDIT_ID = "audit_id";

            public static final String VERIFY_STATUS = "verify_status";

            public static final String SHOW_FROM_USER = "show_from_user";

            public static final String HISTORY_SCORES = "history_scores";

            public static final String EXAM = "exam";

            public static final String TYPE_LIST = "type_list";

            public static final String IS_ACTIVITY = "is_activity";

            public static final String DO_NOT_CHANGE = "do_not_change";

            public static final String CAN_NOT_CANCEL = "can_not_cancel";

            public static final String TITLE = "title";

            public static final String POSTED = "posted";

            public static final String URIS = "uris";

            public static final String COUNT = "count";

            public static final String COMMENTS = "comments";

            public static final String FAVORITE_CHANGE = "favorate_change";

            public static final String CLEAR_CHAT_LOG = "clear_chat_log";

            public static final String CONTENT = "content";

            public static final String MESSAGE_ID = "message_id";

            public static final String CONTACTS = "contacts";

            public static final String NOTIFICATION_FROM = "notification_from";

            public static final String MODE = "mode";

            public static final String NOTIFICATION_TYPE = "notification_type";

            public static final String CURRENT_INDEX = "current_index";

            public static final String CLASS_ID = "class_id";

            public static final String SCHOOL_TRANSFERS = "school_transfers";

            public static final String HEALTH_CARD = "health_card";

            public static final String ATTACHMENTS = "attachments";

            public static final String GROWTH_FILE = "growth_file";

            public static final String HEALTH_LOG = "health_log";

            public static final String FOOTPRINT = "footprint";

            public static final String CLASSES = "classes";

            public static final String CLASS_NAME = "class_name";

            public static final String GRADES = "grades";

            public static final String CHOOSE = "choose";

            public static final String HOMEWORK = "homework";

            public static final String INFO = "info";

            public static final String MESSAGE = "message";

            public static final String KEY = "key";

            public static final String ALBUM = "album";

            public static final String BABY_ID = "baby_id";

            public static final String CURRICULUM_ID = "curriculum_id";

            public static final String CURRICULUM = "curriculum";

            public static final String HOMEWORK_ID = "homework_id";

            public static final String IS_FROM_COLLECTION = "is_from_collection";

            public static final String PHOTO = "photo";

            public static final String CURRENT_BABY = "current_baby";

            public static final String IS_SINGLE_CHOICE = "is_single_choice";

            public static final String CHOSEN_CITY = "chosen_city";

            public static final String AREA_NUMBER = "area_number";

            public static final String SCHOOL_ID = "school_id";

            public static final String SCHOOL_NAME = "school_name";

            public static final String APP_ID = "app_id";

            public static final String STATUS = "status";

            /**
             * Unlike the lower-case values around it, this text is upper case. Under
             * case-sensitive comparison, is_update would not match it.
             */
            public static final String IS_UPDATE = "IS_UPDATE";

            public static final String CITY_LIST = "city_list";

            public static final String CURRENT_CITY = "current_city";

            public static final String CHOSEN_SCHOOL = "chosen_school";

            public static final String POSITION_ALT = "position";

            public static final String IS_CHECK_SCHOOL = "is_check_school";

            public static final String COOK_BOOK = "cook_book";

            public static final String ID_LIST = "id_list";

            public static final String GUIDE = "guide";

            public static final String PASSWORD = "password";

            public static final String URL = "url";

            public static final String IS_MY_BABY = "is_my_baby";

            public static final String IS_CONFIRM = "is_confirm";

            public static final String VIDEO_PATH = "video_path";

            public static final String VIDEO_TIME = "video_time";

            public static final String CLASS_FLIPS_ID = "class_flips_id";

            public static final String VIDEO_DRAFT = "video_draft";

            public static final String AREA_NUM = "area_num";

            public static final String STUDENT_NAME = "student_name";

            public static final String LEAVE_TYPES = "leave_types";

            public static final String LEAVE_TYPE = "leave_type";

            public static final String BABY_LIST = "baby_list";

            public static final String IS_SHARE = "is_share";

            public static final String MAIL_ID = "mail_id";

            public static final String USER_TYPE = "user_type";

            public static final String HINT = "hint";

            public static final String IS_VOICE_CALL = "is_voice_call";

            public static final String IS_VIDEO_CALL = "is_video_call";

            public static final String ACCOUNT_REMOVED = "account_removed";

            public static final String DELETE_ABLE = "delete_able";

            public static final String RELATE_ID = "relate_id";

            public static final String USER_NAME = "user_name";

            public static final String BOOK = "book";

            public static final String INVITE = "invite";

            public static final String TOPIC = "topic";

            public static final String IMAGE_PATH = "image_path";

        }
    }

    /**
     * States numbered 0 to 5 without gaps, so v is one of them exactly when 0 <= v && v <= 5. An
     * int field never assigned starts at IDLE, because 0 is the int default.
     */
    public class CHAT_CONNECTION_STATE {
        public static final int IDLE = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int DISCONNECTED = 3;
        public static final int RECONNECTING = 4;
        public static final int ERROR = 5;

    }

    /**
     * Unlike the ACTION strings, these have no package-style stem. Another component using the
     * same short text in the same broadcast scope would match them.
     */
    public class BROADCAST {

        public static final String CONTACTS_UPDATED_BROADCAST = "contacts_updated";

        public static final String NEW_MESSAGE_RECEIVED_BROADCAST = "new_message_received";

        public static final String NEW_CHAT_MESSAGE_BROADCAST = "new_chat_message_received";
        public static final String NEW_GROUP_CHAT_MESSAGE_BROADCAST = "new_group_chat_message_received";

    }

    /**
     * Each action is PACKAGE_PREFIX followed by action. and an upper-case name, written out in
     * full, so changing PACKAGE_PREFIX leaves these strings unchanged.
     */
    public class ACTION {
        public static final String CHECK_CHAT_CONNECTION_ACTION = "com.duxue123.android.child.action.CHECK_CHAT_CONNECTION";
        public static final String DISCONNECT_CHAT_ACTION = "com.duxue123.android.child.action.DISCONNECT_CHAT";
    }

    /**
     * LOGGED_OUT is 0, the default of an int field, so a state never assigned reads as logged out.
     */
    public class LOGIN_STATE {
        /** ui has logged out */
        public static final int LOGGED_OUT = 0;
        /** ui has logged in */
        public static final int LOGGED_IN = 1;
        /** ui has logged in failed */
        public static final int LOGIN_FAILED = 2;
    }

    /**
     * Fixed identifiers, not positions. The values 8, 2, 4, 6 and 126 are out of order and have
     * gaps, so they cannot index a five-element array; a table keyed by them would need a map or a
     * switch.
     */
    public class LEAVE_TYPE_ID {

        /** 病假 */
        public static final int LEAVE_TYPE_SICK = 8;

        /** 事假 */
        public static final int LEAVE_TYPE_PERSONAL = 2;

        /** 家庭原因 */
        public static final int LEAVE_TYPE_FAMILY = 4;

        /** 旷课 */
        public static final int LEAVE_TYPE_ABSENCE = 6;

        /** 其他 */
        public static final int LEAVE_TYPE_OTHER = 126;

    }

    /**
     * Twenty-four consecutive codes with REQUEST_CODE_n = 22221 + n, e.g. REQUEST_CODE_10 is
     * 22231, and the next free value is 22246. All stay below 65536, as a fragment's
     * startActivityForResult requires, since it accepts only codes in the lower 16 bits.
     */
    public class REQUEST_CODE {

        public static final int REQUEST_CODE_1 = 22222;

        public static final int REQUEST_CODE_2 = 22223;

        public static final int REQUEST_CODE_3 = 22224;

        public static final int REQUEST_CODE_4 = 22225;

        public static final int REQUEST_CODE_5 = 22226;

        public static final int REQUEST_CODE_6 = 22227;

        public static final int REQUEST_CODE_7 = 22228;

        public static final int REQUEST_CODE_8 = 22229;

        public static final int REQUEST_CODE_9 = 22230;

        public static final int REQUEST_CODE_10 = 22231;

        public static final int REQUEST_CODE_11 = 22232;

        public static final int REQUEST_CODE_12 = 22233;

        public static final int REQUEST_CODE_13 = 22234;

        public static final int REQUEST_CODE_14 = 22235;

        public static final int REQUEST_CODE_15 = 22236;

        public static final int REQUEST_CODE_16 = 22237;

        public static final int REQUEST_CODE_17 = 22238;

        public static final int REQUEST_CODE_18 = 22239;

        public static final int REQUEST_CODE_19 = 22240;

        public static final int REQUEST_CODE_20 = 22241;

        public static final int REQUEST_CODE_21 = 22242;

        public static final int REQUEST_CODE_22 = 22243;

        public static final int REQUEST_CODE_23 = 22244;

        public static final int REQUEST_CODE_24 = 22245;
    }

    public class CATEGORY_TYPE {
        /**
         * 0x10 is 16 in decimal. It is the only value in this group.
         */
        public static final int CATEGORY_TYPE_DEFAULT = 0x10;
    }

    /**
     * QR_TYPE_UNKNOWN is 0, the int default, so a type never assigned reads as unknown rather than
     * user or class.
     */
    public class QR_CODE {
        public static final int QR_TYPE_UNKNOWN = 0;
        public static final int QR_TYPE_USER = 1;
        public static final int QR_TYPE_CLASS = 2;
    }
}
