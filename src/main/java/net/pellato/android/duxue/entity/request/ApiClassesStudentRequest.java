/*
 * Fetches one student of a class with a GET to api/classes/student/{classId}/{studentId}.json.
 * classId fills the first path slot and studentId the second. The class id is stamped onto each of
 * the student's parent Contacts in the parsed ApiClassesStudentResponse. Unlike the roster
 * requests, it sets no type and no current user id. An empty or unparseable body gives a
 * ParseError, a checkError result is returned as the error, and successes are cached with Volley's
 * standard HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiClassesStudentResponse;

/**
 * 花名册的接口
 */
public class ApiClassesStudentRequest extends InterfaceRequest<ApiClassesStudentResponse> {

    private final static String TAG = ApiClassesStudentRequest.class.getSimpleName();

    /**
     * Stored only so parseNetworkResponse can copy it onto the parents; studentId is used only to
     * build the path.
     */
    private int classId;

    /**
     * 构建和取某班级学生信息
     */
    public ApiClassesStudentRequest(int classId, int studentId, ResponseListener<ApiClassesStudentResponse> listener) {
        // With classId 7 and studentId 15, the path becomes api/classes/student/7/15.json.
        super(Method.GET, "api/classes/student/%s/%s.json", null, listener, classId, studentId);

        this.classId = classId;
    }

    // 分析输入数据
    @Override
    protected Response<ApiClassesStudentResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            // The body is logged at debug level before parsing, including error replies.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiClassesStudentResponse responseData = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiClassesStudentResponse> jsonObj = new JsonUtil<ApiClassesStudentResponse>();

                responseData = jsonObj.parseObject(jsonString, ApiClassesStudentResponse.class.getName());
            }

            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    return Response.error(error);
                }

                // 输入的数据，设置一些缺省值
                if (responseData.getStudent() != null && responseData.getStudent().getParents() != null) {
                    for (Contact contact : responseData.getStudent().getParents()) {
                        // 增加class id
                        contact.setClassId(classId);
                    }
                }

            }else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

            // Standard header parsing, so caching here follows the server's own response headers
            // rather than the forced parser used for the roster lists.
            return Response.success(responseData, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
