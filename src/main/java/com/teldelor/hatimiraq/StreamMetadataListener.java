/*
 * Handles a stream-info result for item on Audio74014. It closes the progress dialog, builds the
 * title and a multi-line status text from listener counts and bitrate, blanks artist, album and
 * year, and shows the track info dialog. Finally it logs an analytics event.
 */
package com.teldelor.hatimiraq;

final class StreamMetadataListener
    implements StreamInfoCallback
{

    StreamMetadataListener(Audio74014 audio74014, AudioItem audioitem)
    {
        audio = audio74014;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(StreamInfo streaminfo)
    {
        audio.removeDialog(Audio74014.DIALOG_GETTING_TRACK_INFO);
        audio.finishTrackInfoRequest();
        // For a null result or the empty instance, the title is the item title alone and the
        // status text is empty.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String lineSeparator = System.getProperty("line.separator");
            // For example, item "A" with song "B" gives "A", a blank line, then "B". An empty song
            // title leaves just "A".
            if(streaminfo.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streaminfo.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            int status;
            // Any nonzero status counts as online, and 0 as offline.
            if(streaminfo.getStatus() != 0)
                status = R.string.metadata_status_online;
            else
                status = R.string.metadata_status_offline;
            // Five lines with no trailing separator: status, current and unique listeners, peak
            // listeners, max listeners, then bitrate.
            audio.trackInfoShoutcast = audio.getString(status) + lineSeparator
                + audio.getString(R.string.metadata_current_listeners, streaminfo.getCurrentListeners(), streaminfo.getUniqueListeners()) + lineSeparator
                + audio.getString(R.string.metadata_peak_listeners, streaminfo.getPeakListeners()) + lineSeparator
                + audio.getString(R.string.metadata_max_listeners, streaminfo.getMaxListeners()) + lineSeparator
                + audio.getString(R.string.metadata_bitrate, streaminfo.getBitrate());
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // Runs only after every track-info field is assigned, and before the flag is set and the
        // dialog is shown.
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.clearTrackInfoTask();
        audio.showDialog(Audio74014.DIALOG_TRACK_INFO);
        Analytics.logEvent("Audio", "Show Track Info", "7.html");
    }

    final Audio74014 audio;
    final AudioItem item;
}
