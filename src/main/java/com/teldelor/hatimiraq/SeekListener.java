package com.teldelor.hatimiraq;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	SeekListener(Audio74012 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// onProgressChanged
	//
	// Called whenever the seek bar's progress changes; only changes made by
	// the user are acted on.
	// ----------------------------------------------------------------------
	public final void onProgressChanged(SeekBar seekBar,
		int progress, boolean fromUser)
	{
		// Calls to setProgress from code, such as the periodic updater, arrive with fromUser false
		// and are ignored.
		if (fromUser && activity.audioService != null)
		{
			// The user changed the position of the SeekBar.
			if (activity.isPlayingPlaylist())
			{
				// Seeking happens only while a playlist is playing. Otherwise only the time
				// display follows the thumb.
				activity.audioService.seekTo(progress);
			}

			// Update the current time display.
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	// ----------------------------------------------------------------------
	// onStartTrackingTouch
	//
	// This unused callback is required by OnSeekBarChangeListener.
	// ----------------------------------------------------------------------
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	// ----------------------------------------------------------------------
	// onStopTrackingTouch
	//
	// This unused callback is required by OnSeekBarChangeListener.
	// ----------------------------------------------------------------------
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
