/*
 * Starts MainActivity by explicit package and class name on any broadcast it receives, without
 * checking which action arrived.
 */
package com.home.remoteview108;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 开机自启：启动 MainActivity */
public class BootReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context c, Intent i) {
        Intent x = new Intent();
        x.setClassName("com.home.remoteview108", "com.home.remoteview108.MainActivity");
        x.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(x);
    }
}
