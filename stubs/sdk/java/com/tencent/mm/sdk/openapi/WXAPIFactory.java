// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK, which no registry serves. Its API reports
// WeChat as not installed, so the app shares nothing through it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }
        };
    }
}
