package com.teldelor.hatimiraq;

import android.view.View;

final class BlinkRunnable18 implements Runnable {
	final Audio74018 host;

	BlinkRunnable18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		// Without the view nothing toggles and the flag keeps its value.
		if (host.timeCurrentView != null) {
			// Toggle the view's visibility on each run to make it blink
			if (host.blinkVisible)
				host.timeCurrentView.setVisibility(View.VISIBLE);
			else
				host.timeCurrentView.setVisibility(View.INVISIBLE);
			// Flipping after each run makes consecutive runs alternate.
			host.blinkVisible = !host.blinkVisible;
		}
	}
}
