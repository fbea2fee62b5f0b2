package com.teldelor.hatimiraq;

import android.widget.Toast;

/**
 * Closes Audio74015's progress dialog and says that no track info could be had.
 */
final class ShowTrackInfoNullRunnable implements Runnable {
	final Audio74015 host;

	ShowTrackInfoNullRunnable(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		host.removeDialog(3);
		Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
