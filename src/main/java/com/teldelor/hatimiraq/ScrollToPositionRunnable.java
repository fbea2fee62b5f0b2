/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the offset when the runnable
 * runs rather than when it is built.
 */
package com.teldelor.hatimiraq;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Audio74013 audio74013, ScrollView scrollview)
    {
        audio = audio74013;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio74013 audio;
    final ScrollView scrollView;
}
