/*
 * Declares a broadcast receiver with an Audio74014 field; its onReceive takes no action on any
 * intent.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74014AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio74014 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
