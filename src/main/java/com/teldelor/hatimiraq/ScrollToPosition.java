/*
 * A Runnable that scrolls the given ScrollView to the activity's saved vertical offset, with the
 * horizontal offset kept at zero.
 */
package com.teldelor.hatimiraq;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable
{
	final Audio74012 activity;
	final ScrollView scrollView;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	ScrollToPosition(Audio74012 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	// ----------------------------------------------------------------------
	// run
	//
	// Restores the saved scroll position of the track info view.
	// ----------------------------------------------------------------------
	public final void run()
	{
		// trackInfoScrollY is read when run executes, not at construction time, so the value
		// current at that moment is the one applied.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
