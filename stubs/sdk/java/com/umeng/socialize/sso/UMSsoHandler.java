// Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng social (share) SDK, which no registry serves. No
// platform client is installed here, so no handler is ever handed out (see SocializeConfig).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    /** Passes an activity result on to the platform's sign-in. */
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
