/*
 * Receives a live stream's status and removes progress dialog 3. It then fills the host's track
 * info fields from the item and the status, resets the task and scroll state, and shows dialog 2.
 */
package com.teldelor.hatimiraq;

/**
 * Fills Audio74015's track info fields from a live stream's status and shows dialog 2.
 */
final class TrackInfoFetcherCallback implements StreamInfoCallback {
	final Audio74015 host;
	final AudioItem item;

	TrackInfoFetcherCallback(Audio74015 host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(StreamInfo info) {
		host.removeDialog(3);
		host.trackInfoItem = null;
		// Null and the empty instance fall back to the item title alone.
		if (info == null || info == StreamInfo.empty()) {
			host.trackInfoTitle = item.getTitle();
			host.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			// Example: a song title of "Song" gives the item title, a blank line, then "Song"; an
			// empty song title leaves the item title alone.
			host.trackInfoTitle = info.getSongTitle().length() > 0
					? item.getTitle() + newline + newline + info.getSongTitle() : item.getTitle();
			// A status of 0 reads as offline and any other value as online; the five lines are
			// joined with the platform line separator.
			host.trackInfoShoutcast = host.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
					+ host.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newline
					+ host.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline
					+ host.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline
					+ host.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoDescription = item.getDescription();
		// The scroll offset is reset so the new dialog opens at its top.
		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;
		host.trackInfoTask = null;
		host.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
