// Stand-in for com.easemob.util.EMLog of the EaseMob chat SDK 2.x, which no registry serves: logs through android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
