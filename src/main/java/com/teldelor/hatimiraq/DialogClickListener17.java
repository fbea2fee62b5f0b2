/*
 * Clears the host's showingTrackInfo flag on any dialog button click, whatever the value of which.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogClickListener17 implements DialogInterface.OnClickListener {
	final Audio74017 host;

	DialogClickListener17(Audio74017 host) {
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.showingTrackInfo = false;
	}
}
