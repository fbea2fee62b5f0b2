package com.teldelor.hatimiraq;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of Audio74015's track info dialog.
 */
final class ScrollRunnable implements Runnable {
	final Audio74015 host;
	final ScrollView scrollView;

	ScrollRunnable(Audio74015 host, ScrollView scrollView) {
		this.host = host;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, host.trackInfoScrollY);
	}
}
