// Stand-in for com.umeng.socialize.bean.SocializeConfig of the Umeng social (share) SDK, which no registry serves.
// No platform's sign-in is set up, so there is no handler for any request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
