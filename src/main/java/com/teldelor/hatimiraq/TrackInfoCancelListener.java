/*
 * When the track info dialog is cancelled, only Audio74015's showingTrackInfo flag is cleared
 * here; nothing else in the host is changed.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

/**
 * Cancelling Audio74015's track info dialog closes it.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio74015 host;

	TrackInfoCancelListener(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		host.showingTrackInfo = false;
	}
}
