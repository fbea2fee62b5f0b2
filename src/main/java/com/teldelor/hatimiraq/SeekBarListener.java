package com.teldelor.hatimiraq;

import android.widget.SeekBar;

final class SeekBarListener
    implements SeekBar.OnSeekBarChangeListener
{

    SeekBarListener(Audio74013 audio74013)
    {
        audio = audio74013;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act. Progress set from code passes false and is ignored, so it never
        // seeks the player.
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            // The time label follows the drag even when isPlayingPlaylist() refuses the seek.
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

    final Audio74013 audio;
}
