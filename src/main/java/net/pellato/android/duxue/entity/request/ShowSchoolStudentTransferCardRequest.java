/*
 * Requests the transfer cards of one student with a GET to a fixed JSON path.
 * RequestUtil.studentTokenParams builds the parameters from the student id. The reply becomes a
 * ShowSchoolStudentTransferCardResponse through a UTF-8 decode, a JsonUtil parse and checkError,
 * ending in either a success with a cache entry or a ParseError or CustomError.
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
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferCardResponse;

public class ShowSchoolStudentTransferCardRequest
        extends InterfaceRequest<ShowSchoolStudentTransferCardResponse> {

    private static final String TAG = ShowSchoolStudentTransferCardRequest.class.getSimpleName();

    public ShowSchoolStudentTransferCardRequest(int studentId,
                                                ResponseListener<ShowSchoolStudentTransferCardResponse>
                                                        listener) {
        // The path is relative, and the student id travels only in the parameter map, not in the
        // path.
        super(InterfaceRequest.Method.GET, "api/transfer/card/transfer_cards.json",
                RequestUtil.studentTokenParams(studentId), listener);
    }

    @Override
    protected Response<ShowSchoolStudentTransferCardResponse> parseNetworkResponse(NetworkResponse
                                                                                           response) {
        Response<ShowSchoolStudentTransferCardResponse> result = null;
        try {
            String json = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "jsonString: " + json);
            ShowSchoolStudentTransferCardResponse res = null;
            // new String never yields null, so this guard filters out only a zero-length body.
            if (!TextUtils.isEmpty(json)) {
                res = (ShowSchoolStudentTransferCardResponse) (new JsonUtil()).parseObject(json,
                        ShowSchoolStudentTransferCardResponse.class.getName());
            }
            if (res != null) {
                CustomError error = checkError(res);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser with 100L rather than
                    // Volley's HttpHeaderParser, so header-driven caching here depends on that
                    // helper.
                    result = Response.success(res, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // This fallback decodes the bytes again with the platform default charset only to log
            // them. The returned error wraps the original exception.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String
                    (response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
