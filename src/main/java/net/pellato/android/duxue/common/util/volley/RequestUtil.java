/*
 * Builds request URLs and the key-value parameter maps sent with them. The URL builders fill "%s"
 * placeholders from left to right with the arguments, then put the result after a root taken from
 * AppConfig: the base URL, the OAuth URL, or one of two Yunduo domains. Each params method builds
 * a new TreeMap, so its keys iterate in ascending order whatever order they were put in. Many of
 * them also read the access token, device UUID or current class id from the Common singleton at
 * the moment they are called. The class keeps no state between calls, so the methods can be called
 * in any order.
 */
package net.pellato.android.duxue.common.util.volley;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.config.AppConfig;

/**
 * Has only static methods and no fields. Each call returns a map created inside that call, so a
 * caller may add or remove entries without affecting any later call.
 */
public class RequestUtil {

    /**
     * Plain concatenation with no separator handling. Either the base URL must end with a slash or
     * the path must start with one, because nothing is inserted between them. For example, a base
     * ending in "/" plus "user/info" gives base + "user/info".
     */
    public static String buildUrl(String url){
        return AppConfig.getInstance().getBaseUrl() + url;
    }

    /**
     * Fills placeholders from the string arguments and then prefixes the base URL. A path with no
     * placeholder takes a ".json" resource name instead. For example, "class/%s/notice/%S" with
     * "12" and "99" first becomes "class/%s/notice/%s", then "class/12/notice/99", and is returned
     * as base + "class/12/notice/99".
     */
    public static String buildFormattedUrl(String pathFormat, String... parameters){
        String url;
        // Upper-case "%S" is accepted as a synonym. Every occurrence is rewritten to "%s" before
        // the loop, so both spellings are filled in the same left-to-right order.
        if (pathFormat.indexOf("%S") != -1){
            pathFormat = pathFormat.replace("%S", "%s");
        }
        if (pathFormat.indexOf("%s") != -1) {
            if (parameters.length != 0) {
                // Each argument fills at most one placeholder, in order. Once no "%s" is left, the
                // indexOf check skips the rest, so extra arguments are ignored. Too few arguments
                // leave the literal "%s" in the URL.
                for (int cursor = 0; cursor < parameters.length; cursor++) {
                    // A null argument is skipped without using up a placeholder, so the next
                    // non-null argument takes that slot. For example, ("12", null, "34") fills
                    // "a/%s/b/%s" as "a/12/b/34". quoteReplacement is needed because replaceFirst
                    // treats "$" and "\" in the replacement as group references and escapes. A
                    // value such as "x$1" would otherwise throw or be rewritten.
                    if (pathFormat.indexOf("%s") != -1 && parameters[cursor] != null)
                        pathFormat = pathFormat.replaceFirst("%s", Matcher.quoteReplacement(parameters[cursor]));
                }
            }
            // The base URL is added only after substitution, so a placeholder can never match text
            // inside the base URL.
            url = buildUrl(pathFormat);
        } else {
            // no placeholder: the first parameter is appended as a .json resource
            if (!pathFormat.endsWith("/") && parameters.length > 0)
                pathFormat += "/";
            // parameters[0] is read without a length check, so this branch needs at least one
            // argument. Only the first argument is used. For example, "news" with "7" gives base +
            // "news/7.json", and "news/" with "7" gives the same result because no second slash is
            // added.
            url = AppConfig.getInstance().getBaseUrl() + pathFormat + parameters[0] + ".json";
        }
        return url;
    }
    /**
     * Integer form of buildFormattedUrl, with the same placeholder rules and the same ".json"
     * fallback. For example, "class/%s/exam/%s" with 5 and 17 gives base + "class/5/exam/17".
     */
    public static String buildIndexedUrl(String pathFormat, int... parameters){
        String url;
        if (pathFormat.indexOf("%S") != -1){
            pathFormat = pathFormat.replace("%S", "%s");
        }
        if (pathFormat.indexOf("%s") != -1) {
            if (parameters.length != 0) {
                for (int cursor = 0; cursor < parameters.length; cursor++) {
                    // Unlike the string form, every int takes a placeholder, because ints cannot
                    // be null. No quoteReplacement is needed: "" + int gives only digits and
                    // possibly a leading minus, for example -3 becomes "-3", and neither has a
                    // special meaning in a replacement string.
                    if (pathFormat.indexOf("%s") != -1)
                        pathFormat = pathFormat.replaceFirst("%s", "" + parameters[cursor]);
                }
            }
            url = buildUrl(pathFormat);
        } else {
            if (!pathFormat.endsWith("/") && parameters.length > 0)
                pathFormat += "/";
            // The first int becomes the resource name. For example, "exam" with 3 gives base +
            // "exam/3.json". With no ints, the parameters[0] read fails just as in the string
            // form.
            url = AppConfig.getInstance().getBaseUrl() + pathFormat + parameters[0] + ".json";
        }
        return url;
    }
    /**
     * Picks the root by flag only: the OAuth URL when isLogin is true, otherwise the base URL. The
     * path is appended with no placeholder handling and no slash added.
     */
    public static String buildUrlForDomain(String urlString, boolean isLogin){
        if (isLogin){
            return AppConfig.getInstance().getOauthUrl() + urlString;
        }
        return AppConfig.getInstance().getBaseUrl() + urlString;
    }


