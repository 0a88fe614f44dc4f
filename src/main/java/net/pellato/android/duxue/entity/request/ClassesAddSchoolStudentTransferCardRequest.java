/*
 * Saves a student's transfer card by POST and parses the reply into an
 * AddSchoolStudentTransferCardResponse. parseNetworkResponse decodes the body as UTF-8, logs it at
 * debug level and parses it. It returns a CustomError if checkError finds one, or a ParseError for
 * an empty or unparsable body. Unlike most requests here, success uses Volley's standard
 * HttpHeaderParser rather than ForceCacheHttpHeaderParser, so the cache entry follows the reply's
 * own HTTP headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.AddSchoolStudentTransferCardResponse;

/**
 * 保存学生接送卡
 */
public class ClassesAddSchoolStudentTransferCardRequest extends InterfaceRequest<AddSchoolStudentTransferCardResponse> {

    private static final String TAG = ClassesAddSchoolStudentTransferCardRequest.class.getSimpleName();

    public ClassesAddSchoolStudentTransferCardRequest(int appId, String transferCard, int studentId, ResponseListener<AddSchoolStudentTransferCardResponse> listener) {
        // Sends appId, transferCard and studentId by POST through RequestUtil.transferCardParams.
        super(Request.Method.POST, "api/transfer/card/save.json", RequestUtil.transferCardParams(appId, transferCard, studentId), listener);
    }

    @Override
    protected Response<AddSchoolStudentTransferCardResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            AddSchoolStudentTransferCardResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // Parsing is attempted only for a non-empty body; otherwise result stays null and
                // a ParseError is returned.
                result = new JsonUtil<AddSchoolStudentTransferCardResponse>().parseObject(jsonString, AddSchoolStudentTransferCardResponse.class.getName());
            }
            if (result != null) {
                CustomError customError = checkError(result);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    // HttpHeaderParser.parseCacheHeaders reads Cache-Control, Expires, Date and
                    // ETag from the reply itself, with no forced lifetime.
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The decode error reaches the listener wrapped in a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
