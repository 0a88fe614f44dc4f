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
    public ApiCreateClassMessageOrActivityRequest(int classId, String title, String content, String strTime,
                                                  int type, String filePath, String attachmentName, ResponseListener responseL) {
        // Class notice: the path and parameter builder differ from the activity constructor, but
        // both parse into the same response type.
        super(Request.Method.POST, "api/messages/class/save.json",
                RequestUtil.sendNoticeParams(classId, title, content, strTime, type, filePath, attachmentName), responseL);
    }

    //新增活动
    public ApiCreateClassMessageOrActivityRequest(String title, String content, String start_at, String end_at,
                                                  String address, String organizers, String tel, int classId, String filePath, String attachmentName, ResponseListener responseL) {
        // Activity: the fields go to activityCreateParams in this order; filePath and
        // attachmentName come last in both constructors.
        super(Request.Method.POST, "api/messages/activity/save.json",
                RequestUtil.activityCreateParams(title, content, start_at, end_at, address, organizers, tel, classId, filePath, attachmentName), responseL);
    }

    @Override
    protected Response<TeachersCreateClassMessageResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.verbose(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersCreateClassMessageResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // An empty body skips parsing and ends in ParseError.
                obj = new JsonUtil<TeachersCreateClassMessageResponse>().parseObject(jsonString, TeachersCreateClassMessageResponse.class.getName());
            }

            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    // checkError overrides success for a parsed body.
                    return Response.error(customError);
                } else {
                    // Unlike the other requests here, the cache entry comes from Volley's
                    // HttpHeaderParser, so its expiry follows the server's Cache-Control and
                    // Expires headers.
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
