/*
 * Receives the loaded TrackMetadata for one item and closes the progress dialog. It then fills the
 * activity's track-info fields: title and description come from the item, and artist, album and
 * year come from the metadata when present. Finally it prepares and shows the track info dialog.
 */
package com.teldelor.hatimiraq;

final class MetadataInfoDisplay implements MetadataCallback
{
	final Audio74012 activity;
	final AudioItem item;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	MetadataInfoDisplay(Audio74012 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// ----------------------------------------------------------------------
	// onMetadata
	//
	// This is called on the foreground thread when the asynchronous loading
	// of metadata has completed.
	// ----------------------------------------------------------------------
	@Override
	public final void onMetadata(TrackMetadata metadata)
	{
		activity.removeDialog(Audio74012.METADATA_DIALOG);
		activity.clearPendingInfo();
		activity.trackInfoTitle = item.getTitle();

		// MetadataLoader reports a failed load as TrackMetadata.empty(), not null, so a failure
		// still takes this first branch.
		if (metadata != null)
		{
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// There is no stream server data on this path, so the stream status text stays empty.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.clearTrackInfoTask();
		activity.showDialog(Audio74012.TRACKINFO_DIALOG);
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