    /**
     * Returns the empty string, not null, when the access config or its Yunduo entry is missing,
     * so callers can check isEmpty before sending. Unlike the other builders, a path with no
     * placeholder is used as is, with no ".json" suffix. For example, "school/%s" with 8 and
     * isApiService true gives the API domain + "school/8".
     */
    public static String buildYunduoUrl(String pathFormat, boolean isApiService, int... parameters){
        String requestUrl = "";
        // Both getAccessConfig and getYunduo are checked for null before any domain is read,
        // because the URL cannot be built without them.
        if (AppConfig.getInstance().getAccessConfig()!= null && AppConfig.getInstance().getAccessConfig().getYunduo()!= null){
            String url = pathFormat;
            String key = "";
            if (url.indexOf("%S") != -1){
                url = url.replace("%S", "%s");
            }
            if (url.indexOf("%s") != -1) {
                // The null check covers a caller that passes an explicit null for the varargs
                // array. In that case the placeholders stay unfilled but a URL is still returned.
                if (parameters != null && parameters.length != 0) {
                    for (int cursor = 0; cursor < parameters.length; cursor++) {
                        if (url.indexOf("%s") != -1)
                            url = url.replaceFirst("%s", "" + parameters[cursor]);
                    }
                }
            }
            // isApiService picks the API domain, and false picks the app domain. Either domain is
            // joined directly to the path, so the same slash rule as buildUrl applies.
            if (isApiService){
                key = AppConfig.getInstance().getAccessConfig().getYunduo().getApiDomain();
                requestUrl = key + url;
            } else {
                key = AppConfig.getInstance().getAccessConfig().getYunduo().getAppDomain();
                requestUrl = key + url;
            }
        }
        return requestUrl;
    }

    /**
     * A null appId is stored as a null value. TreeMap accepts null values, but not null keys.
     */
    public static Map<String, String> appIdParams(String appId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_id", appId);
        return map;
    }
    public static Map<String, String> schoolNameParams(String schoolName){
        Map<String, String> map = new TreeMap<>();
        // A null or empty name (the first, unfiltered page) yields an empty map, not an empty
        // "school_name" entry.
        if (!TextUtils.isEmpty(schoolName)){
            map.put("school_name", schoolName);
        }
        return map;
    }
    /**
     * type_id is sent only for a positive typeId, so 0 or a negative value leaves the key out.
     * Every other entry is put unconditionally, and a null String argument is stored as a null
     * value instead of being dropped.
     */
    public static Map<String, String> noticePublishParams(int classId, int typeId, int studentId, String title, String description, String uniqueTag, int attachNum, String attachJson){
        Map<String, String> map = new TreeMap<>();
        map.put("student_id", studentId + "");
        if (typeId > 0){
            map.put("type_id",typeId + "");
        }
        map.put("title", title);
        map.put("detail", description);
        map.put("class_id", classId + "");
        map.put("unique_tag",uniqueTag);
        map.put("attach_num",attachNum + "" );
        map.put("attach_json",attachJson);
        return map;
    }
    /**
     * Height and weight are omitted when zero or negative, so an unknown measure is left out
     * rather than sent as "0". For example, height 0 and weight 42 produce only weight_num "42" of
     * the two. The String fields are always present, even when null.
     */
    public static Map<String, String> healthRecordParams(String bloodTypeString, int height, String medicalConditionString, String allergyString, String drugCondition, String phone, int weight){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("blood_type",bloodTypeString);
        if (height > 0){
            map.put("height_num", height + "");
        }
        if (weight > 0){
            map.put("weight_num", weight + "");
        }
        map.put("medical_condition", medicalConditionString);
        map.put("allergy", allergyString);
        map.put("drug_condition", drugCondition);
        map.put("telephone", phone);
        return map;
    }
    /**
     * class_id is left out only for exactly 0. A negative classId is still sent, for example as
     * "-1".
     */
    public static Map<String, String> studentDetailParams(int studentId, int classId, String detail){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("detail", detail);
        map.put("student_id", studentId + "");
        if (classId != 0){
            map.put("class_id", classId + "");
        }
        return map;
    }

