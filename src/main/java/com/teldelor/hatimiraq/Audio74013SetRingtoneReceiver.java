/*
 * Receives the set-ringtone service's result broadcasts for the Audio74013 activity it is
 * constructed with, telling success and error apart by exact action string.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74013SetRingtoneReceiver extends BroadcastReceiver {

   final Audio74013 activity;

   public Audio74013SetRingtoneReceiver(final Audio74013 a) {
      activity = a;
      }

   @Override
   public void onReceive(final Context context, final Intent intent) {

      final String action = intent.getAction();
      if ("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET".equals(action)) {

         }
      else if ("com.teldelor.hatimiraq.SetRingtoneService.ERROR".equals(action)) {

         }
      }
   }
