package com.teldelor.hatimiraq;

import android.widget.Toast;

// Shows an error message when track info can't be retrieved.
final class TrackInfoErrorToast implements Runnable
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	TrackInfoErrorToast(Audio74012 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// run
	//
	// Closes the progress dialog and reports that track info is unavailable.
	// ----------------------------------------------------------------------
	public final void run()
	{
		// Only dialog 3 is closed; pending info and the showing flag are left as they are.
		activity.removeDialog(Audio74012.METADATA_DIALOG);

		// A long toast replaces the track info dialog.
		Toast.makeText(activity, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
