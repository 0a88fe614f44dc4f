// Stand-in for com.umeng.socialize.controller.UMServiceFactory of the Umeng social (share) SDK, which no registry
// serves: hands out a service with nothing set up, which shares nothing.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        final SocializeConfig config = new SocializeConfig();
        return new UMSocialService() {
            @Override
            public SocializeConfig getConfig() {
                return config;
            }
        };
    }
}
