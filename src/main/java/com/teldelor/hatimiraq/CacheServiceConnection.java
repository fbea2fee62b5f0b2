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
		// The flag follows the binding: set here, cleared on disconnect.
		activity.cacheServiceBound = true;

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
		// The flag is cleared before the activity handles the lost service.
		activity.cacheServiceBound = false;
		activity.onCacheServiceLost();

		activity.getPlaylistMode();
	}
}
