/*
 * Fills the host's audioCacheService and cacheServiceConnected fields on connect and clears both
 * on disconnect, so a null audioCacheService means no live connection.
 */
package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio74015's connection to AudioCacheService. No screen binds its cache connection while
 * caching is switched off.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
	final Audio74015 host;

	AudioCacheServiceConnection(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		host.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		host.cacheServiceConnected = true;
		// The cache load is requested only after both fields are set, under the file name
		// Audio74015_cache.dat.
		host.audioCacheService.requestLoad("Audio74015_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		host.cacheServiceConnected = false;
		host.audioCacheService = null;
	}
}
