/*
 * Takes track metadata for item on Audio74013. It removes METADATA_DIALOG, clears pending info,
 * and fills the track-info fields from the metadata, or blanks them when there is none. It then
 * prepares and shows TRACKINFO_DIALOG and logs an analytics event. The title and description
 * always come from item.
 */
package com.teldelor.hatimiraq;

final class TrackInfoCallback
    implements MetadataCallback
{

    TrackInfoCallback(Audio74013 audio74013, AudioItem audioitem)
    {
        audio = audio74013;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata)
    {
        audio.removeDialog(Audio74013.METADATA_DIALOG);
        audio.clearPendingInfo();
        audio.trackInfoTitle = item.getTitle();
        // Null metadata sets empty strings, so no artist, album or year from an earlier track
        // stays on the screen.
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
        // Runs after every field is assigned, so the dialog is prepared from this track's values.
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.clearTrackInfoTask();
        audio.showDialog(Audio74013.TRACKINFO_DIALOG);
        Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio74013 audio;
    final AudioItem item;
}
