/*
 * Loads the app home data for a class and user type by GET into an AppShowAppHomeResponse.
 * parseNetworkResponse decodes the body as UTF-8, logs it, parses the JSON and runs checkError,
 * which turns a server-reported error into a CustomError. Otherwise it returns success with cache
 * headers from ForceCacheHttpHeaderParser given 100L, and an empty or unparsable body becomes a
 * ParseError.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;

public class AppShowAppHomeRequest extends InterfaceRequest<AppShowAppHomeResponse> {

    private static final String TAG = AppShowAppHomeRequest.class.getSimpleName();

    public AppShowAppHomeRequest(int classesId, int userType, ResponseListener<AppShowAppHomeResponse> listener) {
        super(Request.Method.GET, "api/app/app_home.json", RequestUtil.classUserTypeParams(classesId, userType), listener);
    }

    @Override
    protected Response<AppShowAppHomeResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // Log the response in three parts
            int partLength = jsonString.length() / 3;
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString.substring(0, partLength));
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString.substring(partLength, partLength * 2));
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString.substring(partLength * 2, jsonString.length()));
            AppShowAppHomeResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<AppShowAppHomeResponse>().parseObject(jsonString, AppShowAppHomeResponse.class.getName());
            }
            if (result != null) {
                // checkError runs only on a parsed object; a non-null CustomError returns before
                // any cache headers are built.
                CustomError customError = checkError(result);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(result, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
