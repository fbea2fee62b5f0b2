/*
 * Scrolls the given view to Audio74018's saved trackInfoScrollY and keeps the horizontal offset at
 * zero.
 */
package com.teldelor.hatimiraq;

import android.widget.ScrollView;

final class ScrollRunnable18 implements Runnable {
	final Audio74018 host;
	final ScrollView scrollView;

	ScrollRunnable18(Audio74018 host, ScrollView scrollView) {
		this.host = host;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, host.trackInfoScrollY);
	}
}
