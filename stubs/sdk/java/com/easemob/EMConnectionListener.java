// Stand-in for com.easemob.EMConnectionListener of the EaseMob chat SDK 2.x, which no registry serves.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    /** error is one of the EMError codes, e.g. CONNECTION_CONFLICT or USER_REMOVED. */
    void onDisconnected(int error);
}
