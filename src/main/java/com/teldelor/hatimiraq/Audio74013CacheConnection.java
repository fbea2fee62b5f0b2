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
		// The flag follows the binding: set here, cleared on disconnect.
		activity.cacheServiceBound = true;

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
		// The flag is cleared before the activity handles the lost service.
		activity.cacheServiceBound = false;
		activity.onCacheServiceLost();

		activity.getPlaylistMode();
	}
}
