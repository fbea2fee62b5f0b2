package com.teldelor.hatimiraq;

/**
 * Moves Audio74015's seek bar and time label with the player, once a second while it plays.
 */
final class ProgressRunnable implements Runnable {
	final Audio74015 host;

	ProgressRunnable(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		// Without a seek bar (after onStop) nothing is updated or rescheduled.
		if (host.audioService != null && host.seekBar != null) {
			int position = host.audioService.getPosition();
			// -1 marks a stream that has no position; the label then reads 0:00.
			host.seekBar.setProgress(position);
			host.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (host.audioService.isPlaying())
				host.seekBar.postDelayed(host.progressRunnable, 1000);
		}
	}
}
