package com.teldelor.hatimiraq;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Use an asynchronous task for the potentially expensive process of
// validating cache state.
final class CacheRefreshTask extends AsyncTask
{
	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Audio74012 activity;

	// ----------------------------------------------------------------------
	// doInBackground
	//
	// Perform cache refresh on a background worker thread.
	// ----------------------------------------------------------------------
	protected final Object doInBackground(Object[] params)
	{
		boolean changed = false;

		// Without a playlist or cache service, nothing is checked and false is returned.
		if (activity.playlist == null || activity.cacheService == null)
			return changed;

		// Update running cache entries.
		boolean keepPlayed = CacheSettings.isStorageAvailable();
		boolean downloadQueued = CacheSettings.isNetworkAvailable();

		// A playlist may or may not be associated with a running service.
		// We handle both cases.
		if (activity.audioService != null)
		{
			// Find the current item if the service plays this playlist.
			boolean inPlaylist = activity.playlist.isSamePlaylist(
				activity.audioService.getPlaylist());

			// When the service plays another playlist, the empty item is used for comparison, so
			// no entry counts as current.
			AudioItem currentItem = inPlaylist ?
				activity.audioService.getCurrentItem() :
				AudioItem.empty();

			final int itemCount = activity.playlist.size();

			// Cancellation is checked between items. A cancelled pass stops early, and changes
			// already made stay in the cache service.
			for (int i = 0; i < itemCount && !isCancelled(); ++i)
			{
				AudioItem item = activity.playlist.getItem(i);

				if (item != null)
				{
					String key = item.getUri();
					boolean current = item.isSameItem(currentItem);

					if (activity.cacheService.contains(key))
					{
						CacheItem cacheItem =
							activity.cacheService.getItem(key);

						if (cacheItem.isCached())
						{
							// With keepPlayed set, tracks in use keep their cached flag. Every
							// other cached entry is marked uncached.
							boolean skipCached = (keepPlayed &&
								activity.isCachedFile(key));

							if (!skipCached)
							{
								activity.cacheService.setCached(key, false);
								changed = true;
							}
						}

						CacheState status = cacheItem.getState();

						// With downloadQueued set, queued entries that are downloadable and not
						// yet cached are sent to download again.
						if (downloadQueued && status == CacheState.QUEUED)
						{
							// Re-enqueue a queued item that isn't cached yet.
							if (item.isCacheable() &&
								!item.getStreamType().isLiveStream())
							{
								activity.cacheService.download(
									item.getUri(), false, false);
							}
						}
						else if (status == CacheState.PLAYING ||
							status == CacheState.STREAMING)
						{
							// Clear the playing state of items that aren't
							// current.
							boolean clear;

							// PLAYING or STREAMING is reset to STOPPED on every entry except the
							// current item of this playlist.
							if (inPlaylist)
								clear = !current;
							else
								clear = true;

							if (clear)
							{
								activity.cacheService.setStatus(
									key, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					// The current item gets STREAMING, PLAYING or PAUSED from the service.
					// Otherwise its state is left unchanged.
					if (inPlaylist && current)
					{
						// Got the currently playing item. Check whether it's
						// playing locally.
						if (activity.audioService.isPlaying())
						{
							// Either streaming or playing from cache.
							if (activity.audioService.isStreaming())
							{
								activity.cacheService.setStatus(
									key, CacheState.STREAMING);
							}
							else
							{
								activity.cacheService.setStatus(
									key, CacheState.PLAYING);
							}

							changed = true;
						}
						else if (activity.audioService.isPaused())
						{
							// Paused playlist item view has its own state.
							activity.cacheService.setStatus(
								key, CacheState.PAUSED);

							changed = true;
						}
					}
				}
			}
		}
		else
		{
			// Playlist is active but background playback is not.
			final int itemCount = activity.playlist.size();

			// Without an audio service, only cached flags are revised and play states are
			// untouched.
			for (int i = 0; i < itemCount && !isCancelled(); ++i)
			{
				AudioItem item = activity.playlist.getItem(i);

				if (item != null)
				{
					String key = item.getUri();

					if (activity.cacheService.contains(key))
					{
						CacheItem cacheItem = activity.cacheService.getItem(key);

						if (cacheItem.isCached())
						{
							boolean skipCached = (keepPlayed &&
								activity.isCachedFile(key));

							if (!skipCached)
							{
								// Mark the entry as no longer cached.
								activity.cacheService.setCached(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return changed;
	}

	// ----------------------------------------------------------------------
	// onCancelled
	//
	// This gets called on the foreground thread in response to an asynchronous
	// cancellation request.
	// ----------------------------------------------------------------------
	protected final void onCancelled()
	{
	}

	// ----------------------------------------------------------------------
	// onPostExecute
	//
	// This gets called on the foreground thread after completion of
	// doInBackground().
	// ----------------------------------------------------------------------
	protected final void onPostExecute(Object result)
	{
		// doInBackground always returns a Boolean, so this cast holds.
		Boolean changedResult = (Boolean)result;

		// The list is redrawn only when the pass changed something and the task was not cancelled.
		if (!isCancelled() && changedResult)
		{
			// Refresh the list if any entry changed.
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
}
