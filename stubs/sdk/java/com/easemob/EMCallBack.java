// Stand-in for com.easemob.EMCallBack of the EaseMob (Huanxin) chat SDK 2.x, which no registry serves.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
