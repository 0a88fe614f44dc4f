// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK, which no registry serves (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();
}
