/*
 * Sends a POST to the praise endpoint and reads the reply as a ResultResponse.
 * parseNetworkResponse decodes the body as UTF-8, binds it with JsonUtil and asks checkError for a
 * CustomError. A non-null CustomError becomes the Volley error, and an empty or unbindable body
 * becomes a ParseError. Otherwise the bound object is delivered with cache headers from
 * ForceCacheHttpHeaderParser.parseCacheHeaders using the argument 100. No cached JSON is read or
 * patched here.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 点赞申请
 *
 */
public class ApiYunduoPraiseRequest extends InterfaceRequest<ResultResponse> {

    private static final String LOG_TAG = ApiYunduoPraiseRequest.class.getSimpleName();

    /**
     * The path takes userId first and studentId second, the reverse of the parameter order.
     * Swapping them would address a different record.
     */
    public ApiYunduoPraiseRequest(int studentId, int userId, ResponseListener<ResultResponse> resultResponseListener) {
        // No parameter object is sent, so both identifiers travel only in the path.
        super(Request.Method.POST,
                true,
                "api/yunduo/praise/%s/%s.json",
                null,
                resultResponseListener,
                userId, studentId);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        // Left unassigned on success, which returns early.
        Response<ResultResponse> response;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(LOG_TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse bindingForm = null;
            // An empty body skips binding and leaves null for the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                Class<ResultResponse> cls = ResultResponse.class;
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
                bindingForm = jsonUtil.parseObject(jsonString, cls.getName());
            }

            if (bindingForm != null) {
                CustomError customError = checkError(bindingForm);
                if (customError != null) {
                    response = Response.error(customError);
                } else {
                    // checkError returned null, so the bound object is delivered with cache
                    // headers read from the unchanged reply.
                    Response responseResult = Response.success(bindingForm, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100));

                    return responseResult;
                }
            } else {
                response = Response.error(new ParseError( new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 String constructor declares this checked exception, although every Java
            // platform must support that charset.
            Log.w(LOG_TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }

        return response;
    }
}
