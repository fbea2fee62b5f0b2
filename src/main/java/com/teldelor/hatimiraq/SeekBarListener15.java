/*
 * Handles seek bar changes for the Audio74015 host. It ignores changes that are not from the user
 * and changes made while no audio service is set.
 */
package com.teldelor.hatimiraq;

import android.widget.SeekBar;

final class SeekBarListener15 implements SeekBar.OnSeekBarChangeListener {
	final Audio74015 host;

	SeekBarListener15(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if (fromUser && host.audioService != null) {
			// The service seeks only when isPlayingPlaylist() is true, while the time label always
			// follows the thumb.
			if (host.isPlayingPlaylist())
				host.audioService.seekTo(progress);
			host.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {

	}
}
