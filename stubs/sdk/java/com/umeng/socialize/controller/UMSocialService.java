// Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng social (share) SDK, which no registry
// serves.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public interface UMSocialService {
    SocializeConfig getConfig();
}
