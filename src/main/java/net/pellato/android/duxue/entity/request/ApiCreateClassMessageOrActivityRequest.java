/*
 * Creates either a class notice or a class activity, depending on which constructor is used, by
 * POSTing to one of two save paths. Either reply is parsed as a
 * TeachersCreateClassMessageResponse. The notice constructor packs its fields with
 * RequestUtil.sendNoticeParams and the activity one with RequestUtil.activityCreateParams; both
 * pass uniqueTag through and take a raw ResponseListener. Parsing matches the shared flow, except
 * that the cache entry comes from Volley's own HttpHeaderParser, not the forced helper.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersCreateClassMessageResponse;

/**
 * 发送班级通知\新增活动
 */
public class ApiCreateClassMessageOrActivityRequest extends InterfaceRequest<TeachersCreateClassMessageResponse> {
    private static final String TAG = ApiCreateClassMessageOrActivityRequest.class.getSimpleName();

    //发送班级通知
    public ApiCreateClassMessageOrActivityRequest(int sendType, String classIds, String title, String detail,
                                                  int attachNum, String attachJson, String uniqueTag, ResponseListener responseL) {
        // sendType, classIds, title, detail, attachNum, attachJson and uniqueTag go to
        // sendNoticeParams in this order; classIds is one String, so any set of classes arrives
        // already joined by the caller.
        super(Request.Method.POST, "api/messages/class/save.json",
                RequestUtil.sendNoticeParams(sendType, classIds, title, detail, attachNum, attachJson, uniqueTag), responseL);
    }

    //新增活动
    public ApiCreateClassMessageOrActivityRequest(String classIds, String title, String detail, String startTime,
                                                  String endTime, String expiresTime, String location, int attachNum, String attachJson, String uniqueTag, ResponseListener responseL) {
        // Activity: the fields go to activityCreateParams in this order; attachJson and
        // uniqueTag come last in both constructors.
        super(Request.Method.POST, "api/messages/activity/save.json",
                RequestUtil.activityCreateParams(classIds, title, detail, startTime, endTime, expiresTime, location, attachNum, attachJson, uniqueTag), responseL);
    }

    @Override
    protected Response<TeachersCreateClassMessageResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.verbose(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersCreateClassMessageResponse obj = null;
            // An empty body leaves obj null and ends in the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<TeachersCreateClassMessageResponse>().parseObject(jsonString, TeachersCreateClassMessageResponse.class.getName());
            }

            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    // HttpHeaderParser.parseCacheHeaders reads the server's own cache headers, so
                    // how long this result stays cached depends on what the server sends.
                    return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(encodingException));
        }
    }
}
