/*
 * Looks up one page of schools in a city area by search term with a GET, and parses the reply into
 * an AppShowCitySchoolsResponse. The three numeric inputs become path arguments, and the term goes
 * through RequestUtil.schoolNameParams as the parameter map. parseNetworkResponse decodes UTF-8,
 * parses with JsonUtil, applies checkError and caches with ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;

public class ApiAppCityRequest extends InterfaceRequest<AppShowCitySchoolsResponse> {
    private static final String logTag = ApiAppCityRequest.class.getSimpleName();


    /**
     * term is passed straight to schoolNameParams with no empty or null check here, and the
     * numbers are not range-checked. For example, area 310, page 1 and pageSize 20 are handed over
     * as 310, 1, 20.
     */
    public ApiAppCityRequest(int areaNumber, int page, int pageSize, String term, ResponseListener<AppShowCitySchoolsResponse> responseListener) {
        // areaNumber, page and pageSize fill the three %s slots in that order. The search term goes
        // in the parameters.
        super(Method.GET, "api/app/city_schools/%s/%s/%s.json", RequestUtil.schoolNameParams(term), responseListener, areaNumber, page, pageSize);
    }

    @Override
    protected Response<AppShowCitySchoolsResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // Unlike the album requests, this logs the full body at debug level instead of info.
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            AppShowCitySchoolsResponse data = null;

            // An empty body skips JsonUtil, so data stays null and becomes a ParseError.
            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<AppShowCitySchoolsResponse>()
                        .parseObject(jsonString, AppShowCitySchoolsResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // A CustomError from checkError replaces success, so a listener sees it and not a
            // partial school list.
            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // Success uses the same forced cache entry, with 100L, as the city list request.
            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            // The body is logged with the default charset once the UTF-8 decode has failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
