/*
 * Tracks the Audio74018 host's binding to the cache service. On connect it stores the service and
 * requests a load of the host's cache file. On disconnect it calls onCacheServiceLost.
 */
package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
	final Audio74018 host;

	CacheServiceConnection18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		host.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		// cacheServiceBound follows the cache binding: set here, cleared on disconnect.
		host.cacheServiceBound = true;
		// The file name carries the host class name, so each host requests a file of its own.
		host.audioCacheService.requestLoad("Audio74018_cache.dat");
		host.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		host.cacheServiceBound = false;
		host.onCacheServiceLost();
		host.getPlayMode();
	}
}
