/*
 * Loads the address book from api/users/address_book.json with a GET that carries no parameters,
 * and parses the reply into ApiUsersAddressBookResponse. parseNetworkResponse decodes the body as
 * UTF-8 without logging it and parses it with JsonUtil. Volley then gets the CustomError from
 * checkError, a success with a forced cache entry, or a ParseError.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiUsersAddressBookResponse;

public class ApiUsersAddressBookRequest extends InterfaceRequest<ApiUsersAddressBookResponse> {

    private final static String logTag = ApiUsersAddressBookRequest.class.getSimpleName();

    public ApiUsersAddressBookRequest(ResponseListener<ApiUsersAddressBookResponse> listener) {
        // null parameters mean the request is identified by its path alone.
        super(Method.GET, "api/users/address_book.json", null, listener);
    }

    @Override
    protected Response<ApiUsersAddressBookResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // This is the one request here that does not log the decoded body.
            String jsonString = new String(networkResponse.data, "UTF-8");

            ApiUsersAddressBookResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // An empty body skips parsing, so response stays null and ends as a ParseError.
                response = (new JsonUtil<ApiUsersAddressBookResponse>()).parseObject(jsonString, ApiUsersAddressBookResponse.class.getName());
            }
            if (response != null) {
                // A non-null CustomError from checkError is returned instead of the parsed address
                // book.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // The success carries a cache entry that ForceCacheHttpHeaderParser builds from
                // the reply and the value 100L.
                return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The warning decodes the bytes with the default charset, and the exception is wrapped
            // in a ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
