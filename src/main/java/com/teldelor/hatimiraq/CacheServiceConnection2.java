/*
 * Links an Audio74014 screen to the cache service. On connect it stores the service, sets
 * cacheServiceBound and asks the service to load the cache file. Both callbacks finish by calling
 * getShuffleMode().
 */
package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    CacheServiceConnection2(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        // The load is requested right after the reference and the flag are set, so the service is
        // already reachable through audio.
        audio.audioCacheService.requestLoad("Audio74014_cache.dat");
        audio.getShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        // On losing the service, resets cacheServiceBound and drops the service through
        // clearCacheService.
        audio.clearCacheService();
        audio.getShuffleMode();
    }

    final Audio74014 audio;
}
