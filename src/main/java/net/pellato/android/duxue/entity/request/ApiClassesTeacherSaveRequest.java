/*
 * Posts a new teacher to api/classes/teacher/save.json with form parameters that
 * RequestUtil.teacherNameParams builds from the class id, teacher name and mobile. The reply type,
 * ApiClassesStudentTeacherSaveResponse, is shared with the student save. Here the teacher Contact
 * is read and stamped with type 1, the class id, and the current user id captured at construction.
 * Error replies and unparseable bodies return early; otherwise the result is put in newResponse,
 * cached with Volley's standard HttpHeaderParser and returned once at the end.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiClassesStudentTeacherSaveResponse;

/**
 * 保存老师信息接口
 */
public class ApiClassesTeacherSaveRequest extends InterfaceRequest<ApiClassesStudentTeacherSaveResponse> {

    private final static String TAG = ApiClassesTeacherSaveRequest.class.getSimpleName();

    /**
     * Held for parseNetworkResponse; the same value was already sent in the POST parameters.
     */
    private int classId;

    /**
     * Read from the Common singleton when the request is built, not when the reply arrives.
     */
    private int currentUserId;

    public ApiClassesTeacherSaveRequest(int classId, String teacherName, String mobile, ResponseListener<ApiClassesStudentTeacherSaveResponse> listener) {
        super(Method.POST, "api/classes/teacher/save.json", RequestUtil.teacherNameParams(classId, teacherName, mobile), listener);

        this.classId = classId;

        currentUserId = Common.getInstance().getCurrentUserId();
    }

    // 分析输入数据
    @Override
    protected Response<ApiClassesStudentTeacherSaveResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiClassesStudentTeacherSaveResponse> newResponse = null;

        try {
            // Using a named charset makes this constructor throw UnsupportedEncodingException, the
            // only checked exception caught here.
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiClassesStudentTeacherSaveResponse responseData = null;

            // An empty body is never handed to the parser; responseData stays null and leads to
            // the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiClassesStudentTeacherSaveResponse> jsonObj = new JsonUtil<ApiClassesStudentTeacherSaveResponse>();

                responseData = jsonObj.parseObject(jsonString, ApiClassesStudentTeacherSaveResponse.class.getName());
            }

            if (responseData != null) {
                // An error reply returns before any stamping, so the CustomError is passed on
                // unmodified.
                CustomError error = checkError(responseData);
                if (error != null) {
                    return Response.error(error);
                }

                // 输入的数据，设置一些缺省值
                if (responseData.getTeacher() != null) {
                    Contact contact = responseData.getTeacher();
                    // 增加type
                    contact.setType(1);
                    // 增加class id
                    contact.setClassId(classId);
                    // 增加当前用户id
                    contact.setCurrentUserId(currentUserId);
                }

            }else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

            newResponse = Response.success(responseData, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // The body is decoded again with the platform default charset, only to show it in this
            // warning.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            newResponse = Response.error(new ParseError(e));
        }

        return newResponse;
    }
}
