/*
 * A broadcast receiver built with the playlist screen, which registers it in onStart for
 * SetRingtoneService's RINGTONE_SET and ERROR actions; onReceive reads the action and compares it
 * with those two strings.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74017SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio74017 activity;

	public Audio74017SetRingtoneReceiver(Audio74017 activity) 
	{
		this.activity = activity;
	} //end method

	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();

		if (!"com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET".equals(action)) 
		{
			"com.teldelor.hatimiraq.SetRingtoneService.ERROR".equals(action);
		} //end if
	} //end method
} //end class
