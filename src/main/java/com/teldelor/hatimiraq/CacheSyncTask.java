/*
 * Background pass that makes the cache service's records match the playlist on audio. It clears
 * the cached flag for entries whose file no longer qualifies, starts downloads for queued items,
 * and sets the current item to streaming, playing or paused while stopping stale entries. It
 * returns a Boolean saying whether any record changed, and onPostExecute then refreshes the list
 * adapter on the UI thread. The audio field has no constructor that sets it, so it must be
 * assigned before execute().
 */
package com.teldelor.hatimiraq;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            // If storage is unavailable, keepPlayed is false and every cached entry in the
            // playlist has its cached flag cleared.
            boolean keepPlayed = CacheSettings.isStorageAvailable();
            // Queued items are downloaded only when the network is reported available.
            boolean downloadQueued = CacheSettings.isNetworkAvailable();
            if(audio.audioService != null)
            {
                // If the service plays a different playlist, currentItem is the empty item. Then
                // no entry counts as current, and every PLAYING or STREAMING entry is set to
                // STOPPED.
                boolean inPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if(inPlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int itemCount = audio.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled task stops partway and
                // returns the changes made so far.
                for(int i = 0; i < itemCount && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        boolean current = item.isSameItem(currentItem);
                        if(audio.audioCacheService.contains(key))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            // a cached entry whose file is no longer reachable is marked as not cached
                            if(cacheItem.isCached() && !(keepPlayed && audio.isCachedFile(key)))
                            {
                                audio.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A QUEUED item starts downloading only if it is cacheable and not a
                            // live stream. Because this is an else-if, a QUEUED entry never
                            // reaches the stale-status check.
                            if(downloadQueued && status == CacheState.QUEUED)
                            {
                                if(item.isCacheable() && !item.getStreamType().isLiveStream())
                                    audio.audioCacheService.download(item.getUri(), false, false);
                            } else
                            if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!inPlaylist || !current))
                            {
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This check does not depend on contains(key). For the current item:
                        // playing and streaming gives STREAMING, playing only gives PLAYING,
                        // paused gives PAUSED, and neither leaves it alone. changed is set even if
                        // the status was already the same, so each pass during playback refreshes
                        // the list.
                        if(inPlaylist && current)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // With no player service bound, only the cached-flag check runs and no statuses
                // are touched.
                int itemCount = audio.playlist.size();
                changed = false;
                for(int i = 0; i < itemCount && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        if(audio.audioCacheService.contains(key) && audio.audioCacheService.getItem(key).isCached())
                        {
                            if(!(keepPlayed && audio.isCachedFile(key)))
                            {
                                audio.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
        } else
        {
            // With no playlist or no cache service, there is nothing to compare, so no change is
            // reported.
            changed = false;
        }
        return changed;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // The result is a Boolean boxed from doInBackground. The cancel check stops a refresh if
        // the task was cancelled after its work finished.
        if(!isCancelled() && (Boolean)result)
        {
            // The list adapter is cast to BaseAdapter, so an adapter of another type throws
            // ClassCastException.
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if(listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    Audio74013 audio;
}
