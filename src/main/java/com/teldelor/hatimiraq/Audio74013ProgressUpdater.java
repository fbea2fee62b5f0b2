package com.teldelor.hatimiraq;

final class Audio74013ProgressUpdater implements Runnable
{
	final Audio74013 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	Audio74013ProgressUpdater(Audio74013 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// run
	//
	// Callback for seek update handler.
	// ----------------------------------------------------------------------
	public final void run()
	{
		if (activity.audioService != null)
		{
			// Without a seek bar, the player state is refreshed instead.
			if (activity.seekBar != null)
			{
				// Check for streams that don't support position.
				int currentPosition = activity.audioService.getPosition();

				// -1 marks a stream that has no position.
				if (currentPosition != -1)
				{
					// Everything OK so far, set the progress bar to the
					// current stream (or track) position.
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime(TimeFormatter.format(currentPosition));
				}
				else
				{
					// No position available.
					activity.seekBar.setProgress(currentPosition);
					// In that case the bar still receives -1 and the time reads 0:00.
					activity.setCurrentTime("0:00");
				}

				// Reposts itself every 1000 ms only while playing. Once playback stops, updates
				// end until it is posted again.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
			}
			else
				activity.refreshPlayerState();
		}
	}
}
