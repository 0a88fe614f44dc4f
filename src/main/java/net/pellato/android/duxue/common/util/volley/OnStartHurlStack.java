/*
 * Volley HTTP stack that, before each network call, posts work to the main thread for requests
 * that are InterfaceRequest: the listener's onStart runs first, then deliverCache hands cached
 * data to the UI. The post is asynchronous, so performRequest goes on to the network without
 * waiting for it.
 */
package net.pellato.android.duxue.common.util.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import net.pellato.android.duxue.entity.request.InterfaceRequest;

import org.apache.http.HttpResponse;

public class OnStartHurlStack extends HurlStack {
    public OnStartHurlStack(){
        // A null URL rewriter means HurlStack uses each request's URL unchanged.
        super(null);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Notification is queued before the network call so the UI can show cached data while the
        // call is still running.
        notifyRequestStart(request);
        return super.performRequest(request, additionalHeaders);
    }

    protected void notifyRequestStart(final Request request) throws IOException {
        if (request instanceof InterfaceRequest) {
            // performRequest runs on a Volley network thread, and listener work has to run on the
            // main looper. Other request types get no start callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((InterfaceRequest) request).getListener().onStart();
                    //将缓存交给Listener(Callback)渲染至UI线程
                    ((InterfaceRequest) request).deliverCache();
                }
            });
        }
    }
}
