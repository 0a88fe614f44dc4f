/*
 * Searches for schools in an area with a POST, with paging and optional keywords, and parses the
 * JSON reply into ApiAppNearSchoolResponse, the same response type the near-school request uses. A
 * success here is cached according to the server's HTTP headers, unlike the force-cached list
 * requests.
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
import net.pellato.android.duxue.entity.response.ApiAppNearSchoolResponse;

/**
 * 查找学校
 */
public class ApiAppLocationSchoolsRequest extends InterfaceRequest<ApiAppNearSchoolResponse> {

    private static final String TAG = ApiAppLocationSchoolsRequest.class.getSimpleName();

    /**
     * Same as the five-argument constructor, with null passed as keywords to
     * RequestUtil.areaSchoolParams.
     */
    public ApiAppLocationSchoolsRequest(int area,int page, int pageSize, ResponseListener<ApiAppNearSchoolResponse> responseListener) {
        super(Method.POST, "api/app/location_schools.json",
                RequestUtil.areaSchoolParams(area,page, pageSize, null), responseListener);
    }

    /**
     * area, page, pageSize and keywords go unchanged to RequestUtil.areaSchoolParams. No fourth
     * boolean argument is passed here, unlike the app classes and commons requests.
     */
    public ApiAppLocationSchoolsRequest(int area, int page, int pageSize, String keywords, ResponseListener<ApiAppNearSchoolResponse> responseListener) {
        super(Method.POST, "api/app/location_schools.json",
                RequestUtil.areaSchoolParams(area,page, pageSize, keywords), responseListener);
    }

    @Override
    protected Response<ApiAppNearSchoolResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAppNearSchoolResponse model = null;
            // An empty or null body leaves model null and ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiAppNearSchoolResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ApiAppNearSchoolResponse.class.getName());
            }
            if (model != null) {
                // checkError can turn a parsed reply into a server-side error; a null result means
                // success.
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    // Volley's HttpHeaderParser derives the cache entry from the response headers,
                    // so the server decides whether and for how long this result is cached.
                    response = Response.success(model, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Reached when UTF-8 decoding throws; the raw bytes are logged with the default
            // charset and reported as a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
