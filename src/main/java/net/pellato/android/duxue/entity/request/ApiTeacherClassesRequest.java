/*
 * Fetches a teacher's classes with a GET to api/teachers/classes.json, using query parameters that
 * RequestUtil.curriculumTypeParams builds from a type and a curriculum id. Volley hands the raw
 * reply to parseNetworkResponse. It decodes the bytes as UTF-8, maps the JSON to
 * TeachersShowTeacherClassesResponse and runs the inherited checkError on it. It then returns
 * either a success carrying cache headers or an error.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;

/**
 * 老师获取班级
 */
public class ApiTeacherClassesRequest extends InterfaceRequest<TeachersShowTeacherClassesResponse> {

    private final static String logTag = ApiTeacherClassesRequest.class.getSimpleName();

    public ApiTeacherClassesRequest(int type, int curriculumId, ResponseListener<TeachersShowTeacherClassesResponse> responseListener) {
        // Both ints go to RequestUtil.curriculumTypeParams unchanged, since nothing here checks
        // their range or sign.
        super(Method.GET, "api/teachers/classes.json", RequestUtil.curriculumTypeParams(type, curriculumId), responseListener);
    }

    @Override
    protected Response<TeachersShowTeacherClassesResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // An empty body leaves response null, so it ends in the ParseError branch below and
            // checkError never sees it.
            TeachersShowTeacherClassesResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherClassesResponse> jsonUtil = new JsonUtil<>();
                response = jsonUtil.parseObject(jsonString, TeachersShowTeacherClassesResponse.class.getName());
            }
            if (response != null) {
                // A reply that parses but gets a non-null CustomError from checkError is delivered
                // as that error, not as data.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // The cache entry comes from the reply's own headers through Volley's
                // HttpHeaderParser, unlike the requests here that call ForceCacheHttpHeaderParser.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // For the log only, the bytes are decoded again with the platform default charset,
            // then a ParseError wrapping the exception is returned.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
