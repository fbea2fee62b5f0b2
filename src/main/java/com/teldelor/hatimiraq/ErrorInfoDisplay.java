package com.teldelor.hatimiraq;

// Shows only the playlist's own track info when metadata can't be loaded.
final class ErrorInfoDisplay implements Runnable
{
	final Audio74012 activity;
	final AudioItem item;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	ErrorInfoDisplay(Audio74012 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// ----------------------------------------------------------------------
	// run
	//
	// At this point, we can't do anything but show whatever is available from
	// the playlist item.
	// ----------------------------------------------------------------------
	public final void run()
	{
		activity.removeDialog(Audio74012.METADATA_DIALOG);
		activity.clearPendingInfo();
		// The view is refreshed before the fields below are reset. The dialog is then prepared
		// from the reset values.
		activity.clearTrackInfoTask();

		// Only the item's title and details are shown; every metadata field is blanked.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(Audio74012.TRACKINFO_DIALOG);
		Analytics.logEvent("Audio", "Show Track Info",
			"Error (AssetFileDescriptor)");
	}
}
