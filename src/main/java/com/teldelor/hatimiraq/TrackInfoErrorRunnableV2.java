/*
 * Fallback used when metadata cannot be read on Audio74014. It removes the progress dialog, ends
 * the request, clears the task, and shows DIALOG_TRACK_INFO with only the item's title and
 * description. It logs the attempt under an error label.
 */
package com.teldelor.hatimiraq;

final class TrackInfoErrorRunnableV2
    implements Runnable
{

    TrackInfoErrorRunnableV2(Audio74014 audio74014, AudioItem audioitem)
    {
        audio = audio74014;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio74014.DIALOG_GETTING_TRACK_INFO);
        audio.finishTrackInfoRequest();
        audio.clearTrackInfoTask();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Runs after every field is assigned, with artist, album, year and status text all empty.
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(Audio74014.DIALOG_TRACK_INFO);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio74014 audio;
    final AudioItem item;
}
