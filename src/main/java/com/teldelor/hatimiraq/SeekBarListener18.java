/*
 * Seeks Audio74018's player as the user drags the seek bar, but only while the host says its
 * playlist is playing; changes made by code are ignored.
 */
package com.teldelor.hatimiraq;

import android.widget.SeekBar;

final class SeekBarListener18 implements SeekBar.OnSeekBarChangeListener {
	final Audio74018 host;

	SeekBarListener18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && host.audioService != null) {
			if (host.isPlaylistPlaying())
				host.audioService.seekTo(progress);
			// The label follows the drag even when no seek is done.
			host.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
