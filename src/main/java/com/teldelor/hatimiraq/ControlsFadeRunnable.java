package com.teldelor.hatimiraq;

import android.view.View;

/**
 * One blink step of Audio74015's current-time label; ControlsFader repeats it.
 */
final class ControlsFadeRunnable implements Runnable {
	final Audio74015 host;

	ControlsFadeRunnable(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		// Without a time view the phase is kept.
		if (host.currentTimeView != null) {
			host.currentTimeView.setVisibility(host.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			host.blinkVisible = !host.blinkVisible;
		}
	}
}
