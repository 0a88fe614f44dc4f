/*
 * Fetches a class's member roster with a GET to api/classes/members/{classId}.json and parses the
 * UTF-8 JSON body into an ApiClassesMembersResponse. The constructor captures the class id and the
 * current user id from the Common singleton. parseNetworkResponse later stamps both onto each
 * parent and teacher Contact, along with a type of 2 for parents and 1 for teachers. An empty or
 * unparseable body becomes a ParseError, and a server error found by checkError becomes that
 * CustomError. Successes get cache headers from ForceCacheHttpHeaderParser rather than Volley's
 * standard HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiClassesMembersResponse;

/**
 * 花名册的接口
 */
public class ApiClassesMembersRequest extends InterfaceRequest<ApiClassesMembersResponse> {

    private final static String TAG = ApiClassesMembersRequest.class.getSimpleName();

    /**
     * Kept so that parseNetworkResponse, which runs after construction, can stamp it onto each
     * parsed Contact.
     */
    private int classId;

    /**
     * Read once when the request is built, so every stamped Contact carries the user who created
     * the request.
     */
    private final int currentUserId;

    public ApiClassesMembersRequest(int classId, ResponseListener<ApiClassesMembersResponse> listener) {
        super(Method.GET, "api/classes/members/%s.json", null, listener, classId);

        this.classId = classId;
        currentUserId = Common.getInstance().getCurrentUserId();
    }

    // 分析输入数据
    @Override
    protected Response<ApiClassesMembersResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoding with a named charset is what declares UnsupportedEncodingException, the
            // only checked exception caught below.
            String jsonString = new String(response.data, "UTF-8");

            ApiClassesMembersResponse responseData = null;

            // An empty body skips parsing and leaves responseData null, which leads to the
            // ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiClassesMembersResponse> jsonObj = new JsonUtil<ApiClassesMembersResponse>();

                responseData = jsonObj.parseObject(jsonString, ApiClassesMembersResponse.class.getName());
            }

            if (responseData != null) {
                // Checked before any stamping, so an error reply is passed on unmodified as the
                // CustomError.
                CustomError error = checkError(responseData);
                if (error != null) {
                    return Response.error(error);
                }

                // 输入的数据，设置一些缺省值
                if (responseData.getMembers().getParents() != null && responseData.getMembers().getParents().size() > 0) {
                    for (Contact contact : responseData.getMembers().getParents()) {
                        // Parents are marked type 2; teachers below are marked type 1.
                        contact.setType(2);
                        // 增加class id
                        contact.setClassId(classId);
                        // 增加当前用户id
                        contact.setCurrentUserId(currentUserId);
                    }
                }

                if (responseData.getMembers().getTeachers() != null && responseData.getMembers().getTeachers().size() > 0) {
                    for (Contact contact : responseData.getMembers().getTeachers()) {
                        contact.setType(1);
                        // 增加class id
                        contact.setClassId(classId);
                        // 增加当前用户id
                        contact.setCurrentUserId(currentUserId);
                    }
                }

            }else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

            // Cache metadata comes from ForceCacheHttpHeaderParser with the argument 100, unlike
            // the single-student request, which uses HttpHeaderParser.
            return Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are decoded again with the platform default charset, only for this
            // warning.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
