package com.teldelor.hatimiraq;

import android.widget.Toast;

/**
 * Closes progress dialog 3 and shows the failure in a long toast (duration 1).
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
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio74014 audio;
}
