package com.teldelor.hatimiraq;

/**
 * Fills the track-info fields from a stream info result and opens dialog 2.
 */
final class StreamInfoCallback18 implements StreamInfoCallback {
	final Audio74018 host;
	final AudioItem item;

	StreamInfoCallback18(Audio74018 host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onMetadataResult(StreamInfo metadata) {
		host.removeDialog(3);
		host.fixInfoMetricsTextView();
		// Both null and the StreamInfo.a() instance take the fallback branch, with the item title
		// only.
		if (metadata != null && metadata != StreamInfo.a()) {
			String newline = System.getProperty("line.separator");
			// An empty h() keeps the title alone, without two trailing line breaks.
			if (metadata.h().length() > 0)
				host.trackInfoTitle = item.c() + newline + newline + metadata.h();
			else
				host.trackInfoTitle = item.c();
			// Any nonzero c() reads as online. Each metric sits on its own line.
			host.trackInfoShoutcast = (metadata.c() != 0 ? host.getString(R.string.metadata_status_online) : host.getString(R.string.metadata_status_offline)) + newline +
									  host.getString(R.string.metadata_current_listeners, metadata.b(), metadata.f()) + newline +
									  host.getString(R.string.metadata_peak_listeners, metadata.d()) + newline +
									  host.getString(R.string.metadata_max_listeners, metadata.e()) + newline +
									  host.getString(R.string.metadata_bitrate, metadata.g());
		} else {
			host.trackInfoTitle = item.c();
			host.trackInfoShoutcast = "";
		}
		// Cleared so values from an earlier track never show.
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoPath = item.d();
		// Fields are filled before the dialog opens, so it shows this item.
		host.updateTextViewsAfterInfoLoad();
		host.showingTrackInfo = true;
		host.startInfoBlink();
		host.showDialog(2);
		Analytics.b("Audio", "Show Track Info", "7.html");
	}
}
