package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class MetadataCancelListener
	implements DialogInterface.OnCancelListener
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	MetadataCancelListener(Audio74012 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// onCancel
	//
	// This gets called when the user hits back or clicks outside the progress
	// dialog.
	// ----------------------------------------------------------------------
	public final void onCancel(DialogInterface dialog)
	{
		// With no refresh task set, nothing is cleaned up here.
		if (activity.trackInfoTask != null)
		{
			// See if we can cancel the running task.
			activity.trackInfoTask.cancel(true);

			// Cleanup runs right after the cancel request and does not wait for the task to stop.
			activity.clearTrackInfoTask();
			activity.clearPendingInfo();
			activity.removeDialog(Audio74012.METADATA_DIALOG);
		}
	}
}
