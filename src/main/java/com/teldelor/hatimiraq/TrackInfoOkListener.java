package com.teldelor.hatimiraq;

import android.content.DialogInterface;

/**
 * Any button of Audio74015's track info dialog closes it.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Audio74015 host;

	TrackInfoOkListener(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.showingTrackInfo = false;
	}
}
