package com.teldelor.hatimiraq;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog aborts the running track info request.
 */
final class ProgressCancelListener
    implements DialogInterface.OnCancelListener
{
    ProgressCancelListener(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task pending there is nothing to abort.
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.clearTrackInfoTask();
            audio.finishTrackInfoRequest();
            audio.removeDialog(Audio74014.DIALOG_GETTING_TRACK_INFO);
        }
    }

    final Audio74014 audio;
}
