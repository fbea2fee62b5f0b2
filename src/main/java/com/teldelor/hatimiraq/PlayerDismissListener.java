package com.teldelor.hatimiraq;

import android.content.DialogInterface;

// Track information is dismissed by clicking a dialog button.
final class PlayerDismissListener implements DialogInterface.OnClickListener
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	PlayerDismissListener(Audio74012 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// onClick
	//
	// Ends track information display.
	// ----------------------------------------------------------------------
	public final void onClick(DialogInterface dialog, int which)
	{
		// Any button clears the flag, whatever its index. Cancellation is handled by
		// PlayerCancelListener.
		activity.showingTrackInfo = false;
	}
}
