package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver bound to an Audio74013 instance through the activity field.
 */
public class Audio74013AudioCacheServiceReceiver extends BroadcastReceiver {

   Audio74013 activity;

   @Override
   public void onReceive(final Context context, final Intent intent) {

      final Audio74013 activity = this.activity;
      }
   }
