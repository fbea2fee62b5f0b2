/*
 * Refreshes the seek bar: it reads the position from the service and writes it to the bar and the
 * time label. While the service is playing, it reposts audio.seekUpdater a second later. With no
 * seek bar it calls checkPlaybackState, and with no service it does nothing.
 */
package com.teldelor.hatimiraq;

final class ProgressUpdater2
    implements Runnable
{

    ProgressUpdater2(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 means none is available. The bar still receives -1 and the
                // label shows 0:00.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            } else
            {
                Audio74014.checkPlaybackState();
            }
    }

    final Audio74014 audio;
}
