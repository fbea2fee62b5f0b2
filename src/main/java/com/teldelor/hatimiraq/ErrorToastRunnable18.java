/*
 * Removes Audio74018's dialog 3 and shows a long toast saying that the track info could not be
 * had.
 */
package com.teldelor.hatimiraq;

import android.widget.Toast;

final class ErrorToastRunnable18 implements Runnable {
	final Audio74018 host;

	ErrorToastRunnable18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		host.removeDialog(3);
		Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
