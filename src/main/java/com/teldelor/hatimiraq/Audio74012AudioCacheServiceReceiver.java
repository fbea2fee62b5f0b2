/*
 * A broadcast receiver with an Audio74012 field; onReceive copies that field into a local and does
 * nothing further.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74012AudioCacheServiceReceiver extends BroadcastReceiver {

   Audio74012 activity;

   @Override
   public void onReceive(final Context context, final Intent intent) {

      final Audio74012 activity = this.activity;
      }
   }
