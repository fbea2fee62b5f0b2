/*
 * Fills the activity's track-info fields for a playlist item from stream server information, then
 * shows the track info dialog. The metadata progress dialog is removed and the pending request
 * cleared first. Title and stream-status text come from StreamInfo when usable, otherwise from the
 * item alone. The dialog is prepared, showingTrackInfo is set, the task is cleared, and then the
 * dialog is shown.
 */
package com.teldelor.hatimiraq;

// Shows the track info dialog once stream information has been retrieved.
final class TrackInfoDisplay implements StreamInfoCallback
{
	final Audio74012 activity;
	final AudioItem item;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	TrackInfoDisplay(Audio74012 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	// ----------------------------------------------------------------------
	// onTrackInfo
	//
	// This gets called after stream information is retrieved.
	// ----------------------------------------------------------------------
	@Override
	public final void onTrackInfo(StreamInfo info)
	{
		activity.removeDialog(Audio74012.METADATA_DIALOG);
		activity.clearPendingInfo();

		// The test against StreamInfo.empty() is a reference check. Null and that exact instance
		// both fall back to the playlist item.
		if (info != null && info != StreamInfo.empty())
		{
			// Display what the stream server can provide.
			String lineSeparator = System.getProperty("line.separator");

			// A non-empty song title goes under the item title after one blank line. Item "A" with
			// song "B" gives "A", an empty line, then "B".
			if (info.getSongTitle().length() > 0)
			{
				activity.trackInfoTitle = item.getTitle() + lineSeparator +
					lineSeparator + info.getSongTitle();
			}
			else
				activity.trackInfoTitle = item.getTitle();

			// A non-zero status picks the online string. Listener counts (current with unique),
			// peak, max and bitrate each follow on their own line, joined by the platform line
			// separator.
			activity.trackInfoShoutcast = ((info.getStatus() != 0) ?
				activity.getString(R.string.metadata_status_online) :
				activity.getString(R.string.metadata_status_offline)) +
				lineSeparator +
				activity.getString(R.string.metadata_current_listeners,
				info.getCurrentListeners(),	info.getUniqueListeners()) +
				lineSeparator +
				activity.getString(R.string.metadata_peak_listeners,
				info.getPeakListeners()) +
				lineSeparator +
				activity.getString(R.string.metadata_max_listeners,
				info.getMaxListeners()) +
				lineSeparator +
				activity.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		else
		{
			// No stream information, fall back to whatever the playlist
			// has to offer.
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		// Neither branch has artist, album or year data, so these are always cleared here.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();

		// All fields are set before the dialog is prepared and shown.
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.clearTrackInfoTask();
		activity.showDialog(Audio74012.TRACKINFO_DIALOG);
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
