/*
 * Any button of the dialog it is set on clears Audio74018's showingTrackInfo, whichever button it
 * is.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogClickListener18 implements DialogInterface.OnClickListener {
	final Audio74018 host;

	DialogClickListener18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.showingTrackInfo = false;
	}
}
