/*
 * Receives the metadata for one audio item and shows it in the Audio74017 host's track info
 * dialog.
 */
package com.teldelor.hatimiraq;

final class MediaMetadataCallback17 implements MetadataCallback {
	final Audio74017 host;
	final AudioItem item;

	MediaMetadataCallback17(Audio74017 host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		host.removeDialog(3);
		host.clearPendingInfo();
		host.trackInfoTitle = item.getTitle();
		// A null metadata result still opens the dialog, with artist, album and year left empty.
		if (metadata != null) {
			host.trackInfoArtist = metadata.getArtist();
			host.trackInfoAlbum = metadata.getAlbum();
			host.trackInfoYear = metadata.getYear();
		} else {
			host.trackInfoArtist = "";
			host.trackInfoAlbum = "";
			host.trackInfoYear = "";
		}
		host.trackInfoShoutcast = "";
		host.trackInfoDescription = item.getDescription();
		// All track info fields are assigned before prepareTrackInfoDialog and showDialog run.
		host.prepareTrackInfoDialog();
		host.showingTrackInfo = true;
		host.clearTrackInfoTask();
		host.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
