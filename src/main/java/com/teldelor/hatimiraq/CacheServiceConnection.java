package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	CacheServiceConnection(Audio74012 activity)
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
		activity.cacheService =
			(AudioCacheService)((ServiceBinder)binder).getService();
		// Auto-play stays pending from here until the service disconnects.
		activity.pendingAutoPlay = true;

		// Each activity loads its own cache file; Audio74013 uses a different name.
		activity.cacheService.requestLoad("Audio74012_cache.dat");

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
