package net.pellato.android.duxue.common.util.volley;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.config.AppConfig;

public class RequestUtil {

    /**
     * Plain concatenation: no slash is added or removed. The path must fit the configured base URL
     * exactly.
     */
    public static String buildUrl(String url){
        return AppConfig.getInstance().getBaseUrl() + url;
    }

    public static String buildFormattedUrl(String pathFormat, String... parameters){
        String url;
        // A "%S" placeholder is treated the same as "%s", so both spellings fill from the
        // parameters.
        if (pathFormat.indexOf("%S") != -1){
            pathFormat = pathFormat.replace("%S", "%s");
        }
        if (pathFormat.indexOf("%s") != -1) {
            if (parameters.length != 0) {
                for (int cursor = 0; cursor < parameters.length; cursor++) {
                    // Each non-null parameter fills the leftmost remaining "%s". A null parameter
                    // is skipped without using up a slot, so for "a/%s/b/%s" with {null, "7"} the
                    // result is "a/7/b/%s". Parameters beyond the placeholder count are ignored.
                    // If there are fewer parameters than placeholders, the extra "%s" stay in the
                    // URL.
                    if (pathFormat.indexOf("%s") != -1 && parameters[cursor] != null)
                        pathFormat = pathFormat.replaceFirst("%s", Matcher.quoteReplacement(parameters[cursor]));
                }
            }
            url = buildUrl(pathFormat);
        } else {
            // no placeholder: the first parameter is appended as a .json resource
            if (!pathFormat.endsWith("/") && parameters.length > 0)
                pathFormat += "/";
            // Without a placeholder, at least one parameter is required, because parameters[0] is
            // read unconditionally. Only the first parameter is used. For example, "user" with
            // {"5"} becomes base + "user/5.json", and "user/" with {"5"} gives the same result
            // without a doubled slash.
            url = AppConfig.getInstance().getBaseUrl() + pathFormat + parameters[0] + ".json";
        }
        return url;
    }
    public static String buildIndexedUrl(String pathFormat, int... parameters){
        String url;
        if (pathFormat.indexOf("%S") != -1){
            pathFormat = pathFormat.replace("%S", "%s");
        }
        if (pathFormat.indexOf("%s") != -1) {
            if (parameters.length != 0) {
                for (int cursor = 0; cursor < parameters.length; cursor++) {
                    // Integer parameters fill the leftmost remaining "%s" in order. Unlike the
                    // String version, nothing is skipped, and digits and a leading '-' carry no
                    // replacement syntax. Example: "class/%s/student/%s" with {3, 12} becomes
                    // "class/3/student/12".
                    if (pathFormat.indexOf("%s") != -1)
                        pathFormat = pathFormat.replaceFirst("%s", "" + parameters[cursor]);
                }
            }
            url = buildUrl(pathFormat);
        } else {
            if (!pathFormat.endsWith("/") && parameters.length > 0)
                pathFormat += "/";
            // Requires at least one parameter, because parameters[0] is read even when the array
            // is empty. Example: "exam" with {42} becomes base + "exam/42.json".
            url = AppConfig.getInstance().getBaseUrl() + pathFormat + parameters[0] + ".json";
        }
        return url;
    }
    /**
     * Login requests use the OAuth base instead of the regular base. As in buildUrl, no separator
     * is inserted.
     */
    public static String buildUrlForDomain(String urlString, boolean isLogin){
        if (isLogin){
            return AppConfig.getInstance().getOauthUrl() + urlString;
        }
        return AppConfig.getInstance().getBaseUrl() + urlString;
    }


