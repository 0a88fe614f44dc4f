/*
 * Loads the list of cities with a GET to a fixed path and parses the reply into a
 * SchoolShowCitiesResponse. The constructor takes no input besides the listener. It uses an
 * InterfaceRequest overload that receives a false flag before the listener. parseNetworkResponse
 * follows the shared steps: UTF-8 decode, JsonUtil parse, checkError and
 * ForceCacheHttpHeaderParser caching.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;

public class ApiAppCitiesRequest extends InterfaceRequest<SchoolShowCitiesResponse> {
    private static final String logTag = ApiAppCitiesRequest.class.getSimpleName();


    public ApiAppCitiesRequest(ResponseListener<SchoolShowCitiesResponse> responseListener) {
        // This is the only request here that places a boolean between the parameter map and the
        // listener. Editing the argument list can change which InterfaceRequest constructor is
        // chosen.
        super(Method.GET, "api/app/cities.json", null, false, responseListener);
    }

    @Override
    protected Response<SchoolShowCitiesResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            SchoolShowCitiesResponse data = null;

            // An empty body leaves data null, which becomes a ParseError below.
            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<SchoolShowCitiesResponse>()
                        .parseObject(jsonString, SchoolShowCitiesResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // Any error from checkError is returned as the response, and no cache entry is built.
            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // Success carries a ForceCacheHttpHeaderParser entry built with 100L.
            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
