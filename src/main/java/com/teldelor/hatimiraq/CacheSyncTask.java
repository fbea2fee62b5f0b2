package com.teldelor.hatimiraq;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist on a background thread. It returns TRUE only if some
 * entry changed, so the list is redrawn only then.
 */
final class CacheSyncTask extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag8;
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            boolean flag = CacheSettings.isStorageAvailable();
            boolean flag1 = CacheSettings.isNetworkAvailable();
            if(audio.audioService != null)
            {
                // When the service holds a different playlist, an empty item stands in as the
                // current one, so no entry matches it.
                boolean flag7 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem audioitem;
                if(flag7)
                    audioitem = audio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int j = audio.playlist.size();
                flag8 = false;
                // Cancellation is checked each iteration. A cancelled run still returns, but
                // onPostExecute ignores its result.
                for(int k = 0; k < j && !isCancelled(); k++)
                {
                    AudioItem audioitem1 = audio.playlist.getItem(k);
                    if(audioitem1 != null)
                    {
                        String s1 = audioitem1.getUri();
                        boolean flag10 = audioitem1.isSameItem(audioitem);
                        if(audio.audioCacheService.contains(s1))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(s1);
                            // a cached entry whose file is no longer reachable is marked as not cached
                            if(cacheitem.isCached() && !(flag && audio.isCachedFile(s1)))
                            {
                                audio.audioCacheService.setCached(s1, false);
                                flag8 = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A QUEUED entry is re-requested only when the network is up and the
                            // item is auto-cached from a non-local source.
                            if(flag1 && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem1.isCacheable() && !audioitem1.getStreamType().isLiveStream())
                                    audio.audioCacheService.download(audioitem1.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag7 || !flag10))
                            {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // service's current item is reset to STOPPED.
                                audio.audioCacheService.setStatus(s1, CacheState.STOPPED);
                                flag8 = true;
                            }
                        }
                        // The current item's state is taken from the service: STREAMING or PLAYING
                        // while playing, PAUSED when paused, and unchanged otherwise.
                        if(flag7 && flag10)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(s1, CacheState.STREAMING);
                                    flag8 = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(s1, CacheState.PLAYING);
                                    flag8 = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(s1, CacheState.PAUSED);
                                flag8 = true;
                            }
                    }
                }

            } else
            {
                // Without the player service, only cached flags whose file is unreachable are
                // cleared. Play states are left as they are.
                int i = audio.playlist.size();
                flag8 = false;
                for(int l = 0; l < i && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = audio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s = audioitem2.getUri();
                        if(audio.audioCacheService.contains(s) && audio.audioCacheService.getItem(s).isCached())
                        {
                            boolean flag6;
                            if(flag && audio.isCachedFile(s))
                                flag6 = true;
                            else
                                flag6 = false;
                            if(!flag6)
                            {
                                audio.audioCacheService.setCached(s, false);
                                flag8 = true;
                            }
                        }
                    }
                }

            }
        } else
        {
            // With no playlist or no cache service, nothing is checked and the result is false.
            flag8 = false;
        }
        return new Boolean(flag8);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // No redraw after cancellation, or when the list has no adapter yet.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio74013 audio;
}
