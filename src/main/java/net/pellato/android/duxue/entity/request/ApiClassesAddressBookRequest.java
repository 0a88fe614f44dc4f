/*
 * Loads a class's address book with a GET, with the class id in the path and the user type in the
 * params, and parses it into an ApiClassesAddressBookResponse. On success, every student, every
 * parent of each student and every teacher is stamped with the class id and the user id captured
 * at construction. Students and parents get type 2 and teachers type 1. The stamped response is
 * delivered with a cache entry from ForceCacheHttpHeaderParser and 100L. An empty or unparseable
 * body gives a ParseError, and a server error gives the CustomError from checkError. Unlike its
 * siblings, this request does not log the body text.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiClassesAddressBookResponse;

public class ApiClassesAddressBookRequest extends
        InterfaceRequest<ApiClassesAddressBookResponse> {

    private static final String TAG = ApiClassesAddressBookRequest.class.getSimpleName();

    /**
     * Captured once in the constructor, so every contact in one response gets the same user id
     * even if the current user changes before parsing.
     */
    private final int currentUserId;
    /**
     * The same class id that fills the path, kept so each returned contact records the class it
     * was fetched for.
     */
    private int classId;

    public ApiClassesAddressBookRequest(int classId, int userType, ResponseListener<ApiClassesAddressBookResponse> listener) {
        // classId fills the %s in the path. userType goes only into the params from
        // RequestUtil.userTypeParams.
        super(
                Request.Method.GET,
                "api/classes/address_book/%s.json",
                RequestUtil.userTypeParams(userType),
                listener, classId
        );
        this.classId = classId;
        currentUserId = Common.getInstance().getCurrentUserId();
    }

    @Override
    protected Response<ApiClassesAddressBookResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String result =
                    new String(response.data, "UTF-8");
            ApiClassesAddressBookResponse clazzResponse = null;
            if (!TextUtils.isEmpty(result)) {
                JsonUtil<ApiClassesAddressBookResponse> jsonUtil = new JsonUtil<>();
                clazzResponse = jsonUtil.parseObject(result,
                        ApiClassesAddressBookResponse.class.getName());
            }
            if (clazzResponse != null) {
                CustomError customError = checkError(clazzResponse);
                if (customError != null) {
                    return Response.error(customError);
                }
                else {

                    // A missing or empty students list skips the loop, leaving nothing to stamp.
                    if(clazzResponse.getClassAddressBook().getStudents() != null
                            && clazzResponse.getClassAddressBook().getStudents().size() > 0) {
                        for(Contact contact : clazzResponse.getClassAddressBook().getStudents()) {
                            contact.setType(2);
                            contact.setClassId(classId);
                            contact.setCurrentUserId(currentUserId);
                            // Parents are stamped with the same class id, user id and type 2 as
                            // their student.
                            for(Contact parent: contact.getParents()) {
                                parent.setType(2);
                                parent.setClassId(classId);
                                parent.setCurrentUserId(currentUserId);
                            }
                        }
                    }
                    if(clazzResponse.getClassAddressBook().getTeachers() != null
                            && clazzResponse.getClassAddressBook().getTeachers().size() > 0) {
                        for(Contact contact : clazzResponse.getClassAddressBook().getTeachers()) {
                            // Teachers get type 1, which sets them apart from students and
                            // parents, who share the class id with type 2.
                            contact.setType(1);
                            contact.setClassId(classId);
                            contact.setCurrentUserId(currentUserId);
                        }
                    }
                    return Response.success(clazzResponse,
                            ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));

                }
            } else {
                return Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
