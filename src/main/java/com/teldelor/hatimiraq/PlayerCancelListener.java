package com.teldelor.hatimiraq;

import android.content.DialogInterface;

// Track information is dismissed by cancelling the dialog.
final class PlayerCancelListener implements DialogInterface.OnCancelListener
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	PlayerCancelListener(Audio74012 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// onCancel
	//
	// This is called when the dialog is cancelled.
	// ----------------------------------------------------------------------
	public final void onCancel(DialogInterface dialog)
	{
		// Cancelling the dialog ends the showing state. Button dismissal is handled by
		// PlayerDismissListener, which clears the same flag.
		activity.showingTrackInfo = false;
	}
}
