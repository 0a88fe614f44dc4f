/*
 * Submits a leave application with the full sick-leave detail: type ids, type data, disease data,
 * class, reason, time range, flag, morbidityDate, seeDate, confirmedDate, hospital, place,
 * temperature and address. One constructor posts the user's own leave to a URL keyed by the
 * current class. The other takes a leading studentIds string and posts to proxy_student_leave with
 * no path value. Both feed the same RequestUtil.sickLeaveParams and differ only in its first
 * argument. The reply is decoded as UTF-8, parsed into a ClassesCreateStudentLeaveResponse and
 * passed through checkError before it reaches the listener.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ClassesCreateStudentLeaveResponse;

/**
 * 学生请假
 */
public class ApiLeavesStudentLeaveRequest extends
        InterfaceRequest<ClassesCreateStudentLeaveResponse> {

    private static final String TAG = ApiLeavesStudentLeaveRequest.class
            .getSimpleName();

    /**
     * For the user's own leave. It posts to student_leave with the current class id in the path,
     * read at construction, and passes studentIds as null. The classId argument only goes into the
     * parameters and is not checked against the path id.
     */
    public ApiLeavesStudentLeaveRequest(String firstTypeId, String typeIds, String typeData,
                                        String diseaseIds, String disease, int classId,
                                        String reason, int startTime,
                                        int endTime, String flag,
                                        int morbidityDate, int seeDate, int confirmedDate,
                                        String confirmedHospital, String place, String temperature,
                                        String address,
                                        ResponseListener<ClassesCreateStudentLeaveResponse> listener) {
        // sickLeaveParams receives null for studentIds, then the seventeen remaining values in
        // constructor order. startTime, endTime, morbidityDate, seeDate and confirmedDate are all
        // ints, so a misordered pair still compiles.
        super(
                Method.POST,
                "api/leaves/student_leave/%s.json",
                RequestUtil.sickLeaveParams(null, firstTypeId, typeIds, typeData,
                        diseaseIds, disease, classId, reason, startTime,
                        endTime, flag, morbidityDate, seeDate, confirmedDate, confirmedHospital, place,
                        temperature, address),
                listener, new int[]{Common.getInstance().getCurrentClassId()});
    }


    /**
     * For a leave filed on someone else's behalf. The extra leading studentIds selects this
     * constructor and the proxy_student_leave URL. That URL has no path slot, so no path array is
     * passed and the current class is not read.
     */
    public ApiLeavesStudentLeaveRequest(String studentIds, String firstTypeId,
                                        String typeIds, String typeData,
                                        String diseaseIds, String disease, int classId,
                                        String reason, int startTime,
                                        int endTime, String flag,
                                        int morbidityDate, int seeDate, int confirmedDate,
                                        String confirmedHospital, String place, String temperature,
                                        String address,
                                        ResponseListener<ClassesCreateStudentLeaveResponse> listener) {
        // The two constructors differ only by the extra leading String. A call with seventeen
        // arguments before the listener picks the own-leave form, and one with eighteen picks this
        // one. Here studentIds is passed straight through as the first argument of
        // sickLeaveParams.
        super(
                Method.POST,
                "api/leaves/proxy_student_leave.json",
                RequestUtil.sickLeaveParams(studentIds, firstTypeId,
                        typeIds, typeData,
                        diseaseIds, disease, classId, reason, startTime,
                        endTime, flag, morbidityDate, seeDate, confirmedDate,
                        confirmedHospital, place, temperature, address),
                listener);
    }


    @Override
    protected Response<ClassesCreateStudentLeaveResponse> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {

            parsed = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
                    + parsed);
            ClassesCreateStudentLeaveResponse ret = null;
            JsonUtil<ClassesCreateStudentLeaveResponse> jsonUtil = new JsonUtil<ClassesCreateStudentLeaveResponse>();
            // An empty body leaves ret null, and the request fails with a ParseError.
            if (!TextUtils.isEmpty(parsed)) {
                ret = jsonUtil.parseObject(parsed,
                        ClassesCreateStudentLeaveResponse.class
                                .getName());
            }
            Response<ClassesCreateStudentLeaveResponse> result = null;
            if (ret != null) {
                // The server can answer with a well-formed body that still reports failure;
                // checkError maps that to a CustomError.
                CustomError error = checkError(ret);
                if (error != null) {
                    result = Response.error(error);
                } else {
                    // Success uses Volley's HttpHeaderParser, so caching of the reply follows its
                    // headers.
                    result = Response.success(ret,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            // Only reachable if UTF-8 decoding fails, which Java's required charsets rule out in
            // practice. The log falls back to the default charset.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