    public static String buildYunduoUrl(String pathFormat, boolean isApiService, int... parameters){
        String requestUrl = "";
        // Returns the empty string, not null, when either the access config or its Yunduo part is
        // missing. Callers that only check for null will go on with an empty URL.
        if (AppConfig.getInstance().getAccessConfig()!= null && AppConfig.getInstance().getAccessConfig().getYunduo()!= null){
            String url = pathFormat;
            String key = "";
            if (url.indexOf("%S") != -1){
                url = url.replace("%S", "%s");
            }
            if (url.indexOf("%s") != -1) {
                // A null varargs array is tolerated here, unlike in buildIndexedUrl. A format with
                // no placeholder is used as is, with no ".json" suffix added. That also differs
                // from the other builders.
                if (parameters != null && parameters.length != 0) {
                    for (int cursor = 0; cursor < parameters.length; cursor++) {
                        if (url.indexOf("%s") != -1)
                            url = url.replaceFirst("%s", "" + parameters[cursor]);
                    }
                }
            }
            // The API domain and the app domain are separate bases. The same path gives different
            // hosts depending on isApiService.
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

    public static Map<String, String> appIdParams(String appId){
        // TreeMap keeps keys in sorted order, so every map returned by this class iterates
        // alphabetically by key, whatever the order of the put calls.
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
    public static Map<String, String> noticePublishParams(int uniqueId, int typeId, int baby, String title, String description, String phone, int rawResId, String musicPath){
        Map<String, String> map = new TreeMap<>();
        map.put("student_id", baby + "");
        // type_id is sent only when positive. The other fields are always present, even when their
        // value is null.
        if (typeId > 0){
            map.put("type_id",typeId + "");
        }
        map.put("title", title);
        map.put("detail", description);
        map.put("class_id", uniqueId + "");
        map.put("unique_tag",phone);
        map.put("attach_num",rawResId + "" );
        map.put("attach_json",musicPath);
        return map;
    }
    public static Map<String, String> healthRecordParams(String bloodTypeString, int height, String medicalConditionString, String allergyString, String recommend, String phone, int weight){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("blood_type",bloodTypeString);
        // Height and weight are sent only when positive, so 0 leaves the stored value out of the
        // request. The string fields are always sent, null included.
        if (height > 0){
            map.put("height_num", height + "");
        }
        if (weight > 0){
            map.put("weight_num", weight + "");
        }
        map.put("medical_condition", medicalConditionString);
        map.put("allergy", allergyString);
        map.put("drug_condition", recommend);
        map.put("telephone", phone);
        return map;
    }
    public static Map<String, String> studentDetailParams(int studentId, int classId, String detail){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("detail", detail);
        map.put("student_id", studentId + "");
        // class_id is omitted when classId is 0. Negative ids are still sent.
        if (classId != 0){
            map.put("class_id", classId + "");
        }
        return map;
    }

    public static Map<String, String> classUpdateParams(int classId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId + "");
        // TreeMap accepts null values, so "update_time" is present as a key with a null value, not
        // absent. How a null value is encoded depends on the request layer that consumes the map.
        map.put("update_time", null);
        return map;
    }

    public static Map<String, String> userTokenParams(int userId){
        Map<String, String> map = new TreeMap<String, String>();
        // The access token is read from Common when the map is built. A map built before a token
        // refresh keeps the old token.
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("uid", userId+"");
        return map;
    }

    public static Map<String, String> classTimeRangeParams(String classId, int time, int timestamp){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId);
        map.put("start_time", time + "");
        map.put("end_time", timestamp + "");
        return map;
    }

    public static Map<String, String> sickLeaveParams(String studentIds, String first_type_id, String type_ids, String type_data,String disease_ids, String disease,int classId, String reason, int startTime, int endTime, String flag, int morbidity_date,
                                                      int see_date, int confirmed_date, String confirmed_hospital,String place,String temperature,String address){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        // student_id is omitted only for null. An empty string is still sent.
        if (studentIds != null){
            map.put("student_id", studentIds);
        }
        // These three keys are always present, even when null. The optional fields below are
        // dropped when empty or zero instead.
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
        // A time or date of 0 is treated as "not set" and its key is omitted. Nonzero values,
        // including negatives, are sent.
        if (startTime != 0){
            map.put("start_time", String.valueOf(startTime));
        }
        if (endTime != 0){
            map.put("end_time", String.valueOf(endTime));
        }
        if (!TextUtils.isEmpty(flag)){
            // flag is already a String here; String.valueOf leaves it unchanged.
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

    public static Map<String, String> statusParams(int flag){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("status", flag + "");
        return map;
    }

    public static Map<String, String> timeRangeParams(int startTime, int timestamp){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("start_time", startTime+"");
        map.put("end_time", timestamp+"");
        return map;
    }

    public static Map<String, String> changePasswordParams(String password, String newPwd, String confirmNewPwd) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("old_password", password);
        map.put("new_password", newPwd);
        map.put("verify_new_password", confirmNewPwd);
        return map;
    }
    public static Map<String, String> resetPasswordParams(String phone, String verifyCode, String password, String newPwd) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("mobile", phone);
        map.put("verify_code", verifyCode);
        map.put("new_password", password);
        map.put("verify_new_password", newPwd);
        return map;
    }

    public static Map<String, String> curriculumTypeParams(int gradeNum, int curriculumId) {
        Map<String, String> map = new TreeMap<String, String>();
        // curriculum_id is sent only when positive. type is always present.
        if (curriculumId > 0){
            map.put("curriculum_id", curriculumId + "");
        }
        map.put("type", gradeNum + "");
        return map;
    }

    public static Map<String, String> pagedClassParams(int page, int pageSize){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("page", page + "");
        map.put("count", pageSize + "");
        // class_id is the current class at build time, not a parameter.
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    public static Map<String, String> homeworkPublishParams(String classIds, String type, String description, int time, int curriculumId, int uniqueId, String fileSuffix, String phone){
        Map<String, String> map = new TreeMap<String, String>();

        map.put("classids", classIds);
        // curriculum_id is sent only for positive ids, so 0 and negatives mean "no curriculum".
        if (curriculumId > 0){
            map.put("curriculum_id", curriculumId + "");
        }
        // type must be non-null, because equals is called on it. An empty type omits "title"
        // entirely instead of sending an empty title.
        if (!type.equals("")){
            map.put("title", type);
        }
        map.put("detail", description);
        map.put("finish_time", time + "");
        map.put("attach_num", uniqueId + "");
        map.put("attach_json", fileSuffix);
        map.put("unique_tag",phone);
        return map;
    }
    public static Map<String, String> removeAllParams(int isRemoveAll, int classId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("is_remove_all", isRemoveAll + "");
        map.put("class_id", classId + "");
        return map;
    }
    public static Map<String, String> sendNoticeParams(int classId, String contentString, String typeWord, String description, int uniqueId, String fileSuffix, String phone){
        Map<String, String> map = new TreeMap<String, String>();
        // contentString is sent as classids, and classId is sent as send_type, not as a class id.
        map.put("classids", contentString);
        map.put("title", typeWord);
        map.put("detail", description);
        map.put("attach_num", uniqueId+"");
        map.put("attach_json",fileSuffix);
        map.put("unique_tag", phone);
        map.put("send_type", classId + "");
        return map;
    }
    public static Map<String, String> currentClassParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    public static Map<String, String> uploadFileParams(String fileKey, int fileSize, int uniqueId, String photoCommentString, String longStr, int classId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("savepath", fileKey);
        map.put("size", fileSize + "");
        // uniqueId is sent as length and classId as is_share.
        map.put("length", uniqueId + "");
        map.put("detail", photoCommentString);
        map.put("classids", longStr);
        map.put("is_share", classId + "");
        return map;
    }

    public static Map<String, String> currentClassRemoveAllParams(int isRemoveAll) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        map.put("is_remove_all", isRemoveAll + "");
        return map;
    }

    public static Map<String, String> messageRelateParams(int strId, int classId, String type) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("relate_id", strId + "");
        if (classId != 0){
            map.put("class_id", classId + "");
        }
        map.put("message_type", type);
        return map;
    }

