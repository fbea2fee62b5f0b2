/*
 * Cancelling the dialog it is set on clears Audio74018's showingTrackInfo, which is set when
 * dialog 2 is shown.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogCancelListener18 implements DialogInterface.OnCancelListener {
	final Audio74018 host;

	DialogCancelListener18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void onCancel (DialogInterface dialog) {
		host.showingTrackInfo = false;
	}
}
