/*
 * Fetches the teachers of an app with a GET, parses the JSON into ApiAppTeachersResponse, and then
 * stamps each returned Contact with a type, the class id, the app id and the id of the user who
 * was current when the request was built. The stamped model is delivered and cached through
 * ForceCacheHttpHeaderParser. Unlike the other requests here, the raw body is not logged.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiAppTeachersResponse;

public class ApiAppTeachersRequest extends InterfaceRequest<ApiAppTeachersResponse> {

    private static final String TAG = ApiAppTeachersRequest.class.getSimpleName();
    /**
     * Kept so that each parsed teacher can be tagged with the app it was requested for.
     */
    private final int appId;
    /**
     * Starts at 0, and nothing in this class assigns it, so every teacher gets class id 0.
     */
    private int classId = 0;
    /**
     * Read once in the constructor; if the current user changes before the reply arrives, the
     * teachers still carry the earlier user id.
     */
    private final int currentUserId;

    public ApiAppTeachersRequest(int appId, ResponseListener<ApiAppTeachersResponse> responseListener) {
        super(Method.GET, "api/app/teachers.json", RequestUtil.appIdIntParams(appId), responseListener);
        this.appId = appId;
        currentUserId = Common.getInstance().getCurrentUserId();
    }

    @Override
    protected Response<ApiAppTeachersResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response response;
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            ApiAppTeachersResponse model = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiAppTeachersResponse> jsonUtil = new JsonUtil<>();
                model = jsonUtil.parseObject(jsonString, ApiAppTeachersResponse.class.getName());
            }
            if (model != null) {
                CustomError error = checkError(model);
                if (error != null) {
                    response = Response.error(error);
                } else {
                    // A null or empty teacher list skips the loop, and the model is delivered as
                    // parsed.
                    if (model.getTeachers() != null && model.getTeachers().size() > 0) {
                        for (Contact item : model.getTeachers()) {
                            // Every teacher gets type 1, and the other setters copy this request's
                            // fields.
                            item.setType(1);
                            item.setClassId(classId);
                            item.setAppId(appId);
                            item.setCurrentUserId(currentUserId);
                        }
                    }
                    response = Response.success(model, ForceCacheHttpHeaderParser.parseCacheHeaders(
                            networkResponse, 100));
                }
            } else {
                response = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            response = Response.error(new ParseError(e));
        }
        return response;
    }

}