    public static Map<String, String> extParams(String ext) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("ext", ext);
        return map;
    }

    public static Map<String, String> currentClassUpdateParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    public static Map<String, String> detailParams(String detail) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        // Concatenating with "" turns a null detail into the four-character text "null" instead of
        // a null value.
        map.put("detail", detail + "");
        return map;
    }

    public static Map<String, String> roomUidsParams(String uids, int classId,int relateId,int roomType) {
        Map<String, String> map = new TreeMap<String, String>();
        // Room type 1 sends class_id, and every other type sends relateId as app_id. Exactly one
        // of the two keys is present.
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

    public static Map<String, String> uidsParams(String uids) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("uids", uids);
        return map;
    }

    public static Map<String, String> roomParams(String name, String desc) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        if (!TextUtils.isEmpty(name)){
            map.put("room_name", name);
        }
        // room_intro is always present and falls back to "" when desc is null or empty. room_name,
        // by contrast, is omitted when empty.
        if (!TextUtils.isEmpty(desc)){
            map.put("room_intro", desc);
        } else {
            map.put("room_intro", "");
        }
        return map;
    }
    public static Map<String, String> updateTimeParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        return map;
    }

    public static Map<String, String> albumPostParams(String name, String desc, int albumId, String photoIds, int uniqueId, String fileSuffix) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("title", name);
        map.put("detail", desc);
        // type_id is sent only for a positive albumId, and photo_ids only when non-empty.
        if (albumId > 0){
            map.put("type_id", albumId + "");
        }
        if (!TextUtils.isEmpty(photoIds)){
            map.put("photo_ids", photoIds );
        }
        map.put("attach_num", uniqueId + "");
        map.put("attach_json", fileSuffix);
        return map;
    }
    public static Map<String, String> publicTimeParams(String classId, long publicTime){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId);
        map.put("public_time", publicTime + "");
        return map;
    }
    public static Map<String, String> classPageParams(String classId, int page, int pageSize){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId);
        map.put("page", page + "");
        map.put("count", pageSize + "");
        return map;
    }

    public static Map<String, String> homeworkPublishTimeParams(String classId, long homeworkCountdown, int uniqueId, String id){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId);
        map.put("homework_id", uniqueId+"");
        map.put("public_time", homeworkCountdown+"");
        map.put("curriculum_id",id);
        // Reads the current class from Common at call time. The student id comes from that object,
        // not from a parameter.
        map.put("student_id",Common.getInstance().getCurrentClass().getStudentId() + "");
        return map;
    }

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
    public static Map<String, String> studentUpdateParams(int studentId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        map.put("student_id",studentId + "");
        return map;
    }

    public static Map<String, String> curriculumStudentUpdateParams(int classId, int studentId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null);
        map.put("curriculum_id",classId + "");
        map.put("student_id", studentId + "");
        return map;
    }
    public static Map<String, String> replyParams(int homeworkId, String commentString){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("reply_id", homeworkId + "");
        map.put("detail", commentString);
        return map;
    }
    public static Map<String, String> relateIdParams(int commentId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("relate_id", commentId+"");
        return map;
    }
    public static Map<String, String> firstPageParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("page", 1+"");
        // Page and count are fixed at 1 and 100, so callers cannot page past the first 100 items
        // with this map.
        map.put("count", 100+"");
        return map;
    }
    public static Map<String, String> tokenParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        return map;
    }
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

    public static Map<String, String> favoriteSidParams(String id){
        Map<String, String> params = new TreeMap<String, String>();
        params.put("favorite_sid", id);
        return params;
    }

    public static Map<String, String> relateRefParams(int homeworkId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("relate_id", homeworkId+"");
        return params;
    }
    public static Map<String, String> relateTargetParams(int type) {
        Map<String, String> params = new TreeMap<String, String>();
        // The value passed as type is sent as relate_id.
        params.put("relate_id", type + "");
        return params;
    }
    public static Map<String, String> relateItemParams(int uniqueId ) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("relate_id", uniqueId + "");
        return params;
    }

    public static Map<String, String> relateObjectParams(int commentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("relate_id", commentId+"");
        return params;
    }
    public static Map<String, String> classUpdateByStringParams(String classId){
        Map<String, String> map = new TreeMap<String, String>();
        // A null classId is sent as the text "null" because of the concatenation. examParams and
        // examUpdateParams put classId directly, so a null there stays a null value.
        map.put("class_id", classId+"");
        map.put("update_time", null);
        return map;
    }
    public static Map<String, String> examParams(String classId, int examId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId);
        map.put("exam_id",examId + "");
        map.put("update_time", null);
        return map;
    }
    public static Map<String, String> curriculumUpdateParams(String classId, int curriculumId){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId+"");
        map.put("curriculum_id",curriculumId + "");
        map.put("update_time", null);
        return map;
    }

    public static Map<String, String> examUpdateParams(String classId, int curri){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", classId);
        map.put("exam_id",curri+"");
        map.put("update_time", null);
        return map;
    }
    public static Map<String, String> examChartParams(String classId,int examId, int closeExamId, boolean status){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        map.put("class_id", classId+"");
        map.put("exam_id",examId+"");
        map.put("update_time", null);
        // before_exam_id is sent only for a positive id.
        if (closeExamId > 0){
            map.put("before_exam_id", closeExamId + "");
        }
        // The boolean is sent as the words "allow" or "not_allow", not as 1/0 or true/false.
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
    public static Map<String, String> classUserTypeParams(int classId, int userType){
        Map<String, String> params = new TreeMap<String, String>();
        params.put("class_id", classId+"" );
        params.put("user_type", userType + "");
        return params;
    }
    public static Map<String, String> statusPageParams(int status, int page, int pageSize){
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("status", status + "");
        params.put("page", page + "");
        params.put("count", pageSize + "");
        return params;
    }

    public static Map<String, String> photoPostParams(String description, String comment, String photoIds, int uniqueId, String fileSuffix) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("title", description);
        map.put("detail", comment);
        map.put("photo_ids", photoIds);
        map.put("attach_num", uniqueId+"");
        map.put("attach_json", fileSuffix);
        return map;
    }

    public static Map<String, String> schoolLevelParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("school_level", 1+"");
        return params;
    }
    public static Map<String, String> createClassParams(String schoolId,int classId, String className, String desc) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );

        params.put("school_id", schoolId);
        // classId is sent as grade_id and desc as start_date.
        params.put("grade_id", classId+"");
        params.put("class_name", className);
        params.put("start_date", desc);
        return params;
    }
    public static Map<String, String> schoolRegisterParams(int city, String desc, String mailbox, String contact, String courseType) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );

        params.put("city_location", city+"");
        // desc is sent as school_name and courseType as address.
        params.put("school_name", desc);
        params.put("email", mailbox);
        params.put("contact_phone", contact);
        params.put("address", courseType);
        return params;
    }

    public static Map<String, String> messageClassParams(int school, int contentString) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        // school is sent as message_id and contentString as class_id.
        params.put("message_id", school+"");
        params.put("class_id", contentString+"");
        return params;
    }

    public static Map<String, String> activityRegisterParams(int strId, int classId, String desc, String name, String contact, String remark) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("activity_id", strId+"");
        params.put("class_id", classId+"");
        // desc is sent as name, name as telephone, and contact as register_num.
        params.put("name", desc);
        params.put("telephone", name );
        params.put("register_num", contact  );
        params.put("remark", remark);
        return params;
    }
    public static Map<String, String> activityCreateParams(String number, String desc, String detail, String startTime, String endTime, String etDeadline, String location, int attachNum, String attachJson, String tag) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("classids", number  );
        params.put("title", desc  );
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

    public static Map<String, String> activityTimeParams(String number, String desc, String startTime, String endTime, String etDeadline, String name) {
        Map<String, String> params = new TreeMap<String, String>();
        // Values are mapped by position, not by name. number becomes start_time, desc end_time,
        // startTime expires_time, endTime location, etDeadline title, and name detail.
        params.put("start_time", number);
        params.put("end_time", desc);
        params.put("expires_time", startTime);
        params.put("location", endTime);
        params.put("title", etDeadline);
        params.put("detail", name);
        return params;
    }
    public static Map<String, String> classTimestampParams(int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("class_id", classId+"");
        params.put("update_time", null);
        return params;
    }
    public static Map<String, String> studentTimestampParams(int strId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", strId+"");
        params.put("update_time", null);
        return params;
    }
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
    public static Map<String, String> rangeParams(int strId, String desc, int classId, String typeWord, String startString) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", strId+"");
        // classId is sent as range_radius, desc as range_name, typeWord as coor, and startString
        // as address.
        params.put("range_radius", classId+"");
        params.put("range_name", desc  );
        params.put("coor", typeWord  );
        params.put("address", startString  );
        return params;
    }

    public static Map<String, String> devQrParams(int strId, String contentString) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", strId+"");
        params.put("dev_qr", contentString  );
        return params;
    }
    public static Map<String, String> shoeCodeParams(int strId, String contentString) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", strId+"");
        params.put("shoe_code", contentString  );
        return params;
    }
    public static Map<String, String> studentPageParams(int strId, int page, int pageSize) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", strId+"");
        params.put("page", page+"");
        // This request uses "page_size" for the page size, where the other paged builders use
        // "count".
        params.put("page_size", pageSize+"");
        return params;
    }
    public static Map<String, String> studentTimeRangeParams(int strId, int time, int timestamp, int isToday) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", strId+"");
        params.put("start_time", time+"");
        params.put("end_time", timestamp+"");
        params.put("is_today", isToday+"");
        return params;
    }
    public static Map<String, String> idParams(int strId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("id", strId+"");
        return params;
    }

    public static Map<String, String> studentUidParams(int id, int uid) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("uid", uid+"");
        params.put("student_id", id+"");
        return params;
    }

    public static Map<String, String> studentTodayPageParams(int time, int type, int timestamp, int number) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        // Mapped by position: time becomes is_today, type page, timestamp count, and number
        // student_id.
        params.put("is_today", time+"");
        params.put("page", type+"");
        params.put("count", timestamp+"");
        params.put("student_id", number+"");
        return params;
    }

    public static Map<String, String> transferCardParams(int appId, String contentString, int strId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", appId+"");
        params.put("transfer_card", contentString);
        params.put("student_id", strId+"");
        return params;
    }
    public static Map<String, String> transferParams(int strId, int startString, int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", strId+"");
        // startString is sent as transfer_id.
        params.put("transfer_id", startString+"");
        params.put("class_id", classId+"");
        return params;
    }

    public static Map<String, String> studentTokenParams(int strId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        params.put("student_id", strId+"");
        return params;
    }
    public static Map<String, String> accessTokenOnlyParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken()  );
        return params;
    }

    public static Map<String, String> mobileDeviceParams(String phone, String contentString) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("mobile", phone);
        // device_token is the device UUID from Common, not a push token passed in by the caller.
        map.put("device_token", Common.getInstance().getDeviceUuid());
        map.put("type", contentString);
        return map;
    }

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

    public static Map<String, String> clientDeviceParams(String clientId, String deviceToken) {
        Map<String, String> map = new TreeMap<String, String>();
        // Line feeds are stripped from the client id before it is sent; carriage returns are kept.
        // A null clientId throws here.
        map.put("client_id", clientId.replace("\n",""));
        map.put("device_token", deviceToken);
        return map;
    }

    public static Map<String, String> realnameParams(String realname, String password){
        Map<String, String> map = new TreeMap<>();
        // Each field is included only when non-empty, so both empty gives an empty map.
        if (!TextUtils.isEmpty(realname)) {
            map.put("realname", realname);
        }
        if (!TextUtils.isEmpty(password)) {
            map.put("pass_word", password);
        }

        return map;
    }

    public static Map<String, String> tokenGrantParams(String clientId, String clientSecret, String loginName, String password){
        Map<String, String> map = new TreeMap<String, String>();
        // Device credentials take precedence: when both clientId and clientSecret are non-empty,
        // the login name and password are ignored. If neither pair is complete, no grant_type or
        // credentials are put in the map at all. Only device_token and come_from are then sent.
        if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
            map.put("grant_type", "device");
            map.put("client_id", clientId);
            map.put("client_secret", clientSecret);
        } else if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
            map.put("grant_type", "password");
            map.put("login_name",loginName);
            map.put("pass_word", password);
        }
        // These two entries are added whichever grant branch ran, including the case where none
        // did.
        map.put("device_token", Common.getInstance().getDeviceUuid());
        map.put("come_from", "android");
        return map;
    }

    public static Map<String, String> refreshTokenParams(){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("grant_type", "refresh_token");
        // The refresh token is read from Common at build time. No access_token is included.
        map.put("refresh_token", Common.getInstance().getRefreshToken());
        return map;
    }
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
    public static Map<String, String> babyBindParams(String phone, int classId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("mobile", phone);
        map.put("device_token", Common.getInstance().getDeviceUuid());
        // classId is sent as baby_id.
        map.put("baby_id",classId+"" );
        return map;
    }

    public static Map<String, String> classBabyParams(int classId, int id) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        map.put("baby_id",id+"" );
        return map;
    }
    public static Map<String, String> studentNameParams(int id, String baby, String phone) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",id+"" );
        map.put("student_name",baby  );
        map.put("login_name",phone  );
        return map;
    }
    public static Map<String, String> teacherNameParams(int id, String teacher, String phone) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",id+"" );
        map.put("teacher_name",teacher );
        map.put("login_name",phone  );
        return map;
    }
    public static Map<String, String> classStatusParams(int strId, int time) {
        Map<String, String> map = new TreeMap<String, String>();
        // strId is sent as class_id and time as status.
        map.put("class_id",strId+"" );
        map.put("status",time+"" );
        return map;
    }
    public static Map<String, String> classUpdateCurrentParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() +"");
        map.put("update_time", null);
        return map;
    }
    public static Map<String, String> appIdIntParams(int id) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_id", id+"");
        return map;
    }

    public static Map<String, String> userTypeParams(int classId) {
        Map<String, String> map = new TreeMap<String, String>();
        // classId is sent as user_type.
        map.put("user_type", classId+"" );
        return map;
    }

    public static Map<String, String> studentNameOnlyParams(String contentString) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("student_name", contentString );
        return map;
    }

    public static Map<String, String> updateTimeAltParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("update_time", null );
        return map;
    }


    public static Map<String, String> attachPostParams(int classId, int time, String id, String comment, String photoCommentString, int uniqueId, String photoUrl, int long1, int fileString, String xMon) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("access_token", Common.getInstance().getAccessToken());
        // The keys do not follow the parameter names. time is sent as scope, id as detail, comment
        // as attach_json, photoCommentString as unique_tag, uniqueId as attach_num, photoUrl as
        // come_from, and long1 as is_share.
        map.put("class_id",classId+"" );
        map.put("scope",time+"" );
        map.put("detail",id  );
        map.put("attach_json",comment  );
        map.put("unique_tag",photoCommentString  );
        map.put("attach_num",uniqueId+"" );
        map.put("come_from",photoUrl  );
        map.put("is_share",long1+"" );
        // A negative fileString omits is_sync. Zero is still sent as "0".
        if (fileString >= 0){
            map.put("is_sync",fileString+"" );
        }
        // student_ids is omitted only when xMon is null. An empty string is sent as is.
        if (xMon != null) {
            map.put("student_ids",xMon  );
        }
        return map;
    }


    public static Map<String, String> relativeNameOnlyParams(String strid) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("relative_name", strid );
        return map;
    }

    public static Map<String, String> optionalClassParams(int classId) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // Returns an empty map when classId is 0.
        if (classId != 0){
            map.put("class_id", classId+"" );
        }
        return map;
    }

    public static Map<String, String> replyDetailParams(int uniqueId, String detail) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("reply_id", uniqueId+"" );
        map.put("detail", detail  );
        return map;
    }

    public static Map<String, String> classTitleParams(int classId, String studentId, String description) {
        Map<String, String> map = new TreeMap<String, String>();
        if (classId != 0){
            map.put("class_id", classId+"" );
        }
        // studentId is sent as title. class_id is omitted when classId is 0.
        map.put("title", studentId );
        map.put("description", description );
        return map;
    }

    public static Map<String, String> currentClassOnlyParams() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id", Common.getInstance().getCurrentClassId() + "");
        return map;
    }

    public static Map<String, String> albumPhotoParams(int classId, int strId, String photoCommentString, String thumbUrl, boolean xxx, int width, String photoUrl) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        map.put("album_id",strId+"" );
        map.put("detail",photoCommentString  );
        // thumbUrl is sent as unique_tag and width as attach_num. attach_json is added only when
        // photoUrl is non-empty. come_from is fixed to "android".
        map.put("unique_tag",thumbUrl  );
        // The boolean is sent as "1" or "0".
        map.put("is_share",xxx ? "1" : "0" );
        map.put("attach_num",width+"" );
        if (!TextUtils.isEmpty(photoUrl)) {
            map.put("attach_json",photoUrl  );
        }
        // come_from is always the literal "android", regardless of the arguments.
        map.put("come_from","android"  );
        return map;
    }

    public static Map<String, String> photoIdsParams(String thumbUrl) {
        Map<String, String> map = new TreeMap<String, String>();
        // thumbUrl is sent as photo_ids.
        map.put("photo_ids", thumbUrl  );
        return map;
    }

    public static Map<String, String> classOnlyParams(int classId) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("class_id",classId+"" );
        return map;
    }

    public static Map<String, String> locationPageParams(double longitude, double latitude, int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        // Doubles go through Double.toString. 116.4 becomes "116.4", but values below 0.001 in
        // magnitude switch to exponent form, so 0.0001 becomes "1.0E-4".
        map.put("longitude",longitude+"" );
        map.put("latitude",latitude+"" );
        map.put("page",page+"" );
        map.put("count",pageSize+"" );
        return map;
    }

    public static Map<String, String> areaSchoolParams(int srcId, int sellerNickname, int stateToMagnet, String cityStr) {
        Map<String, String> map = new TreeMap<String, String>();
        // srcId is sent as area_number, sellerNickname as page, and stateToMagnet as count.
        // school_name is included only when cityStr is non-empty.
        map.put("area_number",srcId+"" );
        map.put("page",sellerNickname+"" );
        map.put("count",stateToMagnet+"" );
        if (!TextUtils.isEmpty(cityStr)){
            map.put("school_name",cityStr );
        }
        return map;
    }

    public static Map<String, String> pageCountParams(int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("page", page+"" );
        map.put("count", pageSize+"" );
        return map;
    }

    public static Map<String, String> temperatureReportParams(int classId, String sickStatus, int strString) {
        Map<String, String> map = new TreeMap<String, String>();
        // classId is sent as student_id and strString as report_time.
        map.put("student_id", classId+"" );
        map.put("report_time", strString+"" );

        map.put("temperature", sickStatus );
        return map;
    }

    public static Map<String, String> appPageParams(int id, int page, int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        // app_id is omitted when id is 0.
        if (id != 0){
            map.put("app_id", id+"" );
        }
        map.put("page", page+"" );
        map.put("count", pageSize+"" );
        return map;
    }

    public static Map<String, String> classNoticeParams(int appId, int classId, String title, String description, int rawResId, String musicPath,String phone) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_id", appId+"" );
        // class_id is omitted when classId is 0. The other keys are always present, nulls
        // included.
        if (classId != 0){
            map.put("class_id", classId+"" );
        }
        map.put("title", title   );
        map.put("detail",  description );
        map.put("attach_num", rawResId + "");
        map.put("attach_json",musicPath);
        map.put("unique_tag",phone);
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
    public static Map<String, String> topicPageParams(int id, int page,int pageSize) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("topic_id",id+"" );
        map.put("page",page+"" );
        map.put("count",pageSize+"" );
        return map;
    }

    public static Map<String, String> topicReplyParams(int id, String detail, int topic) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("topic_id",id+"" );
        map.put("detail",detail   );
        // reply_comment_id is sent only for a nonzero id, so 0 marks a top-level reply.
        if (topic != 0){
            map.put("reply_comment_id",topic+"" );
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

    public static Map<String, String> favoriteParams(int id ){
        Map<String, String> map = new TreeMap<String, String>();
        map.put("favorite_sid",id+"" );
        return map;
    }
}
