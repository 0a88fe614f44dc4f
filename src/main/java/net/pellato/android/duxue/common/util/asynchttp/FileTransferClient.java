/*
 * Hands out one process-wide AsyncHttpClient, built on first use with a user agent made from the
 * device's Android release, manufacturer and build ID.
 */
package net.pellato.android.duxue.common.util.asynchttp;

import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.request.InterfaceRequest;

public class FileTransferClient {
    private static AsyncHttpClient client = null;

    private FileTransferClient() {
    }

    // 获取httpClient实例
    public static AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            String userAgent = String.format(
                    "%s/%s (Linux; Android %s; %s Build/%s)",
                    "DUXUE", "1.0",
                    Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID);
            client.setUserAgent(userAgent);
        }
        // Headers are set on every call, not only at creation, so requests carry the access token
        // current when getClient is called.
        client.addHeader("Honggu-Duxue", InterfaceRequest.buildHeaderJson().toString());
        client.addHeader("accessToken", Common.getInstance()
                .getAccessToken());
        return client;
    }
}
