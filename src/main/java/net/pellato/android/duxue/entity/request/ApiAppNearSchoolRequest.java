/*
 * Looks up schools near a longitude and latitude with a GET, with paging, and parses the JSON
 * reply into ApiAppNearSchoolResponse. Parsing follows the same path as the other requests here.
 * An empty or unparseable body gives a ParseError, a server error reported by checkError becomes
 * the Volley error, and a success is cached according to the response's own HTTP headers.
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
 * 附近学校
 */
public class ApiAppNearSchoolRequest extends InterfaceRequest<ApiAppNearSchoolResponse> {

    private static final String TAG = ApiAppNearSchoolRequest.class.getSimpleName();

    /**
     * Argument order matters: longitude comes before latitude, and both are doubles, so swapping
     * them compiles silently. page and pageSize page through the results.
     */
    public ApiAppNearSchoolRequest(double lon, double lat, int page, int pageSize, ResponseListener<ApiAppNearSchoolResponse> responseListener) {
        // The coordinates and paging values go unchanged through RequestUtil.locationPageParams,
        // and the endpoint path is fixed.
        super(Method.GET, "api/app/near_school.json",
                RequestUtil.locationPageParams(lon, lat, page, pageSize), responseListener);
    }

    @Override
    protected Response<ApiAppNearSchoolResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAppNearSchoolResponse model = null;
            // Parsing is skipped for an empty body, which leaves model null.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiAppNearSchoolResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ApiAppNearSchoolResponse.class.getName());
            }
            if (model != null) {
                // A non-null CustomError replaces the success even though the JSON parsed.
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    // Uses Volley's standard header parsing, not the forced cache used by the
                    // class and baby list requests.
                    response = Response.success(model, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Reached only when UTF-8 decoding throws; the body is logged with the default
            // charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
