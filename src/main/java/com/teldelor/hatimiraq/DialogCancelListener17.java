/*
 * Clears the Audio74017 host's showingTrackInfo flag when the dialog this listener is attached to
 * is cancelled.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogCancelListener17 implements DialogInterface.OnCancelListener {
	final Audio74017 host;

	DialogCancelListener17(Audio74017 host) {
		this.host = host;
	}

	@Override
	public final void onCancel (DialogInterface dialog) {
		host.showingTrackInfo = false;
	}
}
