/*
 * When the metadata progress dialog is cancelled, cancels the running track-info task with
 * interruption. It then clears the task and the pending info and removes METADATA_DIALOG, so the
 * next showDialog builds it fresh.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class CancelTrackInfoListener
    implements DialogInterface.OnCancelListener
{

    CancelTrackInfoListener(Audio74013 audio74013)
    {
        audio = audio74013;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // If no task is running, nothing is cleared and the managed dialog instance is kept.
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.clearTrackInfoTask();
            audio.clearPendingInfo();
            audio.removeDialog(Audio74013.METADATA_DIALOG);
        }
    }

    final Audio74013 audio;
}
