package com.teldelor.hatimiraq;

import android.view.View;

final class BlinkRunnable17 implements Runnable {
	final Audio74017 host;

	BlinkRunnable17(Audio74017 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		// Without the view nothing toggles and the flag keeps its value.
		if (host.currentTimeView != null) {
			// Toggle the view's visibility on each run to make it blink
			if (host.blinkVisible)
				host.currentTimeView.setVisibility(View.VISIBLE);
			else
				host.currentTimeView.setVisibility(View.INVISIBLE);
			// Flipping after each run makes consecutive runs alternate.
			host.blinkVisible = !host.blinkVisible;
		}
	}
}
