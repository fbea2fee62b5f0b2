package com.teldelor.hatimiraq;

import android.widget.Toast;

/**
 * Closes progress dialog 3 and shows the failure in a long toast.
 */
final class TrackInfoToastRunnableV2
    implements Runnable
{

    TrackInfoToastRunnableV2(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio74014.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio74014 audio;
}
