package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio74013CacheConnection implements ServiceConnection
{
	final Audio74013 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	Audio74013CacheConnection(Audio74013 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// onServiceConnected
	//
	// Called when we establish a connection to the service.
	// ----------------------------------------------------------------------
	public final void onServiceConnected(ComponentName arg0, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// fail.
		activity.audioCacheService =
			(AudioCacheService)((ServiceBinder)binder).getService();
		// Auto-play stays pending from here until the service disconnects.
		activity.pendingAutoPlay = true;

		// Each activity loads its own cache file; Audio74012 uses a different name.
		activity.audioCacheService.requestLoad("Audio74013_cache.dat");

		activity.getPlaylistMode();
	}

	// ----------------------------------------------------------------------
	// onServiceDisconnected
	//
	// Called when we lose our connection to the service.
	// ----------------------------------------------------------------------
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// Pending auto-play is cancelled before the activity handles the lost service.
		activity.pendingAutoPlay = false;
		activity.onCacheServiceLost();

		activity.getPlaylistMode();
	}
}
