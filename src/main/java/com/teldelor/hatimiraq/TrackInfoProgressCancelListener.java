package com.teldelor.hatimiraq;

import android.content.DialogInterface;

/**
 * Cancelling Audio74015's "getting track info" dialog aborts the running request.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio74015 host;

	TrackInfoProgressCancelListener(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task pending there is nothing to abort.
		if (host.trackInfoTask != null) {
			host.trackInfoTask.cancel(true);
			host.trackInfoTask = null;
			host.trackInfoItem = null;
			host.removeDialog(3);
		}
	}
}
