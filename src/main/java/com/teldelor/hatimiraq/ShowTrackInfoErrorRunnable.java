package com.teldelor.hatimiraq;

/**
 * Shows Audio74015's track info dialog with the item's own title and description when its file
 * could not be opened.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
	final Audio74015 host;
	final AudioItem item;

	ShowTrackInfoErrorRunnable(Audio74015 host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void run() {
		host.removeDialog(3);
		host.trackInfoItem = null;
		host.trackInfoTask = null;
		host.trackInfoTitle = item.getTitle();
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoShoutcast = "";
		host.trackInfoDescription = item.getDescription();
		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;
		host.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
