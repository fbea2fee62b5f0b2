/*
 * Takes track metadata for item on Audio74014. It removes the progress dialog, ends the request,
 * and fills artist, album and year from the metadata, or blanks them when it is null. It then
 * prepares and shows DIALOG_TRACK_INFO and logs an analytics event. The title and description
 * always come from item.
 */
package com.teldelor.hatimiraq;

final class TrackInfoCallbackV2
    implements MetadataCallback
{

    TrackInfoCallbackV2(Audio74014 audio74014, AudioItem audioitem)
    {
        audio = audio74014;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata)
    {
        audio.removeDialog(Audio74014.DIALOG_GETTING_TRACK_INFO);
        audio.finishTrackInfoRequest();
        audio.trackInfoTitle = item.getTitle();
        // Null metadata sets empty strings, so fields from an earlier track are not shown again.
        if(trackmetadata != null)
        {
            audio.trackInfoArtist = trackmetadata.getArtist();
            audio.trackInfoAlbum = trackmetadata.getAlbum();
            audio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Runs only after all six fields are set, and before showingTrackInfo and showDialog.
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.clearTrackInfoTask();
        audio.showDialog(Audio74014.DIALOG_TRACK_INFO);
        Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio74014 audio;
    final AudioItem item;
}
