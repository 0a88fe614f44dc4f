/*
 * Fetches the current user's family phone book with a parameterless GET and parses it into an
 * ApiUsersFamilyBookResponse. The current user id is read once in the constructor. After a reply
 * passes checkError, parseNetworkResponse rewrites each Contact in the family book: it becomes
 * type 2 (a parent), is tied to that user, is shown by its real name and is marked as family. The
 * result then goes to Volley with a cache entry from ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiUsersFamilyBookResponse;

/**
 * 家庭号码簿获取
 */
public class ApiUsersFamilyBookRequest extends InterfaceRequest<ApiUsersFamilyBookResponse> {

    private static final String TAG = ApiUsersFamilyBookRequest.class.getSimpleName();

    /**
     * Fixed at construction, so each contact in a reply is tagged with the user who sent the
     * request.
     */
    private final int currentUserId;

    public ApiUsersFamilyBookRequest(ResponseListener<ApiUsersFamilyBookResponse> listener) {
        super(Request.Method.GET, "api/users/family_book.json", null, listener);
        this.currentUserId = Common.getInstance().getCurrentUserId();
    }

    @Override
    protected Response<ApiUsersFamilyBookResponse> parseNetworkResponse(NetworkResponse response) {

        Response<ApiUsersFamilyBookResponse> volleyResponse;

        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            ApiUsersFamilyBookResponse responseData = null;
            // An empty body leaves responseData null and leads to the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiUsersFamilyBookResponse> jsonUtil = new JsonUtil();
                responseData = jsonUtil.parseObject(jsonString, ApiUsersFamilyBookResponse.class.getName());
            }

            if (responseData != null) {
                // Contacts are only rewritten after checkError passes; an error reply is delivered
                // untouched as its CustomError.
                CustomError error = checkError(responseData);
                if (error != null) {
                    volleyResponse = Response.error(error);
                } else {

                    // 处理家庭列表中的关系字段
                    if (responseData.getFamilyBook() != null && responseData.getFamilyBook().size() > 0) {
                        // These fields are overwritten for every entry whatever the server sent;
                        // the screen name becomes the real name even when getRealName returns
                        // null.
                        for (Contact item : responseData.getFamilyBook()) {

                            // 设置类型为家长
                            item.setType(2);

                            // 加入用户ID
                            item.setCurrentUserId(currentUserId);

                            // 屏幕上展示的名字设为真实姓名
                            item.setScreenName(item.getRealName());

                            // 设置是家庭成员
                            item.setFamily(true);
                        }
                    }

                    volleyResponse = Response.success(responseData, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                volleyResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 is unsupported; the raw bytes are logged in the platform
            // default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            volleyResponse = Response.error(new ParseError(e));
        }

        return volleyResponse;
    }
}
