/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Audio74015, which registers
 * it in onStart and unregisters it in onStop; it keeps the activity reference, but neither action
 * changes anything.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74015SetRingtoneReceiver extends BroadcastReceiver {

    final Audio74015 activity;

    public Audio74015SetRingtoneReceiver(Audio74015 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        // both results are received but nothing is shown for them
        if ("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        } else if ("com.teldelor.hatimiraq.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }

}
