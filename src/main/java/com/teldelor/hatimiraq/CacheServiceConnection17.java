/*
 * Tracks the Audio74017 host's binding to the cache service. On connect it stores the service,
 * sets cacheServiceBound and requests the host's own cache file. On disconnect it clears the flag
 * and calls onCacheServiceLost.
 */
package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
	final Audio74017 host;

	CacheServiceConnection17(Audio74017 host) {
		this.host = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		host.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		host.cacheServiceBound = true;
		host.audioCacheService.requestLoad("Audio74017_cache.dat");
		host.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		host.cacheServiceBound = false;
		host.onCacheServiceLost();
		host.getPlaylistMode();
	}
}
