/*
 * Each run either shows or hides the activity's current-time view, alternating between the two.
 * The next state is kept in the activity's blinkVisible flag. Nothing happens while that view is
 * null.
 */
package com.teldelor.hatimiraq;

import android.view.View;

final class DisplayBlinker implements Runnable
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	DisplayBlinker(Audio74012 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// run
	//
	// This callback is invoked again and again to blink the time display.
	// ----------------------------------------------------------------------
	public final void run()
	{
		if (activity.timeCurrentView != null)
		{
			if (activity.blinkVisible)
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				activity.timeCurrentView.setVisibility(View.INVISIBLE);

			// The flag is applied first and flipped afterwards. If blinkVisible is false, this run
			// hides the view and sets the flag true, so the next run shows it.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
