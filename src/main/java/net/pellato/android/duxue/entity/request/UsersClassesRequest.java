/*
 * Fetches classes from a fixed JSON path with a GET and no parameter map, and turns the reply into
 * a UsersClassesResponse. The parse step decodes UTF-8, parses with JsonUtil when the text is
 * non-empty and checks the result with checkError. It returns either a success with a
 * ForceCacheHttpHeaderParser cache entry or a Volley error.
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
import net.pellato.android.duxue.entity.response.UsersClassesResponse;

public class UsersClassesRequest extends InterfaceRequest<UsersClassesResponse> {

    private static final String TAG = UsersClassesRequest.class.getSimpleName();

    public UsersClassesRequest(ResponseListener<UsersClassesResponse> listener) {
        // Passes null for the parameters, the only GET in this package to do so. What
        // InterfaceRequest does with a null map decides what the server receives.
        super(InterfaceRequest.Method.GET, "api/users/classes.json", null, listener);
    }

    @Override
    protected Response<UsersClassesResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersClassesResponse> result = null;
        try {
            String json = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + json);
            UsersClassesResponse res = null;
            if (!TextUtils.isEmpty(json)) {
                res = (UsersClassesResponse) (new JsonUtil()).parseObject(json,
                        UsersClassesResponse.class.getName());
            }
            if (res != null) {
                // A parsed body can still fail here, because checkError turns a server-reported
                // failure into a CustomError that is returned in place of the data.
                CustomError error = checkError(res);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(res, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String
                    (response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
