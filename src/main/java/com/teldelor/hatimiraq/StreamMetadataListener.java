package com.teldelor.hatimiraq;

/**
 * Builds track info from stream status data and shows dialog 2.
 */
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
        audio.removeDialog(3);
        audio.finishTrackInfoRequest();
        // Null or empty stream info falls back to the plain item title with no stream details.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // A non-empty stream title is added after a blank line, e.g. "Item" + sep + sep +
            // "Song". An empty one leaves just the item title.
            if(streaminfo.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + s + s + streaminfo.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            int i;
            // Any non-zero status counts as online.
            if(streaminfo.getStatus() != 0)
                i = R.string.metadata_status_online;
            else
                i = R.string.metadata_status_offline;
            // One line each for status, current and unique listeners, peak, max and bitrate,
            // joined by the platform line separator.
            audio.trackInfoShoutcast = (new StringBuilder()).append(audio.getString(i)).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.clearTrackInfoTask();
        audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "7.html");
    }

    final Audio74014 audio;
    final AudioItem item;
}