    /**
     * update_time is mapped to null. containsKey reports the key as present while get returns
     * null, so code that walks the entries sees the key with a null value.
     */
    public static Map<String, String> classUpdateParams(int classId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId + "");
        map.put("update_time", null);
        return map;
    }

    /**
     * The access token is read once, when the map is built. The map keeps the String returned
     * then, so a token refreshed later in Common does not reach a map built earlier. Build the map
     * just before the request.
     */
    public static Map<String, String> userTokenParams(int userId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("uid", userId+"");
        return map;
    }

    /**
     * classId is a String here and is stored unchanged. The int times are converted to decimal
     * text.
     */
    public static Map<String, String> classTimeRangeParams(String classId, int startTime, int endTime){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId);
        map.put("start_time", startTime + "");
        map.put("end_time", endTime + "");
        return map;
    }

    /**
     * Keeps access_token, first_type_id, type_ids, type_data and class_id in every case.
     * student_id is dropped only when null, so an empty string is still sent. The other String
     * fields are dropped when null or empty, and the int dates and times are dropped when exactly
     * 0. For example, startTime 0 with endTime 1000 sends end_time "1000" and no start_time.
     */
    public static Map<String, String> sickLeaveParams(String studentIds, String first_type_id, String type_ids, String type_data,String disease_ids, String disease,int classId, String reason, int startTime, int endTime, String flag, int morbidity_date,
                                                      int see_date, int confirmed_date, String confirmed_hospital,String place,String temperature,String address){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        if (studentIds != null){
            map.put("student_id", studentIds);
        }
        map.put("first_type_id", first_type_id);
        map.put("type_ids", type_ids);
        map.put("type_data", type_data);

        if (!TextUtils.isEmpty(disease_ids)){
            map.put("disease_ids", disease_ids);
        }
        if (!TextUtils.isEmpty(disease)){
            map.put("disease", disease);
        }
        map.put("class_id", String.valueOf(classId));

        if (!TextUtils.isEmpty(reason)){
            map.put("reason", reason);
        }
        if (startTime != 0){
            map.put("start_time", String.valueOf(startTime));
        }
        if (endTime != 0){
            map.put("end_time", String.valueOf(endTime));
        }
        if (!TextUtils.isEmpty(flag)){
            // flag is non-empty on this path, and String.valueOf of a non-null String returns that
            // same string, so the value is stored unchanged.
            map.put("flag", String.valueOf(flag));
        }

        if(morbidity_date != 0){
            map.put("morbidity_date", String.valueOf(morbidity_date));
        }
        if(see_date != 0){
            map.put("see_date", String.valueOf(see_date));
        }
        if(confirmed_date != 0){
            map.put("confirmed_date", String.valueOf(confirmed_date));
        }
        if(!TextUtils.isEmpty(confirmed_hospital)){
            map.put("confirmed_hospital", confirmed_hospital);
        }
        if(!TextUtils.isEmpty(place)){
            map.put("place", place);
        }
        if(!TextUtils.isEmpty(temperature)){
            map.put("temperature", temperature);
        }
        if(!TextUtils.isEmpty(address)){
            map.put("address", address);
        }
        return map;
    }

    /**
     * The int flag is sent under the key "status" as decimal text, for example 2 becomes "2".
     */
    public static Map<String, String> statusParams(int flag){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("status", flag + "");
        return map;
    }

    /**
     * Both times are always sent, even when 0, unlike the optional times in sickLeaveParams.
     */
    public static Map<String, String> timeRangeParams(int startTime, int endTime){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("start_time", startTime+"");
        map.put("end_time", endTime+"");
        return map;
    }

    /**
     * Nothing here compares newPwd with confirmNewPwd. Both are stored as given, and null values
     * stay null.
     */
    public static Map<String, String> changePasswordParams(String password, String newPwd, String confirmNewPwd) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("old_password", password);
        map.put("new_password", newPwd);
        map.put("verify_new_password", confirmNewPwd);
        return map;
    }
    /**
     * Carries the current access token alongside the mobile number and verification code, all read
     * or passed at call time.
     */
    public static Map<String, String> resetPasswordParams(String phone, String verifyCode, String newPwd, String confirmNewPwd) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("mobile", phone);
        map.put("verify_code", verifyCode);
        map.put("new_password", newPwd);
        map.put("verify_new_password", confirmNewPwd);
        return map;
    }

    /**
     * curriculum_id is added only for a positive id, while type is always present.
     */
    public static Map<String, String> curriculumTypeParams(int type, int curriculumId) {
        Map<String, String> map = new TreeMap<String, String>();
        if (curriculumId > 0){
            map.put("curriculum_id", curriculumId + "");
        }
        map.put("type", type + "");
        return map;
    }

    /**
     * class_id comes from Common's current class id at call time rather than from an argument.
     * Switching classes therefore changes which class later maps refer to.
     */
    public static Map<String, String> pagedClassParams(int page, int pageSize){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("page", page + "");
        map.put("count", pageSize + "");
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    /**
     * The key for class ids is "classids", with no underscore, and holds the classIds string as
     * given, for example a joined list.
     */
    public static Map<String, String> homeworkPublishParams(String classIds, String title, String description, int finishTime, int curriculumId, int attachNum, String attachJson, String uniqueTag){
        Map<String, String> map = new TreeMap<String, String>();

        map.put("classids", classIds);
        if (curriculumId > 0){
            map.put("curriculum_id", curriculumId + "");
        }
        // title must be non-null, because equals is called on it. An empty title omits "title"
        // entirely instead of sending an empty title.
        if (!title.equals("")){
            map.put("title", title);
        }
        map.put("detail", description);
        map.put("finish_time", finishTime + "");
        map.put("attach_num", attachNum + "");
        map.put("attach_json", attachJson);
        map.put("unique_tag",uniqueTag);
        return map;
    }
    /**
     * isRemoveAll is an int flag and is sent as decimal text, for example 1 becomes "1".
     */
    public static Map<String, String> removeAllParams(int isRemoveAll, int classId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("is_remove_all", isRemoveAll + "");
        map.put("class_id", classId + "");
        return map;
    }
    /**
     * Every argument is stored unconditionally. Unlike homeworkPublishParams, an empty title is
     * still sent here.
     */
    public static Map<String, String> sendNoticeParams(int sendType, String classIds, String title, String description, int attachNum, String attachJson, String uniqueTag){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("classids", classIds);
        map.put("title", title);
        map.put("detail", description);
        map.put("attach_num", attachNum+"");
        map.put("attach_json",attachJson);
        map.put("unique_tag", uniqueTag);
        map.put("send_type", sendType + "");
        return map;
    }
    /**
     * The current class id is read from Common when called, so the map reflects the class selected
     * at that moment.
     */
    public static Map<String, String> currentClassParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    /**
     * fileKey is sent under "savepath" and fileSize under "size". length and isShare are ints
     * converted to decimal text.
     */
    public static Map<String, String> uploadFileParams(String fileKey, int fileSize, int length, String photoCommentString, String classIds, int isShare) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("savepath", fileKey);
        map.put("size", fileSize + "");
        map.put("length", length + "");
        map.put("detail", photoCommentString);
        map.put("classids", classIds);
        map.put("is_share", isShare + "");
        return map;
    }

    /**
     * Same class source as currentClassParams, with the is_remove_all flag added.
     */
    public static Map<String, String> currentClassRemoveAllParams(int isRemoveAll) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        map.put("is_remove_all", isRemoveAll + "");
        return map;
    }

    /**
     * class_id is omitted when classId is 0. The type argument is stored under "message_type".
     */
    public static Map<String, String> messageRelateParams(int relateId, int classId, String type) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("relate_id", relateId + "");
        if (classId != 0){
            map.put("class_id", classId + "");
        }
        map.put("message_type", type);
        return map;
    }

    /**
     * The ext string is stored as given next to the access token.
     */
    public static Map<String, String> extParams(String ext) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("ext", ext);
        return map;
    }

    /**
     * Pairs the null update_time marker with the current class id from Common.
     */
    public static Map<String, String> currentClassUpdateParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    /**
     * detail + "" turns a null detail into the four-character text "null" instead of a null value.
     */
    public static Map<String, String> detailParams(String detail) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("detail", detail + "");
        return map;
    }

    /**
     * Exactly one of class_id or app_id is present. roomType 1 sends classId as class_id, and any
     * other value sends relateId under app_id. For example, roomType 2 with relateId 40 gives
     * app_id "40" and room_type "2".
     */
    public static Map<String, String> roomUidsParams(String uids, int classId,int relateId,int roomType) {
        Map<String, String> map = new TreeMap<String, String>();
        if (roomType == 1){
            map.put("class_id", classId + "");
        }
        else{
            map.put("app_id",relateId + "");
        }
        map.put("room_type", roomType + "");
        map.put("uids", uids);
        return map;
    }

    /**
     * The uids string is passed through unchanged. Any joining of several ids happens before this
     * call.
     */
    public static Map<String, String> uidsParams(String uids) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("uids", uids);
        return map;
    }

    /**
     * room_name is dropped when empty, but room_intro is always present: a null or empty desc is
     * replaced by "", so the key exists in every map.
     */
    public static Map<String, String> roomParams(String name, String desc) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        if (!TextUtils.isEmpty(name)){
            map.put("room_name", name);
        }
        if (!TextUtils.isEmpty(desc)){
            map.put("room_intro", desc);
        } else {
            map.put("room_intro", "");
        }
        return map;
    }
    /**
     * Builds the same single null-valued update_time entry as updateTimeOnlyParams and
     * updateTimeAltParams.
     */
    public static Map<String, String> updateTimeParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        return map;
    }

    /**
     * title, detail, attach_num and attach_json are stored unconditionally.
     */
    public static Map<String, String> albumPostParams(String name, String desc, int typeId, String photoIds, int attachNum, String attachJson) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("title", name);
        map.put("detail", desc);
        // type_id is sent only for a positive typeId, and photo_ids only when non-empty.
        if (typeId > 0){
            map.put("type_id", typeId + "");
        }
        if (!TextUtils.isEmpty(photoIds)){
            map.put("photo_ids", photoIds );
        }
        map.put("attach_num", attachNum + "");
        map.put("attach_json", attachJson);
        return map;
    }
    /**
     * publicTime is a long, so values beyond the int range keep every digit, for example
     * 10000000000 becomes "10000000000".
     */
    public static Map<String, String> publicTimeParams(String classId, long publicTime){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId);
        map.put("public_time", publicTime + "");
        return map;
    }
    /**
     * Sends no access token, unlike publicTimeParams. Page and count are the two ints as decimal
     * text.
     */
    public static Map<String, String> classPageParams(String classId, int page, int pageSize){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId);
        map.put("page", page + "");
        map.put("count", pageSize + "");
        return map;
    }

    /**
     * student_id comes from getStudentId on whatever getCurrentClass returns, so a current class
     * must be set in Common before this is called. curriculumId is a String and is stored
     * unchanged.
     */
    public static Map<String, String> homeworkPublishTimeParams(String classId, long publicTime, int homeworkId, String curriculumId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId);
        map.put("homework_id", homeworkId+"");
        map.put("public_time", publicTime+"");
        map.put("curriculum_id",curriculumId);
        map.put("student_id",Common.getInstance().getCurrentClass().getStudentId() + "");
        return map;
    }

    /**
     * Combines the current access token with the null update_time marker.
     */
    public static Map<String, String> tokenUpdateTimeParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("update_time", null);
        return map;
    }
    public static Map<String, String> updateTimeOnlyParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        return map;
    }
    /**
     * Pairs the null update_time marker with the given student id.
     */
    public static Map<String, String> studentUpdateParams(int studentId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        map.put("student_id",studentId + "");
        return map;
    }

    /**
     * Both ids are always sent, even when 0.
     */
    public static Map<String, String> curriculumStudentUpdateParams(int curriculumId, int studentId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        map.put("curriculum_id",curriculumId + "");
        map.put("student_id", studentId + "");
        return map;
    }
    /**
     * The detail text goes under "detail", the same key the other posting methods use.
     */
    public static Map<String, String> replyParams(int replyId, String commentString){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("reply_id", replyId + "");
        map.put("detail", commentString);
        return map;
    }
    /**
     * Builds the same map as relateRefParams, relateTargetParams, relateItemParams,
     * relateObjectParams, relateParams and relateObjectIdParams: a single relate_id entry.
     */
    public static Map<String, String> relateIdParams(int relateId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("relate_id", relateId+"");
        return map;
    }
    /**
     * The paging is fixed at page "1" and count "100". To fetch later pages, use pageParams
     * instead.
     */
    public static Map<String, String> firstPageParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("page", 1+"");
        map.put("count", 100+"");
        return map;
    }
    /**
     * Gives the same single access_token entry as tokenOnlyParams, accessTokenParams and
     * accessTokenOnlyParams.
     */
    public static Map<String, String> tokenParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        return map;
    }
    /**
     * The local variable is declared as TreeMap but is returned through the Map interface, so the
     * key order is the same as in the other methods.
     */
    public static Map<String, String> pageParams(int page,int pageSize){
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken() );
        params.put("page", page + "");
        params.put("count", pageSize +  "" );
        return params;
    }
    public static Map<String, String> tokenOnlyParams(){
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken() );
        return params;
    }

    /**
     * Takes the favorite id as a String. favoriteParams builds the same key from an int.
     */
    public static Map<String, String> favoriteSidParams(String id){
        Map<String, String> params = new TreeMap<String, String>();
        params.put("favorite_sid", id);
        return params;
    }

    public static Map<String, String> relateRefParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("relate_id", relateId+"");
        return params;
    }
    public static Map<String, String> relateTargetParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("relate_id", relateId + "");
        return params;
    }
    public static Map<String, String> relateItemParams(int relateId ) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("relate_id", relateId + "");
        return params;
    }

    public static Map<String, String> relateObjectParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("relate_id", relateId+"");
        return params;
    }
    /**
     * classId + "" turns a null classId into the text "null". A non-null String is stored
     * unchanged.
     */
    public static Map<String, String> classUpdateByStringParams(String classId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId+"");
        map.put("update_time", null);
        return map;
    }
    /**
     * Produces the same entries as examUpdateParams.
     */
    public static Map<String, String> examParams(String classId, int examId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId);
        map.put("exam_id",examId + "");
        map.put("update_time", null);
        return map;
    }
    /**
     * Like classUpdateByStringParams, a null classId becomes "null", and curriculumId is always
     * sent.
     */
    public static Map<String, String> curriculumUpdateParams(String classId, int curriculumId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId+"");
        map.put("curriculum_id",curriculumId + "");
        map.put("update_time", null);
        return map;
    }

    public static Map<String, String> examUpdateParams(String classId, int examId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId);
        map.put("exam_id",examId+"");
        map.put("update_time", null);
        return map;
    }
    /**
     * before_exam_id is added only for a positive closeExamId. The boolean maps to the literal
     * words "allow" or "not_allow", not to "1" or "0".
     */
    public static Map<String, String> examChartParams(String classId,int examId, int closeExamId, boolean status){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId+"");
        map.put("exam_id",examId+"");
        map.put("update_time", null);
        if (closeExamId > 0){
            map.put("before_exam_id", closeExamId + "");
        }
        map.put("chart_flag", status ?  "allow" : "not_allow");
        return map;
    }

    public static Map<String, String> accessTokenParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        return params;
    }

    public static Map<String, String> classUpdateIntParams(int classId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId + "");
        map.put("update_time", null);
        return map;
    }
    /**
     * Both ints are always sent as decimal text.
     */
    public static Map<String, String> classUserTypeParams(int classId, int userType){
        Map<String, String> params = new TreeMap<String, String>();
        params.put("class_id", classId+"" );
        params.put("user_type", userType + "");
        return params;
    }
    /**
     * Sends no access token. status, page and count are always present.
     */
    public static Map<String, String> statusPageParams(int status, int page, int pageSize){
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("status", status + "");
        params.put("page", page + "");
        params.put("count", pageSize + "");
        return params;
    }

    /**
     * photo_ids is always sent here, even when null or empty, unlike albumPostParams, which drops
     * it when empty.
     */
    public static Map<String, String> photoPostParams(String title, String detail, String photoIds, int attachNum, String attachJson) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("title", title);
        map.put("detail", detail);
        map.put("photo_ids", photoIds);
        map.put("attach_num", attachNum+"");
        map.put("attach_json", attachJson);
        return map;
    }

    /**
     * school_level is fixed at "1" and is not taken from an argument.
     */
    public static Map<String, String> schoolLevelParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("school_level", 1+"");
        return params;
    }
    /**
     * schoolId and startDate are Strings stored as given. Only gradeId is converted from an int.
     */
    public static Map<String, String> createClassParams(String schoolId,int gradeId, String className, String startDate) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );

        params.put("school_id", schoolId);
        params.put("grade_id", gradeId+"");
        params.put("class_name", className);
        params.put("start_date", startDate);
        return params;
    }
    /**
     * The argument names differ from the keys: city goes to city_location, mailbox to email, and
     * contact to contact_phone.
     */
    public static Map<String, String> schoolRegisterParams(int city, String schoolName, String mailbox, String contact, String address) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );

        params.put("city_location", city+"");
        params.put("school_name", schoolName);
        params.put("email", mailbox);
        params.put("contact_phone", contact);
        params.put("address", address);
        return params;
    }

    public static Map<String, String> messageClassParams(int messageId, int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("message_id", messageId+"");
        params.put("class_id", classId+"");
        return params;
    }

    /**
     * registerNum is already a String and is stored as given, so no number formatting is applied.
     */
    public static Map<String, String> activityRegisterParams(int activityId, int classId, String name, String telephone, String registerNum, String remark) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("activity_id", activityId+"");
        params.put("class_id", classId+"");
        params.put("name", name);
        params.put("telephone", telephone );
        params.put("register_num", registerNum  );
        params.put("remark", remark);
        return params;
    }
    /**
     * The time arguments are Strings sent unchanged. etDeadline is stored under expires_time and
     * tag under unique_tag.
     */
    public static Map<String, String> activityCreateParams(String classIds, String title, String detail, String startTime, String endTime, String etDeadline, String location, int attachNum, String attachJson, String tag) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("classids", classIds  );
        params.put("title", title  );
        params.put("detail", detail  );
        params.put("start_time", startTime  );
        params.put("end_time", endTime  );
        params.put("expires_time",  etDeadline  );
        params.put("location", location  );
        params.put("attach_num", attachNum + "");
        params.put("attach_json", attachJson  );
        params.put("unique_tag", tag  );
        return params;
    }

    /**
     * Uses the same time and location keys as activityCreateParams, without classids or
     * attachments.
     */
    public static Map<String, String> activityTimeParams(String startTime, String endTime, String expiresTime, String location, String title, String detail) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("expires_time", expiresTime);
        params.put("location", location);
        params.put("title", title);
        params.put("detail", detail);
        return params;
    }
    /**
     * Builds the same entries as classUpdateParams and classUpdateIntParams.
     */
    public static Map<String, String> classTimestampParams(int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("class_id", classId+"");
        params.put("update_time", null);
        return params;
    }
    public static Map<String, String> studentTimestampParams(int studentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", studentId+"");
        params.put("update_time", null);
        return params;
    }
    /**
     * Adds the access token to the student update_time pair built by studentTimestampParams.
     */
    public static Map<String, String> studentTokenTimestampParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", id+"");
        params.put("update_time", null);
        return params;
    }
    public static Map<String, String> classTokenTimestampParams(int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("class_id", classId+"");
        params.put("update_time", null);
        return params;
    }
    /**
     * range_radius is the int converted to decimal text, while coor and address are stored as
     * given.
     */
    public static Map<String, String> rangeParams(int studentId, String rangeName, int rangeRadius, String coor, String address) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", studentId+"");
        params.put("range_radius", rangeRadius+"");
        params.put("range_name", rangeName  );
        params.put("coor", coor  );
        params.put("address", address  );
        return params;
    }

    /**
     * The scanned devQr string is stored unchanged with the student id.
     */
    public static Map<String, String> devQrParams(int studentId, String devQr) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", studentId+"");
        params.put("dev_qr", devQr  );
        return params;
    }
    public static Map<String, String> shoeCodeParams(int studentId, String shoeCode) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", studentId+"");
        params.put("shoe_code", shoeCode  );
        return params;
    }
    /**
     * Page size goes under "page_size" here, while most paged methods in this class use "count".
     */
    public static Map<String, String> studentPageParams(int studentId, int page, int pageSize) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", studentId+"");
        params.put("page", page+"");
        params.put("page_size", pageSize+"");
        return params;
    }
    /**
     * isToday is an int flag, sent as decimal text like the two times.
     */
    public static Map<String, String> studentTimeRangeParams(int studentId, int startTime, int endTime, int isToday) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", studentId+"");
        params.put("start_time", startTime+"");
        params.put("end_time", endTime+"");
        params.put("is_today", isToday+"");
        return params;
    }
    public static Map<String, String> idParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("id", id+"");
        return params;
    }

    /**
     * Both uid and student_id are always present, even when 0.
     */
    public static Map<String, String> studentUidParams(int studentId, int uid) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("uid", uid+"");
        params.put("student_id", studentId+"");
        return params;
    }

    /**
     * Uses "count" for the page size, unlike studentPageParams.
     */
    public static Map<String, String> studentTodayPageParams(int isToday, int page, int count, int studentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("is_today", isToday+"");
        params.put("page", page+"");
        params.put("count", count+"");
        params.put("student_id", studentId+"");
        return params;
    }

    /**
     * appId is converted from an int here, unlike appIdParams, which takes a String.
     */
    public static Map<String, String> transferCardParams(int appId, String transferCard, int studentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", appId+"");
        params.put("transfer_card", transferCard);
        params.put("student_id", studentId+"");
        return params;
    }
    /**
     * All three ids are always sent, even when 0.
     */
    public static Map<String, String> transferParams(int studentId, int transferId, int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", studentId+"");
        params.put("transfer_id", transferId+"");
        params.put("class_id", classId+"");
        return params;
    }

    public static Map<String, String> studentTokenParams(int studentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", studentId+"");
        return params;
    }
    public static Map<String, String> accessTokenOnlyParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        return params;
    }

    /**
     * device_token is not an argument. It is read from Common's device UUID at call time.
     */
    public static Map<String, String> mobileDeviceParams(String phone, String type) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("mobile", phone);
        map.put("device_token", Common.getInstance().getDeviceUuid());
        map.put("type", type);
        return map;
    }

    /**
     * The current login name and password go with the new login name and its verification code in
     * a single map.
     */
    public static Map<String, String> loginNameChangeParams(String phone, String pwd, String newPhone, String code) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("login_name", phone);
        map.put("password", pwd);
        map.put("new_login_name", newPhone);
        map.put("verify_code", code);
        return map;
    }

    public static Map<String, String> loginVerifyParams(String phone, String code) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("login_name", phone);
        map.put("verify_code", code);
        return map;
    }

    /**
     * Every "\n" is removed from clientId before storing it, while "\r" is kept. clientId must be
     * non-null, because replace is called on it.
     */
    public static Map<String, String> clientDeviceParams(String clientId, String deviceToken) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("client_id", clientId.replace("\n",""));
        map.put("device_token", deviceToken);
        return map;
    }

    /**
     * Each field is dropped when null or empty, so with both empty the result is an empty map.
     */
    public static Map<String, String> realnameParams(String realname, String password){
        Map<String, String> map = new TreeMap<>();
        if (!TextUtils.isEmpty(realname)) {
            map.put("realname", realname);
        }
        if (!TextUtils.isEmpty(password)) {
            map.put("pass_word", password);
        }

        return map;
    }

    /**
     * Chooses the grant from what is supplied. A non-empty clientId and clientSecret give the
     * "device" grant, and this takes priority over login credentials. Otherwise a non-empty
     * loginName and password give the "password" grant. With neither pair complete, no grant_type
     * or credentials are added, and the map holds only device_token and come_from.
     */
    public static Map<String, String> tokenGrantParams(String clientId, String clientSecret, String loginName, String password){
        Map<String, String> map = new TreeMap<String, String>();
        if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
            map.put("grant_type", "device");
            map.put("client_id", clientId);
            map.put("client_secret", clientSecret);
        } else if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
            map.put("grant_type", "password");
            map.put("login_name",loginName);
            map.put("pass_word", password);
        }
        // These two entries are added whichever grant was chosen. come_from is always the literal
        // "android".
        map.put("device_token", Common.getInstance().getDeviceUuid());
        map.put("come_from", "android");
        return map;
    }

    /**
     * Sends no access token. The refresh token is read from Common when the map is built.
     */
    public static Map<String, String> refreshTokenParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("grant_type", "refresh_token");
        map.put("refresh_token", Common.getInstance().getRefreshToken());
        return map;
    }
    /**
     * The user id goes under "uid", the same key userTokenParams uses.
     */
    public static Map<String, String> userPageParams(int userId, int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("uid", userId+"");
        map.put("page", page + "");
        map.put("count", pageSize + "");
        return map;
    }
    public static Map<String, String> relativeNameParams(String name, String phone, String verifyCode) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("relative_name", name);
        map.put("login_name", phone);
        map.put("verify_code", verifyCode);
        return map;
    }
    /**
     * The baby id is sent with the mobile number and the device UUID from Common.
     */
    public static Map<String, String> babyBindParams(String phone, int babyId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("mobile", phone);
        map.put("device_token", Common.getInstance().getDeviceUuid());
        map.put("baby_id",babyId+"" );
        return map;
    }

    public static Map<String, String> classBabyParams(int classId, int babyId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        map.put("baby_id",babyId+"" );
        return map;
    }
    /**
     * The phone number goes under login_name, as in teacherNameParams.
     */
    public static Map<String, String> studentNameParams(int classId, String studentName, String phone) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        map.put("student_name",studentName  );
        map.put("login_name",phone  );
        return map;
    }
    public static Map<String, String> teacherNameParams(int classId, String teacherName, String phone) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        map.put("teacher_name",teacherName );
        map.put("login_name",phone  );
        return map;
    }
    public static Map<String, String> classStatusParams(int classId, int status) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        map.put("status",status+"" );
        return map;
    }
    /**
     * Builds the same entries as currentClassUpdateParams, with the class id read from Common.
     */
    public static Map<String, String> classUpdateCurrentParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() +"");
        map.put("update_time", null);
        return map;
    }
    /**
     * Integer form of appIdParams. The id is always sent, even when 0, unlike appPageParams.
     */
    public static Map<String, String> appIdIntParams(int id) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_id", id+"");
        return map;
    }

    public static Map<String, String> userTypeParams(int userType) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("user_type", userType+"" );
        return map;
    }

    public static Map<String, String> studentNameOnlyParams(String studentName) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("student_name", studentName );
        return map;
    }

    public static Map<String, String> updateTimeAltParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null );
        return map;
    }


    /**
     * comeFrom is taken as given, while albumPhotoParams fixes come_from to "android".
     */
    public static Map<String, String> attachPostParams(int classId, int scope, String detail, String attachJson, String uniqueTag, int attachNum, String comeFrom, int isShare, int isSync, String studentIds) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id",classId+"" );
        map.put("scope",scope+"" );
        map.put("detail",detail  );
        map.put("attach_json",attachJson  );
        map.put("unique_tag",uniqueTag  );
        map.put("attach_num",attachNum+"" );
        map.put("come_from",comeFrom  );
        map.put("is_share",isShare+"" );
        // A negative isSync omits is_sync. Zero is still sent as "0".
        if (isSync >= 0){
            map.put("is_sync",isSync+"" );
        }
        // student_ids is omitted only when studentIds is null. An empty string is sent as is.
        if (studentIds != null) {
            map.put("student_ids",studentIds  );
        }
        return map;
    }


    public static Map<String, String> relativeNameOnlyParams(String relativeName) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("relative_name", relativeName );
        return map;
    }

    /**
     * Returns an empty map when classId is 0. Any other value, including negatives, is sent.
     */
    public static Map<String, String> optionalClassParams(int classId) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (classId != 0){
            map.put("class_id", classId+"" );
        }
        return map;
    }

    public static Map<String, String> replyDetailParams(int replyId, String detail) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("reply_id", replyId+"" );
        map.put("detail", detail  );
        return map;
    }

    public static Map<String, String> classTitleParams(int classId, String title, String description) {
        Map<String, String> map = new TreeMap<String, String>();
        if (classId != 0){
            map.put("class_id", classId+"" );
        }
        // class_id is omitted when classId is 0.
        map.put("title", title );
        map.put("description", description );
        return map;
    }

    public static Map<String, String> currentClassOnlyParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    /**
     * The boolean isShare is sent as "1" or "0". attach_json is dropped when null or empty, and
     * come_from is always "android".
     */
    public static Map<String, String> albumPhotoParams(int classId, int albumId, String photoCommentString, String uniqueTag, boolean isShare, int attachNum, String attachJson) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        map.put("album_id",albumId+"" );
        map.put("detail",photoCommentString  );
        map.put("unique_tag",uniqueTag  );
        map.put("is_share",isShare ? "1" : "0" );
        map.put("attach_num",attachNum+"" );
        if (!TextUtils.isEmpty(attachJson)) {
            map.put("attach_json",attachJson  );
        }
        map.put("come_from","android"  );
        return map;
    }

    public static Map<String, String> photoIdsParams(String photoIds) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("photo_ids", photoIds  );
        return map;
    }

    public static Map<String, String> classOnlyParams(int classId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        return map;
    }

    /**
     * Doubles are converted with Double.toString. Ordinary coordinates such as 116.4 become
     * "116.4", but values below 0.001 in magnitude switch to exponent form, for example 0.0001
     * becomes "1.0E-4".
     */
    public static Map<String, String> locationPageParams(double longitude, double latitude, int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("longitude",longitude+"" );
        map.put("latitude",latitude+"" );
        map.put("page",page+"" );
        map.put("count",pageSize+"" );
        return map;
    }

    /**
     * area_number, page and count are always present.
     */
    public static Map<String, String> areaSchoolParams(int areaNumber, int page, int count, String schoolName) {
        Map<String, String> map = new TreeMap<String, String>();
        // school_name is included only when schoolName is non-empty.
        map.put("area_number",areaNumber+"" );
        map.put("page",page+"" );
        map.put("count",count+"" );
        if (!TextUtils.isEmpty(schoolName)){
            map.put("school_name",schoolName );
        }
        return map;
    }

    /**
     * Builds the same entries as pageCountAltParams: page and count with no access token.
     */
    public static Map<String, String> pageCountParams(int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("page", page+"" );
        map.put("count", pageSize+"" );
        return map;
    }

    /**
     * temperature is a String stored as given, and reportTime is the int converted to decimal
     * text.
     */
    public static Map<String, String> temperatureReportParams(int studentId, String temperature, int reportTime) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("student_id", studentId+"" );
        map.put("report_time", reportTime+"" );

        map.put("temperature", temperature );
        return map;
    }

    /**
     * app_id is left out when id is 0, while page and count are always sent.
     */
    public static Map<String, String> appPageParams(int id, int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        if (id != 0){
            map.put("app_id", id+"" );
        }
        map.put("page", page+"" );
        map.put("count", pageSize+"" );
        return map;
    }

    /**
     * app_id is always sent, while class_id is omitted when classId is 0.
     */
    public static Map<String, String> classNoticeParams(int appId, int classId, String title, String description, int attachNum, String attachJson,String uniqueTag) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_id", appId+"" );
        if (classId != 0){
            map.put("class_id", classId+"" );
        }
        map.put("title", title   );
        map.put("detail",  description );
        map.put("attach_num", attachNum + "");
        map.put("attach_json",attachJson);
        map.put("unique_tag",uniqueTag);
        return map;
    }
    public static Map<String, String> relateParams(int id) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("relate_id",id+"" );
        return map;
    }

    public static Map<String, String> topicParams(int id) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("topic_id",id+"" );
        return map;
    }
    /**
     * The topic id, page and count are all always present.
     */
    public static Map<String, String> topicPageParams(int id, int page,int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("topic_id",id+"" );
        map.put("page",page+"" );
        map.put("count",pageSize+"" );
        return map;
    }

    /**
     * reply_comment_id is added only for a non-zero id, so a top-level reply sends 0 and the key
     * is left out.
     */
    public static Map<String, String> topicReplyParams(int topicId, String detail, int replyCommentId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("topic_id",topicId+"" );
        map.put("detail",detail   );
        if (replyCommentId != 0){
            map.put("reply_comment_id",replyCommentId+"" );
        }
        return map;
    }

    public static Map<String, String> commentParams(int id) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("comment_id",id+"" );
        return map;
    }

    public static Map<String, String> relateObjectIdParams(int id) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("relate_id",id+"" );
        return map;
    }

    public static Map<String, String> pageCountAltParams(int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("page",page+"" );
        map.put("count",pageSize+"" );
        return map;
    }

    /**
     * Integer form of favoriteSidParams, with the same favorite_sid key.
     */
    public static Map<String, String> favoriteParams(int id ){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("favorite_sid",id+"" );
        return map;
    }
}
