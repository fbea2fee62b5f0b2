package com.teldelor.hatimiraq;

/**
 * Fills the track-info fields from a stream info result and opens dialog 2.
 */
final class StreamInfoCallback17 implements StreamInfoCallback {
	final Audio74017 host;
	final AudioItem item;

	StreamInfoCallback17(Audio74017 host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(StreamInfo info) {
		host.removeDialog(3);
		host.clearPendingInfo();
		// Both null and the StreamInfo.empty() instance take the fallback branch, with the item title
		// only.
		if (info != null && info != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			// An empty song title keeps the title alone, without two trailing line breaks.
			if (info.getSongTitle().length() > 0)
				host.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			else
				host.trackInfoTitle = item.getTitle();
			// Any nonzero status reads as online. Each metric sits on its own line.
			host.trackInfoShoutcast = (info.getStatus() != 0 ? host.getString(R.string.metadata_status_online) : host.getString(R.string.metadata_status_offline)) + newline +
									  host.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newline +
									  host.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline +
									  host.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline +
									  host.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			host.trackInfoTitle = item.getTitle();
			host.trackInfoShoutcast = "";
		}
		// Cleared so values from an earlier track never show.
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoDescription = item.getDescription();
		// Fields are filled before the dialog opens, so it shows this item.
		host.prepareTrackInfoDialog();
		host.showingTrackInfo = true;
		host.clearTrackInfoTask();
		host.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
