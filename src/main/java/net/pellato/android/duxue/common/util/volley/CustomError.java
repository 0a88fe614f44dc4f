/*
 * Wraps a failed server answer as a Volley error, so the error path always carries an
 * InterfaceResponse, whether built from a parsed reply or from a plain message.
 */
package net.pellato.android.duxue.common.util.volley;

import com.android.volley.VolleyError;

import net.pellato.android.duxue.entity.response.InterfaceResponse;

/**
 * 服务器返回了错误对象（error_code 不为 0）时的错误，携带解析后的响应。
 */
public class CustomError extends VolleyError {
    private InterfaceResponse response;

    public CustomError(String message) {
        super(message);
        // The message constructor builds its own response holding that message as its error, so
        // getResponse is non-null for errors made from a string.
        response = new InterfaceResponse();
        response.setError(new InterfaceResponse.Error(message));
    }

    public CustomError(InterfaceResponse response) {
        // The Volley message comes from the response's error text and is null when the response
        // has no error object.
        super(response.getError() == null ? null : response.getError().getError());
        this.response = response;
    }

    public InterfaceResponse getResponse() {
        return response;
    }
}
