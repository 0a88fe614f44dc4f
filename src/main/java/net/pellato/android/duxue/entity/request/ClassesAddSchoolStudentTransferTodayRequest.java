/*
 * Records today's transfer for a student by POST and parses the reply into a ResultResponse. The
 * constructor packs the student, transfer and class ids into params. parseNetworkResponse decodes
 * the body as UTF-8, logs it and parses it. It returns a CustomError from checkError, a ParseError
 * for an empty or unparsable body, or success with cache headers from ForceCacheHttpHeaderParser
 * given 100L.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ClassesAddSchoolStudentTransferTodayRequest extends InterfaceRequest<ResultResponse> {
    
    private static final String TAG = ClassesAddSchoolStudentTransferTodayRequest.class.getSimpleName();

    /**
     * The parameter order here is studentId, transferId, classId, and it is kept when the values
     * are passed to RequestUtil.transferParams.
     */
    public ClassesAddSchoolStudentTransferTodayRequest(int studentId, int transferId, int classId, ResponseListener<ResultResponse> listener) {
        // transferId is sent with studentId and classId by POST through
        // RequestUtil.transferParams.
        super(Request.Method.POST, "api/transfer/student_transfer/save_today_transfer.json", RequestUtil.transferParams(studentId, transferId, classId), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // An empty body skips parsing; result stays null and the method returns a
                // ParseError.
                result = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
            }
            if (result != null) {
                CustomError customError = checkError(result);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    // Even for this POST the success path uses ForceCacheHttpHeaderParser with
                    // 100L, unlike the card save request, which uses Volley's HttpHeaderParser.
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
