/*
 * Sends a PUT that updates one relative apply and parses the reply. The constructor only hands
 * method, path, params and the id to InterfaceRequest; parseNetworkResponse decodes the UTF-8
 * body, parses a ResultResponse, screens it with checkError and returns either an error or a
 * success whose cache entry comes from ForceCacheHttpHeaderParser.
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
 * Sends a PUT to api/classes/relative_apply/{applyId}.json to set the status of one apply. The
 * class id and status go in the body params built by RequestUtil.classStatusParams. The reply is
 * a ResultResponse.
 */
public class ApiClassesUpdateRelativeApplyRequest extends InterfaceRequest<ResultResponse> {
    private static final String logTag = ApiClassesUpdateRelativeApplyRequest.class.getSimpleName();
    /**
     * applyId is the only value after the listener, so it alone fills the path; classId 3 and
     * status 1 for apply 8 give api/classes/relative_apply/8.json with both ints in the params.
     */
    public ApiClassesUpdateRelativeApplyRequest(int applyId, int classId, int status, ResponseListener<ResultResponse> listener) {
        super(Method.PUT, "api/classes/relative_apply/%s.json", RequestUtil.classStatusParams(classId, status), listener, applyId);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoding by charset name forces the UnsupportedEncodingException catch below.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse resp = null;
            // An empty body, or a parse that gives null, leaves resp null and yields a ParseError.
            if (!TextUtils.isEmpty(jsonString))
                resp = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());

            if (resp == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A non-null CustomError from checkError is returned as the error instead of the
            // reply.
            CustomError error = checkError(resp);
            if (error != null)
                return Response.error(error);

            return Response.success(resp, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
        } catch (UnsupportedEncodingException e) {
            // Logged with the platform default charset so the raw bytes can still be read.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
