package com.teldelor.hatimiraq;

/**
 * Runs when the info lookup fails. The dialog still opens with only the title and description
 * set from the item.
 */
final class TrackInfoErrorRunnable17 implements Runnable {
	final Audio74017 host;
	final AudioItem item;

	TrackInfoErrorRunnable17(Audio74017 host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void run() {
		host.removeDialog(3);
		host.clearPendingInfo();
		host.clearTrackInfoTask();
		host.trackInfoTitle = item.getTitle();
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoShoutcast = "";
		host.trackInfoDescription = item.getDescription();
		host.prepareTrackInfoDialog();
		host.showingTrackInfo = true;
		host.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
