package com.teldelor.hatimiraq;

/**
 * Fills Audio74015's track info fields from a track's tags and shows dialog 2.
 */
final class TrackInfoTaskCallback implements MetadataCallback {
	final Audio74015 host;
	final AudioItem item;

	TrackInfoTaskCallback(Audio74015 host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		host.removeDialog(3);
		host.trackInfoItem = null;
		host.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year blank.
		host.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
		host.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
		host.trackInfoYear = metadata != null ? metadata.getYear() : "";
		host.trackInfoShoutcast = "";
		host.trackInfoDescription = item.getDescription();
		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;
		host.trackInfoTask = null;
		host.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
