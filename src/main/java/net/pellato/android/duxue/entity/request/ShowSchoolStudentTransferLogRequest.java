/*
 * Pages through a student's transfer log with a GET, sending isToday, page, pageSize and studentId
 * through RequestUtil.studentTodayPageParams. The reply is decoded as UTF-8 and parsed into
 * ShowSchoolStudentTransferLogResponse by JsonUtil. The inherited checkError then vets it before
 * Volley gets a success or an error. Each page is a separate request object, and the class keeps
 * no paging state of its own.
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
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferLogResponse;

public class ShowSchoolStudentTransferLogRequest
        extends InterfaceRequest<ShowSchoolStudentTransferLogResponse> {

    private static final String TAG = ShowSchoolStudentTransferLogRequest.class.getSimpleName();

    /**
     * All four values are int, so swapped arguments still compile. They are handed to
     * studentTodayPageParams in exactly this order.
     */
    public ShowSchoolStudentTransferLogRequest(int isToday, int page, int pageSize,
                                               int studentId,
                                               ResponseListener<ShowSchoolStudentTransferLogResponse>
                                                       listener) {
        // The ints are not checked here, so zero or negative page values reach RequestUtil
        // unchanged.
        super(InterfaceRequest.Method.GET,
                "api/transfer/student_transfer/transfer_logs.json",
                RequestUtil.studentTodayPageParams(isToday, page, pageSize, studentId),
                listener);
    }

    @Override
    protected Response<ShowSchoolStudentTransferLogResponse> parseNetworkResponse(NetworkResponse
                                                                                          response) {
        Response<ShowSchoolStudentTransferLogResponse> result = null;
        try {
            String json = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "jsonString: " + json);
            ShowSchoolStudentTransferLogResponse res = null;
            // A zero-length body decodes to an empty string, so parsing is skipped and res stays
            // null.
            if (!TextUtils.isEmpty(json)) {
                res = (ShowSchoolStudentTransferLogResponse) (new JsonUtil()).parseObject(json,
                        ShowSchoolStudentTransferLogResponse.class.getName());
            }
            if (res != null) {
                CustomError error = checkError(res);
                // A non-null CustomError from checkError wins over the parsed body, so the
                // response becomes an error even though the JSON was valid.
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // On success the cache entry is built by ForceCacheHttpHeaderParser with 100L,
                    // the same call the other read requests here make when they use that helper.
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
