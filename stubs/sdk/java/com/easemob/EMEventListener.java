// Stand-in for com.easemob.EMEventListener of the EaseMob chat SDK 2.x, which no registry serves.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
