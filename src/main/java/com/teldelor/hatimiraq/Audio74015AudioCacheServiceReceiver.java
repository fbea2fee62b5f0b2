/*
 * Broadcast receiver holding an Audio74015 reference; onReceive takes no action, so any broadcast
 * delivered to it is ignored.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74015AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio74015 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts are not handled here
    }

}
