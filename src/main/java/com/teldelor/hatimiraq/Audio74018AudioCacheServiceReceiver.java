/*
 * A broadcast receiver holding an Audio74018 activity in a package-visible field, which onReceive
 * copies into a local variable.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74018AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio74018 activity;
	
	public void onReceive(Context context, Intent intent) 
	{
		final Audio74018 activity = this.activity;
	} //end method
} //end class
