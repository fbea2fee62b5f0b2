/*
 * Runs in the background to reconcile the cache state of each item in the Audio74017 host's
 * playlist. doInBackground drops cached flags for files that are missing or whose storage is
 * unavailable. It starts downloads for queued items and aligns each item's play status with the
 * audio service. It returns true when any flag or status changed, and onPostExecute then calls
 * notifyDataSetChanged unless the task was cancelled. The host field is read without a null check,
 * so it must be assigned before execute.
 */
package com.teldelor.hatimiraq;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackStatusTask17 extends AsyncTask<Object, Void, Boolean> {
	Audio74017 host;

	@Override
	protected final Boolean doInBackground(Object... parameters) {
		boolean anyChanged = false;
		if (host.playlist != null && host.audioCacheService != null) {
			boolean cacheEnabled = CacheSettings.isStorageAvailable();
			boolean downloadEnabled = CacheSettings.isNetworkAvailable();
			if (host.audioService != null) {
				// If the service plays another playlist, AudioItem.empty() stands in as current,
				// and the status updates below also require playingPlaylist.
				boolean playingPlaylist = host.playlist.isSamePlaylist(host.audioService.getPlaylist());
				AudioItem currentAudioItem = playingPlaylist ? host.audioService.getCurrentItem() : AudioItem.empty();
				// Cancellation is checked before each item, and the playlist size is read once
				// when the loop starts.
				for (int i = 0, count = host.playlist.size(); i < count && !isCancelled(); ++i) {
					AudioItem audioItem = host.playlist.getItem(i);
					if (audioItem != null) {
						String itemUrl = audioItem.getUri();
						boolean currentTrack = audioItem.isSameItem(currentAudioItem);
						if (host.audioCacheService.contains(itemUrl)) {
							CacheItem cacheItem = host.audioCacheService.getItem(itemUrl);
							// Drop the cached flag when the cached file can no longer be used
							if (cacheItem.isCached() && !(cacheEnabled && host.cachedFileExists(itemUrl))) {
								host.audioCacheService.setCached(itemUrl, false);
								anyChanged = true;
							}
							CacheState cacheState = cacheItem.getState();
							// Queued items download only when the network is available, and only
							// when they are cacheable and not live streams. A started download
							// does not set anyChanged.
							if (downloadEnabled && cacheState == CacheState.QUEUED) {
								if (audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
									host.audioCacheService.download(audioItem.getUri(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingPlaylist || !currentTrack)) {
								host.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);
								anyChanged = true;
							}
						}
						// For the current item, the service decides the status: streaming or
						// playing while it plays, paused when it is paused, and otherwise no
						// change.
						if (playingPlaylist && currentTrack) {
							if (host.audioService.isPlaying()) {
								if (host.audioService.isStreaming()) {
									host.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);
									anyChanged = true;
								} else {
									host.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);
									anyChanged = true;
								}
							} else if (host.audioService.isPaused()) {
								host.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);
								anyChanged = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only stale cached flags are cleared, and no
				// downloads or play states are touched.
				for (int i = 0, count = host.playlist.size(); i < count && !isCancelled(); ++i) {
					AudioItem audioItem = host.playlist.getItem(i);
					if (audioItem != null) {
						String itemUrl = audioItem.getUri();
						if (host.audioCacheService.contains(itemUrl)) {
							CacheItem cacheItem = host.audioCacheService.getItem(itemUrl);
							if (cacheItem.isCached() && !(cacheEnabled && host.cachedFileExists(itemUrl))) {
								host.audioCacheService.setCached(itemUrl, false);
								anyChanged = true;
							}
						}
					}
				}
			}
		}
		return anyChanged;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// The adapter is refreshed only when something changed and the task was not cancelled.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter)host.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
