/*
 * Puts Audio74018's player position into its seek bar and time label, and reposts
 * host.seekBarUpdater a second later while playing; it does nothing without a service.
 */
package com.teldelor.hatimiraq;

final class ProgressUpdateRunnable18 implements Runnable {
	final Audio74018 host;

	ProgressUpdateRunnable18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		if (host.audioService != null) {
			if (host.seekBar != null) {
				int currentPosition = host.audioService.getPosition();
				// -1 means there is no position, so the bar still gets -1 and the label reads
				// 0:00.
				if (currentPosition != -1) {
					host.seekBar.setProgress(currentPosition);
					host.setCurrentTimeText(TimeFormatter.format(currentPosition));
				} else {
					host.seekBar.setProgress(currentPosition);
					host.setCurrentTimeText("0:00");
				}
				// Keep updating once per second while playing
				if (host.audioService.isPlaying())
					host.seekBar.postDelayed(host.seekBarUpdater, 1000);
			} else {
				host.updateControls();
			}
		}
	}
}
