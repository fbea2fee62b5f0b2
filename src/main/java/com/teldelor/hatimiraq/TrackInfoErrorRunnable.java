/*
 * Fallback used when metadata cannot be read on Audio74013. It removes the progress dialog, clears
 * the pending info and the task, and shows TRACKINFO_DIALOG with only the item's title and
 * description. It logs the attempt under an error label.
 */
package com.teldelor.hatimiraq;

final class TrackInfoErrorRunnable
    implements Runnable
{

    TrackInfoErrorRunnable(Audio74013 audio74013, AudioItem audioitem)
    {
        audio = audio74013;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio74013.METADATA_DIALOG);
        audio.clearPendingInfo();
        audio.clearTrackInfoTask();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Runs after every field is assigned, with artist, album, year and status text all empty.
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(Audio74013.TRACKINFO_DIALOG);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio74013 audio;
    final AudioItem item;
}
