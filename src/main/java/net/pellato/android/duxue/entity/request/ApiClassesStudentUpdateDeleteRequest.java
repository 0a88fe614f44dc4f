/*
 * Changes a single student or parent of a class and reads back a plain ResultResponse. The three
 * constructors choose the operation: a PUT that renames a student, a DELETE of a student on the
 * same path, and a DELETE of a parent under api/classes/parent. All three share one
 * parseNetworkResponse, which only decodes, logs, parses and runs checkError, with no stamping.
 * Successes are cached through ForceCacheHttpHeaderParser with the argument 100.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 修改学生和家长接口
 */
public class ApiClassesStudentUpdateDeleteRequest extends InterfaceRequest<ResultResponse> {

    private final static String TAG = ApiClassesStudentUpdateDeleteRequest.class.getSimpleName();

    // 更新参数
    public ApiClassesStudentUpdateDeleteRequest(int classId, int studentId, String studentName, ResponseListener<ResultResponse> listener) {
        // The path arguments are studentId first, then classId, so classId 7 and studentId 15 give
        // api/classes/student/15/7.json; the body holds only the new name from
        // RequestUtil.studentNameOnlyParams.
        super(Method.PUT, "api/classes/student/%s/%s.json", RequestUtil.studentNameOnlyParams(studentName), listener, studentId, classId);
    }

    // 删除参数
    public ApiClassesStudentUpdateDeleteRequest(int classId, int studentId, ResponseListener<ResultResponse> listener) {
        // Same path and argument order as the rename; only the DELETE method and the missing body
        // tell them apart.
        super(Method.DELETE, "api/classes/student/%s/%s.json", null, listener, studentId, classId);
    }

    // 删除家长参数
    public ApiClassesStudentUpdateDeleteRequest(int classId, int studentId, int parentId, ResponseListener<ResultResponse> listener) {
        // Three slots are filled as studentId, classId, parentId: with 15, 7 and 3 the path is
        // api/classes/parent/15/7/3.json.
        super(Method.DELETE, "api/classes/parent/%s/%s/%s.json", null, listener, studentId, classId, parentId);
    }

    // 分析输入数据
    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> newResponse = null;

        try {
            String jsonString = new String(response.data, "UTF-8");

            // Logged at info level before parsing, so both successful and error replies are
            // recorded.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse responseData = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonObj = new JsonUtil<>();

                // Parsing an empty body is skipped, and a null result falls to the ParseError
                // branch below.
                responseData = jsonObj.parseObject(jsonString, ResultResponse.class.getName());
            }

            if (responseData != null) {
                CustomError error = checkError(responseData);
                if (error != null) {
                    return Response.error(error);
                }

            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

            // Reached only for replies without an error; the early returns above skip newResponse.
            newResponse = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            newResponse = Response.error(new ParseError(e));
        }

        return newResponse;
    }
}
