/*
 * Cancelling its dialog cancels a pending track info task, clears the task and the pending info,
 * and removes dialog 3; otherwise nothing happens.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class TaskCancelListener18 implements DialogInterface.OnCancelListener {
	final Audio74018 host;

	TaskCancelListener18(Audio74018 host) {
		this.host = host;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (host.trackInfoTask != null) {
			host.trackInfoTask.cancel(true);
			host.clearTrackInfoTask();
			host.clearPendingInfo();
			host.removeDialog(3);
		}
	}
}
