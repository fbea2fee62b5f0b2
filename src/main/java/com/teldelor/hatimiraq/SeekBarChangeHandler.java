package com.teldelor.hatimiraq;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the seek bar, while this playlist is the one playing.
 */
final class SeekBarChangeHandler
    implements SeekBar.OnSeekBarChangeListener
{
    SeekBarChangeHandler(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act; progress set from code is ignored.
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlaylistActive())
                audio.audioService.seekTo(progress);
            // The time label follows the drag even when the seek is refused.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio74014 audio;
}
