/*
 * Keeps the Audio74014 it was built with and tests the ringtone service's two actions by exact
 * string match; any other action falls through both tests.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Separates SetRingtoneService's success and error broadcasts; neither branch changes the
 * activity.
 */
public class Audio74014SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Set by the constructor; onReceive never reads it.
	 */
	final Audio74014 activity;
	
	public Audio74014SetRingtoneReceiver(Audio74014 activity) 
	{
		this.activity = activity;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// equals is called on the literal, so a null action simply matches nothing.
		if ("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.teldelor.hatimiraq.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
