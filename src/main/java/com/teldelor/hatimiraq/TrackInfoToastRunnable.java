package com.teldelor.hatimiraq;

import android.widget.Toast;

/**
 * Closes progress dialog 3 and reports the failure with a long toast.
 */
final class TrackInfoToastRunnable
    implements Runnable
{

    TrackInfoToastRunnable(Audio74013 audio74013)
    {
        audio = audio74013;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio74013.METADATA_DIALOG);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio74013 audio;
}
