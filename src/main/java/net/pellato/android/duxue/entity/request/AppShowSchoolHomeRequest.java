/*
 * Requests a school's home page data and parses it into an AppShowSchoolHomeResponse. The
 * constructor hands a domain string and the first-page params to the three-argument superclass
 * constructor, which takes no HTTP method argument. parseNetworkResponse decodes the body as
 * UTF-8, logs it at debug level and parses it. It returns a CustomError from checkError, a
 * ParseError for an empty or unparsable body, or success with cache headers from
 * ForceCacheHttpHeaderParser given 100L.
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
import net.pellato.android.duxue.entity.response.AppShowSchoolHomeResponse;

public class AppShowSchoolHomeRequest extends InterfaceRequest<AppShowSchoolHomeResponse> {

    private static final String TAG = AppShowSchoolHomeRequest.class.getSimpleName();

    public AppShowSchoolHomeRequest(String domain, ResponseListener<AppShowSchoolHomeResponse> listener) {
        // RequestUtil.firstPageParams takes no arguments, so the only caller-supplied input is
        // domain.
        super(domain, RequestUtil.firstPageParams(), listener);
    }

    @Override
    protected Response<AppShowSchoolHomeResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            AppShowSchoolHomeResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // result stays null for an empty body, sending control to the ParseError branch.
                result = new JsonUtil<AppShowSchoolHomeResponse>().parseObject(jsonString, AppShowSchoolHomeResponse.class.getName());
            }
            if (result != null) {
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
            // The decode failure is logged with the raw bytes and passed on to the listener as a
            // ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
