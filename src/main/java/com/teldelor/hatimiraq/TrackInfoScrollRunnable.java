package com.teldelor.hatimiraq;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info dialog.
 */
final class TrackInfoScrollRunnable
    implements Runnable
{
    TrackInfoScrollRunnable(Audio74014 audio74014, ScrollView scrollview)
    {
        audio = audio74014;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio74014 audio;
    final ScrollView scrollView;
}
